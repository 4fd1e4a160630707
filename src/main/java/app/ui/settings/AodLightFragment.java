/*
 * Builds and drives the settings screen for the AOD notification light: onCreatePreferences loads
 * the preference XML, fills each control from stored settings and registers this fragment as
 * change listener. onPreferenceChange validates edits to the display time and style, broadcasts
 * the new integer and refreshes summaries. Turning the show switch on or off hides or reveals the
 * style, color and repeat controls through updateVisibility. A nonzero style triggers a check for
 * the light effect resource package, both at load and on change.
 */
package app.ui.settings;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.feedback.alerts.HookUtils;
import app.ui.core.settings.pages.OpenLinkClickListener;
import dkui.fod.animation.DkuiUtils;
import app.settings.preferences.BasePreferenceFragment;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.EditTextDialogPreference;

/**
 * Settings screen for the AOD notification light. Style and display time are read through
 * DkuiUtils and pushed with broadcastIntValue when they change.
 */
public class AodLightFragment extends BasePreferenceFragment {
    public Preference colorEnabledPreference;
    public Preference colorValuePreference;
    public EditTextDialogPreference displayTimePreference;
    public Preference repeatPreference;
    public SwitchPreferenceCompat showPreference;
    public ListPreference stylePreference;

    /**
     * Only showPreference is null-checked; the other three are assumed set whenever it is, since
     * onCreatePreferences assigns all of them before its first call here. The display time control
     * is left out and stays visible.
     */
    public void updateVisibility() {
        if (this.showPreference != null) {
            boolean isChecked = this.showPreference.isChecked();
            this.stylePreference.setVisible(isChecked);
            this.colorEnabledPreference.setVisible(isChecked);
            this.repeatPreference.setVisible(isChecked);
            this.colorValuePreference.setVisible(isChecked);
        }
    }

    // Offers a download when the light effect resource package is not installed.
    public void showResourceMissingDialog() {
        // Nothing is shown when the package is already installed, so repeated calls are harmless.
        if (!HookUtils.isPackageInstalled(this.context, "com.android.resimage")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle("资源未安装");
            builder.setMessage("\n未检测到息屏光效资源动画，请先下载安装。");
            builder.setPositiveButton(R.string.download, new OpenLinkClickListener(this));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        }
    }

    // androidx.preference.PreferenceFragmentCompat
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The show switch defaults on only when the flags array exists and its second entry is
        // true.
        BasePreferenceFragment.TAG = "AodLightFragment";
        boolean z = DkuiApplication.featureFlags != null && DkuiApplication.featureFlags[1];
        setPreferencesFromResource(R.xml.aod_light_preferences, rootKey);
        this.stylePreference = initListPreference("aod_notify_light_style", 0);
        // A stored style of 0 leaves the resource check below skipped; any other value, e.g. 2,
        // runs it.
        int settingInt = DkuiUtils.getSettingInt(this.context, "aod_notify_light_style", 0);
        this.stylePreference.setValue(String.valueOf(settingInt));
        // The value is set first so that getEntry returns the label matching the stored style.
        this.stylePreference.setSummary(this.stylePreference.getEntry());
        this.stylePreference.setOnPreferenceChangeListener(this);
        if (settingInt > 0) {
            showResourceMissingDialog();
        }
        this.colorEnabledPreference = initSwitchPreference("aod_notify_light_color_enabled", 0);
        this.colorValuePreference = initColorPreference("aod_notify_light_color_value", -14575885, true);
        this.repeatPreference = initSwitchPreference("aod_notify_light_repeat", 0);
        this.showPreference = initSwitchPreference("aod_notify_light_show", z ? 1 : 0);
        this.displayTimePreference = (EditTextDialogPreference) findPreference("aod_notify_display_time");
        // Read with default 0, so a missing setting displays the stock summary instead of a
        // formatted one.
        int settingInt2 = DkuiUtils.getSettingInt(this.context, this.displayTimePreference.getKey(), 0);
        String valueOf = String.valueOf(settingInt2);
        this.displayTimePreference.setDialogMessage(R.string.aod_notify_display_time_message);
        this.displayTimePreference.hidden = true;
        this.displayTimePreference.summaryResId = R.string.aod_display_time_unit;
        this.displayTimePreference.enabled = false;
        this.displayTimePreference.value = valueOf;
        this.displayTimePreference.passwordMode = true;
        this.displayTimePreference.setOnPreferenceChangeListener(this);
        // A stored 0 shows the stock text; e.g. 12 shows the summary built by formatSummary.
        this.displayTimePreference.setSummary(settingInt2 == 0 ? getString(R.string.aod_display_time_stock) : this.displayTimePreference.formatSummary());
        updateVisibility();
    }

    // androidx.preference.Preference.OnPreferenceChangeListener
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == this.displayTimePreference) {
            String value = String.valueOf(newValue);
            try {
                // Non-numeric input such as "abc" throws here and lands in the catch below.
                int seconds = Integer.parseInt(value);
                // Clamp the display time to 0..45
                if (seconds < 0) {
                    seconds = 0;
                }
                if (seconds > 45) {
                    seconds = 45;
                }
                // The clamped value, not the raw input, is what gets broadcast and persisted.
                DkuiUtils.broadcastIntValue(this.context, preference.getKey(), seconds);
                this.displayTimePreference.persistString(this.displayTimePreference.value = String.valueOf(seconds));
                this.displayTimePreference.setSummary(seconds == 0 ? getString(R.string.aod_display_time_stock) : this.displayTimePreference.formatSummary());
                return true;
            } catch (Exception unused) {
                HookUtils.showSnackbarRes(getActivity(), R.string.aod_display_time_error);
                // Returning false rejects the edit, so the stored value is left unchanged.
                return false;
            }
        } else if (preference != this.stylePreference) {
            // Other preferences are accepted unchanged, with no broadcast.
            return true;
        } else {
            String value = newValue.toString();
            // Unlike the display time branch, this parse has no catch, so it relies on the list's
            // entry values being integers.
            int style = Integer.parseInt(value);
            this.stylePreference.setValue(value);
            this.stylePreference.setSummary(this.stylePreference.getEntry());
            DkuiUtils.broadcastIntValue(this.context, preference.getKey(), style);
            if (style != 0) {
                showResourceMissingDialog();
                return true;
            }
            return true;
        }
    }

    // androidx.preference.PreferenceFragmentCompat, androidx.preference.PreferenceManager.OnPreferenceTreeClickListener
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference == this.showPreference) {
            // Visibility is recomputed from the switch's checked state at the time of the click.
            updateVisibility();
        }
        return super.onPreferenceTreeClick(preference);
    }
}
