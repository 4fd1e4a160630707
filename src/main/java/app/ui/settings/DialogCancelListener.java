/*
 * Stateless button listener that cancels its dialog whatever button was pressed; the shared
 * INSTANCE avoids allocating one per dialog.
 */
package app.ui.settings;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public static final DialogCancelListener INSTANCE = new DialogCancelListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
