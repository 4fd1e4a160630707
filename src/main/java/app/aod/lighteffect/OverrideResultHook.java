/*
 * While the shared settings exist and icon scaling is enabled, the hooked method's return value is
 * replaced with LauncherGridSettings.iconScale. Otherwise the launcher's own value is returned.
 */
package app.aod.lighteffect;

import app.feedback.alerts.HookUtils;
import de.robv.android.xposed.XC_MethodHook;
import dkui.fod.animation.LauncherGridSettings;

/**
 * The launcher's icon size scale becomes the user's scale while icon scaling is on.
 */
public final class OverrideResultHook extends XC_MethodHook {
    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        LauncherGridSettings settings = HookUtils.launcherGridSettings;
        if (settings != null && settings.isIconScaleEnabled()) {
            param.setResult(settings.iconScale);
        }
    }
}
