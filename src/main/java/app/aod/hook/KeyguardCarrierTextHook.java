/*
 * Before the hooked method runs, refreshes the keyguard text toggle's default text from the
 * incoming carrier info and lets the toggle override what is shown.
 */
package app.aod.hook;

import android.widget.TextView;

import dkui.fod.animation.CustomTextToggle;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class KeyguardCarrierTextHook extends XC_MethodHook {
	@Override
	public void beforeHookedMethod(MethodHookParam param) {
		// The hooked object is an inner-class instance. this$0 is its enclosing object, which
		// carries the toggle as an added field.
		Object keyguardViewMediator = XposedHelpers.getObjectField(param.thisObject,"this$0");
		CustomTextToggle keyguardSettings = (CustomTextToggle) XposedHelpers.getAdditionalInstanceField(keyguardViewMediator, "mDkuiKeyguardSettings");

		if (keyguardSettings != null) {
			CharSequence carrierText = (CharSequence) XposedHelpers.getObjectField(param.args[0], "carrierText");
			if (carrierText != null) {
				keyguardSettings.defaultText = carrierText;
			} else {
				// When the argument has no carrierText, the text already shown in the view becomes
				// the default.
				TextView textView = keyguardSettings.textView;
				if (textView != null) {
					keyguardSettings.defaultText = textView.getText();
				}
			}

			// When applyText reports success, a null result skips the original method, so it
			// cannot overwrite the custom text.
			if (keyguardSettings.applyText()) {
				param.setResult(null);
			}
		}
	}
}
