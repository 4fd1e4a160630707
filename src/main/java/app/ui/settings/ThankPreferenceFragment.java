/*
 * Inflates the thanks screen from thank_preferences, with nothing to handle at runtime.
 */
package app.ui.settings;

import android.os.Bundle;

import com.torvodor.optools.R;

import app.settings.preferences.BasePreferenceFragment;

/**
 * The thanks page of About: the people and projects the app thanks.
 */
public class ThankPreferenceFragment extends BasePreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        TAG = "ThankFragment";
        setPreferencesFromResource(R.xml.thank_preferences, rootKey);
    }
}
