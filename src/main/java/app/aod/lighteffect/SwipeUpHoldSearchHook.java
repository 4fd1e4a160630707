/*
 * After the hooked launcher method, when disable_swipe_up_hold_search is 1, reads the hooked
 * object's mMotionPauseDetector and calls its clear method by reflection.
 */
package app.aod.lighteffect;

import android.provider.Settings;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import dkui.fod.animation.LauncherGridSettings;
import app.feedback.alerts.HookUtils;

public final class SwipeUpHoldSearchHook extends XC_MethodHook {
    public void afterHookedMethod(MethodHookParam param) {
        Object motionPauseDetector;
        // A missing setting reads as 0, so clearing happens only after the setting is set to
        // exactly 1.
        boolean disable_swipe_up_hold_search = false;
        LauncherGridSettings settings = HookUtils.launcherGridSettings;
        // Nothing happens until HookUtils.launcherGridSettings is set, because the setting is read
        // through its context.
        if (settings != null && Settings.System.getInt(settings.context.getContentResolver(),
                "disable_swipe_up_hold_search", 0) == 1) {
            motionPauseDetector = XposedHelpers.getObjectField(param.thisObject, "mMotionPauseDetector");
            disable_swipe_up_hold_search = true;
        } else {
            motionPauseDetector = null;
        }
        // The detector is cleared after the hooked method runs, and only when the setting is 1 and
        // the field is non-null.
        if (disable_swipe_up_hold_search && motionPauseDetector != null) {
            // clear is called with an empty argument array, which matches a method that takes no
            // arguments.
            XposedHelpers.callMethod(motionPauseDetector, "clear", new Object[0]);
        }
    }
}
