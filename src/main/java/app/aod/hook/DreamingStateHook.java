/*
 * Runs after SystemUI handles a dreaming change. It reads mIsDreaming from the hooked object and
 * passes it on in two places: to the eye-care overlay's visibility, and to the AOD info view
 * through updateDreamingState.
 */
package app.aod.hook;

import android.util.Log;
import android.view.View;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import app.feedback.alerts.HookUtils;
import app.eyecare.EyeCareOverlay;
import app.eyecare.OverlayVisibilityTask;

/**
 * Forwards SystemUI's dreaming state to the overlay controller and the dreaming view.
 */
public final class DreamingStateHook  extends XC_MethodHook {
    public void afterHookedMethod(MethodHookParam param) {
        // Read after the hooked method has run, so this is the field's value at that point.
        boolean mIsDreaming = XposedHelpers.getBooleanField(param.thisObject, "mIsDreaming");
        Log.d("DK:SystemUIService", "DKui handleDreamingStateChanged mIsDreaming = " + mIsDreaming);
        AodBgHolder bgHolder = DkuiTools.aodBgHolder;
        // The overlay is changed only when the AOD background holder and the overlay controller
        // both exist and shouldShow is set. Otherwise the state is only logged and sent to the
        // info view.
        if (bgHolder != null) {
            EyeCareOverlay controller = HookUtils.eyeCareOverlay;
            if (controller != null) {
                // The overlay is visible only while not dreaming, and the change is posted to the
                // controller's handler instead of applied here.
                boolean visible = !mIsDreaming;
                if (controller.shouldShow) {
                    // post queues the task on the overlay view's thread, so the visibility changes
                    // after this hook returns, in order with other posted work.
                    controller.overlayView.post(new OverlayVisibilityTask(controller, visible));
                }
            }
        }
        // The dreaming view is updated even when the keyguard helper or overlay controller is
        // null.
        View dreamingView = AodHooks.infoView;
        // updateDreamingState is called by reflection with the boxed flag, so the info view's
        // class must have a method with that name that accepts it.
        if (dreamingView != null) XposedHelpers.callMethod(dreamingView, "updateDreamingState", mIsDreaming);
    }
}
