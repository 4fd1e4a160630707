/*
 * Keeps the switch bar's label and background in step with its checked state by passing each
 * change back to the bar given to the constructor.
 */
package app.ui.views.widget.switchbar;

import android.widget.Switch;

public class SwitchBarLabelListener implements com.torvodor.optools.ui.widget.switchbar.SwitchBar.OnSwitchChangeListener {
    public final com.torvodor.optools.ui.widget.switchbar.SwitchBar switchBar;

    public SwitchBarLabelListener(com.torvodor.optools.ui.widget.switchbar.SwitchBar switchBar) {
        this.switchBar = switchBar;
    }

    @Override
    public void onSwitchChanged(Switch switchView, boolean isChecked) {
        switchBar.setTextViewLabelAndBackground(isChecked);
    }
}
