/*
 * An after-hook that runs on a TextView and takes a Context as its first argument. It attaches a
 * CustomTextToggle only when the view's resource name is keyguard_carrier_text or
 * qs_carrier_group_text. The toggle is stored under "mDkuiKeyguardSettings", the same key
 * KeyguardSettingsHook reads to register its observer.
 */
package app.aod.hook;

import android.content.Context;
import android.widget.TextView;

import app.ui.dialog.ShortcutHelper;
import dkui.fod.animation.CustomTextToggle;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

/** Attaches a {@link CustomTextToggle} to the keyguard and QS carrier text views to handle a settings observer. */
public final class CarrierTextHook extends XC_MethodHook {

    @Override
    public void afterHookedMethod(MethodHookParam param) {
        if (!(param.args[0] instanceof Context)) {
            ShortcutHelper.logInfo("Couldn't find context: " + param.args[0].getClass().getName());
            return;
        }

        Context context = (Context) param.args[0];
        TextView tv = (TextView) param.thisObject;
        // Turns the numeric view id into its entry name, for example keyguard_carrier_text, so the
        // check below can match by name.
        String res = context.getResources().getResourceEntryName(tv.getId());
        if ("keyguard_carrier_text".equals(res) || "qs_carrier_group_text".equals(res)) {
            CustomTextToggle keyguardSettings = new CustomTextToggle(context, res, param.thisObject);
            // Stored as an additional instance field on the view itself, so the toggle stays tied
            // to that TextView.
            XposedHelpers.setAdditionalInstanceField(param.thisObject, "mDkuiKeyguardSettings", keyguardSettings);
        }
    }
}
