/*
 * Builds one of two single-choice AlertDialogs chosen by the "mode" argument: a reboot menu or a
 * theme picker. The picker preselects the entry matching the stored themePref. Selection work is
 * done by the listener objects passed to setSingleChoiceItems, so this fragment's own onClick does
 * nothing.
 */
package app.donate.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;

import app.ui.dialog.PrefsHelper;

/**
 * Creates two different settings selection dialogs, used for Themes and Reboot modes.
 */

@SuppressWarnings("WeakerAccess")
public class SettingsChoiceDialog extends DialogFragment
        implements DialogInterface.OnClickListener {

    /**
     * Any value other than 1, including this 0, selects the theme branch.
     */
    public static final int DEFAULT_MODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle arg = getArguments();
        // A missing "mode" argument defaults to 1, the reboot menu.
        int mode = arg.getInt("mode", 1);

        // mode 1: reboot menu, anything else: theme selection
        if (mode == 1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.reboot_menu_title);
            // The first reboot entry is preselected and its clicks go to RebootClickListener.
            builder.setSingleChoiceItems(R.array.reboot_menu_list, 0, new RebootClickListener(this));
            builder.setNegativeButton(android.R.string.cancel, null);

            return builder.create();
        } else {

            final FragmentActivity activity = this.getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.app_theme_mode);

            final PrefsHelper settingsHelper = DkuiApplication.prefs;

            // If nothing is stored the lookup value is "default", which must appear in
            // themeEntryArray to be preselected.
            String themePreference = settingsHelper.preferences.getString("themePref", "default");
            final String[] themeEntry = getActivity().getResources().getStringArray(R.array.themeEntryArray);

            int themeIndex = -1;

            if (themePreference != null && themeEntry != null) {
                // The scan runs from the last entry, so on duplicates the last match wins. If
                // nothing matches, the index stays -1 and no item is checked; for example, a
                // stored value missing from the array gives -1.
                for (int i = themeEntry.length - 1; i >= 0; i--) {

                    if (themeEntry[i].equals(themePreference)) {
                        themeIndex = i;
                        break;
                    }
                }
            }

            // Labels come from themeListArray and values from themeEntryArray, so the two arrays
            // must line up index by index for ThemeChoiceListener to store the right value.
            builder.setSingleChoiceItems(R.array.themeListArray, themeIndex, new ThemeChoiceListener(themeEntry, settingsHelper));
            builder.setNegativeButton(android.R.string.cancel, null);

            return builder.create();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
