/*
 * Reads both edit fields when the dialog button is pressed and broadcasts each text as a string
 * value, under separate left and right keys, using the fragment's context.
 */
package app.ui.settings;

import android.content.DialogInterface;
import android.widget.EditText;

import dkui.fod.animation.DkuiUtils;

public final class BatteryTextClickListener implements DialogInterface.OnClickListener {
    public final BatteryPreferenceFragment fragment;
    public final EditText leftText;
    public final EditText rightText;

    public BatteryTextClickListener(BatteryPreferenceFragment batteryPreferenceFragment, EditText editText, EditText editText2) {
        this.fragment = batteryPreferenceFragment;
        this.leftText = editText;
        this.rightText = editText2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog and button index are ignored, so any button wired to this listener sends both
        // values, and an empty field is sent as an empty string.
        DkuiUtils.broadcastStringValue(this.fragment.context,
                "dkui_custom_battery_text_left", this.leftText.getText().toString());
        DkuiUtils.broadcastStringValue(this.fragment.context,
                "dkui_custom_battery_text_right", this.rightText.getText().toString());
    }
}
