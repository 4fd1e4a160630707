/*
 * Builds a settings screen for the always-on display, the sidebar icon, the status bar lunar date
 * and the keyguard and AOD clocks. It reads current values from the DkuiUtils store and from
 * Settings.System and shows them as preference summaries. Clicks go through onPreferenceTreeClick,
 * which opens sub-screens, input dialogs, a lunar-style chooser or an image picker. Picked images
 * come back through onActivityResult. The update helpers and the static refresh methods all write
 * into preference fields, so onCreatePreferences must have assigned those fields before any of
 * them runs.
 */
package app.main.settings.prefs.about;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.SimpleActivity;
import com.torvodor.optools.ui.preferences.MasterSwitchPreference;

import app.ui.dialog.ToastUtils;
import app.settings.UriPathResolver;
import dkui.fod.animation.DkuiUtils;
import app.feedback.alerts.HookUtils;

/**
 * Listens for its own clock-style list changes, so onPreferenceChange below holds the logic that
 * enables or disables the header color entries.
 */
public class AodSettingsFragment extends BasePreferenceFragment {

    /**
     * Set once in onCreatePreferences and compared by reference in onPreferenceTreeClick to tell
     * which entry was tapped.
     */
    public Preference aboutPref;
    public Preference aodDisplayTimePref, sidebarCustomIconSizePref, keyguardClockHeaderColorPref,
        aodClockHeaderColorPref, proUserPref, otherSettingsPref, fodCustomPref;
    public ListPreference aodClockStylePref, keyguardClockStylePref;
    public MasterSwitchPreference aodLunarPref, sidebarCustomIconPref, statusbarDateLunarPref, aodBgCustomPref;

    /**
     * Lets code that only holds a fragment reference refresh the display-time summary; passing -1
     * makes it reread the stored time.
     */
    public static void refreshAodDisplayTime(AodSettingsFragment fragment, int value) {
        fragment.updateAodDisplayTime(value);
    }

    /**
     * Passing null makes the summary reread the stored size instead of using a given one.
     */
    public static void refreshSidebarIconSize(AodSettingsFragment fragment, String size) {
        fragment.updateSidebarIconSize(size);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Assigned before the first Log.d call below so that log line carries this tag.
        TAG = "SettingsFragment";

        // Must inflate the XML before any findPreference call, or every lookup below returns null.
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        // Reading the flag needs the fragment to have been created with arguments; a missing flag
        // counts as false, and the fingerprint entry is then removed at the end of this method.
        boolean support_fod = getArguments().getBoolean("support_f", false);
        Log.d(TAG, "support_customf = " + support_fod);

        aboutPref = findPreference("about");
        // The summary reads as the product name, a pipe, the SDK number, then the APK version on a
        // second line.
        aboutPref.setSummary(Build.PRODUCT + " | " + Build.VERSION.SDK_INT + "\nApk version : "
            + HookUtils.getVersionName(getContext()));

        proUserPref = findPreference("state");

        // Kept as a local so the fingerprint entry can be removed from this group once setup is
        // done.
        PreferenceGroup xposedGroup =
            (PreferenceCategory) findPreference("xposed");
        fodCustomPref = findPreference("fingerprint");
        otherSettingsPref = findPreference("other_settings");
        aodBgCustomPref = (MasterSwitchPreference) findPreference("aod_bg_custom");
        // The switch state comes from DkuiUtils, and tapping the entry launches SimpleActivity
        // hosting AodBackgroundFragment under the custom-background title.
        aodBgCustomPref.setChecked(DkuiUtils.isCustomBgEnabled(context));
        Intent aodIntent = new Intent(context, SimpleActivity.class);
        aodIntent.putExtra("TITLE", getString(R.string.aod_custom_bg));
        aodIntent.putExtra("FRAGMENT_CLASS", AodBackgroundFragment.class);
        aodBgCustomPref.setIntent(aodIntent);

        // aod
        aodDisplayTimePref = findPreference("aod_display_time");
        // -1 is the sentinel that makes updateAodDisplayTime read the stored time itself.
        updateAodDisplayTime(-1);
        // sidebar
        sidebarCustomIconPref = (MasterSwitchPreference) findPreference("sidebar_custom_icon");
        // null makes updateSidebarIcon read the stored path from Settings.System.
        updateSidebarIcon(null);
        // Checked only when the system value is exactly 1; an absent value defaults to 0, so the
        // switch starts off.
        sidebarCustomIconPref.setChecked(Settings.System.getInt(context.getContentResolver(),
            "sidebar_custom_icon", 0) == 1);
        sidebarCustomIconSizePref = findPreference("sidebar_custom_icon_size");
        // With null the size is reread, and "100" by "100" is shown when nothing is stored.
        updateSidebarIconSize(null);
        putInt("sidebar_custom_color", Color.argb(128, 133, 133, 133));
        statusbarDateLunarPref = (MasterSwitchPreference) findPreference("statusbar_date_lunar");
        // -1 makes the summary use the Settings.System value date_lunar_style, defaulting to index
        // 0.
        updateStatusbarLunarStyle(-1);
        // The default here is 1, so the switch shows on when the value was never written.
        statusbarDateLunarPref.setChecked(Settings.System.getInt(context.getContentResolver(),
            "statusbar_date_lunar",1) == 1);

        // keyguard
        keyguardClockStylePref = (ListPreference) findPreference("keyguard_clock_style");
        // The stored int is turned into a string because ListPreference values are strings;
        // getEntry then yields the label matching that value for the summary.
        int keyguardSetting = DkuiUtils.getInt(context, "keyguard_clock_style", 0);
        keyguardClockStylePref.setValue(String.valueOf(keyguardSetting));
        keyguardClockStylePref.setSummary(keyguardClockStylePref.getEntry());
        keyguardClockStylePref.setOnPreferenceChangeListener(this);
        putLunarSetting("keyguard_lunar_position", 1);
        putLunarSetting("keyguard_lunar_style", 1);

        keyguardClockHeaderColorPref = (Preference) findPreference("keyguard_clock_header_color");
        // The header color is editable only for clock styles 1 and 2; style 0, for example,
        // disables it. onPreferenceChange applies the same rule on later changes.
        boolean keyguardColorEnabled = (keyguardSetting == 1) || (keyguardSetting == 2);
        keyguardClockHeaderColorPref.setEnabled(keyguardColorEnabled);
        putInt("keyguard_clock_header_color", Color.argb(255, 33, 150, 243));

        // aod
        aodClockStylePref = (ListPreference) findPreference("dkui_aod_clock_style");
        // Same pattern as the keyguard style: stored int, default 0, mirrored into the list and
        // its summary.
        int aodClockStyle = DkuiUtils.getInt(context, "dkui_aod_clock_style", 0);
        aodClockStylePref.setValue(String.valueOf(aodClockStyle));
        aodClockStylePref.setSummary(aodClockStylePref.getEntry());
        aodClockStylePref.setOnPreferenceChangeListener(this);

        aodClockHeaderColorPref = (Preference) findPreference("aod_clock_header_color");
        // Styles 1 and 2 enable the AOD header color; any other value greys it out.
        boolean aodColorEnabled = (aodClockStyle == 1) || (aodClockStyle == 2);
        aodClockHeaderColorPref.setEnabled(aodColorEnabled);
        putInt("aod_clock_header_color", Color.argb(255, 33, 150, 243));

        aodLunarPref = (MasterSwitchPreference) findPreference("dkui_aod_lunar_enabled");
        // -1 reads dkui_aod_lunar_style with default 1, so the summary starts at the second style
        // label.
        updateAodLunarStyle(-1);
        // An absent value defaults to 1, so the AOD lunar switch starts on.
        aodLunarPref.setChecked(DkuiUtils.getInt(context,
            "dkui_aod_lunar_enabled", 1) == 1);

        putSystemFontFlag("keyguard_clock_use_system_font", 0);
        putSystemFontFlag("aod_clock_use_system_font", 0);

        // Removal runs after all lookups, so the fields above still point at real preferences even
        // when the entry ends up hidden.
        if (!support_fod) xposedGroup.removePreference(fodCustomPref);
        // On API level 28 and below the xposed_sidebar entry is taken off the screen.
        if (Build.VERSION.SDK_INT <= 28) PreferenceHolder.xposedGroup.removePreference(findPreference("xposed_sidebar"));
    }

    /**
     * which is an index into the date_lunar_style array; -1 means read the stored index, and for
     * example 1 shows the second label.
     */
    public final void updateAodLunarStyle(int which) {
        if (which == -1) {
            which = DkuiUtils.getInt(context, "dkui_aod_lunar_style", 1);
        }
        String[] modes = getResources().getStringArray(R.array.date_lunar_style);
        String mode = modes[which];
        aodLunarPref.setSummary(mode);
    }

    /**
     * Zero or negative shows the stock text; a stored 15, for example, is formatted into
     * aod_display_time_sum. A -1 argument is replaced by the stored time before that check.
     */
    public final void updateAodDisplayTime(int value) {
        if (value == -1) {
            value = DkuiUtils.getAodDisplayTime(context);
        }
        if (value <= 0) {
            aodDisplayTimePref.setSummary(getString(R.string.aod_display_time_stock));
        } else {
            aodDisplayTimePref.setSummary(getString(R.string.aod_display_time_sum, value));
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference == aboutPref) {
            startFragment(AboutPreferenceFragment.class, R.string.about);
        } else if (preference == fodCustomPref) {
            startFragment(FodCustomFragment.class, R.string.fod_custom);
        } else if (preference == otherSettingsPref) {
            startFragment(OtherSettingsFragment.class, R.string.other_settings);
        } else if (preference == aodDisplayTimePref) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.aod_display_time);
            // The input field is created in code, limited to digits and prefilled with the current
            // stored time, with the cursor placed after the last digit.
            final EditText editText = new EditText(context);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            int time = DkuiUtils.getAodDisplayTime(context);
            editText.setText(String.valueOf(time));
            editText.setSelection(editText.getText().length());
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            LayoutInflater inflaterDlg = LayoutInflater.from(context);
            View viewDlg = inflaterDlg.inflate(R.layout.edittext_layout_dialog, null);
            TextView textView1 = (TextView) viewDlg.findViewById(android.R.id.message);
            textView1.setText(R.string.aod_display_time_message);
            final ViewGroup container = (ViewGroup) viewDlg.findViewById(R.id.edittext_container);
            // If the inflated layout has no edittext_container, the input field is never added and
            // the dialog shows only its message.
            if (container != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = 36;
                container.addView(editText, params);
            }
            builder.setView(viewDlg);
            // OK hands the field to DisplayTimeListener, Cancel only closes, and the neutral reset
            // button goes to ResetListener.
            builder.setPositiveButton(android.R.string.ok, new DisplayTimeListener(this, editText));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setNeutralButton(R.string.dialog_reset, new ResetListener(this));
            Dialog dialog = builder.create();
            // Forces the soft keyboard open as soon as the dialog appears, since the field already
            // has focus.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
        } else if (preference == sidebarCustomIconPref) {
            // The picker only opens while the switch is on; its result returns through
            // onActivityResult under code 103.
            if (sidebarCustomIconPref.isChecked()) {
                // request code of the sidebar icon picker
                pickImage(103);
            }
        } else if (preference == sidebarCustomIconSizePref) {
            // Sizes can only be edited with the custom icon enabled; otherwise a toast explains
            // why nothing opens.
            if (sidebarCustomIconPref.isChecked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.sidebar_custom_icon_size);
                String size = DkuiUtils.getSidebarIconSize(context);
                String[] aSize = null;
                if (size != null) {
                    // The stored size has the form width|height, split on a literal pipe, which is
                    // escaped because split takes a regex; "120|80" fills the fields with 120 and
                    // 80.
                    aSize = size.split("\\|");
                }
                LayoutInflater inflaterDlg = LayoutInflater.from(context);
                View viewDlg = inflaterDlg.inflate(R.layout.preference_edittext_size, null);
                TextView textView = viewDlg.findViewById(android.R.id.message);
                textView.setText(R.string.sidebar_custom_icon_size_msg);
                EditText editText1 = viewDlg.findViewById(R.id.edit_view_1);
                editText1.setFocusable(true);
                editText1.setFocusableInTouchMode(true);
                editText1.requestFocus();
                EditText editText2 = viewDlg.findViewById(R.id.edit_view_2);
                if (aSize != null) {
                    editText1.setText(aSize[0]);
                    editText2.setText(aSize[1]);
                    editText1.setSelection(editText1.getText().length());
                }
                builder.setView(viewDlg);
                builder.setPositiveButton(android.R.string.ok,
                    new SidebarSizeListener(this, editText1, editText2));
                builder.setNegativeButton(android.R.string.cancel, null);
                Dialog dialog = builder.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialog.show();
            } else {
                ToastUtils.showShortToast(context, R.string.sidebar_custom_icon_size_toast);
            }
        } else if (preference == statusbarDateLunarPref) {
            if (statusbarDateLunarPref.isChecked()) {
                // The status bar style uses key date_lunar_style with default index 0.
                showLunarStyleDialog("date_lunar_style", 0);
            }
        } else if(preference == proUserPref){
            // The pro-user screen opens through SimpleActivity's builder with its fragment class
            // and title set before start.
            SimpleActivity.Builder builder = SimpleActivity.builder(this);
            builder.fragmentClass = ProUserFragment.class;
            builder.title = builder.context.getString(R.string.pro_user);
            builder.start();

        }else if (preference == aodLunarPref) {
            if (aodLunarPref.isChecked()) {
                // The AOD style uses key dkui_aod_lunar_style with default index 1.
                showLunarStyleDialog("dkui_aod_lunar_style", 1);
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Shows a single-choice list with the stored index preselected. A tap saves that index under
     * key through DkuiUtils, refreshes the matching summary and closes, so the list needs no OK
     * button.
     */
    public final void showLunarStyleDialog(String key, int defValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.date_lunar_style);
        int setting = DkuiUtils.getInt(context, key, defValue);
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            DkuiUtils.putInt(context, key, which);
            // The key picks the summary to refresh: dkui_aod_lunar_style contains aod, while
            // date_lunar_style goes to the status bar entry.
            if (key.contains("aod")) {
                updateAodLunarStyle(which);
            } else {
                updateStatusbarLunarStyle(which); // status bar
            }
            dialog.dismiss();
        };
        builder.setSingleChoiceItems(context.getResources().getTextArray(R.array.date_lunar_style),
            setting, listener);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * -1 reads the index from Settings.System date_lunar_style, defaulting to 0, before looking up
     * its label.
     */
    public final void updateStatusbarLunarStyle(int which) {
        if (which == -1) {
            which = Settings.System.getInt(context.getContentResolver(), "date_lunar_style", 0);
        }
        String[] modes = getResources().getStringArray(R.array.date_lunar_style);
        String mode = modes[which];
        statusbarDateLunarPref.setSummary(mode);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data or URI, is ignored entirely, with no
        // broadcast and no toast.
        if (data != null && resultCode == Activity.RESULT_OK && data.getData() != null) {
            Uri imageUri = data.getData();
            Log.d("", "imageDate = " + imageUri.toString());
            // Turns the content URI into a file path; the result may be null, which the branches
            // below handle differently.
            String imagePath = UriPathResolver.resolvePath(context, imageUri);
            // AOD background image
            if (requestCode == 102) {
                // An unresolved pick keeps the stored background.
                if (imagePath == null) {
                    imagePath = DkuiUtils.getBgPath(context);
                }
                // The chosen or kept background path is broadcast under aod_bg_path, and the
                // switch summary is rebuilt from it.
                DkuiUtils.broadcastStringValue(context, "aod_bg_path", imagePath);
                aodBgCustomPref.setSummaryText(DkuiUtils.getPathSummary(context, imagePath));
            } else if (requestCode == 103) {
                // The sidebar path is broadcast as returned; if it is null, updateSidebarIcon
                // falls back to the stored system value for the summary.
                DkuiUtils.broadcastStringValue(context,
                        "sidebar_custom_icon_path", imagePath);
                updateSidebarIcon(imagePath);
            }
            // The success toast shows for any OK result with a URI, whatever the request code.
            ToastUtils.showShortToast(context, R.string.set_successful);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the background summary each time the screen returns, so a path changed on the
        // background screen opened from aodBgCustomPref is shown.
        String path = DkuiUtils.getBgPath(context);
        aodBgCustomPref.setSummaryText(DkuiUtils.getPathSummary(context, path));
    }

    /**
     * null means read sidebar_custom_icon_path from Settings.System; DkuiUtils.getPathSummary
     * turns the path into the summary text.
     */
    public final void updateSidebarIcon(String path) {
        if (path == null) {
            path = Settings.System.getString(context.getContentResolver(),
                    "sidebar_custom_icon_path");
        }
        sidebarCustomIconPref.setSummaryText(DkuiUtils.getPathSummary(context, path));
    }

    /**
     * Formats width and height into the size summary, rereading the stored value when size is
     * null.
     */
    public final void updateSidebarIconSize(String size) {
        if (size == null) {
            size = DkuiUtils.getSidebarIconSize(context);
        }
        // Used only when no size string is stored, so the summary then reads 100 by 100.
        String[] sSize = {"100", "100"};
        if (size != null) {
            sSize = size.split("\\|");
        }
        sidebarCustomIconSizePref.setSummary(getString(R.string.sidebar_custom_icon_size_sum,
            sSize[0], sSize[1]));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == keyguardClockStylePref) {
            String stringVal = newValue.toString();
            // List values are numeric strings, so they parse to the style number that decides the
            // header color state.
            int value = Integer.parseInt(stringVal);
            boolean colorEnabled = (value == 1 || value == 2);
            keyguardClockHeaderColorPref.setEnabled(colorEnabled);
            keyguardClockStylePref.setValue(stringVal);
            keyguardClockStylePref.setSummary(keyguardClockStylePref.getEntry());
            // The style is also written to the DkuiUtils store under the preference's own
            // key.
            DkuiUtils.putInt(context, preference.getKey(), value);
        } else if (preference == aodClockStylePref) {
            String stringVal = newValue.toString();
            int value = Integer.parseInt(stringVal);
            boolean colorEnabled = (value == 1 || value == 2);
            aodClockHeaderColorPref.setEnabled(colorEnabled);
            aodClockStylePref.setValue(stringVal);
            aodClockStylePref.setSummary(aodClockStylePref.getEntry());
            // Same rule for the AOD clock: styles 1 and 2 enable the header color, and the number
            // is saved under dkui_aod_clock_style.
            DkuiUtils.putInt(context, preference.getKey(), value);
        }
        // Every change reaching this listener is accepted, including ones from entries matched by
        // neither branch.
        return true;
    }
 
}
