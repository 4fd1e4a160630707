/*
 * Builds the battery settings screen from an XML resource and fills a custom-text switch and a
 * size seek bar from stored setting values. Moving the seek bar reaches onPreferenceChange, which
 * hands the new integer to DkuiUtils.broadcastIntValue under the seek bar's key. Tapping the
 * custom-text switch while it reads as checked opens a dialog with two text fields, prefilled from
 * the stored left and right strings. Its OK button hands both fields to BatteryTextClickListener.
 * onCreatePreferences must run before either callback, since both compare the clicked preference
 * against the fields it assigns.
 */
package app.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.MasterSwitchPreference;

import dkui.fod.animation.DkuiUtils;
import app.settings.preferences.BasePreferenceFragment;

public class BatteryPreferenceFragment extends BasePreferenceFragment {
    
    public MasterSwitchPreference customTextPreference;
    public SeekBarPreference sizePreference;

    public static final int DEFAULT_MODE = 0;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        TAG = "BatteryFragment";
        setPreferencesFromResource(R.xml.battery_preference, rootKey);
        // DEFAULT_MODE (0) goes to the inherited helper as the second argument for the
        // battery-percent switch.
        initSwitchPreference("status_bar_show_battery_percent", DEFAULT_MODE);
        customTextPreference = (MasterSwitchPreference) findPreference("dkui_custom_battery_text");
        customTextPreference.setChecked(DkuiUtils.isSettingEnabled(context, "dkui_custom_battery_text", 0));
        sizePreference = (SeekBarPreference) findPreference("dkui_custom_battery_size");
        // 14 is the fallback size handed to getSettingInt, applied when the stored integer is read
        // for this key.
        sizePreference.setValue(DkuiUtils.getSettingInt(context, sizePreference.getKey(), 14));
        // Only the seek bar gets this listener; the custom-text switch is handled through
        // onPreferenceTreeClick instead.
        sizePreference.setOnPreferenceChangeListener(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == sizePreference) {
            // newValue arrives as an Object; it is turned into text and parsed back, so a seek bar
            // value of 18 becomes "18" and then 18 for the broadcast.
            String value = String.valueOf(newValue);
            DkuiUtils.broadcastIntValue(context, preference.getKey(), Integer.parseInt(value));
        }
        // Returning true lets the seek bar keep the new value.
        return true;
    }
    
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference == customTextPreference) {
            // No dialog opens when the switch reads as unchecked, but the click still falls
            // through to the super call below.
            if (customTextPreference.isChecked()) {
                String valueLeft = DkuiUtils.getStringSetting(context, "dkui_custom_battery_text_left");
                String valueRight = DkuiUtils.getStringSetting(context, "dkui_custom_battery_text_right");
                // Inflated with no parent, so the layout is attached only when the dialog takes it
                // as its view.
                View layout = LayoutInflater.from(context).inflate(R.layout.dkui_dialog_build_prop, null, false);
                ((TextView) layout.findViewById(R.id.prop_name_tv)).setText(R.string.dkui_custom_battery_text_left);
                // The layout's name field holds the left text and its value field holds the right
                // text.
                EditText infoLeft = layout.findViewById(R.id.prop_name);
                infoLeft.setText(valueLeft);
                ((TextView) layout.findViewById(R.id.prop_name_sec_tv)).setText(R.string.dkui_custom_battery_text_right);
                EditText infoRight = layout.findViewById(R.id.prop_value);
                infoRight.setText(valueRight);
                infoLeft.setHint(R.string.dkui_input_text);
                infoRight.setHint(R.string.dkui_input_text);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle(R.string.dkui_custom_battery_text);
                dialogBuilder.setView(layout);
                dialogBuilder.setNegativeButton(android.R.string.cancel, DialogCancelListener.INSTANCE);
                // The listener gets both EditText views, so it reads whatever they contain when OK
                // is pressed, not the prefilled values.
                dialogBuilder.setPositiveButton(android.R.string.ok, new BatteryTextClickListener(this, infoLeft, infoRight));
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        }
        return super.onPreferenceTreeClick(preference);
    }
}
