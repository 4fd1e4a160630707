/*
 * Builds the call-flashlight screen from R.xml.call_flashlight and loads a CallFlashlightBean
 * whose speed seeds the seek-bar preference. The bean is the fragment's working copy: the main
 * switch, speed changes and the three sound switches write into its fields, and sendFeatureUpdate
 * then broadcasts the whole bean as the data_bean extra. The speed row opens a
 * FlashSeekBarDialogFragment that reports back to this fragment as its target. The timing switch
 * only shows or hides the on and off time rows; picking those times and their summaries are
 * handled by TimePreferenceController.
 */
package app.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.SeekBarDialogPreference;

import app.core.ui.settings.beans.CallFlashlightBean;
import app.preferences.dialog.FlashSeekBarDialogFragment;
import app.preferences.dialog.TimePreferenceController;
import app.settings.preferences.BasePreferenceFragment;
import app.settings.preferences.SwitchBarFragment;
import dkui.fod.animation.DkuiUtils;

/**
 * Settings screen for the incoming-call flashlight. Like the auto-answer screen, each change is
 * broadcast as a single value and then as the whole bean.
 */
public class CallFlashlightFragment extends SwitchBarFragment {

    /**
     * Created in onCreatePreferences under the prefix "call_flashlight". showTimePicker is called
     * with 0 for the turn-on row and 1 for the turn-off row.
     */
    public TimePreferenceController timeController;

    public SeekBarDialogPreference speedPreference;
    public SwitchPreferenceCompat soundNormalPreference;
    public SwitchPreferenceCompat soundSilentPreference;
    public SwitchPreferenceCompat soundVibratePreference;
    public SwitchPreferenceCompat timingSwitch;
    public Preference turnOnPreference;
    public Preference turnOffPreference;

    /**
     * bean is null until onCreatePreferences runs. isSwitchChecked checks for null, but
     * setSwitchChecked and sendFeatureUpdate need bean to be set first.
     */
    public CallFlashlightBean bean;

    @Override
    public boolean isSwitchChecked() {
        return bean != null && bean.enabled;
    }

    @Override
    public void setSwitchChecked(boolean checked) {
        // The order is field first, then the single value, then the whole bean, so the bean
        // broadcast already carries the new state.
        bean.enabled = checked;
        DkuiUtils.broadcastIntValue(context, "call_flashlight_enabled", checked ? 1 : 0);
        sendFeatureUpdate();
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    public final void sendFeatureUpdate() {
        // Every call sends the full bean, not only the field that changed.
        Intent intent = new Intent("android.dk.ACTION_UPDATE_FEATURE_DATA");
        intent.putExtra("data_bean", bean);
        context.sendBroadcast(intent);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        BasePreferenceFragment.TAG = "CallFlashlightFragment";
        setPreferencesFromResource(R.xml.call_flashlight, rootKey);
        // The bean is created before any preference reads from it, because the speed value and the
        // switch state both come from it.
        bean = new CallFlashlightBean(context);

        speedPreference = findPreference("call_flashlight_speed");
        speedPreference.setDialogLayoutResource(R.layout.dkui_dialog_call_flash);
        speedPreference.value = bean.speed;
        speedPreference.setSummary(String.valueOf(bean.speed));
        speedPreference.setOnPreferenceChangeListener(this);

        soundNormalPreference = initSwitchPreference("call_flashlight_sound_normal", 1);
        soundSilentPreference = initSwitchPreference("call_flashlight_sound_silent", 1);
        soundVibratePreference = initSwitchPreference("call_flashlight_sound_vibrate", 1);

        timeController = new TimePreferenceController(context, "call_flashlight");
        // The timing switch's current state, read just below, decides whether the two time rows
        // start out visible.
        timingSwitch = initSwitchPreference("call_flashlight_timing", 0);
        turnOnPreference = findPreference("turn_on_time");
        turnOffPreference = findPreference("turn_off_time");
        timeController.bindSummaries(turnOnPreference, turnOffPreference);
        boolean checked = timingSwitch.isChecked();
        turnOnPreference.setVisible(checked);
        turnOffPreference.setVisible(checked);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference == speedPreference) {
            // This custom dialog replaces the default one. The "key" argument names the preference
            // to edit, and target request code 1 routes the result back to this fragment.
            FlashSeekBarDialogFragment dialogFragment = new FlashSeekBarDialogFragment();
            Bundle args = new Bundle(1);
            args.putString("key", preference.getKey());
            dialogFragment.setArguments(args);
            dialogFragment.setTargetFragment(this, 1);
            dialogFragment.show(getParentFragmentManager(), "FlashSeekBarDialogFragment");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == speedPreference) {
            // Passing through String.valueOf accepts either an Integer or a numeric String;
            // non-numeric text makes parseInt throw NumberFormatException.
            int speed = Integer.parseInt(String.valueOf(newValue));
            bean.speed = speed;
            speedPreference.setSummary(String.valueOf(speed));
            DkuiUtils.broadcastIntValue(context, speedPreference.getKey(), speed);
        }
        // This runs for every preference routed here, not only the speed row.
        sendFeatureUpdate();
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference == soundNormalPreference) {
            // The sound switches have already toggled when this runs, so isChecked gives the new
            // state. Only the bean is updated for them; no single-value broadcast is sent.
            bean.soundNormal = soundNormalPreference.isChecked();
        } else if (preference == soundSilentPreference) {
            bean.soundSilent = soundSilentPreference.isChecked();
        } else if (preference == soundVibratePreference) {
            bean.soundVibrate = soundVibratePreference.isChecked();
        } else if (preference == timingSwitch) {
            boolean checked = timingSwitch.isChecked();
            turnOnPreference.setVisible(checked);
            turnOffPreference.setVisible(checked);
            // Returning true here skips both sendFeatureUpdate and the superclass click handling.
            return true;
        } else if (preference == turnOnPreference) {
            timeController.showTimePicker(getParentFragmentManager(), 0);
            return true;
        } else if (preference == turnOffPreference) {
            timeController.showTimePicker(getParentFragmentManager(), 1);
            return true;
        }
        // This is reached for the three sound switches and for any preference not matched above.
        sendFeatureUpdate();
        return super.onPreferenceTreeClick(preference);
    }
}
