/*
 * When a dialog button is clicked, this dismisses the dialog and finishes the helper's activity.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public final class FinishOnClickListener
implements DialogInterface.OnClickListener {
    public final PermissionHelper helper;

    public FinishOnClickListener(PermissionHelper permissionHelper) {
        this.helper = permissionHelper;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // With a null activity, nothing happens and the dialog stays open.
        if (this.helper.activity != null) {
            dialogInterface.dismiss();
            this.helper.activity.finish();
        }
    }
}
