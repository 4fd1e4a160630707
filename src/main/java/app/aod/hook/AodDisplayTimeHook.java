/*
 * Overrides the hooked method's result before it runs: modes 3, 8 and 12 take the aod_display_time
 * setting, mode 1 takes aod_notify_display_time, each multiplied by 1000.
 */
package app.aod.hook;

import android.content.Context;

import dkui.fod.animation.DkuiUtils;
import de.robv.android.xposed.XC_MethodHook;

public final class AodDisplayTimeHook extends XC_MethodHook {
    @Override
    public void beforeHookedMethod(MethodHookParam param) {
        int mode = (Integer) param.args[0];
        Context context = DkuiTools.context;
        
        if (mode == 3 || mode == 8 || mode == 12) {
            int time = DkuiUtils.getSettingInt(context, "aod_display_time", 0);
            // A value of 0 or below, including the unset default, lets the original method run
            // unchanged.
            if (time > 0) {
                param.setResult(time * 1000);
            }
        }
        else if (mode == 1) {
            int time = DkuiUtils.getSettingInt(context, "aod_notify_display_time", 0);
            if (time > 0) {
                param.setResult(time * 1000);
            }
        }
    }
}
