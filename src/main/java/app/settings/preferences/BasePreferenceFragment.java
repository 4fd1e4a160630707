/*
 * Provides a shared base for settings screens built on the AndroidX preference library. The init
 * helpers each look up a preference by key, load its stored int through DkuiUtils, push that value
 * into the widget and attach preferenceChangeListener. That listener broadcasts each user change
 * back through DkuiUtils.broadcastIntValue. The context field is captured in onCreate and most
 * helpers read it, so they must not run before then. onCreateView wraps the list in a
 * SpringRelativeLayout, onDisplayPreferenceDialog routes two custom dialog preference types to
 * their own dialog fragments, and the remaining helpers launch activities, gate pro features
 * behind a dialog and pick images after a storage permission check.
 */
package app.settings.preferences;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.SimpleActivity;
import com.torvodor.optools.ui.preferences.EditTextDialogPreference;
import com.torvodor.optools.ui.preferences.SeekBarDialogPreference;
import com.torvodor.optools.ui.views.SpringRelativeLayout;
import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

import dkui.fod.animation.DkuiUtils;
import app.feedback.alerts.HookUtils;
import app.preferences.dialog.EditTextPreferenceDialog;
import app.preferences.dialog.SeekBarPreferenceDialog;
import app.donate.dialog.ActionDialogFragment;
import app.settings.item.CloudUser;
import app.ui.dialog.PermissionHelper;
import app.ui.dialog.PrefsHelper;
import app.ui.dialog.ShortcutHelper;

/**
 * Base for settings screens: every preference bound through the init helpers is loaded from
 * DkuiUtils and reports changes back through preferenceChangeListener.
 */
public abstract class BasePreferenceFragment
        extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener {

    public static String TAG = "BasePreferenceFragment";

    /**
     * Read from the application's static field when the fragment object is constructed, not when
     * it is attached.
     */
    public PrefsHelper prefs = DkuiApplication.prefs;

    /**
     * Assigned from getContext() in onCreate and null before that.
     */
    public Context context;

    /**
     * Shared listener attached by the init helpers: it turns the new value into an int and
     * broadcasts it under the preference key. Types not matched below pass through without a
     * broadcast. Returning true lets the library accept and store the new value.
     */
    public Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference instanceof SwitchPreferenceCompat || preference instanceof CheckBoxPreference) {

                // Switch and checkbox values arrive as Boolean and are encoded as 1 or 0, so
                // turning a switch on broadcasts 1.
                int enableFlag = ((Boolean) newValue) ? 1 : 0;
                DkuiUtils.broadcastIntValue(context, preference.getKey(), enableFlag);


            }  else if (preference instanceof ListPreference) {
                ListPreference lp = (ListPreference) preference;

                String selectedValue = newValue.toString();
                // The value is set before getEntry because getEntry looks up the label of the
                // current value; reading it first would show the previous selection in the
                // summary.
                lp.setValue(selectedValue);

                CharSequence entry = lp.getEntry();
                lp.setSummary(entry);

                // Entry values must be integer strings such as "2"; a non-numeric value makes
                // parseInt throw NumberFormatException.
                DkuiUtils.broadcastIntValue(context, preference.getKey(), Integer.parseInt(selectedValue));

            } else if (preference instanceof ColorPreferenceCompat) {
                // The color arrives as a boxed Integer, and the summary is refreshed with the
                // alpha-including hex form.
                int color = ((int) newValue);
                preference.setSummary(HookUtils.toColorHex(color));

                DkuiUtils.broadcastIntValue(context, preference.getKey(), color);

            }

            return true;
        }
    };

    /**
     * Static so it can be called with any context and fragment manager; it does nothing when the
     * user is a tools user or has a valid cloud user.
     */
    public static void showProFeatureDialog(Context context, FragmentManager childFragmentManager) {
        // Only shown to users who are neither tools users nor cloud users
        if (!DkuiUtils.isToolsUser(context) && !CloudUser.isCurrentUserValid()) {
            // Fetch theme colors
            int errorColor = HookUtils.getThemeColor(context, R.attr.colorOnError);

            // Define message
            String dismissMessage = context.getString(R.string.pro_feature) + context.getString(R.string.donate_message);
            // The span covers the range 0 to the full length, so the whole message is drawn in the
            // theme's colorOnError color.
            SpannableString alertMessage = ShortcutHelper.colorSpan(dismissMessage, errorColor, 0, dismissMessage.length());

            // Create the ActionDialogFragment with the colored message
            ActionDialogFragment userInfoDialog = ActionDialogFragment.newInstance(context.getString(R.string.pro_title), alertMessage);
            // A non-cancelable DialogFragment is not dismissed by the back button or an outside
            // tap.
            userInfoDialog.setCancelable(false);
            userInfoDialog.type = 2;

            // Show the dialog
            userInfoDialog.show(childFragmentManager, "start_dialog");
        }
    }

    /**
     * Writes the stored color, or defaultValue when nothing is stored, into the picker and shows
     * it as hex with alpha when hasAlpha is true, otherwise as RGB only. It returns null when no
     * preference has the key, and the cast throws if the preference under the key is of another
     * type.
     */
    public Preference initColorPreference(String prefKey, int defaultValue, boolean hasAlpha) {
        ColorPreferenceCompat colorPref = (ColorPreferenceCompat) findPreference(prefKey);
        if (colorPref != null) {
            int activeColor = DkuiUtils.getSettingInt(context, prefKey, defaultValue);
            colorPref.saveValue(activeColor);

            String hexColor = hasAlpha ? HookUtils.toColorHex(activeColor) : HookUtils.colorToRgbHex(activeColor);
            colorPref.setSummary(hexColor);
            colorPref.setOnPreferenceChangeListener(preferenceChangeListener);
        }
        return colorPref;
    }

    /**
     * Moves the view with id recycler_view out of its parent into a SpringRelativeLayout and adds
     * the wrapper back to that parent. If the view or its parent is missing, nothing changes.
     */
    public void wrapListView(View v) {
        View listView = v.findViewById(R.id.recycler_view);
        if (listView != null) {
            ViewParent vp = listView.getParent();
            if (vp != null) {
                ViewGroup vg = (ViewGroup) vp;
                // The view must be removed first because an Android view can have only one parent,
                // and adding it to the wrapper otherwise throws IllegalStateException.
                vg.removeView(listView);
                SpringRelativeLayout wrapper = new SpringRelativeLayout(getContext(), null);
                wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                wrapper.setFocusable(true);
                wrapper.setFocusableInTouchMode(true);
                wrapper.setSaveEnabled(false);
                wrapper.addView(getListView());
                wrapper.setScrollViewId(R.id.recycler_view);
                ((RecyclerView) getListView()).setEdgeEffectFactory(wrapper.createEdgeEffectFactory());
                // addView without an index appends the wrapper after any other children of the
                // parent.
                vg.addView(wrapper);

            }
        }
    }

    /**
     * The stored int is turned into a string to match the entry values, so a stored 2 selects the
     * entry whose value is "2". The summary then shows that entry's label, or nothing if no entry
     * value matches.
     */
    public ListPreference initListPreference(String key, int defaultValue) {
        ListPreference preference = (ListPreference) findPreference(key);
        if (preference != null) {
            int savedValue = DkuiUtils.getSettingInt(context, key, defaultValue);
            preference.setValue(String.valueOf(savedValue));
            CharSequence entry = preference.getEntry();
            preference.setSummary(entry);
            preference.setOnPreferenceChangeListener(preferenceChangeListener);
        }
        return preference;
    }

    /**
     * Walks only the direct children of the screen, and it needs the preference screen to be set
     * already because getPreferenceScreen() is used without a null check.
     */
    public void setPreferencesEnabled(boolean enabled) {
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        int count = preferenceScreen.getPreferenceCount();

        for (int i = 0; i < count; i++) {
            Preference preference = preferenceScreen.getPreference(i);
            // The "description" entry keeps its enabled state
            if (!"description".equals(preference.getKey())) {
                preference.setEnabled(enabled);
            }
        }
    }


    /**
     * isSettingEnabled derives the checked state from the stored int, falling back to
     * defaultValue.
     */
    public SwitchPreferenceCompat initSwitchPreference(String key, int defaultValue) {
        SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat) findPreference(key);
        if (switchPreference != null) {
            boolean isEnabled = DkuiUtils.isSettingEnabled(context, key, defaultValue);
            switchPreference.setChecked(isEnabled);
            switchPreference.setOnPreferenceChangeListener(preferenceChangeListener);
        }
        return switchPreference;
    }

    public CheckBoxPreference initCheckBoxPreference(String key, int defaultValue) {
        CheckBoxPreference preference = (CheckBoxPreference) findPreference(key);
        if (preference != null) {
            boolean isEnabled = DkuiUtils.isSettingEnabled(context, key, defaultValue);
            preference.setChecked(isEnabled);
            preference.setOnPreferenceChangeListener(preferenceChangeListener);
        }
        return preference;
    }

    /**
     * Opens SimpleActivity with the title text, the fragment class it should host and a null ARGS
     * extra. With an Activity context it uses request code -1, and a negative request code makes
     * Android deliver no result.
     */
    public void startSimpleActivity(Class clazz, int titleId) {
        String title = context.getString(titleId);
        Intent intent = new Intent(context, SimpleActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("FRAGMENT_CLASS", clazz);
        intent.putExtra("ARGS", (Bundle) null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) context, intent, -1, null);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Broadcasts the switch's current state with the same 1/0 encoding the listener uses, for
     * switches changed in code rather than by the user.
     */
    public void saveSwitchState(SwitchPreferenceCompat preference) {
        boolean checked = preference.isChecked();
        DkuiUtils.broadcastIntValue(context, preference.getKey(), checked ? 1 : 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Both fields are set before super.onCreate because PreferenceFragmentCompat.onCreate
        // calls onCreatePreferences, where subclasses may call init helpers that read context.
        context = getContext();
        permissionHelper = new PermissionHelper(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * The fragment's own listener accepts every change without side effects; the init helpers
     * attach preferenceChangeListener instead.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        wrapListView(view);
        return view;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Each custom dialog gets the preference key as its "key" argument and this fragment as
        // its target, with request code 1, so it can find the preference and report back.
        FragmentManager fragmentManager = getParentFragmentManager();

        if (preference instanceof SeekBarDialogPreference) {
            if (fragmentManager != null) {
                String key = preference.getKey();
                SeekBarPreferenceDialog dialogFragment = new SeekBarPreferenceDialog();
                Bundle args = new Bundle(1);
                args.putString("key", key);
                dialogFragment.setArguments(args);
                dialogFragment.setTargetFragment(this, 1);
                dialogFragment.show(fragmentManager, "SeekBarDialogPreference");
            }
        } else if (preference instanceof EditTextDialogPreference) {
            if (fragmentManager != null) {
                String key = preference.getKey();
                EditTextPreferenceDialog dialogFragment = new EditTextPreferenceDialog();
                Bundle args = new Bundle(1);
                args.putString("key", key);
                dialogFragment.setArguments(args);
                dialogFragment.setTargetFragment(this, 1);
                dialogFragment.show(fragmentManager, "EditTextDialogPreference");
            }
        } else {
            // All other preference types use the library's default dialogs.
            super.onDisplayPreferenceDialog(preference);
        }
    }



    public PermissionHelper permissionHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the request code and permission names are forwarded; grantResults is not passed on.
        permissionHelper.onPermissionResult(requestCode, permissions);
    }

    public void pickImage(int requestCode) {
        // When the permission is missing, the user only sees a toast and the permission is not
        // requested from here.
        if (permissionHelper.isPermissionNotGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Toast.makeText(context, R.string.external_storage_denied, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/jpeg", "image/png", "image/webp"});
            // The chosen content comes back to this fragment's onActivityResult under the caller's
            // requestCode.
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // A launch failure such as ActivityNotFoundException is printed instead of crashing the
        // screen. launchActivity goes through this override, while the SimpleActivity helpers call
        // context.startActivity directly.
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void launchActivity(Class<?> intentClass) {
        Intent intent = new Intent(context, intentClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Same as startSimpleActivity, except that the caller's bundle is passed as the ARGS extra for
     * the hosted fragment.
     */
    public void startSimpleActivityWithArgs(Class component, int title, Bundle args) {
        String titleText = context.getString(title);
        Intent intent = new Intent(context, SimpleActivity.class);
        intent.putExtra("TITLE", titleText);
        intent.putExtra("FRAGMENT_CLASS", component);
        intent.putExtra("ARGS", args);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) context, intent, -1, null);
        } else {
            context.startActivity(intent);
        }
    }
}
