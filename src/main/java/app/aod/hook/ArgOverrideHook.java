package app.aod.hook;

import de.robv.android.xposed.XC_MethodHook;

import dkui.fod.animation.QsColumnsSettings;

/**
 * Replaces the fourth argument with the configured column count when one is set.
 */
public final class ArgOverrideHook extends XC_MethodHook {
    public void beforeHookedMethod(MethodHookParam param) {
        int columns = QsColumnsSettings.columnsCount;
        // Zero means no count is configured, so the caller's fourth argument is kept.
        if (columns != 0) param.args[3] = columns;
    }
}
