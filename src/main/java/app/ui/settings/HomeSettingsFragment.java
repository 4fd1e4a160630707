/*
 * Builds the root settings screen from root_preferences and shows the run state, taken from the
 * "run_state" argument and root detection, in the top entry. When the service runs, it may show a
 * tips dialog that a timer accompanies. It then wires the sidebar icon, icon size, colour and
 * screenshot delay entries. Clicks either open sub-pages or start the image picker or the size
 * dialog. The picker's result returns through onActivityResult, which stores the path and
 * refreshes the icon through updateIcon. The dialog and countdownTimer fields are shared with
 * onDestroy, which releases them when the fragment goes away.
 */
package app.ui.settings;

import app.tools.core.ui.settings.FingerprintFragment;
import app.tools.core.ui.settings.LauncherSettingsFragment;
import app.tools.core.ui.settings.StatusBarSettingsFragment;
import app.ui.main.settings.listeners.DismissClickListener;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.ui.dialog.ShortcutHelper;
import app.ui.dialog.ThemeHelper;
import app.ui.dialog.UriPathResolver;
import app.feedback.alerts.HookUtils;
import dkui.fod.animation.DkuiUtils;
import dkui.fod.animation.FeatureSupportUtils;
import app.settings.preferences.BasePreferenceFragment;
import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.MasterSwitchPreference;
import com.torvodor.optools.ui.preferences.SeekBarDialogPreference;

/**
 * Root settings page. It reports service and root state, opens the sub-pages and edits the sidebar
 * icon, its size, its colour and the screenshot delay.
 */
public class HomeSettingsFragment extends BasePreferenceFragment {

    public static final int DEFAULT_VALUE = 0;
    /**
     * The tips dialog, kept so onDestroy can dismiss it; it stays null when the tips flag is false
     * or the service is not running.
     */
    public AlertDialog dialog;

    /**
     * The entry fields are matched by identity in onPreferenceTreeClick, so each must hold the
     * object that findPreference returned for that screen.
     */
    public Preference aodPref;
    public Preference launcherPref;
    public Preference fingerprintPref;
    public Preference keyguardPref;
    public Preference statusBarPref;
    public Preference otherSettingsPref;

    /**
     * Its checked state gates both the image picker and the size dialog.
     */
    public MasterSwitchPreference sidebarIconPref;
    public Preference sidebarIconSizePref;
    public SeekBarDialogPreference screenshotDelayPref;
    /**
     * Null unless the tips dialog was shown, which is why onDestroy checks it before cancelling.
     */
    public CountDownTimer countdownTimer;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        TAG = "SettingsFragment";

        // The hierarchy must be inflated before any findPreference call below, or every lookup
        // would return null.
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        Bundle arguments = getArguments();
        boolean isServiceRunning = true;
        if (arguments != null) {
            // With no arguments, or no "run_state" key, the service is treated as running, so the
            // error summary stays hidden.
            isServiceRunning = arguments.getBoolean("run_state", true);
        }
        boolean isRooted = HookUtils.isRooted();
        // The summary starts with the product name and SDK level, for example "name | 30", and the
        // error message is appended below it when needed.
        String summary = Build.PRODUCT + " | "+ Build.VERSION.SDK_INT + "\nApk version : 1.4.6";

        // Both branches dereference this entry, so the XML must declare the "run_state" key.
        Preference pRunState = findPreference("run_state");
        if (!isServiceRunning) {
            // Root present but service stopped means a startup failure. Without root, the no-root
            // message is shown instead.
            String string = getString(isRooted ? R.string.startup_error : R.string.no_root_message);
            summary = summary + "\n\n" + string;
            // Only the appended message is coloured: the span runs from where it starts to the end
            // of the summary.
            pRunState.setSummary(ShortcutHelper.colorSpan(summary, ThemeHelper.resolveColorAttr(context, R.attr.colorOnError), summary.indexOf(string), summary.length()));
        } else {
            pRunState.setVisible(false);
            // The flag defaults to true, so the tips dialog appears on every creation until
            // something stores false.
            if (prefs.preferences.getBoolean("show_sdk_app_description", true)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.tips);
                // The dialog cannot be cancelled, so it can only be closed through its button or
                // by onDestroy.
                builder.setCancelable(false);
                // getActivity() must be non-null here, since the layout inflater is taken from it.
                View inflate = getActivity().getLayoutInflater().inflate(R.layout.edittext_layout_dialog, null);
                TextView viewById = inflate.findViewById(android.R.id.message);
                viewById.setTextSize(15);
                viewById.setText(R.string.app_description);
                builder.setView(inflate);
                builder.setNegativeButton(android.R.string.ok, new DismissClickListener(this));
                dialog = builder.create();
                dialog.show();
                // The timer runs 6000 ms with a tick every 1000 ms, about six ticks. onDestroy
                // cancels it so it cannot fire after the fragment is gone.
                countdownTimer = new CountdownTimer(this, 6000L, 1000L);
                countdownTimer.start();
            }
        }

        PreferenceCategory xposedCategory = findPreference("xposed");
        this.fingerprintPref = findPreference("fingerprint");
        otherSettingsPref = findPreference("other_settings");
        this.sidebarIconPref = findPreference("sidebar_custom_icon");
        // A null argument makes updateIcon read the stored path, and updateSizeSummary read the
        // stored size.
        updateIcon(null);
        // The checked state is taken from DkuiUtils for the same key on every creation, so the
        // switch reflects that value rather than the state the preference kept.
        sidebarIconPref.setChecked(DkuiUtils.isSettingEnabled(context, "sidebar_custom_icon", 0));
        this.sidebarIconSizePref = findPreference("sidebar_custom_icon_size");
        updateSizeSummary(null);

        // Alpha 128 of 255 gives a roughly half-transparent grey (133,133,133) as the default
        // colour.
        int i = Color.argb(128, 133, 133, 133);
        // The argb value above is the colour used when nothing is stored.
        initColorPreference("sidebar_custom_color", i, true);
        screenshotDelayPref = findPreference("delay_take_screenshot");
        // The seek bar runs from 1 to 10, starts at 2 and reports every move because liveUpdate is
        // true; each report reaches onPreferenceChange through the listener set below.
        screenshotDelayPref.liveUpdate = true;
        screenshotDelayPref.value = 2.0F;
        screenshotDelayPref.maxValue = 10.0F;
        screenshotDelayPref.minValue = 1.0F;
        screenshotDelayPref.formatStringResId = R.string.delay_take_screenshot_unity;
        screenshotDelayPref.setOnPreferenceChangeListener(this);

        launcherPref = findPreference("op_launcher");
        aodPref = findPreference("aod_settings");
        keyguardPref = findPreference("keyguard_settings");
        statusBarPref = findPreference("statusbar_settings");

        FeatureSupportUtils.isFeatureSupported("OP_FEATURE_SUPPORT_CUSTOM_FINGERPRINT");
        boolean[] featureFlags = DkuiApplication.featureFlags;
        // Null flags mean the feature state is unknown, and the fingerprint entry is kept. It is
        // removed only when flag 0 is explicitly false.
        if (featureFlags != null && !featureFlags[0]) {
            xposedCategory.removePreference(fingerprintPref);
        }
        // The sidebar section is removed on API 28 and below.
        if (Build.VERSION.SDK_INT <= 28) {
            // The "xposed_sidebar" key must exist in the XML whenever this branch runs.
            getPreferenceScreen().removePreference(findPreference("xposed_sidebar"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before the dialog is dismissed, so no tick arrives for a dialog
        // that is already gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sets the sidebar icon from a file path. A null path falls back to the path stored in system
     * settings.
     */
    public final void updateIcon(String path) {
        if (path == null) {
            path = Settings.System.getString(context.getContentResolver(), "sidebar_custom_icon_path");
        }
        // The icon is reloaded from the path on each call, so a new picker result replaces the
        // previous drawable.
        sidebarIconPref.setIcon(DkuiUtils.loadDrawable(context, path));
    }

    /**
     * Writes the icon size into the entry's summary; a null argument reads the stored value.
     */
    public final void updateSizeSummary(String size) {
        if (size == null) {
            size = DkuiUtils.getSidebarCustomIconSize(context);
        }
        // Size is stored as "width|height". The pipe is escaped because split takes a regex. With
        // nothing stored the summary shows 100 x 100; "120|80" shows 120 and 80.
        String[] split = {"100", "100"};
        if (size != null) {
            split = size.split("\\|");
        }
        sidebarIconSizePref.setSummary(getString(R.string.sidebar_custom_icon_size_sum, split[0], split[1]));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Each sub-page opens through the base class with its fragment class and a title resource.
        // Only the AOD page also receives this fragment's arguments, so it sees the same run_state
        // bundle.
        if (preference == launcherPref) {
            startSimpleActivity(LauncherSettingsFragment.class, R.string.dkui_launcher);
        } else if (preference == fingerprintPref) {
            startSimpleActivity(FingerprintFragment.class, R.string.fod_custom);
        } else if (preference == otherSettingsPref) {
            startSimpleActivity(OtherSettingsFragment.class, R.string.other_settings);
        } else if (preference == aodPref) {
            startSimpleActivityWithArgs(AodSettingsFragment.class, R.string.aod_settings, getArguments());
        } else if (preference == keyguardPref) {
            startSimpleActivity(KeyguardSettingsFragment.class, R.string.keyguard_settings);
        } else if (preference == statusBarPref) {
            startSimpleActivity(StatusBarSettingsFragment.class, R.string.statusbar_settings);
        } else if (preference == sidebarIconPref) {
            // While the switch is off, a click on this entry opens no picker here.
            if (sidebarIconPref.isChecked()) {
                // Request code 103 is matched in onActivityResult to store the chosen image as the
                // sidebar icon.
                pickImage(103);
            }
        } else if (preference == sidebarIconSizePref) {
            // Size editing is only offered while the custom icon is enabled. Otherwise a snackbar
            // explains why.
            if (sidebarIconPref.isChecked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.sidebar_custom_icon_size);
                // The dialog reads the stored size again instead of parsing the summary, so the
                // fields show the saved value.
                String string = DkuiUtils.getSidebarCustomIconSize(context);
                String[] split = null;
                if (string != null) {
                    split = string.split("\\|");
                }
                View inflate = LayoutInflater.from(context).inflate(R.layout.preference_edittext_size, null);
                ((TextView) inflate.findViewById(android.R.id.message)).setText(R.string.sidebar_custom_icon_size_msg);
                EditText editText = inflate.findViewById(R.id.edit_view_1);
                // The width field takes focus so the keyboard opened below types into it.
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                EditText editText2 = inflate.findViewById(R.id.edit_view_2);
                // With no stored size both fields start empty, unlike the summary, which shows
                // 100.
                if (split != null) {
                    editText.setText(split[0]);
                    editText2.setText(split[1]);
                    editText.setSelection(editText.getText().length());
                }

                // Both fields go to IconSizeDialogListener, which handles OK. Cancel has no
                // listener, so it only closes the dialog.
                builder.setView(inflate).setPositiveButton(android.R.string.ok, new IconSizeDialogListener(this, editText, editText2));
                builder.setNegativeButton(android.R.string.cancel, null);
                AlertDialog dialog2 = builder.create();
                // Mode 5 keeps the soft keyboard visible, so the focused width field can be typed
                // into at once.
                dialog2.getWindow().setSoftInputMode(5);
                dialog2.show();
            } else {
                HookUtils.showSnackbarRes(getActivity(), R.string.sidebar_custom_icon_size_toast);
            }
        }
        // Every click still reaches the base class after the branches above.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == screenshotDelayPref) {
            // The value is parsed as an integer, so "3" becomes a delay of 3.
            int delay = Integer.parseInt(newValue.toString());
            // Each change is broadcast at once as an integer delay in the "delay_time" extra.
            context.sendBroadcast(new Intent("android.dk.ACTION_TAKE_SCREENSHOT").putExtra("delay_time", delay));
        }
        // Returning true lets every change be saved, for all entries and not only the delay.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base class sees every result first, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker (result not RESULT_OK) or missing data changes nothing.
        if (intent == null || resultCode != Activity.RESULT_OK || intent.getData() == null) {
            return;
        }
        Uri data = intent.getData();
        Log.d("", "imageDate = " + data.toString());
        // The picker returns a content Uri, which is turned into a file path because the icon is
        // stored and loaded by path.
        String path = UriPathResolver.resolvePath(this.context, data);
        // Only request 103 stores a path, yet the success snackbar shows for any accepted result.
        if (requestCode == 103) {
            // The path is written by broadcast, because the app cannot write Settings.System
            // itself. updateIcon is given the path directly rather than rereading the setting,
            // which may not have changed yet.
            DkuiUtils.broadcastStringValue(context, "sidebar_custom_icon_path", path);
            updateIcon(path);
        }
        HookUtils.showSnackbarResLong(getActivity(), R.string.set_successful);
    }
}
