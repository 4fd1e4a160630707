/*
 * Reads the settings_multiapp_state setting (default 1) from the first argument's Context before
 * the hooked method runs.
 */
package app.main.settings.hooks;

import android.content.Context;

import dkui.fod.animation.DkuiUtils;

import de.robv.android.xposed.XC_MethodHook;

public final class MultiAppStateHook extends XC_MethodHook {
    @Override
    public void beforeHookedMethod(MethodHookParam param) {
        int multiappState = DkuiUtils.getSettingInt((Context) param.args[0], "settings_multiapp_state", 1);
        // At 1 the method is skipped and returns true; otherwise it runs.
        if (multiappState == 1) {
            param.setResult(true);
        }
    }
}
