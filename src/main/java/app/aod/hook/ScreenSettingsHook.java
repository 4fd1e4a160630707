package app.aod.hook;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import dkui.fod.animation.QsColumnsSettings;

public final class ScreenSettingsHook extends XC_MethodHook {
    /**
     * The observer is registered only if a QsColumnsSettings was attached to this instance beforehand
     * as mQSPanelSettingsUtils.
     */
    public void afterHookedMethod(MethodHookParam param) {
        QsColumnsSettings columnsSettings = (QsColumnsSettings) XposedHelpers.getAdditionalInstanceField(param.thisObject, "mQSPanelSettingsUtils");
        if (columnsSettings != null) {
            QsColumnsSettings.ColumnsNumObserver observer = columnsSettings.observer;
            if (observer != null) {
                observer.register();
            }
        }
    }
}
