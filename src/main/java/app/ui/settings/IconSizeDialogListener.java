/*
 * Applies the width and height typed into a dialog as the custom sidebar icon size. Both values
 * are parsed and clamped, joined as "width|height", broadcast, and shown through the owner's
 * summary update.
 */
package app.ui.settings;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torvodor.optools.R;

import dkui.fod.animation.DkuiUtils;
import app.feedback.alerts.HookUtils;

public class IconSizeDialogListener implements DialogInterface.OnClickListener {

    public final HomeSettingsFragment owner;
    public final EditText widthInput;
    public final EditText heightInput;

    public IconSizeDialogListener(HomeSettingsFragment owner, EditText widthInput, EditText heightInput) {
        this.owner = owner;
        this.widthInput = widthInput;
        this.heightInput = heightInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String width = widthInput.getText().toString();
        String height = heightInput.getText().toString();
        try {
            int widthInt = Integer.parseInt(width);
            int heightInt = Integer.parseInt(height);
            // Clamp both dimensions to the range 20..200
            if (widthInt < 20) widthInt = 20;
            if (widthInt > 200) widthInt = 200;
            if (heightInt < 20) heightInt = 20;
            if (heightInt > 200) heightInt = 200;
            // With inputs 15 and 250 the clamps give 20 and 200, so the value sent is "20|200".
            String value = widthInt + "|" + heightInt;
            DkuiUtils.broadcastStringValue(owner.context, "sidebar_custom_icon_size", value);
            owner.updateSizeSummary(value);
        } catch (Exception msg) {
            HookUtils.showSnackbarRes(owner.getActivity(), R.string.sidebar_custom_icon_size_msg);
        }
    }
}
