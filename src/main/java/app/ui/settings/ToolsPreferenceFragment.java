/*
 * Serves as a menu screen that caches each tool entry when the screen is built and routes clicks
 * to the matching target. Several entries open a settings fragment through startSimpleActivity,
 * paired with a title string resource, including the CleanPreferenceFragment screen. Others launch
 * an activity of this app, create a lock-screen launcher shortcut, or start the OEM log kit app by
 * its explicit component name. The log kit entry is hidden at build time when its package is
 * absent.
 */
package app.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.EyeCareActivity;
import com.torvodor.optools.ui.activity.LockScreen;
import com.torvodor.optools.ui.activity.applist.AppManageActivity;
import com.torvodor.optools.ui.activity.applist.HideAppForRecentActivity;

import app.feedback.alerts.HookUtils;
import app.settings.preferences.BasePreferenceFragment;
import app.ui.dialog.ShortcutHelper;

public class ToolsPreferenceFragment extends BasePreferenceFragment {
    
    public Preference callFlashlightPreference;
    public Preference autoAnswerPreference;
    public Preference eyecarePreference;
    public Preference lockShortcutPreference;
    public Preference hideFromRecentsPreference;
    public Preference shellCommandPreference;
    public Preference appManagePreference;
    public Preference powerChargingSoundPreference;
    public Preference oemLogKitPreference;
    public Preference musicVisualizerPreference;
    public Preference cleanPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // TAG is an inherited field, set here so the base class can identify this screen.
        TAG = "ToolsFragment";
        setPreferencesFromResource(R.xml.tools_preferences, rootKey);
        callFlashlightPreference = findPreference("call_flashlight");
        autoAnswerPreference = findPreference("auto_answer_call");
        eyecarePreference = findPreference("eyecare_preference");
        lockShortcutPreference = findPreference("lock_shortcut");
        hideFromRecentsPreference = findPreference("hide_from_recents");
        shellCommandPreference = findPreference("shell_command");
        appManagePreference = findPreference("app_manage");
        powerChargingSoundPreference = findPreference("power_charging_sound");
        oemLogKitPreference = findPreference("oemlogkit");
        // Hide the log kit entry when its package is not installed.
        if (!HookUtils.isPackageInstalled(context, "com.oem.oemlogkit")) {
            // A hidden preference is not shown, so the log kit branch below is reached only when
            // the package was found at build time.
            oemLogKitPreference.setVisible(false);
        }
        musicVisualizerPreference = findPreference("music_visualizer");
        cleanPreference = findPreference("clean_preference");
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The chain compares by identity against the cached fields, and the first match wins. A
        // click on any other entry only reaches the super call.
        if (preference == callFlashlightPreference) {
            startSimpleActivity(CallFlashlightFragment.class, R.string.call_flashlight);
        } else if (preference == autoAnswerPreference) {
            startSimpleActivity(AutoAnswerFragment.class, R.string.auto_answer_call_title);
        } else if (preference == eyecarePreference) {
            launchActivity(EyeCareActivity.class);
        } else if (preference == lockShortcutPreference) {
            // "shortcut_lock_screen" is passed as the id string for the lock-screen shortcut,
            // which points at the LockScreen activity.
            ShortcutHelper.createShortcut(R.drawable.dkui_ic_lockscreen, LockScreen.class,
                getString(R.string.dkui_lockscreen), getActivity(), "shortcut_lock_screen");
        } else if (preference == hideFromRecentsPreference) {
            launchActivity(HideAppForRecentActivity.class);
        } else if (preference == shellCommandPreference) {
            startSimpleActivity(ShellCommandFragment.class, R.string.shell_command_title);
        } else if (preference == appManagePreference) {
            launchActivity(AppManageActivity.class);
        } else if (preference == powerChargingSoundPreference) {
            startSimpleActivity(PowerSoundFragment.class, R.string.power_charging_sound_title);
        } else if (preference == oemLogKitPreference) {
            // The intent names another app's package and activity class directly. startActivity
            // throws ActivityNotFoundException if that component cannot be resolved.
            startActivity(new Intent().setClassName(
                "com.oem.oemlogkit",
                "com.oem.oemlogkit.OEMLogKitMainActivity"
            ));
        } else if (preference == musicVisualizerPreference) {
            startSimpleActivity(VisualizerSettingsFragment.class, R.string.music_visualizer);
        } else if (preference == cleanPreference) {
            startSimpleActivity(CleanPreferenceFragment.class, R.string.dkui_clean_preference);
        }
        // The super call runs for every click, including ones already handled above.
        return super.onPreferenceTreeClick(preference);
    }
}
