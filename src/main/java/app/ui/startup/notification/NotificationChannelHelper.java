/*
 * Registers the app's two notification channels, eyecare and other, both at low importance, after
 * logging whatever channels already exist. Instances come from from(), which takes the application
 * context and the system NotificationManager. createChannels() must run before notifications are
 * posted on those channels, as VisualizerNotification does before each notify.
 */
package app.ui.startup.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.torvodor.optools.R;

import java.util.List;

public class NotificationChannelHelper {

    public final Context context;
    public final NotificationManager notificationManager;

    public NotificationChannelHelper(Context context, NotificationManager notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
    }

    /**
     * Both the manager and the stored context come from the application context, whatever context
     * is passed in.
     */
    public static NotificationChannelHelper from(Context ctx) {
        NotificationManager nm = (NotificationManager)
                ctx.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return new NotificationChannelHelper(ctx.getApplicationContext(), nm);
    }

    public void createChannels() {
        // getSystemService can return null; then no channels are created and the call returns
        // quietly.
        if (notificationManager == null) return;

        // Log the channels that already exist
        try {
            // Diagnostic only: any failure while listing is printed, and channel creation still
            // goes ahead.
            List<NotificationChannel> list = notificationManager.getNotificationChannels();
            Log.d("NotificationUtil", "getNotificationManager list = " + list.size());
            for (int i = 0; i < list.size(); i++) {
                Log.d("NotificationUtil", "getNotificationManager list.get(i).getId(); = " + list.get(i).getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 1) Eye-care service channel
        String nameEyecare = context.getString(R.string.notification_channel_eyecare);
        NotificationChannel chEyecare = new NotificationChannel(
                "eyecare",
                nameEyecare,
                NotificationManager.IMPORTANCE_LOW // low = no sound/peek
        );
        // Registering an id that already exists updates its name and description instead of adding
        // a channel, so repeated calls are allowed.
        notificationManager.createNotificationChannel(chEyecare);

        // 2) Everything else
        String nameOther = context.getString(R.string.notification_channel_other);
        NotificationChannel chOther = new NotificationChannel(
                "other",
                nameOther,
                NotificationManager.IMPORTANCE_LOW
        );
        // Unlike its name, the other channel's description is a fixed literal rather than a
        // localized resource.
        chOther.setDescription("音乐可视化");
        notificationManager.createNotificationChannel(chOther);
    }

}
