/*
 * Posts or removes a persistent music visualizer notification with id 1004 on the other channel.
 * The constructor reads two settings through DkuiUtils.isSettingEnabled and, only when the
 * visualizer is enabled, calls updateNotification with the notification preference. Callers can
 * later call updateNotification directly to show or hide it. The notification opens the visualizer
 * settings screen in SimpleActivity and carries a switch-off action that broadcasts to the app's
 * NotificationReceiver.
 */
package app.ui.startup.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.SimpleActivity;

import app.ui.settings.VisualizerSettingsFragment;
import dkui.fod.animation.DkuiUtils;

public class VisualizerNotification {
    public NotificationManager notificationManager;
    public Context context;
    public static VisualizerNotification instance;

    public VisualizerNotification(Context context) {
        this.context = context;
        // The manager may be null; updateNotification checks for that before posting or
        // cancelling.
        this.notificationManager = (NotificationManager)
                context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // 初始化时不强制显示，由确认激活状态决定
        boolean visualzer_notification = DkuiUtils.isSettingEnabled(context,"music_visualizer_enabled",0);
        if (visualzer_notification) {
            // 根据用户偏好设置决定是否显示
            boolean showNotification = DkuiUtils.isSettingEnabled(context,"music_visualizer_notification",1);
            updateNotification(showNotification);  // 初始化时可以选择不显示
        }
    }

    /**
     * true builds and posts the notification and false cancels id 1004; posting again with the
     * same id replaces the earlier notification rather than adding a second one.
     */
    public void updateNotification(boolean isVisible) {

        if (isVisible) {
            String title = context.getString(R.string.music_visualizer);
            Intent settingsIntent = new Intent(context, SimpleActivity.class);
            settingsIntent.putExtra("TITLE", title);
            // SimpleActivity receives the screen title and the fragment class to host as extras.
            settingsIntent.putExtra("FRAGMENT_CLASS", VisualizerSettingsFragment.class);
            // NEW_TASK is needed because the stored context may not be an activity.
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_CANCEL_CURRENT drops any earlier matching pending intent so the new extras
            // apply; an explicit mutability flag is required when targeting Android 12 or later.
            PendingIntent pendingSettingsIntent = PendingIntent.getActivity(context,0, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "other");

            // Ongoing means the user cannot swipe it away; it stays until cancel(1004) runs.
            builder.setOngoing(true) // 持续通知
                    .setSmallIcon(R.drawable.ic_visualizer)
                    .setContentIntent(pendingSettingsIntent)
                    .setContentText(context.getString(R.string.music_visualizer_service_contenttext))
                    .setContentTitle(title);

            Intent stateIntent = new Intent("com.torvodor.optools.action.VISUALIZER_STATE");
            PendingIntent pendingStateIntent = PendingIntent.getBroadcast(context,0, stateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            
            Intent closeIntent = new Intent("com.torvodor.optools.action.VISUALIZER_EXIT");
            // The explicit component addresses the receiver directly; setClassName and
            // setComponent set the same target.
            ComponentName componentName = new ComponentName("com.torvodor.optools", "com.torvodor.optools.receiver.NotificationReceiver");
            closeIntent.setClassName("com.torvodor.optools", "com.torvodor.optools.receiver.NotificationReceiver");
            closeIntent.setComponent(componentName);
            // FLAG_UPDATE_CURRENT reuses an existing matching pending intent and refreshes its
            // extras instead of creating another.
            PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(context, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.dkui_eyecare_stop, context.getString(R.string.switch_off_text), pendingCloseIntent);

            if (notificationManager != null) {
                // ✅ IMPORTANT: Channels must exist before notify() in Android 8+
                NotificationChannelHelper.from(context).createChannels();
                Notification notification = builder.build();
                notificationManager.notify(1004, notification);
            }
        } else {
            // 隐藏通知
            if (notificationManager != null) {
                // Cancelling an id that is not showing has no effect.
                notificationManager.cancel(1004);  // 取消通知
            }
        }
    }
}
