/*
 * Builds the status bar settings screen from stored settings and system properties: lunar date,
 * carrier group text, quick settings tile counts and two property-backed switches. The quick-tile
 * and column counts are sent by broadcast when they change. The switches broadcast a persist.sys
 * property and show a restart message. The clock and battery entries open their own screens
 * through startSimpleActivity.
 */
package app.tools.core.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.EditTextSwitchPreference;
import com.torvodor.optools.ui.preferences.ListSwitchPreference;
import com.torvodor.optools.ui.preferences.SeekBarDialogPreference;

import app.feedback.alerts.HookUtils;
import app.ui.dialog.SystemPropertiesHelper;
import app.settings.preferences.BasePreferenceFragment;
import app.ui.settings.BatteryPreferenceFragment;
import app.ui.settings.ClockSettingsFragment;
import dkui.fod.animation.DkuiUtils;

public class StatusBarSettingsFragment extends BasePreferenceFragment {

    public ListSwitchPreference lunarDatePreference;
    public SeekBarDialogPreference qqsCountPreference, qsColumnsPreference;
    public SwitchPreferenceCompat fake5gPreference, goneNoSimsPreference;
    public Preference clockPreference, batteryPreference;

    /**
     * Unlike the launcher version, the caller supplies the value it has already read. The
     * preference is returned so the caller can keep it for the identity checks in
     * onPreferenceChange. The range is 1..7.
     */
    public final SeekBarDialogPreference setupSeekBarPreference(String key, int defaultValue) {
        SeekBarDialogPreference preference = this.findPreference(key);
        preference.liveUpdate = true;
        preference.maxValue = 7;
        preference.minValue = 1;
        preference.value = defaultValue;
        preference.formatStringResId = R.string.launcher_unit;
        preference.setSummary(preference.formatValue(defaultValue));
        preference.setOnPreferenceChangeListener(this);
        return preference;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        BasePreferenceFragment.TAG = "StatusBarFragment";
        this.setPreferencesFromResource(R.xml.statusbar_preferences, rootKey);

        lunarDatePreference = this.findPreference("statusbar_date_lunar");
        lunarDatePreference.setChecked(DkuiUtils.isSettingEnabled(context, "statusbar_date_lunar", 1));
        lunarDatePreference.setValue("date_lunar_style", 0);
        EditTextSwitchPreference qsCarrierGroupTextPreference = this.findPreference("qs_carrier_group_text");
        // The switch state comes from the preference's own enabledKey setting, which defaults to
        // off.
        qsCarrierGroupTextPreference.setChecked(DkuiUtils.isSettingEnabled(
                qsCarrierGroupTextPreference.context, qsCarrierGroupTextPreference.enabledKey, 0));
        String customText = DkuiUtils.getStringSetting(context, "qs_carrier_group_text_custom");
        // Shows the stored custom text, or the generic summary string when that text is null or
        // empty.
        qsCarrierGroupTextPreference.setSummary(HookUtils.isNullOrEmpty(customText) ? this.getString(R.string.custom_text_summary) : customText);
        // The quick-tile count is read straight from the secure setting, defaulting to 6. The
        // column count is read through the helper, defaulting to 4.
        qqsCountPreference = setupSeekBarPreference("sysui_qqs_count", Settings.Secure.getInt(context.getContentResolver(), "sysui_qqs_count", 6));
        qsColumnsPreference = setupSeekBarPreference("qs_columns_num", DkuiUtils.getSettingInt(context, "qs_columns_num", 4));

        fake5gPreference = this.findPreference("fake_5g");
        // Each switch reads the property named by its key; fake_5g defaults to off and
        // gone_no_sims to on.
        fake5gPreference.setChecked(SystemPropertiesHelper.getBoolean(fake5gPreference.getKey(), false));
        goneNoSimsPreference = this.findPreference("gone_no_sims");
        goneNoSimsPreference.setChecked(SystemPropertiesHelper.getBoolean(goneNoSimsPreference.getKey(), true));
        clockPreference = this.findPreference("clock_preference");
        batteryPreference = this.findPreference("battery_preference");
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == qqsCountPreference) {
            // The value is parsed from its string form, so an Integer 5 becomes "5" and then 5.
            int qqsCount = Integer.parseInt(newValue.toString());
            // The secure setting is written by the receiver of this broadcast
            Intent intent = new Intent("android.dk.ACTION_SET_VALUE");
            intent.putExtra("set_key", preference.getKey());
            intent.putExtra("set_ivalue", qqsCount);
            intent.putExtra("set_mode", "secure");
            context.sendBroadcast(intent);
            preference.setSummary(qqsCountPreference.formatValue(newValue));
        } else if (preference == qsColumnsPreference) {
            int qsColumns = Integer.parseInt(newValue.toString());
            // Columns take the same int broadcast as the launcher grid values, not the secure-mode
            // intent.
            DkuiUtils.broadcastIntValue(context, preference.getKey(), qsColumns);
            preference.setSummary(qsColumnsPreference.formatValue(newValue));
        }
        // Other preferences are accepted without any broadcast.
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference == fake5gPreference || preference == goneNoSimsPreference) {
            // Guards the cast; both compared fields are switches, so the broadcast runs for
            // either.
            if (preference instanceof SwitchPreferenceCompat) {
                SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat) preference;
                Intent intent = new Intent("android.dk.ACTION_DO_SOMETHING_SEC");
                // The property name is the key with a persist.sys. prefix, so fake_5g becomes
                // persist.sys.fake_5g.
                intent.putExtra("key", "persist.sys." + switchPref.getKey());
                intent.putExtra("value", switchPref.isChecked() ? "true" : "false");
                context.sendBroadcast(intent);
                HookUtils.showSnackbarResLong(getActivity(), R.string.restart_message);
            }
        } else if (preference == clockPreference) {
            // Clock and battery each open a separate settings screen titled with the given string.
            startSimpleActivity(ClockSettingsFragment.class, R.string.clock_title);
        } else if (preference == batteryPreference) {
            startSimpleActivity(BatteryPreferenceFragment.class, R.string.battery_title);
        }
        // The base class handling runs for every click, including the ones handled above.
        return super.onPreferenceTreeClick(preference);
    }
}
