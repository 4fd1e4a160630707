/*
 * Applies a number typed into the dialog's edit field to its seek bar when a dialog button is
 * clicked.
 */
package app.preferences.dialog;

import android.content.DialogInterface;

public class ManualInputClickListener implements DialogInterface.OnClickListener {
    public final SeekBarEditPreferenceDialog dialog;

    public ManualInputClickListener(SeekBarEditPreferenceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        // 如果值合法, 则设置给 [SeekBar];
        String text = dialog.editText.getText().toString();
        if (text.length() > 0) {
            try {
                // Only the upper bound is clamped: with a maximum of 100, typing 150 sets 100,
                // while unparsable text throws and leaves the bar unchanged.
                Float v = Math.min(dialog.seekBar.getMaximum(), Float.parseFloat(text));
                dialog.seekBar.setProgressFloat(v);
            } catch (Exception ignore) {
                // 输入的值不合法, 不做处理;
            }
        }
    }
}
