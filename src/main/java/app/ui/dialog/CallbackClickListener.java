/*
 * Dialog button handler that forwards a click to the owning dialog's save listener, which is read
 * at click time rather than at construction.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public final class CallbackClickListener implements DialogInterface.OnClickListener{

    public final UnsavedChangesDialog dialog;

    public CallbackClickListener(UnsavedChangesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UnsavedChangesDialog.SaveListener listener = this.dialog.listener;
        // With no listener set, the click does nothing.
        if (listener != null)
            listener.onSave();
    }
}
