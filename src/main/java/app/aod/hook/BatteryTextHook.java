/*
 * Before the hooked battery view method runs, it looks up the PercentHolder that
 * PercentUtilsInitHook attached to the same object. When the custom-text setting is on, it writes
 * the prefix, the battery level read from the holder's host and the suffix into the percent view.
 * It then stops the original method so that method cannot overwrite the text.
 */
package app.aod.hook;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import dkui.fod.animation.PercentHolder;

/**
 * Replaces the battery percent text with the user's custom prefix and suffix when enabled.
 */
public final class BatteryTextHook extends XC_MethodHook {
    public void beforeHookedMethod(MethodHookParam param) {
        // The holder exists only if PercentUtilsInitHook already ran on this object; when it is
        // null the flag stays false and the original method runs unchanged.
        PercentHolder util = (PercentHolder) XposedHelpers.getAdditionalInstanceField(param.thisObject, "percentUtils");
        TextView text = (TextView) XposedHelpers.getObjectField(param.thisObject, "mBatteryPercentView");
        boolean isCustomEnabled = false;
        if (util != null) {
            Context context = util.context;
            ContentResolver contentResolver = context.getContentResolver();
            // Only a stored value of 1 enables the custom text; a missing setting falls back to 0.
            isCustomEnabled = Settings.System.getInt(contentResolver, "dkui_custom_battery_text", 0) == 1;
            if (isCustomEnabled) {
                int level = XposedHelpers.getIntField(util.host, "mLevel");
                String prefix = Settings.System.getString(contentResolver, "dkui_custom_battery_text_left");
                if (prefix == null || prefix.isEmpty()) prefix = "";
                String suffix = Settings.System.getString(contentResolver, "dkui_custom_battery_text_right");
                if (suffix == null || suffix.isEmpty()) suffix = "";
                // Example: prefix "[", level 80 and suffix "%]" give "[80%]"; with both settings
                // unset the text is just "80".
                String point = prefix + level + suffix;
                if (text != null) text.setText(point);
                else isCustomEnabled = false;
            }
        }
        // Calling setResult in a before-hook skips the original method; a missing percent view
        // cleared the flag above, so in that case the original still runs.
        if (isCustomEnabled) {
            param.setResult(null);
        }
    }
}
