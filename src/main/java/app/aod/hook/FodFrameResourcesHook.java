/*
 * Runs before the hooked resource load. When the custom fingerprint animation is enabled, it
 * redirects the configured frame ids to the animation's own Resources by replacing the first
 * argument.
 */
package app.aod.hook;

import android.content.res.Resources;

import dkui.fod.animation.FodAnimController;
import de.robv.android.xposed.XC_MethodHook;

import java.util.List;

public final class FodFrameResourcesHook extends XC_MethodHook {

    /**
     * Rewrites args[0] before the call runs, so listed frame ids load from animResources. If
     * animResources is null, the original resources stay. A null args[1] fails when unboxed.
     */
    @Override
    public void beforeHookedMethod(MethodHookParam param) {
        Object[] args = param.args;
        Resources resources = (Resources) args[0];
        int resId = (Integer) args[1];

        // This is read from the shared DkuiTools field. While it is null, no controller exists yet
        // and the arguments are left unchanged.
        FodAnimController fodAnim = DkuiTools.fodAnimController;

        if (fodAnim != null && fodAnim.customAnimEnabled) {
            List<Integer> frameIds = fodAnim.frameIds;
            // Swap in the custom animation resources for the configured frame ids
            if (frameIds != null && frameIds.contains(resId)) {
                Resources animResources = DkuiTools.fodAnimController.animResources;
                if (animResources != null) {
                    args[0] = animResources;
                }
            }
        }
    }
}
