/*
 * Shows the open-source license list as a static preference screen inflated from its XML resource,
 * with no click handling of its own.
 */
package app.ui.settings;

import android.os.Bundle;

import com.torvodor.optools.R;

import app.settings.preferences.BasePreferenceFragment;

public class LicenseFragment extends BasePreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        TAG = "LicenseFragment";
        setPreferencesFromResource(R.xml.license_preferences, rootKey);
    }
}
