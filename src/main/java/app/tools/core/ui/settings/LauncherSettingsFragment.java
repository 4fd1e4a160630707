/*
 * Builds the launcher settings screen by loading stored grid values and the icon scale into
 * seek-bar preferences, broadcasting every change and opening custom seek-bar dialogs. Seek-bar
 * changes and clicks on the launcher and icon-scale switches set restartNeeded, and onPause sends
 * one restart broadcast and clears the flag. The Android 11 launcher switch writes a system
 * property by broadcast, and onResume uses that property to enable or disable the other
 * preferences. On SDK levels below 30 the switch is hidden instead.
 */
package app.tools.core.ui.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.SeekBarDialogPreference;

import app.crash.ThemeConstants;
import app.feedback.alerts.HookUtils;
import app.ui.dialog.SystemPropertiesHelper;
import app.preferences.dialog.SeekBarEditPreferenceDialog;
import app.preferences.dialog.SeekBarPreferenceDialog;
import app.settings.preferences.BasePreferenceFragment;
import dkui.fod.animation.DkuiUtils;

public class LauncherSettingsFragment extends BasePreferenceFragment {

    public SwitchPreferenceCompat launcherEnabledPreference, android11LauncherPreference;
    public SeekBarDialogPreference iconScalePreference;
    public SwitchPreferenceCompat iconScaleEnabledPreference, swipeUpSearchPreference;

    /**
     * Reads the stored int under the preference's own key and falls back to defaultValue, so an
     * unset dkui_launcher_x shows 5. It limits the range to 1..8 and registers this fragment so
     * that onPreferenceChange broadcasts later moves.
     */
    public final void setupSeekBarPreference(String key, int defaultValue) {
        SeekBarDialogPreference preference = this.findPreference(key);
        int value = DkuiUtils.getSettingInt(context, preference.getKey(), defaultValue);
        preference.liveUpdate = true;
        preference.value = value;
        preference.maxValue = 8;
        preference.minValue = 1;
        preference.formatStringResId = R.string.launcher_unit;
        preference.setSummary(preference.formatValue(Integer.valueOf(value)));
        preference.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        // TAG is static on the base class, so this assignment replaces whatever another fragment
        // set.
        BasePreferenceFragment.TAG = "LauncherFragment";
        this.setPreferencesFromResource(R.xml.launcher_preferences, rootKey);
        launcherEnabledPreference = initSwitchPreference("dkui_launcher_enabled", 0);
        setupSeekBarPreference("dkui_launcher_allapp_x", 5);
        setupSeekBarPreference("dkui_launcher_y", 5);
        setupSeekBarPreference("dkui_launcher_x", 5);
        setupSeekBarPreference("dkui_launcher_tary", 5);
        iconScaleEnabledPreference = initSwitchPreference("dkui_launcher_icon_scale_enabled", 0);
        swipeUpSearchPreference = initSwitchPreference("disable_swipe_up_hold_search", 0);
        // The icon scale is a float between 0.5 and 1.6, read with a default of 1 when nothing is
        // stored.
        SeekBarDialogPreference iconScalePreference = this.findPreference("dkui_launcher_icon_scale");
        float value = DkuiUtils.getSettingFloat(context, iconScalePreference.getKey(), 1);
        iconScalePreference.showValue = true;
        iconScalePreference.maxValue = 1.6f;
        iconScalePreference.minValue = 0.5f;
        iconScalePreference.formatStringResId = R.string.fod_anim_scale_summary;
        iconScalePreference.value = value;
        iconScalePreference.setSummary(iconScalePreference.formatValue(Float.valueOf(value)));
        iconScalePreference.setOnPreferenceChangeListener(this);
        // The local variable shadows the field, so this copy is required: the dialog choice and
        // the change handler compare against the field by identity.
        this.iconScalePreference = iconScalePreference;
        try {
            // The versionName is compared as text, character by character. At or above the given
            // string the swipe-up search switch is hidden. When the package is not installed, the
            // exception leaves the switch visible.
            if (context.getPackageManager().getPackageInfo("net.oneplus.launcher", 0).versionName.compareTo("5.0.2.1") >= 0) {
                swipeUpSearchPreference.setVisible(false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing.
        }
        android11LauncherPreference = this.findPreference("android11_launcher");
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof SeekBarDialogPreference) {
            FragmentManager manager = getParentFragmentManager();
            if (manager != null) {
                final PreferenceDialogFragmentCompat fragment;
                // Only the icon-scale preference gets the edit dialog. Every other seek bar gets
                // the plain one, and both look up their preference through the "key" argument.
                if (preference == iconScalePreference) {
                    fragment = new SeekBarEditPreferenceDialog();
                } else {
                    fragment = new SeekBarPreferenceDialog();
                }
                Bundle arguments = new Bundle(1);
                arguments.putString("key", preference.getKey());
                fragment.setArguments(arguments);
                fragment.setTargetFragment(this, 1);
                fragment.show(manager, "SeekBarDialogPreference");
            }
        } else {
            // Preferences that are not seek bars keep the default dialog handling.
            super.onDisplayPreferenceDialog(preference);
        }
    }

    // Set once a launcher setting changed; the launcher is restarted when leaving the screen
    public boolean restartNeeded;

    @Override
    public void onPause() {
        super.onPause();
        // One restart covers the changes made so far; a later pause restarts only after new ones.
        if (restartNeeded) {
            restartNeeded = false;
            context.sendBroadcast(new Intent("android.dk.ACTION_RESTART_LAUNCHER"));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only seek-bar preferences are broadcast and mark a restart; any other change is accepted
        // without action.
        if (preference instanceof SeekBarDialogPreference) {
            if (preference == null || preference == iconScalePreference) {
                // The icon scale arrives as a Float and is sent as a float setting.
                DkuiUtils.broadcastFloatValue(context, preference.getKey(), "float", (Float) newValue);
                preference.setSummary(iconScalePreference.formatValue(newValue));
            } else {
                // Grid values go through their string form, so an Integer 6 becomes "6" and then 6
                // before being broadcast as an int.
                int value = Integer.parseInt(String.valueOf(newValue));
                DkuiUtils.broadcastIntValue(context, preference.getKey(), value);
                preference.setSummary(((SeekBarDialogPreference) preference).formatValue(Integer.valueOf(value)));
            }
            if (!restartNeeded) {
                restartNeeded = true;
            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(final Preference preference) {
        if (preference == launcherEnabledPreference && !restartNeeded) {
            restartNeeded = true;
        } else if (preference == iconScaleEnabledPreference && !restartNeeded) {
            restartNeeded = true;
        } else if (preference == android11LauncherPreference) {
            // Sends the switch's current checked state as "true" or "false" for the
            // persist.sys.android11_launcher property.
            Intent intent = new Intent("android.dk.ACTION_DO_SOMETHING_SEC");
            intent.putExtra("key", "persist.sys.android11_launcher");
            intent.putExtra("value", android11LauncherPreference.isChecked() ? "true" : "false");
            context.sendBroadcast(intent);
            HookUtils.showSnackbarResLong(getActivity(), R.string.restart_message);
            // The others stay enabled only when the switch is checked and the property already
            // reads true. Turning the switch on while the property is still false disables them
            // until a later resume reads it as true.
            if (!android11LauncherPreference.isChecked() || !SystemPropertiesHelper.getBoolean("android11_launcher", false)) {
                setPreferencesEnabled(false);
                // Re-enabled so the user can always toggle the switch back.
                android11LauncherPreference.setEnabled(true);
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ThemeConstants.sdkInt < 30) {
            android11LauncherPreference.setVisible(false);
        } else {
            // The property read here decides whether the whole screen is usable. The switch itself
            // is then re-enabled so it stays reachable.
            setPreferencesEnabled(SystemPropertiesHelper.getBoolean("android11_launcher", false));
            android11LauncherPreference.setEnabled(true);
        }
    }
}
