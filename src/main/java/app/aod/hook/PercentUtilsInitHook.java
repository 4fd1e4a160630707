/*
 * After the hooked method runs, it stores a PercentHolder built from the first argument, a
 * Context, and the hooked object under the extra field percentUtils, which BatteryTextHook reads.
 */
package app.aod.hook;

import android.content.Context;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import dkui.fod.animation.PercentHolder;

/**
 * Attaches a PercentHolder to the hooked battery view.
 */
public final class PercentUtilsInitHook extends XC_MethodHook {
    public void afterHookedMethod(MethodHookParam param) {
        Context ctx = (Context) param.args[0];
        XposedHelpers.setAdditionalInstanceField(param.thisObject, "percentUtils", new PercentHolder(ctx, param.thisObject));
    }
}
