/*
 * Before the hooked method runs, logs and then calls initRefreshTime by reflection on the shared
 * RefreshManager.instance.
 */
package app.main.settings.hooks;

import app.ui.dialog.ShortcutHelper;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class RefreshTimeHook extends XC_MethodHook {
    @Override
    public void beforeHookedMethod(MethodHookParam param) {
        // Does nothing until an instance has been stored.
        if (RefreshManager.instance != null) {
            ShortcutHelper.logInfo("refreshTimeHook refreshTime ");
            XposedHelpers.callMethod(RefreshManager.instance, "initRefreshTime");
        }
    }
}
