/*
 * Click handler that hides the owning activity's tooltip view.
 */
package app.applist.ui;

import android.view.View;

import com.torvodor.optools.ui.activity.applist.HideAppForRecentActivity;

public final class HideRecentClickListener implements View.OnClickListener {
	public final HideAppForRecentActivity activity;

	public HideRecentClickListener(HideAppForRecentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// GONE rather than INVISIBLE, so the tooltip also stops taking layout space.
		this.activity.tooltipView.setVisibility(View.GONE);
	}
}
