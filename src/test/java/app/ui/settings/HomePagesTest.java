/*
 * Opens each home-tab settings page inside SimpleActivity under Robolectric and checks that acting
 * on one of its rows ends up in Settings.System, Settings.Global or a system property. Before
 * every test, startModule runs the module's SystemUI side. A test then calls open to host a page,
 * change or click to act on a row, and system or getString to read the stored value back. The
 * static activity field always refers to the page opened last, and each helper idles the main
 * looper because most actions post their work to it.
 */
package app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.torvodor.optools.Module;
import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.SimpleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.tools.core.ui.settings.FingerprintFragment;
import app.tools.core.ui.settings.LauncherSettingsFragment;
import app.tools.core.ui.settings.StatusBarSettingsFragment;
import app.preferences.dialog.ListPreferenceClickListener;
import app.ui.dialog.SystemPropertiesHelper;
import com.torvodor.optools.ui.preferences.ListSwitchPreference;

/** Each home-tab page as the app opens it; the value reaches Settings.System through the module. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    ContentResolver settings;

    /**
     * Runs before every test, so the module is started afresh each time; a Throwable here fails
     * the test before any page opens.
     */
    @Before
    public void startModule() throws Throwable {
        Module.startSystemUi();
        settings = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Written by every open call and read by tests that need the hosting activity itself, such as
     * its switch bar or its package manager; a second open in the same test replaces it.
     */
    static SimpleActivity activity;

    /**
     * Builds SimpleActivity with the title and fragment class extras, brings it to the resumed
     * state, drains the main looper and returns the first fragment in the support fragment
     * manager. The cast is unchecked, so a different first fragment surfaces as a
     * ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T open(Class<T> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class);
        intent.putExtra("TITLE", "t");
        intent.putExtra("FRAGMENT_CLASS", page);
        activity = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Lays the screen out on a tall window, so every row is bound as on a device.
        android.view.View decor = activity.getWindow().getDecorView();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(8000, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 8000);
        return (T) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Calls the row's change listener directly, as a user edit would, without setting the value on
     * the preference itself. The assertion fails if the listener refuses the value, and an unknown
     * key ends in a NullPointerException, because findPreference returns null. Idling afterwards
     * lets posted writes land before the caller reads the setting.
     */
    static void change(PreferenceFragmentCompat page, String key, Object value) {
        Preference preference = page.findPreference(key);
        assertTrue(preference.callChangeListener(value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(PreferenceFragmentCompat page, String key) {
        page.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads an int setting and returns -1 when the key is absent, so a test can tell a key that
     * was never written from one written as 0.
     */
    int system(String key) {
        return Settings.System.getInt(settings, key, -1);
    }

    @Test
    public void rootPageSendsTheScreenshotDelayAndIconSize() {
        HomeSettingsFragment root = open(HomeSettingsFragment.class);
        change(root, "delay_take_screenshot", "3");
        assertEquals(3, system("delay_take_screenshot"));
        root.sidebarIconPref.setChecked(true);
        root.onPreferenceTreeClick(root.sidebarIconSizePref);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_view_1)).setText("10");
        ((EditText) dialog.findViewById(R.id.edit_view_2)).setText("500");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog received 10 and 500, but the stored value is 20|200. So the two entries are
        // expected to be kept within bounds, the first raised to 20 and the second lowered to 200,
        // and then joined with a vertical bar.
        assertEquals("20|200", Settings.System.getString(settings, "sidebar_custom_icon_size"));
        // A pick without a Uri, or a download whose id is no number, changes nothing.
        root.onActivityResult(103, -1, new Intent());
        // The shadow package manager answers queries for the documents provider interface with
        // this entry, so the document Uri built below is seen as coming from a registered
        // downloads provider before its id is read.
        android.content.pm.ResolveInfo provider = new android.content.pm.ResolveInfo();
        provider.providerInfo = new android.content.pm.ProviderInfo();
        provider.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.DocumentsContract.PROVIDER_INTERFACE), provider);
        assertEquals(null, app.ui.dialog.UriPathResolver.resolvePath(activity, android.provider.DocumentsContract.buildDocumentUri(
                "com.android.providers.downloads.documents", "msf:5")));
    }

    @Test
    public void tipsDialogCountsDownOnItsButton() {
        HomeSettingsFragment root = open(HomeSettingsFragment.class);
        // Opening the home page also shows the tips dialog, whose negative button label must carry
        // a single digit of seconds in parentheses.
        String label = String.valueOf(root.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertTrue(label, label.matches("Got it \\(\\d\\)"));
        // The last tick may still report a second left before the end.
        root.countdownTimer.onTick(1000);
        // onTick and onFinish are called by hand to replay the end of the countdown without
        // waiting. After onFinish the button must be enabled and its label plain.
        root.countdownTimer.onFinish();
        assertTrue(root.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        assertEquals("Got it", String.valueOf(root.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText()));
    }

    @Test
    public void aodPagesSendClockStyleAndLightRepeat() {
        change(open(AodSettingsFragment.class), "dkui_aod_clock_style", "2");
        assertEquals(2, system("dkui_aod_clock_style"));
        AodLightFragment light = open(AodLightFragment.class);
        // The state is read first because the stored flag follows the toggle: checked before the
        // click gives 0, unchecked gives 1.
        boolean before = ((androidx.preference.TwoStatePreference) light.findPreference("aod_notify_light_repeat")).isChecked();
        click(light, "aod_notify_light_repeat");
        assertEquals(before ? 0 : 1, system("aod_notify_light_repeat"));
    }

    @Test
    public void aodBackgroundPickSetsThePath() {
        AodSetBgFragment page = open(AodSetBgFragment.class);
        androidx.recyclerview.widget.RecyclerView grid = page.getView().findViewById(R.id.recyclerview);
        // open laid the grid out, so position 0 has a bound view holder; clicking its image brings
        // up the confirm dialog, whose positive button stores the choice as an android.resource
        // Uri of the app's own package.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.aod_bg_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.resource://com.torvodor.optools/drawable/aod_bg1", Settings.System.getString(settings, "aod_bg_path"));
    }

    @Test
    public void keyguardAndStatusBarPages() {
        KeyguardSettingsFragment keyguard = open(KeyguardSettingsFragment.class);
        change(keyguard, "keyguard_clock_style", "4");
        assertEquals(4, system("keyguard_clock_style"));
        com.torvodor.optools.ui.preferences.EditTextSwitchPreference carrier = keyguard.findPreference("keyguard_carrier_text");
        // The replacement listener refuses every value, so the switch click below must leave the
        // enabled key unwritten, which system reports as -1.
        carrier.setOnPreferenceChangeListener((p, v) -> false);
        new app.preferences.dialog.SwitchPreferenceClickListener(carrier).onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, system(carrier.enabledKey));
        StatusBarSettingsFragment bar = open(StatusBarSettingsFragment.class);
        change(bar, "qs_columns_num", 5);
        assertEquals(5, system("qs_columns_num"));
        click(bar, "fake_5g");
        // fake_5g is kept as a system property rather than in Settings, and is read back with
        // false as the default.
        assertTrue(SystemPropertiesHelper.getBoolean("fake_5g", false));
    }

    @Test
    public void clockPageSwitchBarAndDateFormat() {
        ClockSettingsFragment clock = open(ClockSettingsFragment.class);
        activity.switchBar.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, system("clock_use_custom"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "android.dk.ACTION_UPDATE_CLOCK_DATA".equals(i.getAction())));
        change(clock, "clock_date_format", "yyyy");
        assertEquals("yyyy", Settings.System.getString(settings, "clock_date_format"));
    }

    @Test
    public void batteryTextDialogSendsBothSides() {
        BatteryPreferenceFragment battery = open(BatteryPreferenceFragment.class);
        battery.customTextPreference.setChecked(true);
        battery.onPreferenceTreeClick(battery.customTextPreference);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.prop_name)).setText("L");
        ((EditText) dialog.findViewById(R.id.prop_value)).setText("R");
        // The dialog's first field goes to the left text key and its second field to the right
        // one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("L", Settings.System.getString(settings, "dkui_custom_battery_text_left"));
        assertEquals("R", Settings.System.getString(settings, "dkui_custom_battery_text_right"));
    }

    @Test
    public void launcherFingerprintAndOtherPages() {
        change(open(LauncherSettingsFragment.class), "dkui_launcher_x", 6);
        assertEquals(6, system("dkui_launcher_x"));
        change(open(FingerprintFragment.class), "dkui_custom_fod_animation_delay_time", "12");
        assertEquals(12, system("dkui_custom_fod_animation_delay_time"));
        change(open(OtherSettingsFragment.class), "window_animation_scale", 0.5f);
        // The animation scale lives in Settings.Global as a float, so it is read with getFloat at
        // a tolerance of 0, with -1 again marking a missing key.
        assertEquals(0.5f, Settings.Global.getFloat(settings, "window_animation_scale", -1), 0f);
        // Builds an attribute set whose defaultValue is the text 0.5 and resolves it to a
        // TypedArray, so onGetDefaultValue must parse index 0 into the float 0.5.
        android.content.res.TypedArray xml = RuntimeEnvironment.getApplication().obtainStyledAttributes(
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.defaultValue, "0.5").build(), new int[]{android.R.attr.defaultValue});
        assertEquals(0.5f, new com.torvodor.optools.ui.preferences.SeekBarDialogPreference(RuntimeEnvironment.getApplication()).onGetDefaultValue(xml, 0));
    }

    @Test
    public void listSwitchStoresTheRowsValueAndToleratesAnUnknownOne() {
        ListSwitchPreference list = new ListSwitchPreference(RuntimeEnvironment.getApplication());
        list.entries = new CharSequence[]{"off", "short", "long"};
        list.entryValues = new CharSequence[]{"0", "5", "10"};
        // 7 matches none of the entry values 0, 5 and 10, so setValue finds no row. The summary
        // set in between must survive the second setValue rather than be cleared.
        Settings.System.putInt(settings, "list_key", 7);
        list.setValue("list_key", 0);
        list.setSummary("kept");
        list.setValue("list_key", 0);
        assertEquals("kept", String.valueOf(list.getSummary()));
        // The dialog passed in does nothing on cancel or dismiss. Index 2 picks the third row, so
        // its value 10 is stored and its entry long becomes the summary.
        new ListPreferenceClickListener(list).onClick(new DialogInterface() {
            public void cancel() {}
            public void dismiss() {}
        }, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, system("list_key"));
        assertEquals("long", String.valueOf(list.getSummary()));
    }

    @Test
    public void fodAnimationPickerWithoutPackagesOffersTheDownload() {
        // The address is put in the application's static field before the page opens, and the view
        // intent started at the end must carry exactly that address as its data.
        com.torvodor.optools.DkuiApplication.emptyText = "http://localhost/anim.apk";
        app.main.core.ui.settings.FodAnimationFragment picker = open(app.main.core.ui.settings.FodAnimationFragment.class);
        picker.frameHelper = new app.feedback.alerts.FrameAnimationHelper(activity, null, new int[]{1}, 0, 1);
        picker.releaseFrames();
        assertTrue(picker.packageNames.isEmpty());
        // With no animation packages found, the list gets no adapter and a prompt is shown; its
        // positive button opens the download address.
        assertEquals(null, picker.recyclerView.getAdapter());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost/anim.apk", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
