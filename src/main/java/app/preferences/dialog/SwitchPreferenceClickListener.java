package app.preferences.dialog;

import android.view.View;
import android.widget.Switch;

import com.torvodor.optools.ui.preferences.EditTextSwitchPreference;

import dkui.fod.animation.DkuiUtils;

public final class SwitchPreferenceClickListener implements View.OnClickListener {

    public final EditTextSwitchPreference preference;

    public SwitchPreferenceClickListener(final EditTextSwitchPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        // Ignore clicks while the switch widget exists but is disabled
        final Switch switchWidget = preference.switchWidget;
        // If the widget is not bound yet (null), the click still goes through.
        if (switchWidget != null && !switchWidget.isEnabled()) return;

        // Toggle the switch state
        preference.setChecked(!preference.checked);

        // If the listener rejects the new state, the switch flips back and nothing is sent or persisted.
        if (!preference.callChangeListener(preference.checked)) {
            preference.setChecked(!preference.checked);
        } else {
            // Send the updated switch state via broadcast
            DkuiUtils.broadcastIntValue(
                    preference.context,
                    preference.enabledKey,
                    preference.checked ? 1 : 0
            );
            // Persist the switch state
            preference.persistBoolean(preference.checked);
        }
    }

}
