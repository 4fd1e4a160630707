package app.aod.hook;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import dkui.fod.animation.QsColumnsHook;

public final class ScreenSettingsHook extends XC_MethodHook {
    /**
     * The observer is registered only if a QsColumnsHook was attached to this instance beforehand
     * as mQSPanelSettingsUtils.
     */
    public void afterHookedMethod(MethodHookParam param) {
        QsColumnsHook settingsUtils = (QsColumnsHook) XposedHelpers.getAdditionalInstanceField(param.thisObject, "mQSPanelSettingsUtils");
        if (settingsUtils != null) {
            QsColumnsHook.ColumnsObserver observer = settingsUtils.observer;
            if (observer != null) {
                observer.registerObserver();
            }
        }
    }
}
