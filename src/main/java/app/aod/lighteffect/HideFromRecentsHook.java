/*
 * After an activity record is built, reads its package name and reaches the system context through
 * its service field. It then reads the hide list from system settings and, on a match, flags the
 * record's intent so the task stays out of recents.
 */
package app.aod.lighteffect;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.Arrays;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

/**
 * After an activity record is built in system_server, its task is kept out of the recent apps
 * when its package is in hide_from_recents_list_xp ("pkg1|pkg2|...").
 */
public final class HideFromRecentsHook extends XC_MethodHook {
    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        Object record = param.thisObject;
        String packageName = (String) XposedHelpers.getObjectField(record, "packageName");
        // Records that have mAtmService use it, and others fall back to the service field. The
        // existence check picks whichever field the running system has.
        Object service = XposedHelpers.findFieldIfExists(record.getClass(), "mAtmService") != null
                ? XposedHelpers.getObjectField(record, "mAtmService")
                : XposedHelpers.getObjectField(record, "service");
        Context context = (Context) XposedHelpers.getObjectField(service, "mContext");
        String list = Settings.System.getString(context.getContentResolver(), "hide_from_recents_list_xp");
        // The list is split on literal pipes and names must match whole, so "com.a|com.b" hides
        // com.a but not com.ab. A null package or an unset setting changes nothing.
        if (packageName != null && list != null && Arrays.asList(list.split("\\|")).contains(packageName)) {
            Intent intent = (Intent) XposedHelpers.getObjectField(record, "intent");
            // The flag is added to the record's own intent object, not to a copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
    }
}
