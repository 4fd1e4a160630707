/*
 * When a reboot menu entry is chosen, opens a confirmation dialog that names that entry. The
 * chosen index picks both the label and the command. OK hands the command to ItemActionListener,
 * and cancel reuses the fragment as its listener.
 */
package app.donate.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.torvodor.optools.R;

public final class RebootClickListener implements DialogInterface.OnClickListener {
    public final SettingsChoiceDialog fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = fragment.getActivity();
        // The label and command arrays are parallel: index which picks both the label shown and the
        // command passed on.
        String[] labels = activity.getResources().getStringArray(R.array.reboot_menu_list);
        String[] commands = activity.getResources().getStringArray(R.array.reboot_menu_command);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.tips);
        // The chosen label is inserted into the format string, so the user sees which reboot
        // option they are confirming.
        builder.setMessage(fragment.getString(R.string.sure_reboot_message, labels[which]));
        builder.setNegativeButton(android.R.string.cancel, fragment);
        // The whole command array and the index are passed, so the command is looked up only after
        // OK is pressed.
        builder.setPositiveButton(android.R.string.ok, new ItemActionListener(fragment, commands, which, activity));
        builder.create().show();
    }

    public RebootClickListener(SettingsChoiceDialog fragment) {
        this.fragment = fragment;
    }
}
