/*
 * Loads the module into a played host process the way the framework does, by building a
 * LoadPackageParam and handing it to HookMain.handleLoadPackage. startSystemUi clears the hook
 * registry and the module's static holders first, then loads SystemUI and runs the service's
 * onCreate through the installed hooks. hostLoader gives a host its own copies of the classes
 * under a prefix, so hooks bind to those copies.
 */
package com.torvodor.optools;

import com.android.systemui.SystemUIService;
import com.torvodor.optools.module.HookMain;

import org.robolectric.Robolectric;

import java.net.URL;
import java.net.URLClassLoader;

import app.aod.hook.DkuiTools;
import app.broadcast.PhoneStateMonitor;
import cache.registry.CacheRegistry;
import app.crash.core.clean.dialog.CleanController;
import app.eyecare.EyeCareOverlay;
import app.feedback.alerts.HeadsetController;
import visualizer.overlay.VisualizerManager;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/** Test helper: loads the module as the Xposed framework does, in a played host process. */
public final class Module {
    public static void load(String packageName) throws Throwable {
        load(packageName, Module.class.getClassLoader());
    }

    public static void load(String packageName, ClassLoader classLoader) throws Throwable {
        XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
        param.packageName = packageName;
        param.classLoader = classLoader;
        new HookMain().handleLoadPackage(param);
    }

    /** Loads the module into SystemUI and runs SystemUIService.onCreate through its hooks. */
    public static SystemUIService startSystemUi() throws Throwable {
        // The reset and the clearing below must come before load, so that only this load's hooks
        // and fresh holders are in place.
        XposedBridge.reset();
        // A new host process: the module's singletons from an earlier test are gone.
        EyeCareOverlay.instance = null;
        CleanController.instance = null;
        PhoneStateMonitor.instance = null;
        HeadsetController.instance = null;
        VisualizerManager.instance = null;
        CacheRegistry.ConfigCache.cacheHolder.cache.clear();
        DkuiTools.sidebarIconHook = null;
        DkuiTools.fingerprintIconHook = null;
        DkuiTools.aodBgHolder = null;
        DkuiTools.lightController = null;
        DkuiTools.backgroundController = null;
        load("com.android.systemui");
        // get() without create() only constructs the service; onCreate is run below through
        // callHooked so the module's hooks on it take part.
        SystemUIService service = Robolectric.buildService(SystemUIService.class).get();
        XposedBridge.callHooked(SystemUIService.class.getMethod("onCreate"), service);
        return service;
    }

    /**
     * A host class loader that defines the played classes under prefix itself, for hosts whose
     * names the platform jar also holds (system_server's classes).
     */
    public static ClassLoader hostLoader(String prefix) throws Exception {
        // Finds the root of the test classes: the resource URL for Module.class has that class's
        // path cut off its end, which leaves the directory or jar root that every played class
        // sits under.
        String self = Module.class.getClassLoader().getResource("com/torvodor/optools/Module.class").toString();
        URL classes = new URL(self.substring(0, self.length() - "com/torvodor/optools/Module.class".length()));
        return new URLClassLoader(new URL[]{classes}, Module.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Names outside prefix go to the parent as usual; names under it are defined here
                // even when the parent could load them.
                if (!name.startsWith(prefix)) return super.loadClass(name, resolve);
                // The lock and findLoadedClass keep one definition per name, because defining the
                // same name twice in one loader fails with a LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    return c != null ? c : findClass(name);
                }
            }
        };
    }
}
