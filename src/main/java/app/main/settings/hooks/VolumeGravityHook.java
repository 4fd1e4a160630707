/*
 * Before the hooked method runs, reads volume_dialog_gravity_right (default 0) using the hooked
 * object's mContext field.
 */
package app.main.settings.hooks;

import android.content.Context;

import dkui.fod.animation.DkuiUtils;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class VolumeGravityHook extends XC_MethodHook {
    @Override
    public void beforeHookedMethod(MethodHookParam param) {
        final Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
        // Only 1 skips the method, returning true; otherwise it runs.
        if (DkuiUtils.getSettingInt(context, "volume_dialog_gravity_right", 0) == 1) {
            param.setResult(true);
        }
    }
}
