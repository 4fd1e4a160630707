/*
 * After the hooked method returns, asks the clock view held in ClockViewHolder to refresh by
 * calling its updateTime method through reflection.
 */
package app.aod.hook;

import android.view.View;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import app.systemui.core.aod.hook.ClockViewHolder;

public final class ClockUpdateHook extends XC_MethodHook {

    @Override
    public void afterHookedMethod(MethodHookParam param) {
        View clockView = ClockViewHolder.clockView;
        // The holder may be empty, so the refresh is skipped until a view is stored.
        if (clockView != null) {
            XposedHelpers.callMethod(clockView, "updateTime");
        }
    }
}
