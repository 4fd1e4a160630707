/*
 * Click handler for one row of the white-app list: it flips the row's AppInfo enabled flag, shows
 * the new value on the row checkbox when one exists, and sets the owning activity's
 * selectAllEnabled flag.
 */
package app.applist.ui;

import android.view.View;

import app.ui.widget.adapter.model.AppInfo;
import app.ui.views.widget.ItemCheckBox;
import com.torvodor.optools.ui.activity.applist.AddWhiteAppActivity;

public final class WhiteAppCheckListener implements View.OnClickListener {
	public final AddWhiteAppActivity.WhiteAppAdapter owner;
	public final AppInfo toggleState;
	public final ItemCheckBox switchView;

	public WhiteAppCheckListener(
			AddWhiteAppActivity.WhiteAppAdapter owner,
			AppInfo toggleState,
			ItemCheckBox switchView) {
		this.owner = owner;
		this.toggleState = toggleState;
		this.switchView = switchView;
	}

	@Override
	public final void onClick(View v) {
		// Flips the flag on the shared AppInfo model itself, not only in the view.
		boolean isEnabled = toggleState.enabled = !toggleState.enabled;
		if (switchView != null) {
			switchView.setChecked(isEnabled);
		}
		AddWhiteAppActivity activity = owner.activity;
		// Only ever set to true here; unchecking a row does not clear it.
		if (!activity.selectAllEnabled) activity.selectAllEnabled = true;
	}
}
