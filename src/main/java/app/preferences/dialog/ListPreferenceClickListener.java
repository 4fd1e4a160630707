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
        // which is the tapped row. It must be a valid index into entries, and the same number
        // becomes selectedIndex, the string value, the stored int setting and the broadcast value.
        preference.selectedIndex = which;
        preference.setSummary(preference.entries[which]);
        preference.value = String.valueOf(which);
        DkuiApplication.app.setIntSetting(preference.key, which);
        DkuiUtils.broadcastIntValue(preference.context, preference.key, which);
        dialog.dismiss();
    }

}
