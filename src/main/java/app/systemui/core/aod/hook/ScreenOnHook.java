/*
 * When the hooked screen-on method returns, logs a debug line and passes state 1 to
 * HookUtils.updateAodState.
 */
package app.systemui.core.aod.hook;

import android.util.Log;

import app.feedback.alerts.HookUtils;
import de.robv.android.xposed.XC_MethodHook;

public final class ScreenOnHook extends XC_MethodHook {
    @Override
    public void afterHookedMethod(MethodHookParam param) {
        Log.d("DK:SystemUIService", "DKui handleScreenTurnedOn");
        HookUtils.updateAodState(1);
    }
}
