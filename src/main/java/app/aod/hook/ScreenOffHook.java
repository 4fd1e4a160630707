/*
 * After the hooked screen-off method returns, it logs the event and passes state 0 to
 * HookUtils.updateAodState.
 */
package app.aod.hook;

import android.util.Log;

import de.robv.android.xposed.XC_MethodHook;

import app.feedback.alerts.HookUtils;

public final class ScreenOffHook extends XC_MethodHook {
    public void afterHookedMethod(MethodHookParam param) {
        Log.d("DK:SystemUIService", "DKui handleScreenTurnedOff");
        HookUtils.updateAodState(0);
    }
}
