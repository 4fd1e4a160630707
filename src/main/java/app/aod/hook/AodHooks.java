/*
 * Installs Xposed hooks into the always-on-display classes so that extra views and controllers are
 * added to them. On SDK 28 and below, only the window class named by SystemUiClassNames gets a
 * background controller; on newer releases the view manager's constructor builds a background
 * holder, a notify-light controller and a background view. Its initViews hook moves that
 * background view into each new root, and its onFingerPressed hook toggles the background. The
 * clock controller's initViews then inserts an info view into the date/time grid, and refreshTime
 * keeps it updated. The hooks share state only through static fields here and in DkuiTools, so
 * each one reads whatever the last constructor or initViews call stored.
 */
package app.aod.hook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvodor.optools.R;

import app.crash.ThemeConstants;
import app.main.settings.SystemUiClassNames;
import app.feedback.alerts.HookUtils;
import app.ui.dialog.ShortcutHelper;
import dkui.fod.animation.AodBackgroundController;
import dkui.fod.animation.DkuiUtils;
import dkui.fod.animation.NotifyLightController;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.lang.reflect.Method;

/**
 * <p>Hooks to switch the different views</p>
 */
public class AodHooks {
    /**
     * Set to true the first time a view manager constructor runs with a Context first argument;
     * nothing shown resets it.
     */
    public static boolean viewManagerHooked;
    /**
     * Becomes true only after infoView has been added to the grid and given its sibling views
     * through setInitView.
     */
    public static boolean infoViewReady;
    /**
     * Non-null once the clock controller's initViews found the grid; from then on refreshTime is
     * forwarded to it, and updateLayout may be skipped.
     */
    public static View infoView;

    //why is there no good & easy helper method for that?
    public static final int getResourceId(Context c, String resource, String resType) {
        // Looks the name up in the context's own package, for example ("date_time_view", "id") in
        // the hooked process; getIdentifier returns 0 when no such resource exists.
        return c.getResources().getIdentifier(resource, resType, c.getPackageName());
    }

    /**
     * Every class and most methods are looked up with the IfExists variants, so a missing one just
     * skips its hook. The clock controller hooks use findAndHookMethod, which throws when the
     * method is missing; the catch at the end then stops any hooks not yet installed.
     */
    public static void installHooks(final ClassLoader lpparam) {
        try {
            // SDK 28 and below hooks the class named by SystemUiClassNames.aodWindowManagerClass; newer releases
            // hook OpAodDisplayViewManager and OpAodMain instead.
            if (ThemeConstants.sdkInt <= 28) {
                final Class<?> classAodWindow = XposedHelpers.findClassIfExists(SystemUiClassNames.aodWindowManagerClass, lpparam);
                if (classAodWindow != null) {
                    // An after-hook, so the original constructor has finished before args[0] and
                    // args[1] are read as the context and the AOD root view.
                    XposedBridge.hookAllConstructors(classAodWindow, new XC_MethodHook() {
                        @Override
                        public void afterHookedMethod(MethodHookParam param) {
                            if (!(param.args[0] instanceof Context)) {
                                ShortcutHelper.logInfo("Couldn't find classAodWindow context: " + param.args[0].getClass().getName());
                                return;
                            } else if (!(param.args[1] instanceof ViewGroup)) {
                                ShortcutHelper.logInfo("Couldn't find classAodWindow aodWindowView: " + param.args[1].getClass().getName());
                                return;
                            }
                            ShortcutHelper.logInfo("--- classAodWindow-----");
                            Context context = (Context) param.args[0];
                            ViewGroup aodWindowView = (ViewGroup)param.args[1];
                            // Each construction replaces DkuiTools.backgroundController with a
                            // controller bound to the new root view.
                            AodBackgroundController bgHelper = new AodBackgroundController(context, aodWindowView);
                            DkuiTools.backgroundController = bgHelper;
                        }
                    });

                }
            } else {
                final Class<?> classDisplayViewManager = XposedHelpers.findClassIfExists("com.ixlalor.aod.OpAodDisplayViewManager", lpparam);
                if(classDisplayViewManager != null){
                    /** save fields when class was constructed */
                    XposedBridge.hookAllConstructors(classDisplayViewManager, new XC_MethodHook() {
                        @Override
                        public void beforeHookedMethod(MethodHookParam param) {
                            if (!(param.args[0] instanceof Context)) {
                                ShortcutHelper.logInfo("Couldn't find classDisplayViewManager context = " + param.args[0].getClass().getName());
                                return;
                            }
                            ShortcutHelper.logInfo("--- classDisplayViewManager -----");
                            viewManagerHooked = true;
                            Context context = (Context) param.args[0];
                            DkuiTools.aodBgHolder = new AodBgHolder(context);
                            DkuiTools.lightController = new NotifyLightController(context);
                            // The view is inflated from the module's own layout through
                            // HookUtils.getDkuiContext and has no parent; it is attached later, in
                            // the initViews hook.
                            bgView = LayoutInflater.from(HookUtils.getDkuiContext(context)).inflate(R.layout.dkui_aod_bg_view, null);
                            DkuiTools.aodBgHolder.bgView = bgView;
                        }
                    });
                    Method updateView = XposedHelpers.findMethodExactIfExists(classDisplayViewManager, "initViews", ViewGroup.class);
                    if (updateView != null) {
                        XposedBridge.hookMethod(updateView, new XC_MethodHook() {
                            @Override
                            public void afterHookedMethod(MethodHookParam param) {
                                ViewGroup viewRoot = (ViewGroup) param.args[0];
                                AodBgHolder bgHolder = DkuiTools.aodBgHolder;
                                if(bgHolder != null) {
                                    if(viewRoot != null) {
                                        bgHolder.viewGroup = viewRoot;
                                        if(bgHolder.bgView != null) {
                                            // The view is removed first because addView throws for
                                            // a child that still has a parent. Index 0 puts it
                                            // behind the existing children, and -1, -1 is
                                            // MATCH_PARENT in both directions.
                                            viewRoot.removeView(bgHolder.bgView);
                                            viewRoot.addView(bgHolder.bgView, 0, new ViewGroup.LayoutParams(-1, -1));
                                            ShortcutHelper.logInfo("DkuiAodBgUtils ====== updateView addView bg");
                                        }
                                    }
                                    NotifyLightController lightController = DkuiTools.lightController;
                                    if(lightController != null) {
                                        // Fields are read by name through reflection: the
                                        // container's left and right views become the primary and
                                        // secondary icons.
                                        Object lightAnimator = XposedHelpers.getObjectField(param.thisObject, "mLightEffectContainer");
                                        lightController.lightAnimator = lightAnimator;
                                        lightController.primaryIcon = (ImageView)XposedHelpers.getObjectField(lightAnimator, "mLeftView");
                                        lightController.secondaryIcon = (ImageView)XposedHelpers.getObjectField(lightAnimator, "mRightView");
                                    }
                                }
                            }

                            @Override
                            public void beforeHookedMethod(MethodHookParam param) {
                                AodBgHolder bgHolder = DkuiTools.aodBgHolder;
                                if(bgHolder != null) {
                                    if(bgHolder.viewGroup != null && bgHolder.bgView != null) {
                                        ShortcutHelper.logInfo("DkuiAodBgUtils ====== updateViewRemove");
                                        bgHolder.viewGroup.removeView(bgHolder.bgView);
                                    }
                                }
                            }
                        });
                    }
                    // Looked up only to test whether it exists; when it does, the onFingerPressed
                    // hook below does nothing.
                    final Method handleUpdateView = XposedHelpers.findMethodExactIfExists(classDisplayViewManager, "handleUpdateView");
                    final Method onFingerPressedMethodBool = XposedHelpers.findMethodExactIfExists(classDisplayViewManager, "onFingerPressed", boolean.class);
                    if (onFingerPressedMethodBool != null) {
                        XposedBridge.hookMethod(onFingerPressedMethodBool, new XC_MethodHook() {
                            @Override
                            public void afterHookedMethod(MethodHookParam param) {
                                if (DkuiTools.aodBgHolder != null && handleUpdateView == null) {
                                    boolean isPressed = (boolean) param.args[0];
                                    // A press (true) hides the background and a release (false)
                                    // shows it again.
                                    DkuiTools.aodBgHolder.setBgVisible(!isPressed);
                                }
                            }
                        });
                    }
                }

                final Class<?> classMatrixMainView = XposedHelpers.findClassIfExists("com.ixlalor.aod.OpAodMain", lpparam);
                if (classMatrixMainView!= null) {
                    final Method updateView = XposedHelpers.findMethodExactIfExists(classMatrixMainView, "updateLayout");
                    if (updateView != null) {
                        XposedBridge.hookMethod(updateView, new XC_MethodHook() {
                            @Override
                            public void beforeHookedMethod(MethodHookParam param) {
                                Context context = ((View)param.thisObject).getContext();
                                // Calling setResult in a before-hook skips the original
                                // updateLayout. That happens only when the info view exists and
                                // the clock style read with false is not -1.
                                if(infoView != null && DkuiUtils.getClockStyle(context, false) != -1) {
                                    param.setResult(null);
                                }
                            }
                        });
                    }
                }
            }

            // Unlike the branches above, these hooks are installed on every SDK level.
            final Class<?> classClockViewCtrl = XposedHelpers.findClassIfExists("com.ixlalor.aod.OpClockViewCtrl", lpparam);
            if (classClockViewCtrl != null) {
                XposedHelpers.findAndHookMethod(classClockViewCtrl, "initViews", ViewGroup.class, new XC_MethodHook() {
                    @Override
                    public void afterHookedMethod(MethodHookParam param) {
                        ViewGroup parent = (ViewGroup) param.args[0];
                        Context context = parent.getContext();
                        // The grid is found by resource name in the hooked package, because its id
                        // is not known to this module at compile time.
                        final GridLayout grid = parent.findViewById(getResourceId(context, "date_time_view", "id"));
                        if (grid != null) {
                            infoView = LayoutInflater.from(HookUtils.getDkuiContext(context)).inflate(R.layout.dkui_aod_info_view_xp, null);
                            // With one column, the info view is stacked below the grid's existing
                            // children.
                            grid.setColumnCount(1);
                            ViewGroup keyguardClockContainer = grid.findViewById(context.getResources().getIdentifier("keyguard_clock_container", "id", context.getPackageName()));
                            // -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the
                            // height.
                            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(-1, -2);
                            grid.addView(infoView, lp);
                            LinearLayout aodBatteryContainerOP = parent.findViewById(context.getResources().getIdentifier("battery_default_container", "id", context.getPackageName()));
                            LinearLayout aodNotificationIconAreaInner = parent.findViewById(context.getResources().getIdentifier("notification_icon_area_inner", "id", context.getPackageName()));
                            TextView ownerInfo = parent.findViewById(context.getResources().getIdentifier("owner_info", "id", context.getPackageName()));
                            // setInitView is resolved by name on the inflated view at runtime; any
                            // of the four views is null if its id was not found in parent.
                            XposedHelpers.callMethod(infoView, "setInitView", keyguardClockContainer, aodBatteryContainerOP, aodNotificationIconAreaInner, ownerInfo);
                            infoViewReady = true;
                        }
                    }
                });

                // The no-argument refreshTime is hooked; each call is forwarded to the info view's
                // updateTime.
                XposedHelpers.findAndHookMethod(classClockViewCtrl, "refreshTime", new XC_MethodHook() {
                    @Override
                    public void afterHookedMethod(MethodHookParam param) {
                        if(infoView != null)
                            XposedHelpers.callMethod(infoView, "updateTime");
                    }
                });
            }
        } catch (Throwable e) {
            // The error goes to both the standard error stream and the Xposed log.
            e.printStackTrace();
            XposedBridge.log(e);
        }
    }

    /**
     * The same view as DkuiTools.aodBgHolder.bgView, replaced each time the view manager
     * is constructed.
     */
    public static View bgView;
}
