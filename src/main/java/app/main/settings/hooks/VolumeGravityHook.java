package app.main.settings.hooks;

import android.content.Context;

import app.main.settings.hook.HookState.AodSettingsUtils;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class VolumeGravityHook extends XC_MethodHook {
    @Override
    public void beforeHookedMethod(MethodHookParam param) {
        final Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
        // Only a stored 1 forces true; an absent setting reads as 0, so the original runs.
        if (AodSettingsUtils.getSettingInt(context, "volume_dialog_gravity_right", 0) == 1) {
            param.setResult(true);
        }
    }
}
