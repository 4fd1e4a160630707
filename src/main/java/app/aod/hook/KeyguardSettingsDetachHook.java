/*
 * After the hooked method returns, it unregisters the settings observer of the CustomTextToggle
 * attached to the hooked object, so that observer no longer receives setting changes.
 */
package app.aod.hook;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import dkui.fod.animation.CustomTextToggle;

public final class KeyguardSettingsDetachHook extends XC_MethodHook {

    @Override
    public void afterHookedMethod(MethodHookParam param) {
        // The toggle is stored as an extra field on the hooked object, so it is null when none was
        // attached.
        CustomTextToggle customTextToggle = (CustomTextToggle) XposedHelpers.getAdditionalInstanceField(param.thisObject,
                "mDkuiKeyguardSettings");
        if (customTextToggle != null) {
            // A toggle can exist without an observer, and in that case nothing is unregistered.
            CustomTextToggle.SettingObserver settingObserver = customTextToggle.observer;
            if (settingObserver != null)
                customTextToggle.context.getContentResolver().unregisterContentObserver(settingObserver);
        }
    }
}
