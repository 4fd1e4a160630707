/*
 * Click listener for the reboot menu. It dismisses the clicked dialog and runs one shell command
 * from items through HookUtils.execShell. A result dialog is shown only when the exit code is
 * non-zero, and then the owning SettingsChoiceDialog is dismissed.
 */
package app.donate.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import app.feedback.alerts.HookUtils;
import app.ui.startup.model.ConfigEntry;

public final class ItemActionListener implements DialogInterface.OnClickListener {
    public final SettingsChoiceDialog owner;
    public final String[] items;
    public final int mode;
    public final Activity activity;

    public ItemActionListener(SettingsChoiceDialog owner, String[] items, int mode, Activity activity) {
        this.owner = owner;
        this.items = items;
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        // The command index is the mode given at construction and must lie within items; which is
        // not read.
        final ConfigEntry result = HookUtils.execShell(new String[]{items[mode]}, true, true);
        final boolean ok = result.code == 0;
        if (!ok) {
            HookUtils.showRootResultDialog(activity, result);
        }

        owner.dismiss();
    }
}
