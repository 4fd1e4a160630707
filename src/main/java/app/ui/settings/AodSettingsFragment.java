/*
 * Builds the always-on-display settings screen. onCreatePreferences loads the XML, reads each
 * current value through DkuiUtils into its preference, and registers this fragment as change
 * listener. onPreferenceChange then updates summaries and visibility and broadcasts the new value
 * through DkuiUtils. onResume refreshes the background icon, and a click on the notify-light entry
 * opens a separate screen. The chosen clock style decides which header options are visible, both
 * at creation and on change. The fields are assigned in onCreatePreferences and read by the later
 * callbacks, so those callbacks rely on it having run first.
 */
package app.ui.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.SimpleActivity;
import com.torvodor.optools.ui.preferences.EditTextDialogPreference;
import com.torvodor.optools.ui.preferences.ListSwitchPreference;
import com.torvodor.optools.ui.preferences.MasterSwitchPreference;

import app.feedback.alerts.HookUtils;
import dkui.fod.animation.DkuiUtils;
import app.settings.preferences.BasePreferenceFragment;

public class AodSettingsFragment extends BasePreferenceFragment {
    /**
     * These fields are compared by identity in onPreferenceChange and onPreferenceTreeClick to
     * tell which preference fired.
     */
    public MasterSwitchPreference customBackgroundPreference;
    public EditTextDialogPreference displayTimePreference;
    public ListPreference clockStylePreference;
    public Preference clockHeaderColorPreference;
    public ListSwitchPreference lunarEnabledPreference;
    public EditTextDialogPreference textClockHeaderPreference;
    public EditTextDialogPreference customTextPreference;
    public Preference notifyLightPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        TAG = "AodSettingsFragment";

        setPreferencesFromResource(R.xml.aod_settings_preferences, rootKey);

        customBackgroundPreference = findPreference("aod_bg_custom");
        customBackgroundPreference.setChecked(DkuiUtils.isAodBgCustom(context));
        // The background entry opens its screen through this intent rather than through
        // onPreferenceTreeClick; SimpleActivity receives the title and the fragment class to host
        // as extras.
        Intent intent = new Intent(context, SimpleActivity.class);
        intent.putExtra("TITLE", getString(R.string.aod_custom_bg));
        intent.putExtra("FRAGMENT_CLASS", AodSetBgFragment.class);
        customBackgroundPreference.setIntent(intent);



        displayTimePreference = findPreference("aod_display_time");
        // The setting defaults to 0 when unset, and 0 is shown with the stock summary instead of
        // the formatted unit summary.
        int aodDisplayTimeValue = DkuiUtils.getSettingInt(context, displayTimePreference.getKey(), 0);
        String text = String.valueOf(aodDisplayTimeValue);
        displayTimePreference.setDialogMessage(R.string.aod_display_time_message);
        displayTimePreference.hidden = true;
        displayTimePreference.summaryResId = R.string.aod_display_time_unit;
        displayTimePreference.passwordMode = true;
        displayTimePreference.value = text;
        displayTimePreference.enabled = false;
        displayTimePreference.setOnPreferenceChangeListener(this);
        displayTimePreference.setSummary(aodDisplayTimeValue == 0 ? getString(R.string.aod_display_time_stock) : displayTimePreference.formatSummary());

        clockStylePreference = findPreference("dkui_aod_clock_style");
        // Clock style is read once and reused for the visibility of both header options below,
        // matching the rules in onPreferenceChange.
        int clockStyle = DkuiUtils.getClockStyle(context, false);
        clockStylePreference.setValue(String.valueOf(clockStyle));
        clockStylePreference.setSummary(clockStylePreference.getEntry());
        clockStylePreference.setOnPreferenceChangeListener(this);

        clockHeaderColorPreference = initColorPreference("aod_clock_header_color", -14575885, true);
        clockHeaderColorPreference.setVisible(clockStyle == 0 || clockStyle == 1);

        lunarEnabledPreference = findPreference("dkui_aod_lunar_enabled");
        boolean lunarEnabled = DkuiUtils.isSettingEnabled(context, "dkui_aod_lunar_enabled", 1);
        lunarEnabledPreference.setChecked(lunarEnabled);
        lunarEnabledPreference.setValue("dkui_aod_lunar_style", 1);

        // set default values
        initSwitchPreference("aod_clock_use_system_font", 0);

        notifyLightPreference = findPreference("aod_notify_light");

        textClockHeaderPreference = findPreference("aod_text_clock_header_text");
        String clockHeader = DkuiUtils.getStringSetting(context, textClockHeaderPreference.getKey());
        textClockHeaderPreference.value = clockHeader;
        // A null or empty header falls back to the generic summary string instead of showing a
        // blank summary.
        textClockHeaderPreference.setSummary(HookUtils.isNullOrEmpty(clockHeader) ? getString(R.string.text_clock_header_summary) : clockHeader);
        textClockHeaderPreference.setOnPreferenceChangeListener(this);
        textClockHeaderPreference.setVisible(clockStyle == 0);

        customTextPreference = findPreference("aod_custom_text");
        String customText = DkuiUtils.getStringSetting(context, customTextPreference.getKey());
        customTextPreference.value = customText;
        customTextPreference.setSummary(HookUtils.isNullOrEmpty(customText) ? getString(R.string.custom_text_summary) : customText);
        customTextPreference.setOnPreferenceChangeListener(this);

        // remove Notify Light preference on Android 9 and below
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            getPreferenceScreen().removePreference(notifyLightPreference);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == clockStylePreference) {
            String text = newValue.toString();
            // The list's entry value is parsed as an int so that the same visibility rules as
            // onCreatePreferences apply to the new style.
            int value = Integer.parseInt(text);
            clockHeaderColorPreference.setVisible(value == 0 || value == 1);
            textClockHeaderPreference.setVisible(value == 0);
            // setValue runs before getEntry so the summary shows the label of the newly chosen
            // style, not the old one.
            clockStylePreference.setValue(text);
            clockStylePreference.setSummary(clockStylePreference.getEntry());
            DkuiUtils.broadcastIntValue(context, preference.getKey(), value);

        } else if (preference == displayTimePreference) {
            String value = String.valueOf(newValue);

            try {
                // The input is clamped to 0..45 before use: "60" becomes 45 and "-3" becomes 0,
                // and the clamped number is what gets broadcast, persisted and shown.
                int time = Integer.parseInt(value);
                if (time < 0) time = 0;
                if (time > 45) time = 45;
                DkuiUtils.broadcastIntValue(context, preference.getKey(), time);
                // Assigning value as well as persisting keeps the preference's own field in step,
                // so formatSummary on the next line uses the clamped number.
                displayTimePreference.persistString(displayTimePreference.value = String.valueOf(time));
                displayTimePreference.setSummary(time == 0 ? getString(R.string.aod_display_time_stock) : displayTimePreference.formatSummary());
            } catch (Exception ex) {
                HookUtils.showSnackbarRes(getActivity(), R.string.aod_display_time_error);
                return false;
            }

        } else if (preference == textClockHeaderPreference) {
            String value = String.valueOf(newValue);
            textClockHeaderPreference.setSummary(HookUtils.isNullOrEmpty(value) ? getString(R.string.text_clock_header_summary) : value);
            DkuiUtils.broadcastStringValue(context, preference.getKey(), value);

        } else if (preference == customTextPreference) {
            String value = String.valueOf(newValue);
            customTextPreference.setSummary(HookUtils.isNullOrEmpty(value) ? getString(R.string.custom_text_summary) : value);
            DkuiUtils.broadcastStringValue(context, preference.getKey(), value);
        }
        return true;
    }


    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference == notifyLightPreference) {
            // The notify-light screen gets this fragment's own arguments; super is still called so
            // default click handling continues.
            startSimpleActivityWithArgs(AodLightFragment.class, R.string.aod_notify_light, getArguments());
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The icon is reloaded on every resume, so after returning from the background picker it
        // reflects the newly chosen image.
        String bgFilePath = DkuiUtils.getAodBgPath(context);
        customBackgroundPreference.setIcon(DkuiUtils.loadDrawable(context, bgFilePath));
    }
}
