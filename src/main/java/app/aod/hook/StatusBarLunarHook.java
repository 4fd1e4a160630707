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
        // Does nothing until a StatusBarDateLunar is stored or while the lunar-date setting is
        // off.
        if (dateLunar != null && DkuiUtils.isSettingEnabled(dateLunar.context, "statusbar_date_lunar", 1)) {
            StatusBarDateLunar dateLunar1 = HookUtils.statusBarDateLunar;
            String obj = (String) XposedHelpers.getObjectField(dateLunar1.textView, "mLastText");
            // Rebuilds the text only when mLastText differs from the cached value, so the same
            // text is not rewritten on every call.
            if (!TextUtils.equals(obj, dateLunar1.lastText)) {
                dateLunar1.lastText = obj;
                ((TextView) dateLunar1.textView).setText(TextHelpers.newBuilderPair(obj, " ").append(dateLunar1.getLunarDate()).toString());
            }
        }
    }
}
