/*
 * Runs after a status bar date view is constructed, and uses the hook's first argument as its
 * Context.
 */
package app.aod.hook;

import android.content.Context;
import android.view.View;

import app.feedback.alerts.HookUtils;
import de.robv.android.xposed.XC_MethodHook;
import dkui.fod.animation.StatusBarDateLunar;

/**
 * Each status bar date view gets the lunar date suffix and a long press that opens the date
 * settings.
 */
public final class DateViewHook extends XC_MethodHook {
    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        View dateView = (View) param.thisObject;
        // The StatusBarDateLunar is kept in one static field, so each new date view replaces the
        // previous one's.
        HookUtils.statusBarDateLunar = new StatusBarDateLunar((Context) param.args[0], dateView);
        dateView.setOnLongClickListener(new DateSettingsClickListener(dateView));
    }
}
