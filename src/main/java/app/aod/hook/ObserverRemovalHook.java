/*
 * After the hooked method returns, reads the QsColumnsSettings stored as an extra field on the
 * hooked object and unregisters its content observer from its context's resolver.
 */
package app.aod.hook;

import dkui.fod.animation.QsColumnsSettings;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class ObserverRemovalHook extends XC_MethodHook {

    @Override
    public void afterHookedMethod(MethodHookParam param) {
        QsColumnsSettings columnsSettings = (QsColumnsSettings) XposedHelpers.getAdditionalInstanceField(param.thisObject, "mQSPanelSettingsUtils");
        // Skips the call when no settings object was attached or it holds no observer.
        if (columnsSettings != null && columnsSettings.observer != null) {
            columnsSettings.context.getContentResolver().unregisterContentObserver(columnsSettings.observer);
        }
    }
}
