/*
 * Shows a seek bar dialog for an integer preference bounded by minValue and maxValue, with a
 * button that triggers flash feedback. The bar works in offsets from minValue: its range is
 * maxValue - minValue and progress p means the value p + minValue. With the defaults 1..10, a
 * stored value of 4 appears as progress 3 on a bar whose max is 9. The FlashController is created
 * in onCreate, before the view is bound, and is notified when the user releases the bar and again
 * when the dialog closes. Only a positive close writes the value back.
 */
package app.preferences.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.main.core.feedback.flash.FlashController;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.SeekBarDialogPreference;

public class FlashSeekBarDialogFragment extends PreferenceDialogFragmentCompat {

    public int currentValue;
    public int maxValue = 10;
    public int minValue = 1;

    public FlashController flashController;
    public ImageButton flashButton;
    public AppCompatSeekBar seekBar;


    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        flashButton = (ImageButton) view.findViewById(R.id.dialog_callflash_imageview);
        flashButton.setOnClickListener(new ActionClickListener(this));


        seekBar = (AppCompatSeekBar) view.findViewById(R.id.dialog_flashlight_seekbar);
        currentValue = (int) ((SeekBarDialogPreference) getPreference()).value;
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(currentValue - minValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newValue = progress + minValue;
                if (newValue != currentValue) {
                    currentValue = newValue;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Flash is re-triggered only while the controller reports itself enabled.
                if (flashController != null && flashController.enabled) {
                    flashController.onChanged();
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flashController = new FlashController(getContext());
    }


    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (flashController != null) {
            flashController.onChanged();
        }

        if (positiveResult) {
            SeekBarDialogPreference preference = (SeekBarDialogPreference) getPreference();
            // preference.value is set before the change listener is asked, so it keeps the new
            // value even when the listener rejects it and nothing is persisted.
            int newValue = seekBar.getProgress() + minValue;
            preference.value = newValue;
            if (preference.callChangeListener(newValue)) {
                preference.persistInt(newValue);
            }
        }
    }

}
