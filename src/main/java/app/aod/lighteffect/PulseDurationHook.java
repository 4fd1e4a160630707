/*
 * After the hooked AOD timeout method runs, reads aod_display_time through the hooked object's
 * mContext. For every mode except 1 and 5, the returned duration is replaced with that many
 * seconds in milliseconds.
 */
package app.aod.lighteffect;

import android.content.Context;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import dkui.fod.animation.DkuiUtils;

public final class PulseDurationHook extends XC_MethodHook {

    public void afterHookedMethod(MethodHookParam param) {
        // An unset setting reads as 0, which keeps the original result.
        int mAlwaysOnDisplayTimeout = DkuiUtils.getSettingInt(
                (Context) XposedHelpers.getObjectField(param.thisObject, "mContext"), "aod_display_time", 0);
        // The override needs aod_display_time of at least 1. Otherwise the original result stands.
        int mode = (int) param.args[0];
        // Configured timeout is in seconds; modes 1 and 5 keep their original value
        if (mAlwaysOnDisplayTimeout >= 1 && mode != 1 && mode != 5) {
            // For example, aod_display_time 10 makes the method return 10000 (milliseconds)
            // instead of its own value.
            param.setResult(mAlwaysOnDisplayTimeout * 1000);
        }
    }
}
