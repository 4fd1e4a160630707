/*
 * Installs Xposed hooks on fingerprint client-monitor vibration methods so that a
 * fingerprint_vibrate setting can silence them. hookVibrateMethods looks up two classes by name
 * and attaches before-hooks to whichever vibrate methods it finds. Each hook asks
 * getFingerprintVibrate for the setting, which it reads through the hooked object's mContext. A
 * value of 0 short-circuits the call with a null or false result, and any other value lets the
 * original run.
 */
package app.aod.lighteffect;

import android.content.Context;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.lang.reflect.Method;

import app.main.settings.SystemUiClassNames;
import app.ui.dialog.ShortcutHelper;
import dkui.fod.animation.DkuiUtils;

public class FingerprintVibrateHook {

    static {
        // Replacement body that calls the original method only when blackscreen_gesture_vibrate
        // reads 1, the default when unset; any other value, such as 0, returns null so nothing
        // runs.
        new XC_MethodReplacement() {
            @Override
            protected Object replaceHookedMethod(final MethodHookParam param) throws Throwable {
                Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
                int vibrate = DkuiUtils.getSettingInt(context, "blackscreen_gesture_vibrate", 1);
                ShortcutHelper.logInfo(" ????????????? replacement vibrate = " + vibrate);
                if (vibrate == 1) {
                    return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
                }
                return null;
            }
        };
    }

    /**
     * Reads the flag through the hooked instance's mContext field, so the hooked object must hold
     * a Context under that name; an unset flag reads as 1, meaning vibrate.
     */
    public static int getFingerprintVibrate(XC_MethodHook.MethodHookParam param) {
        int fingerprintVibrateCheck = DkuiUtils.getSettingInt((Context) XposedHelpers.getObjectField(param.thisObject, "mContext"), "fingerprint_vibrate", 1);
        ShortcutHelper.logInfo(" getFingerprintVibrate value = " + fingerprintVibrateCheck);
        return fingerprintVibrateCheck;
    }

    public static void hookVibrateMethods(ClassLoader classLoader) {
        try {
            XC_MethodHook vibrateSuccessHook = new XC_MethodHook() {
                public void beforeHookedMethod(MethodHookParam param) {
                    ShortcutHelper.logInfo(" vibrateSuccessHook beforeHookedMethod  ");
                    // Only an exact 0 suppresses: setResult(null) skips the original vibration
                    // method, while 1 or any other value leaves it alone.
                    if (getFingerprintVibrate(param) == 0) {
                        param.setResult(null);
                    }
                }
            };

            XC_MethodHook vibrateErrorWithSceneHook = new XC_MethodHook() {
                public void beforeHookedMethod(MethodHookParam param) {
                    ShortcutHelper.logInfo(" vibrateErrorWithSceneHook beforeHookedMethod  ");
                    if (getFingerprintVibrate(param) == 0) {
                        // When the flag is 0, false is supplied as the skipped method's result
                        // instead of running it.
                        param.setResult(Boolean.FALSE);
                    }
                }
            };
            // findClassIfExists returns null when the class is not present, so that group of hooks
            // is skipped instead of throwing.
            final Class<?> vibrateClass = XposedHelpers.findClassIfExists(SystemUiClassNames.clientMonitorClass, classLoader);
            if (vibrateClass != null) {
                // vibrateError and vibrateSuccess share the null-returning hook; with no parameter
                // types, only no-argument overloads match.
                Method vibrateErrorMethod = XposedHelpers.findMethodExactIfExists(vibrateClass, "vibrateError");
                if (vibrateErrorMethod != null) {
                    XposedBridge.hookMethod(vibrateErrorMethod, vibrateSuccessHook);
                }

                Method vibrateSuccessMethod = XposedHelpers.findMethodExactIfExists(vibrateClass, "vibrateSuccess");
                if (vibrateSuccessMethod != null) {
                    XposedBridge.hookMethod(vibrateSuccessMethod, vibrateSuccessHook);
                }
            }

            final Class<?> vibrateWithSceneClass = XposedHelpers.findClassIfExists(SystemUiClassNames.opClientMonitorClass, classLoader);
            if (vibrateWithSceneClass != null) {
                // The match must be exact on three int parameters; any other signature yields null
                // and leaves the method unhooked.
                Method vibrateErrorWithSceneMethod = XposedHelpers.findMethodExactIfExists(vibrateWithSceneClass, "vibrateErrorWithScene", new Object[]{Integer.TYPE, Integer.TYPE, Integer.TYPE});
                if (vibrateErrorWithSceneMethod != null) {
                    XposedBridge.hookMethod(vibrateErrorWithSceneMethod, vibrateErrorWithSceneHook);
                }

                Method vibrateSuccessWithSceneMethod = XposedHelpers.findMethodExactIfExists(vibrateWithSceneClass, "vibrateSuccessWithScene", new Object[]{Integer.TYPE, Integer.TYPE});
                if (vibrateSuccessWithSceneMethod != null) {
                    XposedBridge.hookMethod(vibrateSuccessWithSceneMethod, vibrateSuccessHook);
                }
            }
        } catch (Exception e) {
            // Any exception stops the remaining hooks from being installed; it is written both to
            // standard error and to the Xposed log.
            e.printStackTrace();
            XposedBridge.log(e);
        }
    }
}
