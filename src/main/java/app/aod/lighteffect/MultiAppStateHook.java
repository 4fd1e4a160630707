/*
 * Before-hook that forces a true result and skips the original when settings_multiapp_state is 1
 * or unset.
 */
package app.aod.lighteffect;

import android.content.Context;

import de.robv.android.xposed.XC_MethodHook;

import dkui.fod.animation.DkuiUtils;

public final class MultiAppStateHook extends XC_MethodHook {
    @Override
    protected void beforeHookedMethod(MethodHookParam param) {
        // The hooked method's first argument must be a Context.
        if (DkuiUtils.getSettingInt((Context) param.args[0], "settings_multiapp_state", 1) == 1) {
            param.setResult(true);
        }
    }
}
