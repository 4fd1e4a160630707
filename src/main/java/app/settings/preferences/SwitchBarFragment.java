/*
 * Links a preference fragment to the SwitchBar owned by its host, which must be a
 * SwitchBarActivity because of the cast in onActivityCreated. Setup there pushes the subclass's
 * stored state into the bar, registers a CallbackSwitchListener whose callback is this fragment,
 * and shows the bar. Toggles then arrive in onChanged, which saves them through setSwitchChecked
 * and, when isLocked is true, enables or disables the preferences. onDestroyView removes the
 * listener and hides the bar again.
 */
package app.settings.preferences;

import android.os.Bundle;
import android.view.View;

import com.torvodor.optools.ui.widget.switchbar.SwitchBar;

import app.account.ui.SwitchBarActivity;
import app.ui.views.widget.switchbar.CallbackSwitchListener;
import app.ui.views.widget.switchbar.SwitchBarCallbackHolder;

// Fragment driven by the switch bar of its hosting activity
public abstract class SwitchBarFragment extends BasePreferenceFragment implements SwitchBarCallbackHolder.Callback
{

    public SwitchBar switchBar;
    public CallbackSwitchListener switchListener;

    @Override
    public boolean onChanged(boolean isChecked)
    {
        if (isLocked())
        {
            setPreferencesEnabled(isChecked);
        }

        setSwitchChecked(isChecked);
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean checked = isSwitchChecked();
        final SwitchBarActivity activity = (SwitchBarActivity) getActivity();
        switchBar = activity.switchBar;
        // The initial state is set before this fragment's listener is attached, so the initial
        // value does not come back through onChanged.
        switchBar.setChecked(checked);
        switchListener = new CallbackSwitchListener(switchBar);
        switchListener.callback = this;
        switchBar.addOnSwitchChangeListener(switchListener);
        SwitchBar bar = switchListener.switchBar;
        if (!bar.isShowing())
        {
            bar.setVisibility(View.VISIBLE);
            bar.switchView.setOnCheckedChangeListener(bar);
        }
        if (isLocked())
        {
            setPreferencesEnabled(checked);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackSwitchListener listener = switchListener;
        SwitchBar bar = listener.switchBar;
        // The listener must have been registered in onActivityCreated, so a second removal, or a
        // removal without setup, throws.
        if (!bar.switchChangeListeners.contains(listener))
        {
            throw new IllegalStateException("Cannot remove OnSwitchChangeListener");
        }
        bar.switchChangeListeners.remove(listener);
        SwitchBar shownBar = switchListener.switchBar;
        if (shownBar.isShowing())
        {
            shownBar.setVisibility(View.GONE);
            shownBar.switchView.setOnCheckedChangeListener(null);
        }
    }

    public abstract boolean isSwitchChecked();

    public abstract void setSwitchChecked(boolean state);

    /**
     * Override to return true so switch changes also enable or disable the preferences.
     */
    public boolean isLocked()
    {
        return false;
    }

}
