/*
 * Points the shared settings at the object whose initGrid just ran, then applies the grid settings
 * again. Nothing happens until ServiceStartHook has created the settings.
 */
package app.aod.lighteffect;

import app.feedback.alerts.HookUtils;
import de.robv.android.xposed.XC_MethodHook;
import dkui.fod.animation.LauncherGridSettings;

/**
 * initGrid sets the launcher's own grid again, so the settings are applied again after it.
 */
public final class ServiceStartHookInner extends XC_MethodHook {
    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        LauncherGridSettings settings = HookUtils.launcherGridSettings;
        if (settings != null) {
            settings.launcher = param.thisObject;
            settings.applyGridSettings();
        }
    }
}
