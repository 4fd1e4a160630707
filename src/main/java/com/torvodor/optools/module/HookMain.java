/*
 * Acts as an Xposed entry point: it stores the module's APK path at zygote start, uses it when
 * SystemUI's resources load to swap or blank status bar icons, and on each package load picks hook
 * installers by package name. initZygote has to run before handleInitPackageResources, because
 * modulePath feeds XModuleResources.createInstance. The framework process gets the ActivityRecord
 * and vibration hooks, and SystemUI gets shared static helpers on DkuiTools followed by several
 * groups of hooks. Each group has its own try block, so a failing group is logged and most others
 * still install.
 */
package com.torvodor.optools.module;

import android.content.res.Resources;
import android.content.res.XModuleResources;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.torvodor.optools.R;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Method;

import app.crash.ThemeConstants;
import app.feedback.alerts.HookUtils;
import app.ui.dialog.ShortcutHelper;
import app.ui.dialog.SystemPropertiesHelper;
import app.aod.lighteffect.ActivityRecordNames;
import app.aod.lighteffect.FingerprintVibrateHook;
import app.aod.lighteffect.HideFromRecentsHook;
import app.broadcast.BroadcastMediator;
import app.systemui.core.aod.hook.ClockViewHolder;
import app.aod.hook.AodDisplayTimeHook;
import app.aod.hook.StrongAuthHandler;
import app.aod.hook.AodHooks;
import app.aod.hook.AodLightEffectHook;
import app.aod.hook.DkuiTools;
import app.aod.hook.FodAnimationHook;
import app.systemui.core.aod.hook.ContextInitHook;
import app.aod.hook.FodFrameResourcesHook;

public class HookMain implements IXposedHookZygoteInit, IXposedHookLoadPackage, IXposedHookInitPackageResources {
    /**
     * Written once per zygote in initZygote and read by every later resource hook in the forked
     * processes.
     */
    public static String modulePath;

    @Override
    public void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam) {
        // Only SystemUI's resources are changed, and other packages return before any module
        // resources are built.
        if (!"com.android.systemui".equals(resparam.packageName)) {
            return;
        }

        // Tying module resources to SystemUI's Resources lets fwd() forward module drawables into
        // SystemUI's resource table.
        XModuleResources modRes = XModuleResources.createInstance(modulePath, resparam.res);
        try {
            // With no properties set, fake_5g defaults off and gone_no_sims defaults on, so only
            // the no-SIM icons change.
            boolean fake5g = SystemPropertiesHelper.getBoolean("fake_5g", false);
            if (fake5g) {
                int iconId4g = resparam.res.getIdentifier("stat_sys_data_fully_connected_4g", "drawable", "com.android.systemui");
                // Both the 4G and the 4G+ drawables are redirected to the module's 5G artwork, so
                // the status bar shows 5G wherever SystemUI picks those resources.
                resparam.res.setReplacement(iconId4g, modRes.fwd(R.drawable.stat_sys_data_fully_connected_5g));
                int iconId4g_plus = resparam.res.getIdentifier("stat_sys_data_fully_connected_4g_plus", "drawable", "com.android.systemui");
                resparam.res.setReplacement(iconId4g_plus, modRes.fwd(R.drawable.ic_5g_plus_mobiledata));
            }
            boolean goneNoSims = SystemPropertiesHelper.getBoolean("gone_no_sims", true);
            if (goneNoSims) {
                int iconId = resparam.res.getIdentifier("stat_sys_no_sims", "drawable", "com.android.systemui");
                int iconId2 = resparam.res.getIdentifier("stat_sys_no_sims_edge", "drawable", "com.android.systemui");
                // Both no-SIM drawables get the replacement value 0 rather than a module drawable.
                resparam.res.setReplacement(iconId, 0);
                resparam.res.setReplacement(iconId2, 0);
            }

        } catch (Exception e) {
            // An exception from a property read or a lookup skips any replacements after it in
            // this block.
            e.printStackTrace();
            XposedBridge.log(e);
        }
    }

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) {
        try {
            String packageName = lpparam.packageName;
            ClassLoader classLoader = lpparam.classLoader;
            if ("android".equals(packageName)) {
                try {
                    // This inner try catches only Exception, so the vibration hooks below still
                    // install when the ActivityRecord lookup or hook fails.
                    try {
                        // findClassIfExists returns null instead of throwing, which the null check
                        // uses to skip the constructor hook.
                        Class<?> classActivityRecord = XposedHelpers.findClassIfExists(ActivityRecordNames.ACTIVITY_RECORD_CLASS, classLoader);
                        if (classActivityRecord != null) {
                            XposedBridge.hookAllConstructors(classActivityRecord, new HideFromRecentsHook());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        XposedBridge.log(e);
                    }
                    FingerprintVibrateHook.hookVibrateMethods(classLoader);
                } catch (Throwable th) {
                    th.printStackTrace();
                    ShortcutHelper.logError(th);
                }
                // No other branch applies to the framework process.
                return;
            }

            if ("com.android.systemui".equals(packageName)) {
                try {
                    // These statics are assigned before the keyguard hooks install, and the
                    // handler is bound to the main looper so its messages run on SystemUI's UI
                    // thread.
                    DkuiTools.broadcastMediator = new BroadcastMediator();
                    DkuiTools.handler = new StrongAuthHandler(Looper.getMainLooper());
                    HookUtils.hookKeyguard(classLoader);
                } catch (Throwable th) {
                    th.printStackTrace();
                    ShortcutHelper.logError(th);
                }
                // The fingerprint animation and AOD hooks form one group.
                try {
                    FodAnimationHook.hook(classLoader);
                    AodHooks.installHooks(classLoader);
                } catch (Throwable th2) {
                    th2.printStackTrace();
                    ShortcutHelper.logError(th2);
                    // the remaining SystemUI hooks are skipped when these fail
                    return;
                }
                try {
                    Class<?> classDozeParameters = XposedHelpers.findClassIfExists("com.android.systemui.statusbar.phone.DozeParameters", classLoader);
                    if (classDozeParameters != null) {
                        // The exact (int) signature is required, and a null result leaves the
                        // pulse duration unhooked.
                        Method mGetPulseVisibleDuration = XposedHelpers.findMethodExactIfExists(classDozeParameters, "getPulseVisibleDuration", new Class[]{Integer.TYPE});
                        if (mGetPulseVisibleDuration != null) {
                            XposedBridge.hookMethod(mGetPulseVisibleDuration, new AodDisplayTimeHook());
                        }
                    } else {
                        ShortcutHelper.logInfo("Couldn't find classDozeParameters");
                    }
                } catch (Throwable th3) {
                    th3.printStackTrace();
                    XposedBridge.log(th3);
                }
                try {
                    ClockViewHolder.hookKeyguardStatusView(classLoader);
                    AodLightEffectHook.installHooks(classLoader);
                    HookUtils.hookVolumeAndCarrier(classLoader);
                    try {
                        // API level 29 is Android 10, so older releases skip the gesture view
                        // hook.
                        if (ThemeConstants.sdkInt >= 29) {
                            Class<?> classOpSideGestureNavView = XposedHelpers.findClassIfExists("com.ixlalor.phone.OpSideGestureNavView", classLoader);
                            if (classOpSideGestureNavView != null) {
                                XposedBridge.hookAllConstructors(classOpSideGestureNavView, new ContextInitHook());
                            } else {
                                ShortcutHelper.logInfo("Couldn't find classOpSideGestureNavView");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShortcutHelper.logError(e);
                    }
                    HookUtils.hookDateAndClock(classLoader);
                    try {
                        // BitmapFactory.decodeResource(Resources, int) is hooked for the whole
                        // SystemUI process, and its own try keeps a failure here from skipping the
                        // quick settings and media hooks.
                        XposedHelpers.findAndHookMethod(BitmapFactory.class, "decodeResource", new Object[]{Resources.class, Integer.TYPE, new FodFrameResourcesHook()});
                    } catch (Throwable th5) {
                        th5.printStackTrace();
                        XposedBridge.log(th5);
                    }
                    HookUtils.hookQuickSettings(classLoader);
                    HookUtils.hookMediaManager(classLoader);
                } catch (Throwable th7) {
                    th7.printStackTrace();
                    ShortcutHelper.logError(th7);
                }
            } else if ("com.ixlalor.aod".equals(packageName)) {
                // These two installers have no local try, so their failures reach the outer catch.
                HookUtils.hookPercentUtils(classLoader);
            } else if ("com.android.settings".equals(packageName)) {
                HookUtils.hookMultiApp(classLoader);
            } else if ("net.oneplus.launcher".equals(packageName)) {
                try {
                    HookUtils.hookLauncherClasses(classLoader);
                } catch (Throwable th8) {
                    // Launcher failures only go to the stack trace, not to the module logger.
                    th8.printStackTrace();
                }
            }
        } catch (Throwable th9) {
            // This is the last catch for anything thrown outside the inner blocks, so a load-time
            // failure never propagates into the target process.
            ShortcutHelper.logInfo("HookMain ee eeeee!!!");
            ShortcutHelper.logError(th9);
        }
    }

    @Override
    public void initZygote(IXposedHookZygoteInit.StartupParam startupParam) {
        // Zygote init runs before any app process is forked, so the path is already stored when
        // the package and resource callbacks fire.
        modulePath = startupParam.modulePath;
    }
}
