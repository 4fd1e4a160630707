/*
 * Lets the user pick the sounds played when power is connected and when it is disconnected.
 * onCreatePreferences reads the saved path of each sound and shows that sound's title as the
 * summary. Clicking either sound preference stores it in pendingPreference and opens the system
 * ringtone picker. The picker's answer arrives in onActivityResult, which passes it to
 * updateRingtoneSummary to show and broadcast. Pausing the fragment, and every preference click,
 * broadcast a stop request.
 */
package app.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.PlayRingtonePreference;

import dkui.fod.animation.DkuiUtils;
import app.settings.preferences.BasePreferenceFragment;
import app.feedback.alerts.HookUtils;

public class PowerSoundFragment extends BasePreferenceFragment {
    public PlayRingtonePreference powerConnectedPreference;
    public PlayRingtonePreference powerDisconnectedPreference;
    public Preference stopPreference;
    public Preference pendingPreference;

    /**
     * Uses the silent text unless the URI is non-empty and RingtoneManager resolves it to a
     * ringtone, whose title then becomes the summary; for example, an empty saved path shows the
     * silent text. A null preference skips both the summary and the save. The value is broadcast
     * only when isSave is true, so the calls in onCreatePreferences only display the stored sound.
     */
    public final void updateRingtoneSummary(Preference preference, String ringtoneUri, boolean isSave) {
        String summary = getString(R.string.charging_sounds_ringtone_silent);
        if (HookUtils.isNotEmpty(ringtoneUri)) {
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(ringtoneUri));
            if (ringtone != null) {
                summary = ringtone.getTitle(getActivity());
            }

        }

        if (preference != null) {
            preference.setSummary(summary);
            if (isSave) {
                // Silent is stored as an empty path: a null value would leave the old sound.
                DkuiUtils.broadcastStringValue(context, preference.getKey(), ringtoneUri == null ? "" : ringtoneUri);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the picker started in onPreferenceTreeClick, so cancelled or
        // unrelated results change nothing.
        if ((data != null) && (requestCode == 1) && (resultCode == Activity.RESULT_OK)) {

            // Debug messages are built but not logged
            Bundle extras = data.getExtras();
            String message = "onActivityResult data = " + data + " ; build = " + extras;
            if (extras != null) {
                for (String key : extras.keySet()) {
                    message = "onActivityResult key = " + key + " ; get = " + extras.get(key);
                }
            }
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            message = "onActivityResult uri = " + uri;
            // A null picked URI means the user chose Silent, so an empty path is stored and the
            // summary shows the silent text.
            if (uri != null) {
                // pendingPreference is the sound preference clicked before the picker opened; if
                // it is null, updateRingtoneSummary changes nothing.
                updateRingtoneSummary(pendingPreference, uri.toString(), true);
            } else {
                updateRingtoneSummary(pendingPreference, null, true);
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        TAG = "PowerSoundFragment";

        setPreferencesFromResource(R.xml.sound_preferences, rootKey);

        // Each sound has a switch and a path preference; the path preference gets its ringtoneKey,
        // and its summary is filled from the stored path without saving it again.
        initSwitchPreference("power_charging_connected", 0);
        powerConnectedPreference = (PlayRingtonePreference) findPreference("power_charging_connected_path");
        powerConnectedPreference.ringtoneKey = "connected";
        updateRingtoneSummary(powerConnectedPreference, DkuiUtils.getStringSetting(context, "power_charging_connected_path"), false);

        initSwitchPreference("power_charging_disconnected", 0);
        powerDisconnectedPreference = (PlayRingtonePreference) findPreference("power_charging_disconnected_path");
        powerDisconnectedPreference.ringtoneKey = "disconnected";
        updateRingtoneSummary(powerDisconnectedPreference, DkuiUtils.getStringSetting(context, "power_charging_disconnected_path"), false);

        stopPreference = findPreference("charging_sounds_stop");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Tell the power sound player to stop
        Intent intent = new Intent("android.action.POWER_SOUND_UPDATE");
        intent.putExtra("stop", true);
        context.sendBroadcast(intent);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if ((preference == powerConnectedPreference) || (preference == powerDisconnectedPreference)) {
            // Remembered so onActivityResult knows which of the two sounds the picker's answer
            // belongs to.
            pendingPreference = preference;
            Uri old = null;
            String existingUri = DkuiUtils.getStringSetting(context, preference.getKey());

            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, pendingPreference.getTitle());
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            // The picker offers Silent and Default entries and lists notification sounds.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            // The current sound is preselected only when a non-empty path is stored.
            if (HookUtils.isNotEmpty(existingUri)) {
                old = Uri.parse(existingUri);
                if (old != null)
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, old);
            }

            startActivityForResult(intent, 1);
        } else if (preference == stopPreference) {
            // Clears the playing state of both sound preferences.
            powerConnectedPreference.setPlaying(false);
            powerDisconnectedPreference.setPlaying(false);
        }

        // Reached after every click, including clicks on the two sound preferences and the stop
        // preference, so any sound that is playing is asked to stop.
        Intent intent = new Intent("android.action.POWER_SOUND_UPDATE");
        intent.putExtra("stop", true);
        context.sendBroadcast(intent);
        return super.onPreferenceTreeClick(preference);
    }
}
