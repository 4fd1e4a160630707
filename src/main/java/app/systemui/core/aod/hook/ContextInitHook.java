package app.systemui.core.aod.hook;

import android.content.Context;

import dkui.fod.animation.SidebarIconHook;
import app.ui.dialog.ShortcutHelper;
import de.robv.android.xposed.XC_MethodHook;
import app.aod.hook.DkuiTools;

/**
 * Each call replaces DkuiTools.sidebarIconHook with a new SidebarIconHook. A first argument that
 * is not a Context is logged and ignored.
 */
public final class ContextInitHook extends XC_MethodHook {
    @Override
    public void afterHookedMethod(MethodHookParam param) {
        if (!(param.args[0] instanceof Context)) {
            ShortcutHelper.logInfo("Couldn't find context: " + param.args[0].getClass().getName());
            return;
        }
        Context context = (Context) param.args[0];
        DkuiTools.sidebarIconHook = new SidebarIconHook(context, param.thisObject);
    }
}
