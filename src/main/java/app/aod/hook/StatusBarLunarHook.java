/*
 * After the hooked method returns, appends a lunar date to the status bar date label when its
 * setting is on, reading the view's mLastText field.
 */
package app.aod.hook;

import android.text.TextUtils;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import app.feedback.alerts.HookUtils;
import dkui.fod.animation.DkuiUtils;
import dkui.fod.animation.StatusBarDateLunar;
import util.text.TextHelpers;

public final class StatusBarLunarHook extends XC_MethodHook {

    @Override
    public void afterHookedMethod(MethodHookParam param) {
        StatusBarDateLunar dateLunar = HookUtils.statusBarDateLunar;
        // The shared instance can be null, in which case nothing is done.
        if (dateLunar != null && DkuiUtils.isSettingEnabled(dateLunar.context, "statusbar_date_lunar", 1)) {
            String text = (String) XposedHelpers.getObjectField(dateLunar.textView, "mLastText");
            // Comparing with the cached lastText means the label is only rewritten when mLastText
            // has changed since the last update; TextUtils.equals treats two nulls as equal.
            if (!TextUtils.equals(text, dateLunar.lastText)) {
                dateLunar.lastText = text;
                ((TextView) dateLunar.textView).setText(text + " " + dateLunar.getLunarDate());
            }
        }
    }
}
