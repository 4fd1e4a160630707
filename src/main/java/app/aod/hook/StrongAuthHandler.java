/*
 * Handles message 12 on the looper it is built with. It tells each AOD background, fingerprint,
 * sidebar, background view and light component that the strong-auth state changed, rebuilds the
 * call flashlight and auto-answer settings, then logs which hooks are active. Other message codes
 * are ignored.
 */
package app.aod.hook;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import dkui.fod.animation.AodBackgroundController;
import dkui.fod.animation.FingerprintIconHook;
import dkui.fod.animation.NotifyLightController;
import dkui.fod.animation.SidebarIconHook;
import app.feedback.alerts.HookUtils;
import app.core.ui.settings.beans.AutoAnswerBean;
import app.core.ui.settings.beans.CallFlashlightBean;
import app.systemui.core.aod.hook.ClockViewHolder;
import app.ui.dialog.ShortcutHelper;

import de.robv.android.xposed.XposedHelpers;

public final class StrongAuthHandler extends Handler {

	/**
	 * The looper passed in decides which thread runs handleMessage and the direct updates inside
	 * it.
	 */
	public StrongAuthHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 12) {
			AodBackgroundController aodBg = DkuiTools.backgroundController;
			if (aodBg != null) {
				// Background and fingerprint work is posted to their own handlers and runs later.
				// The sidebar, background view and light updates run at once on this thread.
				aodBg.handler.post(aodBg::applyCustomBackground);
				ShortcutHelper.logInfo("aod onStrongAuthStateChanged()");
			}
			FingerprintIconHook fod = DkuiTools.fingerprintIconHook;
			if (fod != null) {
				fod.handler.post(() -> {
					// The icon is updated before the flash color, and both run in one posted task,
					// so nothing else runs between them.
					fod.updateDkuiFingerprintIcon();
					fod.updateFlashColor();
				});
				ShortcutHelper.logInfo("fingerprint onStrongAuthStateChanged()");
			}
			SidebarIconHook sidebar = DkuiTools.sidebarIconHook;
			if (sidebar != null) {
				sidebar.updateIcon();
				ShortcutHelper.logInfo("sidebar onStrongAuthStateChanged()");
			}
			AodBgHolder bgHolder = DkuiTools.aodBgHolder;
			if (bgHolder != null) {
				View view = bgHolder.bgView;
				if (view != null) {
					XposedHelpers.callMethod(view, "onStrongAuthStateChanged");
				}
				// This line is logged whenever the holder exists, even when its bgView is null and
				// nothing was called.
				ShortcutHelper.logInfo("sAodBgUtils onStrongAuthStateChanged()");
			}
			NotifyLightController lightController = DkuiTools.lightController;
			if (lightController != null) {
				// Colors are loaded before the style reload and the repeat setting, in this order.
				lightController.loadColorSettings();
				lightController.reloadStyle(false);
				lightController.loadRepeatAndShow();
				ShortcutHelper.logInfo("sAodLightEffectUtils onStrongAuthStateChanged()");
			}
			// Both beans are built again from the app context on every message, and the old call
			// flashlight bean is replaced.
			HookUtils.callFlashlightBean = new CallFlashlightBean(HookUtils.appContext);
			HookUtils.updateHeadsetMode(new AutoAnswerBean(HookUtils.appContext));
			// The summary shows the hook flags as they stand when this message is handled.
			ShortcutHelper.logInfo("DK:SysUiManagers (- FodAnim = " + FodAnimationHook.animationHooked + " ; FodIcon = " + FodAnimationHook.dialogHooked + " ) ;;; (- AodDisplayView = " + AodHooks.viewManagerHooked + " ; AodAddClock = " + AodHooks.infoViewReady + " ) ;;; (- Keyguard = " + ClockViewHolder.clockAttached + " ; KeyAddClock = " + ClockViewHolder.initDone + " ) ;;; (- AodLight = " + AodLightEffectHook.lightIndexSeen + ").");
		} 
	}
}
