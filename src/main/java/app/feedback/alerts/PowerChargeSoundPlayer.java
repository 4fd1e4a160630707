/*
 * Plays a user-chosen sound when the charger is plugged in or unplugged. The constructor registers
 * chargeReceiver for the system power broadcasts plus a custom update action, and both routes call
 * playChargeSound with a status of connected or disconnected. The update action can also stop the
 * sound instead. playChargeSound checks a per-status enable setting, stops any ringtone still
 * playing, then reads the sound URI from a system setting and plays it as a notification event.
 * The one ringtone field is shared by the receiver and playChargeSound, which lets a new sound or
 * a stop request end the previous one.
 */
package app.feedback.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import dkui.fod.animation.DkuiUtils;
import app.ui.dialog.ShortcutHelper;

public class PowerChargeSoundPlayer {
    public Ringtone ringtone;

    public PowerChargeSoundPlayer(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.action.POWER_SOUND_UPDATE");
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Field initializers run before the constructor body, so chargeReceiver is already set
        // here even though it is declared below.
        context.registerReceiver(chargeReceiver, filter);
    }

    public BroadcastReceiver chargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                playChargeSound(PowerChargeSoundPlayer.this, context, "connected");
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                playChargeSound(PowerChargeSoundPlayer.this, context, "disconnected");
            } else if ("android.action.POWER_SOUND_UPDATE".equals(action)) {
                // Extras are checked in order: stop wins over connected, which wins over
                // disconnected. Only the presence of the extra matters, not its value.
                if (intent.hasExtra("stop")) {
                    try {
                        if(ringtone != null) {
                            ringtone.stop();
                            ringtone = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (intent.hasExtra("connected")) {
                    playChargeSound(PowerChargeSoundPlayer.this, context, "connected");
                } else if (intent.hasExtra("disconnected")) {
                    playChargeSound(PowerChargeSoundPlayer.this, context, "disconnected");
                }
            }
        }
    };

    public static void playChargeSound(PowerChargeSoundPlayer player, Context context, String status) {
        // For status connected, the enable key is power_charging_connected and the sound key below
        // becomes power_charging_connected_path.
        String key = "power_charging_" + status;
        boolean isEnabled = DkuiUtils.isSettingEnabled(context, key, 0);
        if(!isEnabled) {
            return;
        }
        try {
            // Stopping first keeps only one charge sound playing at a time. A disabled status has
            // already returned above, leaving any playing sound untouched.
            if(player.ringtone != null) {
                player.ringtone.stop();
                player.ringtone = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String settingKey = String.format("%s_path", key);
        String vibration = Settings.System.getString(
            context.getContentResolver(),
            settingKey
        );
        // An unset or empty path plays nothing, but the previous sound has already been stopped by
        // this point.
        if(HookUtils.isNullOrEmpty(vibration)) {
            return;
        }
        Uri uri = Uri.parse(vibration);
        try {
            player.ringtone = RingtoneManager.getRingtone(context, uri);
            // getRingtone may return null for a URI it cannot resolve, in which case the field
            // stays null.
            if(player.ringtone == null) {
                return;
            }
            AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
            player.ringtone.setAudioAttributes(attributes);
            player.ringtone.play();
        } catch (Throwable e) {
            e.printStackTrace();
            ShortcutHelper.logError(e);
        }
    }
}
