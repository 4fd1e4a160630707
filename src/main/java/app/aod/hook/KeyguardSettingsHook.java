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
        // Set by CarrierTextHook only on the keyguard and QS carrier text views, so every other
        // hooked object reads null here and is left alone.
        CustomTextToggle builder = (CustomTextToggle) XposedHelpers.getAdditionalInstanceField(param.thisObject, "mDkuiKeyguardSettings");
        if(builder != null && builder.observer != null){
            final ContentResolver mContentResolver = builder.context.getContentResolver();
            // Both the custom text key and the enabled key feed the same observer, so a change to
            // either refreshes the view; descendant URIs are not observed.
            mContentResolver.registerContentObserver(Settings.System.getUriFor(builder.customKey), false, builder.observer);
            mContentResolver.registerContentObserver(Settings.System.getUriFor(builder.enabledKey), false, builder.observer);
            // Applies the current setting values once, without waiting for a change.
            builder.reload();
        }

    }
}
