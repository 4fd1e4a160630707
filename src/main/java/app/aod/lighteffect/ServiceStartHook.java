/*
 * Creates the shared LauncherGridSettings from the first argument's Context and the hooked device
 * profile object. It replaces any earlier instance in HookUtils, where the other launcher hooks
 * read it.
 */
package app.aod.lighteffect;

import android.content.Context;

import app.feedback.alerts.HookUtils;
import de.robv.android.xposed.XC_MethodHook;
import dkui.fod.animation.LauncherGridSettings;

/**
 * After the launcher's device profile is built, applies the grid and icon settings to it.
 */
public final class ServiceStartHook extends XC_MethodHook {
    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        HookUtils.launcherGridSettings = new LauncherGridSettings((Context) param.args[0], param.thisObject);
    }
}
