/*
 * After-hook that discards the shared SysUiManagers instance held in HookUtils.
 */
package app.aod.lighteffect;

import de.robv.android.xposed.XC_MethodHook;

import dkui.fod.animation.SysUiManagers;
import app.feedback.alerts.HookUtils;

public final class SysUiManagersResetHook extends XC_MethodHook {
    public void afterHookedMethod(MethodHookParam param) {
        SysUiManagers sysUIManagers = HookUtils.sysUiManagers;
        // Clears its entries and drops the static reference; the null check makes later calls
        // no-ops until the reference is set again.
        if (sysUIManagers != null) {
            sysUIManagers.entries.clear();
            HookUtils.sysUiManagers = null;
        }
    }
}
