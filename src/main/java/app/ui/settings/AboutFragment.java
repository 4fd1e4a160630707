/*
 * Builds the about screen from a preference XML resource, fills in the installed version name and
 * an author summary, and routes taps on its entries to a URL, a nested preference screen, a
 * hide-mode toggle or a donate dialog. The preference fields are looked up once in
 * onCreatePreferences, and onPreferenceTreeClick compares the tapped preference against them by
 * reference. A tap can therefore only be dispatched after that setup has run.
 */
package app.ui.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.Preference;

import com.torvodor.optools.R;

import app.feedback.alerts.HookUtils;
import app.settings.preferences.BasePreferenceFragment;
import app.donate.dialog.ActionDialogFragment;

public class AboutFragment extends BasePreferenceFragment {

    public Preference versionPreference;
    public Preference authorPreference;
    public Preference openSourcePreference;
    public Preference hideModePreference;
    public Preference thankPreference;
    public Preference donatePreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        TAG = "AboutFragment";
        setPreferencesFromResource(R.xml.about_preferences, rootKey);
        versionPreference = findPreference("app_version");
        Context context = getContext();
        PackageManager packageManager = context.getPackageManager();
        // Stays empty if the package lookup throws, so the version summary is left blank instead
        // of the screen failing to open.
        String versionName = "";
        try {
            // Flag 0 asks for no extra package details, because only versionName is read.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception ignored) {
        }
        versionPreference.setSummary(versionName);
        authorPreference = findPreference("app_author");
        authorPreference.setSummary("微博：Example_User");
        openSourcePreference = findPreference("open_source");
        // The arrow widget marks the entries whose tap leads to another screen or dialog.
        openSourcePreference.setWidgetLayoutResource(R.layout.dkui_preference_widget_arrow);
        hideModePreference = findPreference("hide_mode");
        // Hidden from the list here, while the click branch below still reads and flips the same
        // hide_mode key.
        hideModePreference.setVisible(false);
        thankPreference = findPreference("app_thank");
        thankPreference.setWidgetLayoutResource(R.layout.dkui_preference_widget_arrow);
        donatePreference = findPreference("app_donate");
        donatePreference.setWidgetLayoutResource(R.layout.dkui_preference_widget_arrow);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference == authorPreference) {
            HookUtils.openUrl(context, "https://weibo.com/example_user");
        } else if (preference == openSourcePreference) {
            // Both nested screens are opened through the base class helper, each with the string
            // resource used as its title.
            startSimpleActivity(LicenseFragment.class, R.string.app_open_source);
        } else if (preference == thankPreference) {
            startSimpleActivity(ThankPreferenceFragment.class, R.string.app_thank);
        } else if (preference == hideModePreference) {
            // Reads the current flag, with false when unset, and picks the message for the state
            // being switched to. For example, true shows the close message and then stores false.
            boolean isHidden = prefs.preferences.getBoolean("hide_mode", false);
            int msg = isHidden ? R.string.app_hide_mode_close : R.string.app_hide_mode_open;
            HookUtils.showSnackbarRes(getActivity(), msg);
            // The shared editor is prepared before every write, because the put goes straight
            // through prefs.editor.
            prefs.ensureEditor();
            prefs.editor.putBoolean("hide_mode", !isHidden).apply();
        } else if (preference == donatePreference) {
            ActionDialogFragment fragment = ActionDialogFragment.newInstance(getString(R.string.app_donate), getString(R.string.donate_message));
            // With cancel turned off, neither back nor an outside tap closes the dialog, so it
            // leaves only through its own actions.
            fragment.setCancelable(false);
            fragment.type = -2;
            fragment.show(getParentFragmentManager(), "start_dialog");
        } else if (versionPreference == preference) {
            HookUtils.openUrl(context, "https://www.coolapk.com/apk/com.example.app");
        }
        // Every branch falls through to here, so the superclass result decides whether the click
        // counts as handled.
        return super.onPreferenceTreeClick(preference);
    }


}
