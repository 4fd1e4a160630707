/*
 * Applies a time chosen in a MaterialTimePicker to either the start or the end of a quiet-hours
 * range held by TimePreferenceController. A time equal to the opposite end is rejected with a
 * short toast and changes nothing. Otherwise the controller's time and the matching preference
 * summary are updated. The time is then broadcast as milliseconds since midnight, under the start
 * or end key of the controller's QuietHours.
 */
package app.preferences.dialog;

import android.view.View;

import com.torvodor.optools.R;
import com.google.android.material.timepicker.MaterialTimePicker;

import java.time.LocalTime;

import app.feedback.alerts.QuietHours;
import dkui.fod.animation.DkuiUtils;
import app.ui.dialog.ToastUtils;

public final class TimePickerConfirmListener implements View.OnClickListener {

    public final TimePreferenceController preference;
    public final MaterialTimePicker       picker;
    public final int                      mode;

    public TimePickerConfirmListener(
            TimePreferenceController preference,
            MaterialTimePicker picker,
            int mode
    ) {
        this.preference = preference;
        this.picker = picker;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {

        // LocalTime.of needs an hour of 0-23 and a minute of 0-59, which the picker's getters
        // supply; seconds are always zero.
        LocalTime time = LocalTime.of(picker.getHour(), picker.getMinute());

        // Mode 0 edits the start time, any other mode the end time
        if (mode == 0) {
            if (preference.endTime.equals(time)) {
                ToastUtils.showShortToast(preference.context, R.string.time_duplicate);
            } else {
                preference.startTime = time;
                preference.startPreference.setSummary(preference.formatTime(time));
                QuietHours quietHours = preference.timePreference;
                // Milliseconds since midnight, for example 07:30 is 27000 s and is sent as
                // 27000000. The largest value, 23:59, is 86340000, which fits in an int.
                DkuiUtils.broadcastIntValue(
                        quietHours.context,
                        quietHours.startKey,
                        time.toSecondOfDay() * 1000
                );
            }
        } else {
            if (preference.startTime.equals(time)) {
                ToastUtils.showShortToast(preference.context, R.string.time_duplicate);
            } else {
                preference.endTime = time;
                preference.endPreference.setSummary(preference.formatTime(time));
                QuietHours quietHours = preference.timePreference;
                DkuiUtils.broadcastIntValue(
                        quietHours.context,
                        quietHours.endKey,
                        time.toSecondOfDay() * 1000
                );
            }
        }
    }

}
