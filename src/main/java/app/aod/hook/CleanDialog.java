package app.aod.hook;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import dkui.fod.animation.AodBackgroundController;
import dkui.fod.animation.FingerprintIconHook;
import app.aod.util.KeyguardHelper;
import dkui.fod.animation.NotifyLightController;
import dkui.fod.animation.SidebarIconHook;
import app.feedback.alerts.HookUtils;
import app.core.ui.settings.beans.AutoAnswerBean;
import app.core.ui.settings.beans.CallFlashlightBean;
import app.util.LogUtils;

import de.robv.android.xposed.XposedHelpers;

public final class CleanDialog extends Handler {

	public CleanDialog(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 12) {
			AodBackgroundController aodBg = AodLightHolder.settingsHolder;
			if (aodBg != null) {
				aodBg.handler.post(aodBg::applyCustomBackground);
				LogUtils.log("aod onStrongAuthStateChanged()");
			}
			FingerprintIconHook fod = AodLightHolder.settings;
			if (fod != null) {
				fod.handler.post(fod::refreshState);
				LogUtils.log("fingerprint onStrongAuthStateChanged()");
			}
			SidebarIconHook sidebar = AodLightHolder.foregroundPackage;
			if (sidebar != null) {
				sidebar.updateIcon();
				LogUtils.log("sidebar onStrongAuthStateChanged()");
			}
			KeyguardHelper sAodBgUtils = AodLightHolder.keyguardHelper;
			if (sAodBgUtils != null) {
				View view = sAodBgUtils.view;
				if (view != null) {
					XposedHelpers.callMethod(view, "onStrongAuthStateChanged");
				}
				LogUtils.log("sAodBgUtils onStrongAuthStateChanged()");
			}
			NotifyLightController sAodLightEffectUtils = AodLightHolder.activityManager;
			if (sAodLightEffectUtils != null) {
				sAodLightEffectUtils.loadColorSettings();
				sAodLightEffectUtils.setActive(false);
				sAodLightEffectUtils.loadRepeatAndShow();
				LogUtils.log("sAodLightEffectUtils onStrongAuthStateChanged()");
			}
			HookUtils.instance = new CallFlashlightBean(HookUtils.appContext);
			HookUtils.updateHeadsetMode(new AutoAnswerBean(HookUtils.appContext));
			LogUtils.log("DK:SysUiManagers (- FodAnim = " + FodAnimationHook.animationHooked + " ; FodIcon = " + FodAnimationHook.dialogHooked + " ) ;;; (- AodDisplayView = " + AodHooks.viewManagerHooked + " ; AodAddClock = " + AodHooks.infoViewReady + " ) ;;; (- Keyguard = " + ClockViewHolder.clockAttached + " ; KeyAddClock = " + ClockViewHolder.keyAddClock + " ) ;;; (- AodLight = " + AodLightEffectHook.lightIndexSeen + ").");
		} 
	}
}
