/*
 * After the hooked method returns, posts message code 12 to the shared handler with a 1500 ms
 * delay.
 */
package app.aod.hook;

import de.robv.android.xposed.XC_MethodHook;

public final class DelayedRefreshHook extends XC_MethodHook {

    @Override
    public void afterHookedMethod(MethodHookParam param) {
        DkuiTools.handler.sendEmptyMessageDelayed(12, 1500L);
    }
}
