/*
 * Hooks the lock-screen status view class so that a custom info view is inflated when a status
 * view is constructed and inserted into the status container just after the clock container once
 * inflation finishes. The same view then follows dark-amount color changes, marquee toggles and
 * the keyguard becoming hidden. The static clockView links these hooks: the constructor hook sets
 * it, the inflate hook places it or nulls it, and the other hooks act only while it is non-null.
 * Optional methods and classes are looked up with the IfExists variants, so a missing one is
 * simply not hooked.
 */
package app.systemui.core.aod.hook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;

import com.torvodor.optools.R;

import app.aod.hook.AodHooks;
import app.crash.ThemeConstants;
import app.feedback.alerts.HookUtils;
import app.ui.dialog.ShortcutHelper;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.lang.reflect.Method;

public class ClockViewHolder {
    /**
     * The inflated custom view shared by every hook below; null means none was inflated or it was
     * dropped in onFinishInflate.
     */
    public static View clockView;
    /**
     * initDone turns true only after the view has been placed and given its anchors; clockAttached
     * turns true as soon as the constructor hook inflates a view.
     */
    public static boolean initDone = false, clockAttached = false;

    public static void hookKeyguardStatusView(ClassLoader classLoader) {
        try {
            @SuppressLint("PrivateApi") Class<?> KeyguardStatusView = XposedHelpers.findClassIfExists("com.android.keyguard.KeyguardStatusView", classLoader);
            if (KeyguardStatusView != null) {
                XposedHelpers.findAndHookConstructor(KeyguardStatusView, Context.class, AttributeSet.class, int.class, new XC_MethodHook() {
                    @Override
                    public void afterHookedMethod(MethodHookParam param) {
                        // Only a Context argument can serve for inflation; any other value is
                        // logged by class name and no view is created.
                        if (!(param.args[0] instanceof Context)) {
                            ShortcutHelper.logInfo("Couldn't find KeyguardStatusView context: " + param.args[0].getClass().getName());
                            return;
                        }
                        clockAttached = true;
                        // Inflated with a null parent, so the view stays detached until
                        // onFinishInflate adds it to the container.
                        clockView = LayoutInflater.from(HookUtils.getDkuiContext((Context) param.args[0])).inflate(R.layout.dkui_keyguard_info_view_xp, null);
                    }
                });

                XposedHelpers.findAndHookMethod(KeyguardStatusView, "onFinishInflate",
                        new XC_MethodHook() {
                            @SuppressLint("DiscouragedApi")
                            @Override
                            public void afterHookedMethod(MethodHookParam param) {
                                ViewGroup statusView = (ViewGroup) param.thisObject;
                                Context context = statusView.getContext();
                                ViewGroup statusViewContainer = (ViewGroup) statusView.findViewById(HookUtils.getResourceId(context, "status_view_container", "id"));
                                ViewGroup infoView = statusView.findViewById(context.getResources().getIdentifier("dkui_keyguard_info_view", "id", context.getPackageName()));
                                // A non-null infoView means the status view already contains a
                                // view with the dkui_keyguard_info_view id, so the fresh view is
                                // discarded and the later hooks stay inactive.
                                if (statusViewContainer == null || (clockView == null) || infoView != null) {
                                    clockView = null;
                                    return;
                                }
                                View keyguardClockContainer = (ViewGroup) statusViewContainer.findViewById(context.getResources().getIdentifier("keyguard_clock_container", "id", context.getPackageName()));
                                ViewGroup keyguard_lock_icon = statusViewContainer.findViewById(context.getResources().getIdentifier("lock_icon_container", "id", context.getPackageName()));
                                ViewGroup charging_and_owner_info_view = statusViewContainer.findViewById(context.getResources().getIdentifier("charging_and_owner_info_view", "id", context.getPackageName()));
                                // Without the clock container there is no anchor; clockView is
                                // left set but never added, so later hooks still call into the
                                // detached view.
                                if (keyguardClockContainer == null)
                                    return;
                                int keyguardClockContainerIndex = statusViewContainer.indexOfChild(keyguardClockContainer);
                                // On SDK 30 the clock info view follows the clock container; insert after it instead
                                if (ThemeConstants.sdkInt == 30) {
                                    // For example, with the clock container at index 2 and the
                                    // OpKeyguardClockInfoView at 3, the index becomes 3 and the
                                    // custom view is inserted at 4.
                                    View keyguardClockInfo = statusViewContainer.getChildAt(keyguardClockContainerIndex + 1);
                                    if ("OpKeyguardClockInfoView".equals(keyguardClockInfo.getClass().getSimpleName())) {
                                        keyguardClockContainer = keyguardClockInfo;
                                        ++keyguardClockContainerIndex;
                                    }
                                }
                                ShortcutHelper.logInfo(" SystemUIKeyguardClock keyguardClockContainer index = " + keyguardClockContainerIndex);
                                // Removing first means a repeat call does not add the same view to
                                // this container twice, which addView would reject because the
                                // view already has a parent.
                                statusViewContainer.removeView(clockView);
                                statusViewContainer.addView(clockView, keyguardClockContainerIndex + 1);
                                // Passes the anchor plus the charging and lock-icon views to the
                                // custom view reflectively; those two may be null when their ids
                                // are not found.
                                XposedHelpers.callMethod(clockView, "setInitView", keyguardClockContainer, charging_and_owner_info_view, keyguard_lock_icon);
                                initDone = true;
                            }
                        });

                Method updateDark = XposedHelpers.findMethodExactIfExists(KeyguardStatusView, "updateDark");
                if (updateDark != null) {
                    XposedBridge.hookMethod(updateDark, new XC_MethodHook() {
                        @Override
                        public void afterHookedMethod(MethodHookParam param) {
                            if (clockView != null) {
                                // blendARGB mixes each channel linearly toward opaque white by
                                // mDarkAmount: 0 keeps mTextColor, 1 gives white, and 0xFF000000
                                // at 0.5 gives 0xFF7F7F7F.
                                int mTextColor = ColorUtils.blendARGB(XposedHelpers.getIntField(param.thisObject, "mTextColor"), 0xffffffff, XposedHelpers.getFloatField(param.thisObject, "mDarkAmount"));
                                XposedHelpers.callMethod(clockView, "setClockColor", mTextColor);
                            }
                        }
                    });
                }

                Method setEnableMarquee = XposedHelpers.findMethodExactIfExists(KeyguardStatusView, "setEnableMarquee", boolean.class);
                if (setEnableMarquee != null) {
                    XposedBridge.hookMethod(setEnableMarquee, new XC_MethodHook() {
                        @Override
                        public void afterHookedMethod(MethodHookParam param) {
                            if (clockView != null) {
                                // The marquee flag is passed unchanged as the custom view's
                                // visibility state.
                                XposedHelpers.callMethod(clockView, "setVisibilityState", param.args[0]);
                            }
                        }
                    });
                }
                // The first anonymous inner class of KeyguardStatusView, whose
                // onKeyguardVisibilityChanged is hooked below.
                Class<?> mInfoCallback = XposedHelpers.findClassIfExists("com.android.keyguard.KeyguardStatusView$1", classLoader);
                if (mInfoCallback != null) {
                    Method onKeyguardVisibilityChanged = XposedHelpers.findMethodExactIfExists(mInfoCallback, "onKeyguardVisibilityChanged", boolean.class);
                    if (onKeyguardVisibilityChanged != null) {
                        XposedBridge.hookMethod(onKeyguardVisibilityChanged, new XC_MethodHook() {

                            @Override
                            public void afterHookedMethod(MethodHookParam param) {
                                // Only hiding is handled here; when the keyguard becomes visible,
                                // the views are left as they are.
                                if ((boolean) param.args[0]) {
                                    return;
                                }
                                if (clockView != null) {
                                    XposedHelpers.callMethod(clockView, "setVisibilityState", false);
                                }
                                if (AodHooks.infoView != null) {
                                    // The AOD info view from AodHooks is hidden as well,
                                    // independently of clockView.
                                    XposedHelpers.callMethod(AodHooks.infoView, "setVisibilityState", false);
                                }
                            }
                        });
                    }
                }
            } else {
                ShortcutHelper.logInfo("Couldn't find KeyguardStatusView");
            }
        } catch (Throwable e) {
            // Any failure while finding or hooking stops the remaining hooks from being installed;
            // the error is printed and sent to the Xposed log.
            e.printStackTrace();
            XposedBridge.log(e);
        }
    }
}
