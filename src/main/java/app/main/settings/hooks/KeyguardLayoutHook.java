/*
 * After-hook on a keyguard ViewGroup that places RefreshManager.clockView right after
 * keyguard_clock_container inside status_view_container. It then calls the clock's setInitView
 * with the clock container, the charging and owner info view and the lock icon container, and sets
 * RefreshManager.initialized. If dkui_keyguard_info_view is present, the status container is
 * missing or no clock view is set, clockView is cleared instead. All ids are resolved by name in
 * the hooked view's own package.
 */
package app.main.settings.hooks;

import android.content.Context;
import android.view.ViewGroup;

import app.ui.dialog.ShortcutHelper;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import app.feedback.alerts.HookUtils;

public final class KeyguardLayoutHook extends XC_MethodHook {
    @Override
    public void afterHookedMethod(MethodHookParam param) {
        ViewGroup viewGroup = (ViewGroup) param.thisObject;
        Context context = viewGroup.getContext();
        // This id is resolved through HookUtils.getResourceId, the others through getIdentifier
        // directly.
        ViewGroup statusViewContainerView = viewGroup.findViewById(HookUtils.getResourceId(context, "status_view_container", "id"));
        ViewGroup keyguardInfoView = viewGroup.findViewById(context.getResources().getIdentifier("dkui_keyguard_info_view", "id", context.getPackageName()));

        boolean hasAnnouncement = keyguardInfoView != null;
        if (statusViewContainerView != null && RefreshManager.clockView != null && !hasAnnouncement) {
            ViewGroup keyguardClockContainer = statusViewContainerView.findViewById(context.getResources().getIdentifier("keyguard_clock_container", "id", context.getPackageName()));
            ViewGroup lockIconContainerView = statusViewContainerView.findViewById(context.getResources().getIdentifier("lock_icon_container", "id", context.getPackageName()));
            ViewGroup chargingAndOwnerInfoView = statusViewContainerView.findViewById(context.getResources().getIdentifier("charging_and_owner_info_view", "id", context.getPackageName()));
            // A missing clock container skips insertion but keeps clockView and leaves initialized
            // unchanged.
            if (keyguardClockContainer != null) {
                int idx = statusViewContainerView.indexOfChild(keyguardClockContainer);
                ShortcutHelper.logInfo(" SystemUIKeyguardClock keyguardClockContainer index = " + idx);
                // With the clock container at index 2 the clock goes to index 3; addView requires
                // that clockView has no parent yet.
                statusViewContainerView.addView(RefreshManager.clockView, idx + 1);
                XposedHelpers.callMethod(RefreshManager.clockView, "setInitView", keyguardClockContainer, chargingAndOwnerInfoView, lockIconContainerView);
                RefreshManager.initialized = true;
            }
        } else {
            RefreshManager.clockView = null;
        }
    }

}
