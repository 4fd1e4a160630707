/*
 * Checks the keyguard clock faces and the doze display-time hooks. eachStyleShowsTheTime inflates
 * the keyguard info view, gives each of the seven faces its own style and renders a morning time
 * and an evening time on one fixed day. It reads the visible text through text and compares it
 * with expected prefixes. The two doze tests call getPulseVisibleDuration through its hook with
 * different int arguments and settings. They check which arguments take their seconds from
 * aod_display_time or aod_notify_display_time, times 1000, and which keep 5000.
 */
package com.torvodor.optools.module.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvodor.optools.Module;
import com.torvodor.optools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import android.provider.Settings;

import com.android.systemui.statusbar.phone.DozeParameters;

import java.lang.reflect.Method;

import app.keyguard.clock.ClockDisplay;
import de.robv.android.xposed.XposedBridge;

@RunWith(RobolectricTestRunner.class)
public class ClockFacesTest {
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden TextView adds nothing, but the children of any ViewGroup are still walked; each
        // visible text ends in a pipe, so two views showing 10 and 05 give 10|05|.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static TextView firstText(View view) {
        // Returns the view itself when it is a TextView, otherwise the first TextView in
        // depth-first order, or null when there is none.
        if (view instanceof TextView) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = firstText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static Calendar at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are set to zero while milliseconds keep the current value; only the hour and
        // minute change between calls.
        calendar.set(2024, Calendar.FEBRUARY, 10, hour, minute, 0);
        return calendar;
    }

    @Test
    public void eachStyleShowsTheTime() throws Throwable {
        Module.startSystemUi();
        Context context = RuntimeEnvironment.getApplication();
        DkuiKeyguardDateTimeView keyguard = (DkuiKeyguardDateTimeView) LayoutInflater.from(context)
                .inflate(R.layout.dkui_keyguard_info_view_xp, null);
        for (int style = 0; style < 7; style++) {
            ClockDisplay face = keyguard.clockViews[style];
            face.setClockStyle(style);
            face.updateTimeDisplay(at(10, 5), true);
            String morning = text((View) face);
            face.updateTimeDisplay(at(22, 47), true);
            String evening = text((View) face);
            // Morning and evening text must differ; for style 0 the check only requires the
            // evening text to be non-empty.
            assertNotEquals(style == 0 ? "" : morning, evening);
            // These are prefixes, so later views are ignored; style 2 shows 10|05| as two texts in
            // the morning and 22|47| in the evening, which is 24-hour time.
            String[] expected = {"It's", "Saturday|10∶05|", "10|05|", "10:05|", "10\n05|", "AM|", "PM|SAT, FEB 10|10:05|"};
            String[] later = {"It's", "Saturday|22∶47|", "22|47|", "22:47|", "22\n47|", "PM|", "PM|SAT, FEB 10|22:47|"};
            assertTrue(style + ": " + morning, morning.startsWith(expected[style]));
            assertTrue(style + ": " + evening, evening.startsWith(later[style]));
            // Only the first four styles are checked for the system font, and only through the
            // typeface of their first TextView.
            if (style < 4) {
                face.setUseSystemFont(true);
                assertEquals(style + ": system font", android.graphics.Typeface.DEFAULT, firstText((View) face).getTypeface());
            }
        }
    }

    @Test
    public void aodAndPulseTimesComeFromTheirSettings() throws Throwable {
        Module.startSystemUi();
        Context context = RuntimeEnvironment.getApplication();
        // The setting is in seconds: 10 gives 10000 ms for argument 3, while argument 1 keeps
        // 5000.
        Settings.System.putInt(context.getContentResolver(), "aod_display_time", 10);
        Method duration = DozeParameters.class.getMethod("getPulseVisibleDuration", int.class);
        assertEquals(10000, XposedBridge.callHooked(duration, new DozeParameters(), 3));
        assertEquals(5000, XposedBridge.callHooked(duration, new DozeParameters(), 1));
        // aod_notify_display_time then covers argument 1, so 4 gives 4000, while argument 2 still
        // keeps 5000.
        Settings.System.putInt(context.getContentResolver(), "aod_notify_display_time", 4);
        assertEquals(4000, XposedBridge.callHooked(duration, new DozeParameters(), 1));
        assertEquals(5000, XposedBridge.callHooked(duration, new DozeParameters(), 2));
    }

    @Test
    public void olderAodProcessTakesTheDisplayTimeExceptForPulses() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        XposedBridge.reset();
        // The older AOD process runs up to Android 9, where the module installs these hooks.
        int sdk = android.os.Build.VERSION.SDK_INT;
        // SDK_INT is lowered only around load, because the hooks are chosen when they are
        // installed; the finally block restores it even if load throws, so later tests see the
        // real level.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 28);
        try {
            Module.load("com.ixlalor.aod");
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }
        Settings.System.putInt(context.getContentResolver(), "aod_display_time", 7);
        Method duration = com.ixlalor.doze.DozeParameters.class.getMethod("getPulseVisibleDuration", int.class);
        com.ixlalor.doze.DozeParameters doze = new com.ixlalor.doze.DozeParameters(context);
        // Here 7 seconds apply to argument 3, while arguments 1 and 5 keep 5000.
        assertEquals(7000, XposedBridge.callHooked(duration, doze, 3));
        assertEquals(5000, XposedBridge.callHooked(duration, doze, 1));
        assertEquals(5000, XposedBridge.callHooked(duration, doze, 5));
    }
}
