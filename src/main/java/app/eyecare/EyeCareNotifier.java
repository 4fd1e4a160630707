/*
 * Posts and cancels the ongoing eye-care notification and keeps the quick settings tile in step
 * with the on/off switch. The constructor and setEnabled decide whether to show or cancel, then
 * ask the tile service to rebind. The notification opens EyeCareActivity on tap, and its two
 * buttons broadcast a pause/continue or an exit intent to NotificationReceiver. The
 * notificationShown flag is set only by showNotificationIfEnabled, and cancelNotification removes
 * the notification only while that flag is true.
 */
package app.eyecare;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.service.quicksettings.TileService;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.torvodor.optools.R;
import com.torvodor.optools.services.EyeCareTileService;
import com.torvodor.optools.ui.activity.EyeCareActivity;

import app.ui.startup.notification.NotificationChannelHelper;
import app.ui.dialog.PrefsHelper;
import dkui.fod.animation.DkuiUtils;

public class EyeCareNotifier {
    public boolean notificationShown = false;
        public Context context;
    public PrefsHelper prefsHelper;

    public EyeCareNotifier(Context context, PrefsHelper prefsHelper) {
        this.context = context;
        this.prefsHelper = prefsHelper;

        if (DkuiUtils.isSettingEnabled(context, "dkui_eyecare_enable", 0)) {
            showNotificationIfEnabled();
        }

        //更新磁贴
        ComponentName componentName = new ComponentName(this.context, EyeCareTileService.class);
        // Requesting the listening state makes the system bind the tile service, so the tile
        // redraws with the current state.
        TileService.requestListeningState(this.context, componentName);
    }

    public void showNotificationIfEnabled() {
        // The preference defaults to true, so a missing key still shows the notification. The flag
        // is set before posting so that a later cancel will act.
        if (prefsHelper.preferences.getBoolean("dkui_eyecare_notify", true)) {
            notificationShown = true;
            showNotification();
        }
    }

    public void cancelNotification(Context appContext) {
        Log.d("EyeCareController", "cancelEyeCareNotification");
        // The cancel happens only if this object posted the notification, but the pause reset
        // after it always runs.
        if (notificationShown) {
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tag and id must match the pair used in notify, or the notification stays up.
            notificationManager.cancel("eyecare", 1000);
            notificationShown = false;
        }
        //关闭通知时, 重置暂停状态
        DkuiUtils.broadcastIntValue(appContext, "dkui_eyecare_pause", 0);
    }
    public void showNotification() {
        Context appContext = context.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager nothing can be posted, so the method returns before
        // building any intents.
        if (notificationManager == null) return;

        NotificationChannelHelper notificationHelper = NotificationChannelHelper.from(appContext);
        // Channels are created before the builder targets channel id eyecare, because on Android
        // 8.0+ a notification on a missing channel is not shown.
        notificationHelper.createChannels();

        // 主要通知的内容意图(点击打开ui)
        Intent contentIntent = new Intent(Intent.ACTION_VIEW);
        contentIntent.setClass(context, EyeCareActivity.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentPendingIntent = PendingIntent.getActivity(appContext, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 通知绑定的广播接收器
        ComponentName componentName = new ComponentName("com.torvodor.optools", "com.torvodor.optools.receiver.NotificationReceiver");

        // Both broadcast PendingIntents use request code 0. Their different actions keep them
        // distinct, because PendingIntent matching compares the action.
        Intent stateIntent = new Intent("com.torvodor.optools.action.EYECARE_STATE");
        stateIntent.setClassName("com.torvodor.optools", "com.torvodor.optools.receiver.NotificationReceiver");
        stateIntent.setComponent(componentName);
        PendingIntent statePendingIntent = PendingIntent.getBroadcast(appContext, 0, stateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent exitIntent = new Intent("com.torvodor.optools.action.EYECARE_EXIT");
        exitIntent.setClassName("com.torvodor.optools", "com.torvodor.optools.receiver.NotificationReceiver");
        exitIntent.setComponent(componentName);
        PendingIntent exitPendingIntent = PendingIntent.getBroadcast(appContext, 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 获取图标
        Bitmap largeIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.dkui_ic_eyecare);

        // When paused, the first button shows the continue label with the resume icon. Otherwise
        // it shows pause.
        boolean isPaused = DkuiUtils.isSettingEnabled(appContext, "dkui_eyecare_pause", 0);
        String actionText = appContext.getString(isPaused ? R.string.dkui_eyecare_notice_action_continue : R.string.dkui_eyecare_notice_action_pause);
        int actionIcon = isPaused ? R.drawable.dkui_eyecare_resume : R.drawable.dkui_eyecare_pause;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "eyecare");
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.dkui_ic_statusbar_eyecare) //状态栏icon
                .setContentTitle(context.getString(R.string.dkui_eyecare_title))
                .setContentText(context.getString(R.string.dkui_eyecare_notice_message))
                .setLargeIcon(largeIcon)
                .addAction(actionIcon, actionText, statePendingIntent)
                .addAction(R.drawable.dkui_eyecare_stop, context.getString(R.string.dkui_eyecare_notice_action_exit), exitPendingIntent)
                .setContentIntent(contentPendingIntent);
                //启用常驻通知
                builder.setOngoing(true);

        // Reusing tag eyecare and id 1000 replaces any earlier notification instead of adding a
        // second one, so calling this again refreshes the pause/continue button.
        notificationManager.notify("eyecare", 1000, builder.build());
    }

    //设置护眼的总开关并更新磁贴
    public void setEnabled(boolean enabled) {
        // The switch is written as 1 or 0 before anything else, so the setting already holds the
        // new state when the tile rebinds.
        DkuiUtils.broadcastIntValue(context, "dkui_eyecare_enable", enabled ? 1 : 0);

        if (enabled) {
            showNotificationIfEnabled();
        } else {
            cancelNotification(context);
        }

        // 更新磁贴
        ComponentName componentName = new ComponentName(context, EyeCareTileService.class);
        TileService.requestListeningState(context, componentName);
    }
}
