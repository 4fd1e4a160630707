/*
 * Before the hooked method runs, checks that its first two arguments are a Context and a
 * ViewGroup. It then builds a new AodWindowController from that context and stores it in
 * HookState.deviceKeyHandlerClass, where hooks such as AodDisableHook read it. It also inflates
 * the dkui_aod_custom_bg layout from the settings context and shares that view through
 * AodViewHolder.customView and the controller's view field.
 */
package app.main.settings.hooks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import dkui.fod.animation.DkuiUtils;
import app.main.settings.hook.HookState.AodWindowController;
import app.ui.dialog.ShortcutHelper;

import de.robv.android.xposed.XC_MethodHook;

public final class AodWindowHook extends XC_MethodHook {
    @Override
    public void beforeHookedMethod(MethodHookParam param) {

        // On a type mismatch it logs the actual class and returns, leaving the shared state
        // unchanged.
        if (!(param.args[0] instanceof Context)) {
            ShortcutHelper.logInfo(new StringBuilder("Couldn't find classAodWindow context: ")
                    .append(param.args[0].getClass().getName()).toString());
            return;
        }
        if (!(param.args[1] instanceof ViewGroup)) {
            ShortcutHelper.logInfo(new StringBuilder("Couldn't find classAodWindow aodWindowView: ")
                    .append(param.args[1].getClass().getName()).toString());
            return;
        }
        ShortcutHelper.logInfo("--- classDisplayViewManager -----");

        final Context aodContext = (Context) param.args[0];
        final ViewGroup aodWindowView = (ViewGroup) param.args[1];
        HookState.deviceKeyHandlerClass = new AodWindowController(aodContext);
        final Context settingsContext = DkuiUtils.getSettingsContext(aodContext);
        AodViewHolder.customView = LayoutInflater.from(settingsContext)
                .inflate(DkuiUtils.getLayoutResId(settingsContext, "dkui_aod_custom_bg"), null);
        HookState.deviceKeyHandlerClass.view = AodViewHolder.customView;
    }
}
