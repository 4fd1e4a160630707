/*
 * Dialog button handler that dismisses the dialog and then finishes the screen held as the owning
 * dialog's context.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishClickListener implements DialogInterface.OnClickListener {

    public final UnsavedChangesDialog dialog;

    public FinishClickListener(UnsavedChangesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The dialog's context is cast to Activity, so it must be one or the cast throws.
        dialogInterface.dismiss();
        ((Activity) dialog.context).finish();
    }


}
