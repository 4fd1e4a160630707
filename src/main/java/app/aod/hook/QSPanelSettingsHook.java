/*
 * Before the hooked method runs, attaches one QsColumnsSettings to each quick settings panel
 * instance, built from the Context in the first argument.
 */
package app.aod.hook;

import android.content.Context;

import dkui.fod.animation.QsColumnsSettings;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class QSPanelSettingsHook extends XC_MethodHook {
	@Override
	public void beforeHookedMethod(final XC_MethodHook.MethodHookParam param) {
		// QuickQSPanel instances are skipped, so only other panel classes get column settings.
		if ("QuickQSPanel".equals(param.thisObject.getClass().getSimpleName())) {
			return;
		}

		// Created only once per panel; later calls keep the existing instance.
		if (XposedHelpers.getAdditionalInstanceField(param.thisObject, "mQSPanelSettingsUtils") == null) {
			QsColumnsSettings columnsSettings = new QsColumnsSettings((Context) param.args[0], param.thisObject);
			XposedHelpers.setAdditionalInstanceField(param.thisObject, "mQSPanelSettingsUtils", columnsSettings);
		}
	}
}
