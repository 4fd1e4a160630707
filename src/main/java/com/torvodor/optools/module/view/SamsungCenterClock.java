/*
 * Shows a single centered TextView clock with the hours stacked above the minutes. Its font comes
 * from an app asset loaded in the constructor, and the view is visible only for style 4.
 */
package com.torvodor.optools.module.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import app.keyguard.clock.ClockDisplay;

public class SamsungCenterClock extends TextView implements ClockDisplay {

    public Typeface clockTypeface;

    public SamsungCenterClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // If loading fails, clockTypeface stays null. setUseSystemFont(false) then passes that
            // null straight to setTypeface.
            clockTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Clock2017L.ttf");
        } catch (Exception ignored) {
            // Use default font
        }
    }

    @Override
    public void setUseSystemFont(boolean useSystemFont) {
        setTypeface(useSystemFont ? Typeface.SANS_SERIF : clockTypeface);
    }

    @Override
    public String getDatePattern() {
        return "M月d日 EEE";
    }

    @Override
    public void updateTimeDisplay(Calendar calendar, boolean is24HourMode) {
        // "hh" pads with a zero, unlike "h", so 9:05 in 12-hour mode renders as "09" over "05".
        String pattern = (is24HourMode ? "HH" : "hh") + "\nmm";

        CharSequence display = DateFormat.format(pattern, calendar);
        setText(display);
    }

    @Override
    public int getLayoutGravity() {
        return Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public void setClockStyle(int style) {
        // Any style other than 4 collapses the view with GONE.
        boolean visible = style == 4;
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
