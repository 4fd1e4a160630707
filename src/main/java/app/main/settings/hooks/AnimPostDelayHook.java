/*
 * After the hooked method returns, overwrites the hooked object's mAnimPostDelayTime with the
 * delay held in HookState.opClientMonitorClass.
 */
package app.main.settings.hooks;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class AnimPostDelayHook extends XC_MethodHook {
    @Override
    public void afterHookedMethod(MethodHookParam param) {
        XposedHelpers.setLongField(param.thisObject, "mAnimPostDelayTime", HookState.opClientMonitorClass.animPostDelayTime);
    }
}
