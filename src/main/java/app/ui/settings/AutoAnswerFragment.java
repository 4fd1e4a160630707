/*
 * Provides the settings screen for automatic call answering, built around one AutoAnswerBean that
 * onCreatePreferences creates and loads into the widgets. Each user change writes the matching
 * bean field and broadcasts that single value through DkuiUtils. sendFeatureUpdate then broadcasts
 * the whole bean. A receiver registered at creation and unregistered in onDestroy fills the state
 * row from replies to a state request sent at the end of setup. onCreatePreferences must run
 * before the switch setter or the change and click callbacks, because they dereference the bean
 * and the preference fields it assigns.
 */
package app.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.SeekBarDialogPreference;

import app.core.ui.settings.beans.AutoAnswerBean;
import app.preferences.dialog.TimePreferenceController;
import app.settings.preferences.BasePreferenceFragment;
import app.settings.preferences.SwitchBarFragment;
import dkui.fod.animation.DkuiUtils;

public class AutoAnswerFragment extends SwitchBarFragment {

    public TimePreferenceController timeController;

    public ListPreference modePreference;
    public SeekBarDialogPreference delayPreference;
    public SwitchPreferenceCompat showTipsPreference;
    public SwitchPreferenceCompat timingSwitch;
    public Preference turnOnPreference;
    public Preference turnOffPreference;
    public Preference statePreference;

    public AutoAnswerBean bean;


    @Override
    public boolean isSwitchChecked(){
        // Guards against a null bean so the switch bar can ask for its state before
        // onCreatePreferences has built the bean; it then reads false.
        return bean == null ? false : bean.enable;
    }

    @Override
    public void setSwitchChecked(boolean checked) {
        // Unlike the getter, this assumes the bean exists; the flag goes out as an int, 1 for on
        // and 0 for off, and then the full bean follows.
        bean.enable = checked;
        DkuiUtils.broadcastIntValue(context, "auto_answer_call_enabled",
                checked ? 1 : 0);
        sendFeatureUpdate();
    }


    @Override
    public boolean isLocked() {
        return true;
    }

    /**
     * Packs the entire bean into one intent under "data_bean", so every send carries all current
     * fields, not just the one that changed.
     */
    public final void sendFeatureUpdate() {
        Intent intent = new Intent("android.dk.ACTION_UPDATE_FEATURE_DATA");
        intent.putExtra("data_bean", bean);
        context.sendBroadcast(intent);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        BasePreferenceFragment.TAG = "AutoAnswerCallFragment";
        setPreferencesFromResource(R.xml.auto_answer_call, rootKey);
        // The bean is built from the context and holds the values that every widget below is
        // initialised from.
        bean = new AutoAnswerBean(context);

        BasePreferenceFragment.showProFeatureDialog(context, getParentFragmentManager());
        bean.toString();

        modePreference = findPreference("auto_answer_call_mode");
        // ListPreference stores strings, so the int mode is converted; for mode 1 the value
        // becomes "1", and the summary shows the entry label for that value.
        modePreference.setValue(String.valueOf(bean.mode));
        modePreference.setSummary(modePreference.getEntry());
        modePreference.setOnPreferenceChangeListener(this);

        delayPreference = findPreference("auto_answer_call_delay");
        int delay = bean.delay;
        // Delay is limited to 0 to 15, and the summary is formatted with the units string
        // resource.
        delayPreference.liveUpdate = true;
        delayPreference.maxValue = 15.0F;
        delayPreference.minValue = 0.0F;
        delayPreference.formatStringResId = R.string.auto_answer_call_delay_units;
        delayPreference.value = delay;
        delayPreference.setSummary(delayPreference.formatValue(delay));
        delayPreference.setOnPreferenceChangeListener(this);

        showTipsPreference = findPreference("auto_answer_call_show_tips");
        // No change listener is set here; toggles reach the bean through onPreferenceTreeClick.
        showTipsPreference.setChecked(bean.showTips);

        timeController = new TimePreferenceController(context, "auto_answer_call");
        timingSwitch = initSwitchPreference("auto_answer_call_timing", 0);
        turnOnPreference = findPreference("turn_on_time");
        turnOffPreference = findPreference("turn_off_time");
        timeController.bindSummaries(turnOnPreference, turnOffPreference);
        // The on and off time rows are shown only while the timing switch is checked, both here at
        // startup and on each click.
        boolean checked = timingSwitch.isChecked();
        turnOnPreference.setVisible(checked);
        turnOffPreference.setVisible(checked);

        statePreference = findPreference("auto_answer_state");
        IntentFilter stateFilter = new IntentFilter("android.action.UPDATE_AUTO_ANSWER_STATE");
        // Registered on every creation and paired with the unregister in onDestroy.
        context.registerReceiver(stateReceiver, stateFilter);
        // The reply arrives as the update action that stateReceiver handles.
        Intent intent = new Intent("android.action.GET_AUTO_ANSWER_STATE");
        // Hidden Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND
        intent.addFlags(16777216);
        context.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(stateReceiver);
    }

    public BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing keys fall back to Bundle defaults: 0, null or false.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int workMode = bundle.getInt("workMode");
                boolean[] modes = bundle.getBooleanArray("boolean_array");
                boolean getAutoAnswerCall = bundle.getBoolean("getAutoAnswerCall");

                String workModeStr = String.valueOf(workMode);
                String modeStr = "";

                // A null array counts as empty; an array {true, false} yields "true ; false ; ".
                int modeCount = modes == null ? 0 : modes.length;
                for (int i = 0; i < modeCount; i++) {
                    modeStr += modes[i]  +" ; ";
                }
                String getAutoAnswerCallStr = String.valueOf(getAutoAnswerCall);
                statePreference.setSummary(getString(R.string.auto_answer_call_state_message,
                        workModeStr, modeStr, getAutoAnswerCallStr));
            }
        }
    };

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == delayPreference) {
            // A value that is not an integer string throws NumberFormatException here.
            int delay = Integer.parseInt(String.valueOf(newValue));
            bean.delay = delay;
            delayPreference.setSummary(delayPreference.formatValue(delay));
            DkuiUtils.broadcastIntValue(context, delayPreference.getKey(), delay);
        } else if (preference == modePreference) {
            String modeValue = String.valueOf(newValue);
            Integer mode = Integer.parseInt(modeValue);
            bean.mode = mode;
            modePreference.setValue(modeValue);
            modePreference.setSummary(modePreference.getEntry());
            DkuiUtils.broadcastIntValue(context, modePreference.getKey(), mode);
        }
        // Runs after either branch and returns true, so the new value is accepted.
        sendFeatureUpdate();
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Only the show-tips branch falls through to send the bean and call super; the timing and
        // time rows return early without either.
        if (preference == showTipsPreference) {
            bean.showTips = showTipsPreference.isChecked();
            saveSwitchState(showTipsPreference);
        } else if (preference == timingSwitch) {
            boolean checked = timingSwitch.isChecked();
            turnOnPreference.setVisible(checked);
            turnOffPreference.setVisible(checked);
            return true;
        } else if (preference == turnOnPreference) {
            // Index 0 picks the turn-on time and 1 the turn-off time.
            timeController.showTimePicker(getParentFragmentManager(), 0);
            return true;
        } else if (preference == turnOffPreference) {
            timeController.showTimePicker(getParentFragmentManager(), 1);
            return true;
        }
        sendFeatureUpdate();
        return super.onPreferenceTreeClick(preference);
    }
}
