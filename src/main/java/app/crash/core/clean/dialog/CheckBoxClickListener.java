/*
 * Toggles a check box whenever its clicked view is tapped, then passes the new checked state to
 * DkuiUtils.broadcastIntValue as 1 or 0 under the key "user_clean_show_dialog".
 */
package app.crash.core.clean.dialog;

import android.view.View;
import android.widget.CheckBox;

import dkui.fod.animation.DkuiUtils;

public final class CheckBoxClickListener
implements View.OnClickListener {
    public final CleanChoiceDialog activity;
    public final CheckBox checkBox;

    public CheckBoxClickListener(CleanChoiceDialog cleanChoiceDialog, CheckBox checkBox) {
        this.activity = cleanChoiceDialog;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        this.checkBox.setChecked(!this.checkBox.isChecked());
        // The state is read back after the toggle, so the value sent is the new state, not the one
        // the user saw before tapping.
        DkuiUtils.broadcastIntValue(this.activity.context, "user_clean_show_dialog", this.checkBox.isChecked() ? 1 : 0);
    }
}
