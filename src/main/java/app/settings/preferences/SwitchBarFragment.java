package app.settings.preferences;

import android.os.Bundle;
import android.view.View;

import com.torvodor.optools.ui.widget.switchbar.SwitchBar;

import app.account.ui.SwitchBarActivity;
import app.tools.core.ui.widget.switchbar.LoadingShape;
import app.tools.core.ui.widget.switchbar.SwitchBarController;

// Fragment driven by the switch bar of its hosting activity
public abstract class SwitchBarFragment extends BasePreferenceFragment implements SwitchBarController.OpenLinkClickListener
{

    public SwitchBar switchBar;
    public LoadingShape switchListener;

    /**
     * Updates the locked state first and then stores the new value, and always returns false.
     */
    @Override
    public boolean onSwitchChanged(boolean isChecked)
    {
        if (isLocked())
        {
            updateLockedState(isChecked);
        }

        setSwitchChecked(isChecked);
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean checked = isSwitchChecked();
        // The host must be a SwitchBarActivity, or this cast throws.
        final SwitchBarActivity activity = (SwitchBarActivity) getActivity();
        switchBar = activity.switchBar;
        // Set before the listener is attached, so this initial value does not call back into the
        // fragment.
        switchBar.setChecked(checked);
        switchListener = new LoadingShape(switchBar);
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
            updateLockedState(checked);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoadingShape listener = switchListener;
        SwitchBar bar = listener.switchBar;
        // Throws if the listener was never attached or was already removed, so this must run once
        // per onActivityCreated.
        if (!bar.switchChangeListeners.contains(listener))
        {
            throw new IllegalStateException("Cannot remove OnSwitchChangeListener");
        }
        bar.switchChangeListeners.remove(listener);
        SwitchBar shownBar = switchListener.switchBar;
        // Hides the bar and unhooks its switch so it stays inert until the next fragment shows it.
        if (shownBar.isShowing())
        {
            shownBar.setVisibility(View.GONE);
            shownBar.switchView.setOnCheckedChangeListener(null);
        }
    }

    public abstract boolean isSwitchChecked();

    public abstract void setSwitchChecked(boolean state);

    /**
     * Override to return true so switch changes also go through updateLockedState.
     */
    public boolean isLocked()
    {
        return false;
    }

}
