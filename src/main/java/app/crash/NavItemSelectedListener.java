/*
 * Handles bottom-navigation taps for the main activity. Each of three menu ids switches to its
 * fragment. The tools and account fragments are created on first use and the stored instance is
 * reused afterwards. The account tab also removes its badge once and records that in shared
 * preferences. Every tap returns true, including ids that match no branch and do nothing.
 */
package app.crash;

import android.view.MenuItem;

import app.ui.dialog.PrefsHelper;
import app.ui.settings.ProAccountFragment;
import app.ui.settings.ToolsPreferenceFragment;
import com.torvodor.optools.MainActivity;
import com.torvodor.optools.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;


public final class NavItemSelectedListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.navigation_home) {
            // The home fragment is used as stored; this listener never creates it.
            activity.switchFragment(activity.homeFragment);
        } else if (id == R.id.navigation_tool) {
            if (activity.toolsFragment == null) {
                activity.toolsFragment = new ToolsPreferenceFragment();
            }
            activity.switchFragment(activity.toolsFragment);
        } else if (id == R.id.navigation_me) {
            // The badge is shown only until the page is opened once
            if (activity.prefs.preferences.getBoolean("show_me_badge", true)) {
                activity.navigationView.removeBadge(R.id.navigation_me);
                PrefsHelper prefs = activity.prefs;
                prefs.ensureEditor();
                prefs.editor.putBoolean("show_me_badge", false).apply();
            }
            if (activity.meFragment == null) {
                activity.meFragment = new ProAccountFragment();
            }
            activity.switchFragment(activity.meFragment);
        }
        return true;
    }

    public NavItemSelectedListener(MainActivity activity) {
        this.activity = activity;
    }
}
