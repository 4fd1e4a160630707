/*
 * Handles a tap in a list preference's selection dialog. It records the chosen row, shows that
 * row's entry as the summary, saves its entry value as an int setting under the preference key,
 * broadcasts it, and closes the dialog.
 */
package app.preferences.dialog;

import android.content.DialogInterface;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.ui.preferences.ListSwitchPreference;

import dkui.fod.animation.DkuiUtils;

public final class ListPreferenceClickListener implements DialogInterface.OnClickListener {

    public final ListSwitchPreference preference;

    public ListPreferenceClickListener(ListSwitchPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped row; the value stored and broadcast is that row's entry value.
        preference.selectedIndex = which;
        preference.setSummary(preference.entries[which]);
        preference.value = String.valueOf(preference.entryValues[which]);
        // Entry values must parse as integers, for example "3" becomes 3; otherwise parseInt
        // throws before anything is saved or broadcast.
        int value = Integer.parseInt(preference.value);
        DkuiApplication.app.setIntSetting(preference.key, value);
        DkuiUtils.broadcastIntValue(preference.context, preference.key, value);
        dialog.dismiss();
    }

}
