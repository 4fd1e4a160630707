/*
 * After the hooked method returns, unregisters the content observer of the PercentHolder stored
 * under "percentUtils" on that object; nothing happens if none was stored.
 */
package app.systemui.core.aod.hook;

import dkui.fod.animation.PercentHolder;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class ObserverUnregisterHook extends XC_MethodHook {
    @Override
    public void afterHookedMethod(MethodHookParam param) {
        PercentHolder percentUtils = (PercentHolder) XposedHelpers.getAdditionalInstanceField(param.thisObject, "percentUtils");
        if (percentUtils != null)
            percentUtils.context.getContentResolver().unregisterContentObserver(percentUtils.observer);
    }
}
