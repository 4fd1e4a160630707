/*
 * Commits a time chosen on a MaterialTimePicker to the EyeCareFragment that opened the picker. The
 * mode given at construction picks the start or the end slot. The new time is checked against the
 * other slot, written to the fragment's field and label, then broadcast as milliseconds since
 * midnight. Both of the fragment's times must be non-null before a click, because each branch
 * calls equals on the opposite one.
 */
package app.ui.settings;

import android.view.View;

import com.torvodor.optools.R;
import com.google.android.material.timepicker.MaterialTimePicker;

import java.time.LocalTime;

import app.ui.dialog.ToastUtils;
import dkui.fod.animation.DkuiUtils;

/**
 * Click handler that commits the picked time as the eye-care start or end time, depending on mode.
 */
public final class EyeCareTimeListener implements View.OnClickListener {
    public final EyeCareFragment fragment;
    public final MaterialTimePicker picker;
    public final int mode;

    @Override
    public final void onClick(View view) {
        // The seconds are always zero, because the picker supplies only hour and minute.
        final LocalTime time = LocalTime.of(picker.getHour(), picker.getMinute());
        // mode 0 edits the start time, any other mode the end time
        if (mode == 0) {
            // A start equal to the end is refused with a toast, and nothing is stored or sent.
            if (fragment.turnOffTime.equals(time)) {
                ToastUtils.showShortToast(fragment.context,
                        R.string.time_duplicate);
                return;
            }
            // The field is updated before the broadcast, so a later pick in the other mode
            // compares against this value.
            fragment.turnOnTime = time;
            fragment.turnOnTimeView.setText(fragment.formatTime(time));
            // Sent as milliseconds since midnight: 07:30 is 27000 s, so 27000000. The largest,
            // 23:59, is 86340000 and fits in an int.
            DkuiUtils.broadcastIntValue(fragment.activity, "eyecare_auto_start_time",
                    time.toSecondOfDay() * 1000);
            return;
        }

        // This is the start branch's check with the roles swapped: an end time equal to the start
        // time is refused.
        if (fragment.turnOnTime.equals(time)) {
            ToastUtils.showShortToast(fragment.context,
                    R.string.time_duplicate);
            return;
        }
        fragment.turnOffTime = time;
        fragment.turnOffTimeView.setText(fragment.formatTime(time));
        // Example: 22:00 is 79200 s, so 79200000 is sent.
        DkuiUtils.broadcastIntValue(fragment.activity, "eyecare_auto_end_time",
                time.toSecondOfDay() * 1000);
    }

    public EyeCareTimeListener(EyeCareFragment fragment, MaterialTimePicker picker,
            int mode) {
        this.fragment = fragment;
        this.picker = picker;
        this.mode = mode;
    }
}
