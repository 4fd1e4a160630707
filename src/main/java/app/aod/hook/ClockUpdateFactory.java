/*
 * Takes the text returned by the hooked clock method and rewrites it. It adds the AM/PM marker and
 * places the date on the chosen side, then returns the new text as the result. All settings come
 * from the ClockTextStyler that ClockViewInitHook stored on the hooked object under clockUtils.
 */
package app.aod.hook;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;

import java.util.Calendar;

import app.feedback.alerts.HookUtils;
import app.keyguard.clock.LunarDate;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import dkui.fod.animation.ClockTextStyler;

/**
 * Builds the status bar clock text from the clock_* settings when the custom clock is on: the
 * time, the AM/PM detail (smaller with size style 1) and the date in its pattern, where "农历"
 * stands for the lunar date. Date position 0 puts the date before the time, 1 after it, 2 above
 * and 3 below.
 */
public final class ClockUpdateFactory extends XC_MethodHook {
    public static final String LUNAR_MARKER = "农历";

    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        ClockTextStyler styler = (ClockTextStyler) XposedHelpers.getAdditionalInstanceField(param.thisObject, "clockUtils");
        // Views tagged quick_status_clock never get a styler, so their original text is returned
        // unchanged, as it is when useCustom is off.
        if (styler == null || !styler.useCustom) {
            return;
        }
        Calendar now = Calendar.getInstance();
        SpannableStringBuilder text = new SpannableStringBuilder((CharSequence) param.getResult());
        if (styler.timeDetail == 1) {
            SpannableString period = new SpannableString(DateFormat.format("a", now));
            if (styler.sizeStyle == 1) {
                // 0.7f draws the marker at 70% of the surrounding text size, so 20sp clock text
                // gives a 14sp AM/PM.
                period.setSpan(new RelativeSizeSpan(0.7f), 0, period.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text.append(' ').append(period);
        }
        if (styler.dateDisplay != 0) {
            // An unset or empty pattern falls back to EEE, the short weekday name, for example
            // "Mon".
            String pattern = HookUtils.isNullOrEmpty(styler.dateFormat) ? "EEE" : styler.dateFormat;
            String date = DateFormat.format(pattern, now).toString();
            if (pattern.contains(LUNAR_MARKER)) {
                // The lunar date is cached on the styler and rebuilt only when it is missing or a
                // new day has started, so repeated clock ticks reuse it.
                if (styler.lunarCalendar == null || styler.lunarCalendar.isDifferentDay(now)) {
                    styler.lunarCalendar = new LunarDate(now);
                }
                date = date.replace(LUNAR_MARKER, styler.lunarCalendar.getLunarLabel(0));
            }
            // Example: position 1 with dateSpace 1 appends " Mon" to give "12:30 Mon". Position 3
            // appends "\nMon" and puts the date on a second line.
            String gap = styler.position >= 2 ? "\n" : styler.dateSpace == 1 ? " " : "";
            // Only 0 and 2 prepend. Every other value, including ones outside 0 to 3, appends.
            if (styler.position == 0 || styler.position == 2) {
                text.insert(0, date + gap);
            } else {
                text.append(gap).append(date);
            }
        }
        param.setResult(text);
    }
}
