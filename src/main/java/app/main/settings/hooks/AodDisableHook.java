/*
 * After the hooked method runs, hides the controller that AodWindowHook stored in
 * HookState.deviceKeyHandlerClass.
 */
package app.main.settings.hooks;

import app.main.settings.hook.HookState.AodWindowController;

import de.robv.android.xposed.XC_MethodHook;

public final class AodDisableHook extends XC_MethodHook {
    @Override
    public void afterHookedMethod(MethodHookParam param) {
        AodWindowController controller = HookState.deviceKeyHandlerClass;
        // Null until AodWindowHook has run.
        if (controller != null) {
            controller.setShown(false);
        }
    }
}
