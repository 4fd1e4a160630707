/*
 * Builds the "other" settings screen. It sets defaults for several switches and binds three
 * seek-bar preferences to the global animation-scale settings. Seek-bar dialogs are shown by a
 * SeekBarPreferenceDialog that targets this fragment. Each changed scale gets an "x" summary and
 * is broadcast as a float under the "global" scope through DkuiUtils.
 */
package app.ui.settings;

import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.SeekBarDialogPreference;

import dkui.fod.animation.DkuiUtils;
import app.settings.preferences.BasePreferenceFragment;
import app.preferences.dialog.SeekBarPreferenceDialog;

public class OtherSettingsFragment extends BasePreferenceFragment {

    /**
     * These fields are held so onPreferenceChange can recognise the three animation-scale
     * preferences by identity.
     */
    public SeekBarDialogPreference windowAnimationScalePreference;
    public SeekBarDialogPreference transitionAnimationScalePreference;
    public SeekBarDialogPreference animatorDurationScalePreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        TAG = "OtherFragment";
        setPreferencesFromResource(R.xml.other_preferences, rootKey);

        // set default values
        initSwitchPreference("blackscreen_gesture_vibrate", 1);
        initSwitchPreference("fingerprint_vibrate", 1);
        initSwitchPreference("settings_multiapp_state", 1);
        initSwitchPreference("volume_dialog_gravity_right", 0);

        windowAnimationScalePreference = initSeekBarPreference(Settings.Global.WINDOW_ANIMATION_SCALE);
        transitionAnimationScalePreference = initSeekBarPreference(Settings.Global.TRANSITION_ANIMATION_SCALE);
        animatorDurationScalePreference = initSeekBarPreference(Settings.Global.ANIMATOR_DURATION_SCALE);


        // The gesture-vibrate entry is removed only after initSwitchPreference has already run on
        // it above, so that call still finds the preference present.
        Preference p = findPreference("blackscreen_gesture_vibrate");
        getPreferenceScreen().removePreference(p);
    }

    public final SeekBarDialogPreference initSeekBarPreference(String key) {
        SeekBarDialogPreference preference = findPreference(key);
        String settingsKey = preference.getKey();
        // An unset global setting reads as 1.0, and the slider is bounded to 0..10; a stored 1.5
        // shows as the summary "1.5x".
        float settingsValue = android.provider.Settings.Global.getFloat(context.getContentResolver(), settingsKey, 1.0F);
        preference.showValue = true;
        preference.persistOnChange = true;
        preference.value = settingsValue;
        preference.maxValue = 10.0F;
        preference.minValue = 0.0F;
        preference.setSummary(settingsValue + "x");
        preference.setOnPreferenceChangeListener(this);
        return preference;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Seek-bar preferences get the custom dialog, keyed by preference key with request code 1;
        // if no fragment manager is available nothing is shown, and other types fall back to the
        // library dialog.
        if (preference instanceof SeekBarDialogPreference) {
            FragmentManager fm = getParentFragmentManager();
            if (fm == null) return;
            SeekBarPreferenceDialog dialogFragment = new SeekBarPreferenceDialog();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
            dialogFragment.setTargetFragment(this, 1);
            dialogFragment.show(fm, "SeekBarDialogPreference");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == windowAnimationScalePreference || preference == transitionAnimationScalePreference || preference == animatorDurationScalePreference) {
            String v = String.valueOf(newValue);
            // The summary uses newValue directly and the broadcast parses its string form, so 0.5
            // shows "0.5x" and sends 0.5f; true is returned for every preference.
            preference.setSummary(newValue + "x");
            DkuiUtils.broadcastFloatValue(context, preference.getKey(), "global", Float.parseFloat(v));
        }
        return true;
    }

}
