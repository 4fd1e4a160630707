package app.aod.hook;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import dkui.fod.animation.ResponseHandler;

public final class ScreenSettingsHook extends XC_MethodHook {
    /**
     * The observer is registered only if a ResponseHandler was attached to this instance beforehand
     * as mQSPanelSettingsUtils.
     */
    public void afterHookedMethod(MethodHookParam param) {
        ResponseHandler settingsUtils = (ResponseHandler) XposedHelpers.getAdditionalInstanceField(param.thisObject, "mQSPanelSettingsUtils");
        if (settingsUtils != null) {
            ResponseHandler.ColumnsNumObserver observer = settingsUtils.observer;
            if (observer != null) {
                observer.register();
            }
        }
    }
}
