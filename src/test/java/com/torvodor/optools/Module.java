package com.torvodor.optools;

import com.android.systemui.SystemUIService;
import com.torvodor.optools.module.HookMain;

import org.robolectric.Robolectric;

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
        XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
        param.packageName = packageName;
        param.classLoader = Module.class.getClassLoader();
        new HookMain().handleLoadPackage(param);
    }

    /** Loads the module into SystemUI and runs SystemUIService.onCreate through its hooks. */
    public static SystemUIService startSystemUi() throws Throwable {
        XposedBridge.reset();
        // A new host process: the module's singletons from an earlier test are gone.
        EyeCareOverlay.instance = null;
        CleanController.instance = null;
        PhoneStateMonitor.instance = null;
        HeadsetController.instance = null;
        VisualizerManager.instance = null;
        CacheRegistry.ConfigCache.cacheHolder.cache.clear();
        load("com.android.systemui");
        SystemUIService service = Robolectric.buildService(SystemUIService.class).get();
        XposedBridge.callHooked(SystemUIService.class.getMethod("onCreate"), service);
        return service;
    }
}
