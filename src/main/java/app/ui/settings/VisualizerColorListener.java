/*
 * Passes a color picked in a color picker dialog to the eye-care fragment; the dialog id is not
 * checked, and dismissing the dialog does nothing.
 */
package app.ui.settings;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class VisualizerColorListener implements ColorPickerDialogListener {

    public final EyeCareFragment fragment;

    public VisualizerColorListener(EyeCareFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onColorSelected(int dialogId, int heat) {
        fragment.setEyeCareColor(heat);
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }


}
