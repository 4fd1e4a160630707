/*
 * Dialog for a SeekBarDialogPreference that sets up an IntervalSeekBar from the preference's
 * range, start value and modes, and mirrors the bar into a text label as it moves. The liveUpdate
 * flag picks integer or float handling in three places: the initial label, each progress update
 * and the value written back on close. On a positive close the bar's value is set on the
 * preference, sent to its change listener and persisted only if the listener accepts it.
 */
package app.preferences.dialog;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.SeekBarDialogPreference;
import com.torvodor.optools.ui.widget.IntervalSeekBar;

public class SeekBarPreferenceDialog extends PreferenceDialogFragmentCompat {
    /**
     * 当前已配置值
     */
    public TextView valueText;
    public IntervalSeekBar seekBar;
    public boolean liveUpdate;

    /**
     * -1 means no format string, so values are shown with String.valueOf.
     */
    public int formatStringResId;

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        valueText = view.findViewById(R.id.scale);
        seekBar = view.findViewById(R.id.scale_seekbar);

        final View seekBarStringView = view.findViewById(R.id.seekbar_string);
        final DialogPreference dialogPref = getPreference();
        // Only a SeekBarDialogPreference configures the bar; any other preference leaves the bar's
        // own defaults and an empty label.
        if (dialogPref instanceof SeekBarDialogPreference) {
            final SeekBarDialogPreference pref = (SeekBarDialogPreference) dialogPref;
            // persistOnChange only decides whether the seekbar_string view is shown.
            seekBarStringView.setVisibility(pref.persistOnChange ? View.VISIBLE : View.GONE);
            seekBar.setUseDecimal(pref.showValue);
            seekBar.setMinimum(pref.minValue);
            seekBar.setMaximum(pref.maxValue);
            // In liveUpdate mode values are cut to int by casting, so 3.7 is shown and saved as 3.
            liveUpdate = pref.liveUpdate;
            formatStringResId = pref.formatStringResId;
            seekBar.setProgressFloat(pref.value);
            if (liveUpdate) {
                valueText.setText(formatValue((int) pref.value));
            } else {
                valueText.setText(formatValue(pref.value));
            }
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The label is read from the IntervalSeekBar itself rather than from the raw
                // progress argument, keeping it in the bar's own scale.
                if (liveUpdate) {
                    valueText.setText(formatValue(seekBar.getProgressInt()));
                } else {
                    valueText.setText(formatValue(seekBar.getProgressFloat()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            DialogPreference pref = getPreference();
            if (pref instanceof SeekBarDialogPreference) {
                SeekBarDialogPreference preference = (SeekBarDialogPreference) pref;
                float progressFloat = seekBar.getProgressFloat();
                if (liveUpdate) {
                    int i = (int) progressFloat;
                    // value is assigned before the listener runs, so the in-memory value changes
                    // even when the listener rejects it and nothing is persisted.
                    preference.value = i;
                    if (preference.callChangeListener(i)) {
                        preference.persistInt(i);
                    }
                } else {
                    preference.value = progressFloat;
                    if (preference.callChangeListener(progressFloat)) {
                        preference.persistFloat(progressFloat);
                    }
                }
            }
        }
    }

    public String formatValue(Object value) {
        if (formatStringResId != -1) {
            // The argument is a boxed Integer or Float depending on liveUpdate, so the format
            // string has to match it: %d with a Float throws IllegalFormatConversionException.
            return getContext().getString(formatStringResId, value);
        } else {
            return String.valueOf(value);
        }
    }
}
