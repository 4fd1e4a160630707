/*
 * Manages cleaning settings: a lockscreen-clean switch, a delay list, two dialog switches, a
 * shortcut and two whitelist entries. Flipping the switch or picking a new delay broadcasts the
 * integer under its key and then posts "updateSettings" through notifyUpdate. Other entries either
 * create a launcher shortcut to CleanActivity or open CleanWhiteListActivity. An extra flag
 * selects the lockscreen list. The fields assigned in onCreatePreferences are what the click and
 * change callbacks compare against by identity.
 */
package app.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.CleanActivity;
import com.torvodor.optools.ui.activity.applist.CleanWhiteListActivity;

import app.feedback.alerts.HookUtils;
import dkui.fod.animation.DkuiUtils;
import app.settings.preferences.BasePreferenceFragment;
import app.ui.dialog.ShortcutHelper;

public class CleanPreferenceFragment extends BasePreferenceFragment {

    public SwitchPreferenceCompat lockscreenCleanPreference;
    public ListPreference lockscreenCleanTimePreference;
    public Preference shortcutPreference;
    public Preference lockscreenWhitelistPreference;
    public Preference whitelistPreference;

    // Posts the action to observers of the "clean_observe_receive" channel.
    public void notifyUpdate(String action) {
        // The channel is looked up or created on each call, so no reference is kept in this
        // fragment.
        HookUtils.getOrCreateCache("clean_observe_receive").sendUpdate(action, true, false);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        TAG = "CleanFragment";
        setPreferencesFromResource(R.xml.clean_preferences, rootKey);
        lockscreenCleanPreference = (SwitchPreferenceCompat) findPreference("lockscreen_clean");
        lockscreenCleanPreference.setChecked(DkuiUtils.isSettingEnabled(context, "lockscreen_clean", 0));
        lockscreenCleanTimePreference = (ListPreference) findPreference("lockscreen_clean_time");
        // The stored delay is an int, defaulting to 10. ListPreference works with strings, so it
        // is converted before setValue. For example, 10 becomes "10".
        int value = DkuiUtils.getSettingInt(context, "lockscreen_clean_time", 10);
        lockscreenCleanTimePreference.setValue(String.valueOf(value));
        // getEntry gives the label paired with the current value, and is null if the value matches
        // no entry.
        lockscreenCleanTimePreference.setSummary(lockscreenCleanTimePreference.getEntry());
        lockscreenCleanTimePreference.setOnPreferenceChangeListener(this);
        shortcutPreference = findPreference("clean_shortcut");
        lockscreenWhitelistPreference = findPreference("lockscreen_clean_whitelist");
        whitelistPreference = findPreference("clean_whitelist");
        
        initSwitchPreference("lockscreen_clean_show_dialog", 1);
        initSwitchPreference("user_clean_show_dialog", 1);
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == lockscreenCleanTimePreference) {
            String value = String.valueOf(newValue);
            // The change callback runs before the preference stores the value, so it is set here
            // first. Without this, getEntry would still return the old label.
            lockscreenCleanTimePreference.setValue(value);
            lockscreenCleanTimePreference.setSummary(lockscreenCleanTimePreference.getEntry());
            // Entry values must be integer strings, or parseInt throws NumberFormatException.
            DkuiUtils.broadcastIntValue(context, preference.getKey(), Integer.parseInt(value));
            notifyUpdate("updateSettings");
        }
        return true;
    }
    
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference == lockscreenCleanPreference) {
            // The checked state is sent as 1 or 0 and followed by the same "updateSettings" notice
            // as a delay change.
            DkuiUtils.broadcastIntValue(context, "lockscreen_clean", lockscreenCleanPreference.isChecked() ? 1 : 0);
            notifyUpdate("updateSettings");
        } else if (preference == shortcutPreference) {
            ShortcutHelper.createShortcut(R.drawable.dkui_ic_clean, CleanActivity.class,
                getString(R.string.dkui_cleanapp), getActivity(), "shortcut_clean_activity");
        } else if (preference == lockscreenWhitelistPreference) {
            Intent intent = new Intent(context, CleanWhiteListActivity.class);
            // The "lockscreen" extra set to true asks CleanWhiteListActivity for the lockscreen
            // whitelist. The branch below opens the same activity without it.
            intent.putExtra("lockscreen", true);
            startActivity(intent);
        } else if (preference == whitelistPreference) {
            startActivity(new Intent(context, CleanWhiteListActivity.class));
        } else if (preference == findPreference("test")) {
        	notifyUpdate("test");
        }
        return super.onPreferenceTreeClick(preference);
    }
}
