/*
 * Shows music visualizer settings backed by a MusicVisualizerBean. onCreatePreferences builds the
 * bean, looks up each preference and loads its state from the bean, and the change and click
 * handlers write new values back into it. Each option edit updates a bean field, broadcasts the
 * single key where the value is numeric, then broadcasts the whole bean with updateEnabled false;
 * only the master switch sends it with true. onCreatePreferences must run before the other
 * handlers, since they read dataBean and the preference fields it assigns.
 */
package app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;
import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

import app.feedback.alerts.HookUtils;
import app.core.ui.settings.beans.MusicVisualizerBean;
import app.settings.preferences.BasePreferenceFragment;
import app.settings.preferences.SwitchBarFragment;
import dkui.fod.animation.DkuiUtils;

/**
 * 音乐可视化效果设置页面
 */

public class VisualizerSettingsFragment extends SwitchBarFragment {

    public SwitchPreferenceCompat notificationPreference;
    public MusicVisualizerBean dataBean;
    public SwitchPreferenceCompat paintRoundPreference;
    public SwitchPreferenceCompat colorGradientPreference;
    public ColorPreferenceCompat colorPreference;
    public ListPreference countPreference;
    public SeekBarPreference alphaPreference;

    @Override
    public boolean isSwitchChecked() {
        // Before onCreatePreferences creates the bean, this reports the switch as off instead of
        // dereferencing null.
        return dataBean == null ? false : dataBean.enabled;
    }

    /**
     * isChecked is sent as updateEnabled, which is true only when called from setSwitchChecked and
     * false for every option edit.
     */
    public final void sendUpdateBroadcast(boolean isChecked) {
        Intent intent = new Intent("android.dk.ACTION_UPDATE_FEATURE_DATA");
        intent.putExtra("data_bean", dataBean);
        intent.putExtra("updateEnabled", isChecked);
        context.sendBroadcast(intent);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        TAG = "MusicVisualizerFragment";
        setPreferencesFromResource(R.xml.music_visualizer, rootKey);

        dataBean = new MusicVisualizerBean(context);

        BasePreferenceFragment.showProFeatureDialog(context, getParentFragmentManager());

        notificationPreference = findPreference("music_visualizer_notification");
        // The notification switch is loaded from stored settings through the application's
        // settings holder, not from the bean.
        notificationPreference.setChecked(DkuiUtils.isSettingEnabled(DkuiApplication.settingsHolder.context,
                "music_visualizer_notification", 1));

        paintRoundPreference = findPreference("music_visualizer_paint_round");
        paintRoundPreference.setChecked(dataBean.paintRound);

        //颜色设置
        colorGradientPreference = findPreference("music_visualizer_color_gradient");
        colorGradientPreference.setChecked(dataBean.colorGradient);

        //颜色设置
        colorPreference = findPreference("music_visualizer_color");
        colorPreference.setSummary(HookUtils.colorToRgbHex(dataBean.color));
        colorPreference.setOnPreferenceChangeListener(this);

        //数量
        countPreference = findPreference("music_visualizer_count");
        // dataBean.count must equal one of the list's entry values; otherwise findIndexOfValue
        // returns -1 and the entries lookup throws.
        countPreference.setValue(String.valueOf(dataBean.count));
        int countIndex = countPreference.findIndexOfValue(countPreference.getValue());
        countPreference.setSummary(countPreference.getEntries()[countIndex]);
        countPreference.setOnPreferenceChangeListener(this);

        //透明度
        alphaPreference = findPreference("music_visualizer_color_alpha");
        alphaPreference.setValue(dataBean.colorAlpha);
        alphaPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // All three watched preferences deliver numbers: the list gives a string such as "32", and
        // the color and seek bar give Integers, so toString followed by parseInt yields the int in
        // each case. A non-numeric value would throw NumberFormatException.
        String value = newValue.toString();
        int intValue = Integer.parseInt(value);
        if (preference == countPreference) {
            countPreference.setValue(value);
            countPreference.setSummary(countPreference.getEntry());

            dataBean.count = intValue;
            DkuiUtils.broadcastIntValue(context, countPreference.getKey(), intValue);
        } else if (preference == colorPreference) {
            colorPreference.setSummary(HookUtils.colorToRgbHex(intValue));
            dataBean.color = intValue;
            DkuiUtils.broadcastIntValue(context, colorPreference.getKey(), intValue);
        } else if (preference == alphaPreference) {
            dataBean.colorAlpha = intValue;
            alphaPreference.setValue(intValue);
            DkuiUtils.broadcastIntValue(context, alphaPreference.getKey(), intValue);
        }
        sendUpdateBroadcast(false);
        // Returning false stops the preference library from storing newValue itself, which is why
        // the count and alpha branches set their widget values by hand.
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The library toggles a switch before this callback runs, so isChecked already holds the
        // new state. The notification is shown only when both this switch and the feature are on,
        // and turning this switch off hides it.
        if (preference == notificationPreference) {
            if (notificationPreference.isChecked()) {
                DkuiApplication.settingsHolder.updateNotification(dataBean.enabled);
            } else {
                DkuiApplication.settingsHolder.updateNotification(false);
            }
            saveSwitchState(notificationPreference);
        } else if (preference == paintRoundPreference) {
            dataBean.paintRound = paintRoundPreference.isChecked();
            saveSwitchState(paintRoundPreference);
        } else if (preference == colorGradientPreference) {
            boolean checked = colorGradientPreference.isChecked();
            // With gradient colors on, the single color picker is disabled; onResume reapplies
            // this because onCreatePreferences does not.
            colorPreference.setEnabled(!checked);
            dataBean.colorGradient = checked;
            saveSwitchState(colorGradientPreference);
        }
        sendUpdateBroadcast(false);
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("tag", "mValues.paintGradient = " + dataBean.colorGradient);
        if (dataBean.colorGradient) {
            colorPreference.setEnabled(false);
        }
    }

    @Override
    public void setSwitchChecked(boolean isChecked) {
        dataBean.enabled = isChecked;
        sendUpdateBroadcast(true);

        // Keeps the notification in step with the master switch; for example, enabling the feature
        // while the notification switch is off passes false.
        boolean b = isChecked && notificationPreference.isChecked();
        DkuiApplication.settingsHolder.updateNotification(b);
    }

    @Override
    public boolean isLocked() {
        return true;
    }
}
