/*
 * After the hooked method runs, it looks up the PercentHolder stored on the hooked object under
 * percentUtils. It registers that holder's observer for the four custom battery text and size
 * settings, refreshes the holder, and asks its view to redraw the percent text. Objects with no
 * holder are left alone.
 */
package app.aod.hook;

import android.content.ContentResolver;
import android.provider.Settings;

import dkui.fod.animation.PercentHolder;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class BatteryPercentAttachHook extends XC_MethodHook {

	public void afterHookedMethod(MethodHookParam param) {
		PercentHolder percentUtils = (PercentHolder) XposedHelpers.getAdditionalInstanceField(param.thisObject, "percentUtils");
		if (percentUtils != null) {
			// The observer is created once, on DkuiTools.mainHandler, and the same instance is
			// reused on later calls.
			if (percentUtils.observer == null) {
				percentUtils.observer = percentUtils.new PercentObserver(DkuiTools.mainHandler);
			}
			PercentHolder.PercentObserver percentObserver = percentUtils.observer;
			ContentResolver contentResolver = percentObserver.holder.app.getContentResolver();
			// Each registration covers the exact setting URI only, because notifyForDescendants is
			// false.
			contentResolver.registerContentObserver(Settings.System.getUriFor("dkui_custom_battery_text"), false, percentObserver);
			contentResolver.registerContentObserver(Settings.System.getUriFor("dkui_custom_battery_text_left"), false, percentObserver);
			contentResolver.registerContentObserver(Settings.System.getUriFor("dkui_custom_battery_text_right"), false, percentObserver);
			contentResolver.registerContentObserver(Settings.System.getUriFor("dkui_custom_battery_size"), false, percentObserver);
			// The holder is refreshed first, and only then is updatePercentText called on its view
			// by reflection.
			percentObserver.holder.refreshPercent();
			XposedHelpers.callMethod(percentObserver.holder.view, "updatePercentText");
		} 
	}
}
