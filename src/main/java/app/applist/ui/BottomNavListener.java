/*
 * Switches the app manage screen's list when a bottom navigation tab is picked: search is reset
 * first, then the desktop tab calls loadApps with 1 and the all-apps tab with 0.
 */
package app.applist.ui;

import android.view.MenuItem;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.applist.AppManageActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class BottomNavListener implements BottomNavigationView.OnNavigationItemSelectedListener {
	public final AppManageActivity activity;

	public BottomNavListener(AppManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onNavigationItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		activity.menuHelper.resetSearch();
		if (id == R.id.navigation_app_desktop) {
			activity.loadApps(1);
		} else if (id == R.id.navigation_app_allapp) {
			activity.loadApps(0);
		}
		// Returning true also marks ids neither branch matches as the selected tab.
		return true;
	}
}
