/*
 * After-hook that takes a Context from the hooked method's first argument and sets
 * ContextFlags.contextFound. It then reads the hooked object's mLayout and mHandler fields by
 * reflection and stores a new AodWindowHelper built from the three in UiToolsConfig. Any other
 * first argument is logged by class name and ignored.
 */
package app.main.settings.hooks;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import app.main.settings.hooks.helpers.AodWindowHelper;
import app.ui.dialog.ShortcutHelper;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class  ContextAfterHook extends XC_MethodHook {
    @Override
    public void afterHookedMethod(MethodHookParam param) {
        // Only proceed when the first argument is a Context
        if (!(param.args[0] instanceof Context)) {
            ShortcutHelper.logInfo("Couldn't find context: " + param.args[0].getClass().getName());
            return;
        }
        ContextFlags.contextFound = true;
        Context context = (Context) param.args[0];

        // Fields are looked up by name; XposedHelpers throws NoSuchFieldError if the hooked class
        // lacks them.
        ViewGroup mLayout = (ViewGroup) XposedHelpers.getObjectField(param.thisObject, "mLayout");
        Handler mHandler = (Handler) XposedHelpers.getObjectField(param.thisObject, "mHandler");
        UiToolsConfig.aodWindowHelper = new AodWindowHelper(context, mLayout, mHandler);
    }
}
