/*
 * Relays each checked-state change from the switch bar to the callback inherited from
 * SwitchBarCallbackHolder.
 */
package app.ui.views.widget.switchbar;

import android.widget.Switch;

public class CallbackSwitchListener extends SwitchBarCallbackHolder implements com.torvodor.optools.ui.widget.switchbar.SwitchBar.OnSwitchChangeListener {
    public final com.torvodor.optools.ui.widget.switchbar.SwitchBar switchBar;

    public CallbackSwitchListener(com.torvodor.optools.ui.widget.switchbar.SwitchBar switchBar) {
        this.switchBar = switchBar;
    }

    @Override
    public void onSwitchChanged(Switch switchView, boolean isChecked) {
        // With no callback set the change is dropped, and the boolean the callback returns is
        // ignored.
        if (callback != null) {
            callback.onChanged(isChecked);
        }
    }
}
