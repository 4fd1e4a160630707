package app.aod.hook;

import android.util.Log;

import app.feedback.alerts.HookUtils;
import app.eyecare.EyeCareOverlay;
import app.eyecare.OverlayVisibilityTask;

import de.robv.android.xposed.XC_MethodHook;

public final class WakingUpHook extends XC_MethodHook {
	@Override
	public void afterHookedMethod(MethodHookParam param) {
		Log.d("DK:SystemUIService", "DKui handleStartedWakingUp");
		// Resets the AOD state to 0 after waking up has been handled.
		HookUtils.updateAodState(0);
		EyeCareOverlay overlay = HookUtils.eyeCareOverlay;

		if (overlay.shouldShow) {
			// The overlay must be non-null. The visibility change is posted to the overlay view.
			overlay.overlayView.post(new OverlayVisibilityTask(overlay, true));
		}
	}
}
