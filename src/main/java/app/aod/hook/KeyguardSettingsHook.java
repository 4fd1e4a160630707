/*
 * An after-hook that looks up the toggle which CarrierTextHook stored on the same object. It does
 * nothing when the toggle or its observer is null, so views that CarrierTextHook skipped are left
 * untouched.
 */
package app.aod.hook;

import android.content.ContentResolver;
import android.provider.Settings;

import dkui.fod.animation.CustomTextToggle;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

/**
 * Registers the settings observer of the {@link CustomTextToggle} attached to the hooked object.
 */
public final class KeyguardSettingsHook extends XC_MethodHook {

    @Override
    public void afterHookedMethod(MethodHookParam param) {
        CustomTextToggle toggle = (CustomTextToggle) XposedHelpers.getAdditionalInstanceField(param.thisObject, "mDkuiKeyguardSettings");
        if(toggle != null && toggle.observer != null){
            final ContentResolver mContentResolver = toggle.context.getContentResolver();
            // Both keys notify the same observer; false means only changes to these exact URIs are
            // reported, not to URIs below them.
            mContentResolver.registerContentObserver(Settings.System.getUriFor(toggle.customKey), false, toggle.observer);
            mContentResolver.registerContentObserver(Settings.System.getUriFor(toggle.enabledKey), false, toggle.observer);
            // Reloading right after registering applies the current values without waiting for a
            // settings change.
            toggle.reload();
        }

    }
}
