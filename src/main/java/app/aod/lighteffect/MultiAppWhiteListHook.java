/*
 * After the hooked method, returns a new list. It holds the original result's items when the
 * result is a collection, followed by every entry of the shared SysUiManagers.
 */
package app.aod.lighteffect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.feedback.alerts.HookUtils;
import de.robv.android.xposed.XC_MethodHook;
import dkui.fod.animation.SysUiManagers;

/**
 * While the multi-app list is open with multi-app for all apps on, the online whitelist also
 * holds every installed app.
 */
public final class MultiAppWhiteListHook extends XC_MethodHook {
    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        SysUiManagers managers = HookUtils.sysUiManagers;
        if (managers != null) {
            List<Object> list = new ArrayList<>();
            // A null or non-collection result is dropped, so only the manager entries remain.
            // Duplicates between the two sources are not removed.
            if (param.getResult() instanceof Collection) {
                list.addAll((Collection<?>) param.getResult());
            }
            list.addAll(managers.entries);
            param.setResult(list);
        }
    }
}
