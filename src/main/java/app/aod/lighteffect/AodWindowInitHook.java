/*
 * After an AOD window is set up, builds an AodBackgroundController from the window's Context and
 * view. It stores the controller in DkuiTools.backgroundController, where StrongAuthHandler reads
 * it to apply the custom background.
 */
package app.aod.lighteffect;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;

import app.aod.hook.DkuiTools;
import app.ui.dialog.ShortcutHelper;
import dkui.fod.animation.AodBackgroundController;

public final class AodWindowInitHook extends XC_MethodHook {
    public void afterHookedMethod(MethodHookParam param) {
        // Both arguments are type-checked before casting. On a mismatch, the actual class is
        // logged and no controller is created.
        if (!(param.args[0] instanceof Context)) {
            // The log messages start with ShortcutHelper.userAgentPrefix, followed by the class
            // actually received.
            XposedBridge.log(ShortcutHelper.userAgentPrefix + "AodWindows Couldn't find classAodWindow context: " + param.args[0].getClass().getName());
        } else if (!(param.args[1] instanceof View)) {
            XposedBridge.log(ShortcutHelper.userAgentPrefix + "AodWindows Couldn't find classAodWindow aodWindowView: " + param.args[1].getClass().getName());
        } else {
            // The controller is kept, so the next AOD window's controller lets it go.
            DkuiTools.backgroundController = new AodBackgroundController((Context) param.args[0],(RelativeLayout) param.args[1]);
        }
    }
}
