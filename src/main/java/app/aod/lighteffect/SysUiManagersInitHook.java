/*
 * After the hooked method, reads settings_multiapp_state through the hooked object's mContext. It
 * creates the shared SysUiManagers, whose entries MultiAppWhiteListHook appends to the whitelist
 * results.
 */
package app.aod.lighteffect;

import android.content.Context;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import dkui.fod.animation.DkuiUtils;
import dkui.fod.animation.SysUiManagers;
import app.feedback.alerts.HookUtils;

public final class SysUiManagersInitHook extends XC_MethodHook {
    public void afterHookedMethod(MethodHookParam param) {
        Context context = (Context) XposedHelpers.getObjectField(param.thisObject,"mContext");
        // The shared SysUiManagers is created once and only while settings_multiapp_state is 1,
        // which is also the default when unset.
        if (DkuiUtils.getSettingInt(context, "settings_multiapp_state", 1) == 1 && HookUtils.sysUiManagers == null) {
            // Once the field is set, this hook never replaces it, even if the setting later
            // changes to 0.
            HookUtils.sysUiManagers = new SysUiManagers(context);
        }
    }
}
