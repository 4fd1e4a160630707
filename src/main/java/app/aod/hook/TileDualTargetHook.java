/*
 * After a tile's state-handling method runs, it reads the dualTarget flag from the state in the
 * first argument. When the flag is set, it shows the tile's expand indicator and spacer and makes
 * the label container clickable and long-clickable with a new tile background. Fields and methods
 * are reached by reflection, and any exception is caught and logged with its stack trace, so it
 * does not propagate out of the hook.
 */
package app.aod.hook;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import app.feedback.alerts.HookUtils;

/**
 * Shows the expand indicator and makes the label clickable for dual-target tiles.
 */
public final class TileDualTargetHook extends XC_MethodHook {
    public void afterHookedMethod(MethodHookParam param) {
        View tile = (View) param.thisObject;
        Object state = param.args[0];
        try {
            // When dualTarget is false nothing is changed, so the views keep whatever state the
            // original method left.
            boolean isDualTarget = XposedHelpers.getBooleanField(state, "dualTarget");
            if (isDualTarget) {
                View expandIndicator = (View) XposedHelpers.getObjectField(tile, "mExpandIndicator");
                if (expandIndicator != null) expandIndicator.setVisibility(isDualTarget ? View.VISIBLE : View.GONE);
                View expandSpace = (View) XposedHelpers.getObjectField(tile, "mExpandSpace");
                if (expandSpace != null) expandSpace.setVisibility(isDualTarget ? View.VISIBLE : View.GONE);
                View labelContainer = (View) XposedHelpers.getObjectField(tile, "mLabelContainer");
                if (labelContainer != null) {
                    final boolean isClickable = labelContainer.isClickable();
                    // The label is changed only when its clickability differs from the flag, so
                    // repeated calls with the same state do not replace the background each time.
                    if (isDualTarget != isClickable) {
                        labelContainer.setClickable(isDualTarget);
                        labelContainer.setLongClickable(isDualTarget);
                        // newTileBackground is called on the tile itself, so the label container
                        // gets its own background drawable rather than sharing the tile's.
                        Drawable k = isDualTarget ?
                                (Drawable) XposedHelpers.callMethod(tile, "newTileBackground")
                                : null;
                        labelContainer.setBackground(k);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            Log.e("SystemUIQsTitle", "onViewHandleStateChanged eeee @!!", e);
            HookUtils.logStackTrace();
        }
    }
}
