/*
 * After the hooked method updates the view, captures its text as the toggle's default and, when
 * the toggle is enabled, puts the custom text back on top.
 */
package app.aod.hook;

import android.widget.TextView;

import dkui.fod.animation.CustomTextToggle;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class KeyguardTextUpdateHook extends XC_MethodHook {
    @Override
    public void afterHookedMethod(MethodHookParam param) {
        CustomTextToggle keyguardSettings = (CustomTextToggle) XposedHelpers.getAdditionalInstanceField(param.thisObject, "mDkuiKeyguardSettings");
        if (keyguardSettings != null) {
            final TextView textView = keyguardSettings.textView;
            if (textView != null) {
                // Captured before applyText so the default holds the text the original method just
                // set.
                keyguardSettings.defaultText = textView.getText();
            }
            if (keyguardSettings.enabled) {
                keyguardSettings.applyText();
            }
        }
    }
}
