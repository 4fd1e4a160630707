/*
 * Builds the keyguard settings screen from an XML preference resource, fills each preference from
 * stored settings read through DkuiUtils, and listens for changes to the clock style and the two
 * text preferences. The clock style decides which header preferences are visible, and the same
 * rule runs both at creation and on change. Each handled change updates the preference's summary
 * and then passes the key and new value to a DkuiUtils broadcast helper.
 */
package app.ui.settings;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.EditTextDialogPreference;
import com.torvodor.optools.ui.preferences.EditTextSwitchPreference;

import app.feedback.alerts.HookUtils;
import app.settings.preferences.BasePreferenceFragment;
import dkui.fod.animation.DkuiUtils;

public class KeyguardSettingsFragment
        extends BasePreferenceFragment {
    public EditTextDialogPreference customTextPref;
    public EditTextDialogPreference headerTextPref;
    public Preference headerColorPref;
    public ListPreference clockStylePref;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Sets the base fragment's TAG field before any other setup.
        TAG = "KeyguardFragment";
        setPreferencesFromResource(R.xml.keyguard_preferences, rootKey);
        clockStylePref = (ListPreference) findPreference("keyguard_clock_style");
        final int clockStyle = DkuiUtils.getClockStyle(context, true);
        // The value is set before getEntry() is read, so the summary shows the label of the stored
        // style.
        clockStylePref.setValue(String.valueOf(clockStyle));
        clockStylePref.setSummary(clockStylePref.getEntry());
        clockStylePref.setOnPreferenceChangeListener(this);
        initListPreference("keyguard_lunar_position", 1);
        initListPreference("keyguard_lunar_style", 1);
        headerColorPref = initColorPreference("keyguard_clock_header_color",
                -14575885, true);
        // Only styles 0 and 1 show the header color; for example, 1 shows it and 2 hides it.
        headerColorPref.setVisible(clockStyle == 0 || clockStyle == 1);
        headerTextPref = (EditTextDialogPreference) findPreference(
                "keyguard_text_clock_header_text");
        String string = DkuiUtils.getStringSetting(context, headerTextPref.getKey());
        // Writes the fetched string into the preference's value field, so the preference holds the
        // stored text as well as showing it in the summary.
        headerTextPref.value = string;
        headerTextPref
                .setSummary(HookUtils.isNullOrEmpty(string)
                        ? getString(R.string.text_clock_header_summary)
                        : string);
        headerTextPref.setOnPreferenceChangeListener(this);
        // Header text is shown only for style 0, a narrower rule than the header color's.
        headerTextPref.setVisible(clockStyle == 0);
        customTextPref = (EditTextDialogPreference) findPreference("keyguard_custom_text");
        string = DkuiUtils.getStringSetting(context, customTextPref.getKey());
        customTextPref.value = string;
        customTextPref
                .setSummary(HookUtils.isNullOrEmpty(string)
                        ? getString(R.string.custom_text_summary)
                        : string);
        customTextPref.setOnPreferenceChangeListener(this);
        initSwitchPreference("keyguard_clock_use_system_font", 0);
        EditTextSwitchPreference editTextSwitchPreference = (EditTextSwitchPreference) findPreference(
                "keyguard_carrier_text");
        // Reads the enabled state using the preference's own context and enabledKey, with 0 as the
        // default.
        editTextSwitchPreference
                .setChecked(DkuiUtils.isSettingEnabled(editTextSwitchPreference.context,
                        editTextSwitchPreference.enabledKey, 0));
        String stringSetting = DkuiUtils.getStringSetting(context,
                "keyguard_carrier_text_custom");
        // The summary comes from the separate "keyguard_carrier_text_custom" setting; this
        // preference gets no change listener here.
        editTextSwitchPreference.setSummary(HookUtils.isNullOrEmpty(stringSetting)
                ? getString(R.string.custom_text_summary)
                : stringSetting);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        if (preference == clockStylePref) {
            String string = o.toString();
            // Integer.parseInt throws NumberFormatException if the new value is not an integer
            // string.
            int parseInt = Integer.parseInt(string);
            headerColorPref.setVisible(parseInt == 0 || parseInt == 1);
            headerTextPref.setVisible(parseInt == 0);
            // Setting the value first makes getEntry() on the next line return the newly chosen
            // label.
            clockStylePref.setValue(string);
            clockStylePref.setSummary(clockStylePref.getEntry());
            // Broadcasts the parsed int, not the string, under the preference's own key.
            DkuiUtils.broadcastIntValue(context, preference.getKey(), parseInt);
        } else if (preference == headerTextPref) {
            String string = String.valueOf(o);
            headerTextPref
                    .setSummary(HookUtils.isNullOrEmpty(string)
                            ? getString(R.string.text_clock_header_summary)
                            : string);
            // An empty string is still broadcast; only the summary falls back to the default text.
            DkuiUtils.broadcastStringValue(context, preference.getKey(), string);
        } else if (preference == customTextPref) {
            String string = String.valueOf(o);
            customTextPref
                    .setSummary(HookUtils.isNullOrEmpty(string)
                            ? getString(R.string.custom_text_summary)
                            : string);
            DkuiUtils.broadcastStringValue(context, preference.getKey(), string);
        }
        // Returning true accepts every change, including changes to preferences not matched above.
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Every click is passed to the base fragment's handling unchanged.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
