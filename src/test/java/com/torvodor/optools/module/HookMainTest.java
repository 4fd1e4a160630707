/*
 * Checks, host by host, that HookMain installs its hooks and that each hook follows the settings
 * or properties it reads. Each test loads a host after XposedBridge.reset, or through
 * Module.startSystemUi, which does both. It then invokes the played member through
 * XposedBridge.callHooked, so the module's hooks run around it, and asserts on the result or on
 * what was written. Several tests change a setting between two calls to show that the hook reads
 * it at call time.
 */
package com.torvodor.optools.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.XResForwarder;
import android.content.res.XResources;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import com.android.keyguard.KeyguardUpdateMonitor;
import com.android.systemui.volume.VolumeDialogImpl;
import com.ixlalor.settings.apploader.OPApplicationLoader;
import com.torvodor.optools.Module;
import com.torvodor.optools.R;

import net.oneplus.launcher.InvariantDeviceProfile;
import net.oneplus.launcher.customization.IconSizeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

/** The module as the framework's stand-in loads it, each host played by a small class under its name. */
@RunWith(RobolectricTestRunner.class)
public class HookMainTest {
    /**
     * The Robolectric application, whose content resolver backs every Settings read and write in
     * these tests.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void systemUiHooksInstallPastAMissingMethod() throws Throwable {
        Module.startSystemUi();
        // The keyguard hook is checked only by its registration; the volume hook below is checked
        // by its behaviour.
        assertTrue(XposedBridge.hookedMembers().contains(KeyguardUpdateMonitor.class.getMethod("handleScreenTurnedOn")));
        // handleTimeUpdate is missing here; the volume hook comes later and is still installed.
        VolumeDialogImpl volume = new VolumeDialogImpl(app);
        // With no volume_dialog_gravity_right setting the hook answers false; once the setting is
        // 1 the same call answers true.
        assertEquals(false, XposedBridge.callHooked(VolumeDialogImpl.class.getMethod("isLandscape"), volume));
        Settings.System.putInt(app.getContentResolver(), "volume_dialog_gravity_right", 1);
        assertEquals(true, XposedBridge.callHooked(VolumeDialogImpl.class.getMethod("isLandscape"), volume));
    }

    @Test
    public void mediatorWritesEachValueModeAndIgnoresTheEmptyOnes() throws Throwable {
        Module.startSystemUi();
        // Each broadcast carries a key, an optional set_mode that picks the Secure or Global table
        // (System when absent), and one typed value.
        app.sendBroadcast(new Intent("android.dk.ACTION_SET_VALUE").putExtra("set_key", "k_int").putExtra("set_ivalue", 7));
        app.sendBroadcast(new Intent("android.dk.ACTION_SET_VALUE").putExtra("set_key", "k_sec").putExtra("set_mode", "secure").putExtra("set_ivalue", 3));
        app.sendBroadcast(new Intent("android.dk.ACTION_SET_VALUE").putExtra("set_key", "k_float").putExtra("set_fvalue", 1.5f));
        app.sendBroadcast(new Intent("android.dk.ACTION_SET_VALUE").putExtra("set_key", "k_glob").putExtra("set_mode", "global").putExtra("set_fvalue", 0.5f));
        app.sendBroadcast(new Intent("android.dk.ACTION_SET_VALUE").putExtra("set_key", "k_str").putExtra("set_svalue", "text"));
        // An int of -6 and a null string are both expected to write nothing, as the null asserts
        // below require.
        app.sendBroadcast(new Intent("android.dk.ACTION_SET_VALUE").putExtra("set_key", "k_none").putExtra("set_ivalue", -6));
        app.sendBroadcast(new Intent("android.dk.ACTION_SET_VALUE").putExtra("set_key", "k_null").putExtra("set_svalue", (String) null));
        // Broadcasts are delivered on the main looper, so it is idled before any setting is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, Settings.System.getInt(app.getContentResolver(), "k_int", -1));
        assertEquals(3, Settings.Secure.getInt(app.getContentResolver(), "k_sec", -1));
        // A zero tolerance works here because 1.5 and 0.5 are exact in binary floating point.
        assertEquals(1.5f, Settings.System.getFloat(app.getContentResolver(), "k_float", -1), 0f);
        assertEquals(0.5f, Settings.Global.getFloat(app.getContentResolver(), "k_glob", -1), 0f);
        assertEquals("text", Settings.System.getString(app.getContentResolver(), "k_str"));
        assertNull(Settings.System.getString(app.getContentResolver(), "k_none"));
        assertNull(Settings.System.getString(app.getContentResolver(), "k_null"));
    }

    @Test
    public void systemUiIconsAreReplacedFromTheProperties() {
        HookMain main = new HookMain();
        IXposedHookZygoteInit.StartupParam startup = new IXposedHookZygoteInit.StartupParam();
        startup.modulePath = "/data/app/com.torvodor.optools/base.apk";
        // initZygote runs before any resource callback, in the same order the framework uses.
        main.initZygote(startup);
        // With this property true, the 4G data icon is expected to be replaced by the module's 5G
        // drawable.
        SystemProperties.set("persist.sys.fake_5g", "true");
        XC_InitPackageResources.InitPackageResourcesParam param = new XC_InitPackageResources.InitPackageResourcesParam();
        param.packageName = "com.android.systemui";
        // getIdentifier returns the name's hashCode, so each replacement can be looked up by
        // hashing the resource name, as the asserts do.
        param.res = new XResources(app.getResources()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return name.hashCode();
            }
        };
        main.handleInitPackageResources(param);
        assertEquals(R.drawable.stat_sys_data_fully_connected_5g,
                ((XResForwarder) param.res.replacements.get("stat_sys_data_fully_connected_4g".hashCode())).getId());
        // The no-SIM icon's replacement is expected to be the plain value 0 rather than a
        // forwarder.
        assertEquals(0, param.res.replacements.get("stat_sys_no_sims".hashCode()));
    }

    @Test
    public void systemServerHidesListedAppsFromRecents() throws Throwable {
        XposedBridge.reset();
        // Under this prefix the wm classes are defined by the host loader, so they resolve to the
        // played classes and not to the platform jar's classes of the same names.
        ClassLoader systemServer = Module.hostLoader("com.android.server.wm.");
        Module.load("android", systemServer);
        // Only the first package below is in the stored list; the second one serves as the
        // unlisted case.
        Settings.System.putString(app.getContentResolver(), "hide_from_recents_list_xp", "org.example.secret|");
        Object atm = systemServer.loadClass("com.android.server.wm.ActivityTaskManagerService").getConstructor(Context.class).newInstance(app);
        java.lang.reflect.Constructor<?> record = systemServer.loadClass("com.android.server.wm.ActivityRecord").getConstructors()[0];
        Intent hidden = new Intent(), shown = new Intent();
        // The constructor is called through its hook with a null receiver, and the flag is
        // expected on the intent only for the listed package.
        XposedBridge.callHooked(record, null, atm, "org.example.secret", hidden);
        XposedBridge.callHooked(record, null, atm, "org.example.open", shown);
        assertTrue((hidden.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
        assertEquals(0, shown.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }

    @Test
    public void settingsAllowsMultiAppForAllApps() throws Throwable {
        XposedBridge.reset();
        Module.load("com.android.settings");
        // With settings_multiapp_state unset the filter answers true; once it is set to 0 the same
        // call answers false.
        assertEquals(true, XposedBridge.callHooked(OPApplicationLoader.class.getMethod("multiAppPackageExcludeFilter", Context.class, String.class),
                new OPApplicationLoader(), app, "org.example"));
        Settings.System.putInt(app.getContentResolver(), "settings_multiapp_state", 0);
        assertEquals(false, XposedBridge.callHooked(OPApplicationLoader.class.getMethod("multiAppPackageExcludeFilter", Context.class, String.class),
                new OPApplicationLoader(), app, "org.example"));
    }

    @Test
    public void launcherTakesTheGridAndIconScale() throws Throwable {
        // The property and settings are written before reset and load, so they are already in
        // place if the hooks read them while installing.
        SystemProperties.set("persist.sys.android11_launcher", "true");
        Settings.System.putInt(app.getContentResolver(), "dkui_launcher_enabled", 1);
        Settings.System.putInt(app.getContentResolver(), "dkui_launcher_x", 6);
        Settings.System.putInt(app.getContentResolver(), "dkui_launcher_icon_scale_enabled", 1);
        Settings.System.putFloat(app.getContentResolver(), "dkui_launcher_icon_scale", 1.25f);
        XposedBridge.reset();
        Module.load("net.oneplus.launcher");
        // The 6 columns come from dkui_launcher_x; 5 rows and an icon size of 60 are the values
        // the test expects with these settings.
        InvariantDeviceProfile profile = (InvariantDeviceProfile) XposedBridge.callHooked(
                InvariantDeviceProfile.class.getConstructor(Context.class), null, app);
        assertEquals(6, profile.numColumns);
        assertEquals(5, profile.numRows);
        assertEquals(60f, profile.iconSize, 0.01f);
        // The scale hook returns the stored 1.25 for the key k.
        assertEquals(1.25f, (float) XposedBridge.callHooked(IconSizeUtils.class.getMethod("getIconSizeScale", String.class),
                new IconSizeUtils(), "k"), 0f);
    }
}
