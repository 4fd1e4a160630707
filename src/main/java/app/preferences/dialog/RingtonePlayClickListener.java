/*
 * Toggles a preview of the preference's ringtone by broadcasting a POWER_SOUND_UPDATE intent. The
 * intent carries a "stop" extra while the ringtone is playing, and the ringtone key as an extra
 * otherwise.
 */
package app.preferences.dialog;

import android.content.Intent;
import android.view.View;

import app.feedback.alerts.HookUtils;

import com.torvodor.optools.ui.preferences.PlayRingtonePreference;

public final class RingtonePlayClickListener implements View.OnClickListener {

    public final PlayRingtonePreference preference;

    public RingtonePlayClickListener(PlayRingtonePreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(View v) {
        // Reverse toggle: If already playing, this click stops it
        if (preference.playing) {
            Intent intent = new Intent("android.action.POWER_SOUND_UPDATE");
            intent.putExtra("stop", true);
            preference.getContext().sendBroadcast(intent);;
        } else if (HookUtils.isNotEmpty(preference.ringtoneKey)) {
            Intent intent = new Intent("android.action.POWER_SOUND_UPDATE");
            intent.putExtra(preference.ringtoneKey, true);
            preference.getContext().sendBroadcast(intent);;
        }

        // The playing flag flips on every click, even when the key is empty and no broadcast was
        // sent.
        preference.setPlaying(!preference.playing);
    }

}
