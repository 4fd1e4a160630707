/*
 * Shows an alert asking whether to save changes, with a save button and a don't-save button. Each
 * button has its own listener that receives this object.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.torvodor.optools.R;

public class UnsavedChangesDialog {
    public Context context;
    public AlertDialog dialog;
    public SaveListener listener;

    public interface SaveListener {
        void onSave();
    }

    public UnsavedChangesDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // The dialog is built only once, so later calls show the same instance again.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage(this.context.getResources().getString(R.string.dkui_change_save_msg));
            builder.setPositiveButton(R.string.dkui_change_save, new CallbackClickListener(this));
            builder.setNegativeButton(R.string.dkui_change_dont_save, new FinishClickListener(this));
            this.dialog = builder.create();
        }
        dialog.show();
        // getButton returns the button only after show() has run, so the color is set here. The
        // value is ARGB: partly transparent gray.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0x99808080);
    }
}
