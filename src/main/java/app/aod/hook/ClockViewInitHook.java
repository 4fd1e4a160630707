/*
 * Runs after a clock TextView is constructed and attaches a ClockTextStyler to it as an extra
 * field. ClockUpdateFactory later reads that field under clockUtils to rewrite the clock text.
 */
package app.aod.hook;

import android.content.Context;
import android.widget.TextView;

import dkui.fod.animation.ClockTextStyler;
import app.ui.dialog.ShortcutHelper;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class ClockViewInitHook extends XC_MethodHook {

    @Override
    public void afterHookedMethod(MethodHookParam param) {
        TextView thisObject = ((TextView) param.thisObject);
        Object tag = thisObject.getTag();
        // The tag is logged for every clock view, whether or not the view gets a styler.
        ShortcutHelper.logInfo("classClockView tag = " + tag);
        // Views tagged "quick_status_clock" get no styler, so later lookups of the "clockUtils"
        // field on them return null. Every other view gets one styler, built from the first
        // argument as Context.
        if (!"quick_status_clock".equals(tag)) {
            ClockTextStyler clockUtils = new ClockTextStyler((Context) param.args[0], param.thisObject);

            XposedHelpers.setAdditionalInstanceField(param.thisObject, "clockUtils", clockUtils);
            ShortcutHelper.logInfo("classClockView add clockUtils");
        } else {
            ShortcutHelper.logInfo("classClockView not custom clock");
        }
    }
}
