/*
 * After the hooked method returns, rewrites the hooked object's frame-animation fields from the
 * CustomAnimConfig held in HookState.opClientMonitorClass.
 */
package app.main.settings.hooks;

import app.main.settings.hooks.aod.CustomAnimConfig;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import java.util.List;

public final class FrameResetHook extends XC_MethodHook {
    // Swaps the animation frames for the configured custom ones when enabled
    @Override
    public void afterHookedMethod(MethodHookParam param) {
        CustomAnimConfig config = HookState.opClientMonitorClass;
        if (config != null && config.hasCustomAnim) {
            int[] frames = (int[]) XposedHelpers.getObjectField(param.thisObject, "mFrames");
            // Frames are replaced only when the object already has at least one frame and the
            // config supplies a non-empty frameArray; otherwise the fields stay as the hooked
            // method set them.
            if (frames != null && frames.length >= 1) {
                int[] newFrames;
                if ((newFrames = HookState.opClientMonitorClass.frameArray) != null && newFrames.length >= 1) {
                    XposedHelpers.setObjectField(param.thisObject, "mFrames", newFrames);
                    // Playback restarts at frame 0. mPlayFrameNum takes its count from frameIds
                    // rather than from frameArray, and falls back to 0 when frameIds is null; for
                    // example, three ids give 3.
                    XposedHelpers.setIntField(param.thisObject, "mStartFrameIndex", 0);
                    List<Integer> frameIds = HookState.opClientMonitorClass.frameIds;
                    XposedHelpers.setIntField(param.thisObject, "mPlayFrameNum", frameIds != null ? frameIds.size() : 0);
                    XposedHelpers.setLongField(param.thisObject, "mAnimPostDelayTime", HookState.opClientMonitorClass.animPostDelayTime);
                }
            }
        }
    }
}
