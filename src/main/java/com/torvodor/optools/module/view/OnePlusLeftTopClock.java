/*
 * Shows a two-line clock: the first line has the weekday name and the second has the time, with
 * its first two characters tinted in clockColor. onFinishInflate finds both TextViews and captures
 * the layout's typeface. setUseSystemFont and setClockColor use those views without null checks,
 * so they need onFinishInflate to have run first. setClockColor redraws the time already on
 * screen, so a new color shows at once rather than on the next update. The view is visible only
 * for style 1.
 */
package com.torvodor.optools.module.view;

import android.content.Context;
import android.graphics.Typeface;
import android.icu.text.SimpleDateFormat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvodor.optools.R;

import java.util.Calendar;

import app.keyguard.clock.ClockDisplay;

public class OnePlusLeftTopClock extends LinearLayout implements ClockDisplay {
    public Typeface defaultTypeface;
    public TextView lineOne;
    public TextView lineTwo;
    /**
     * Opaque blue in ARGB form. setTimeClock reads it every time it builds the tinted time text.
     */
    public int clockColor = 0xff2196f3;

    public OnePlusLeftTopClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUseSystemFont(boolean useSystemFont) {
        // Both TextViews are dereferenced directly, so this must not run before onFinishInflate.
        if (useSystemFont) {
            lineOne.setTypeface(Typeface.DEFAULT);
            lineTwo.setTypeface(Typeface.DEFAULT);
        } else {
            lineOne.setTypeface(defaultTypeface);
            lineTwo.setTypeface(defaultTypeface);
        }
    }

    @Override
    public void updateTimeDisplay(Calendar calendar, boolean is24Hour) {
        // The quoted ratio character is a literal separator, not a pattern letter. For 9:05 this
        // gives "09∶05" with "HH" and "9∶05" with "h".
        String format = (is24Hour ? "HH" : "h") + "'\u2236'mm";
        // "EEEE" yields the full weekday name in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
        SimpleDateFormat clockFormat = new SimpleDateFormat(format);
        if (lineOne != null) {
            this.lineOne.setText(dateFormat.format(calendar.getTime()));
        }
        this.setTimeClock(clockFormat.format(calendar.getTime()));
    }

    @Override
    public String getDatePattern() {
        return "M月d日";
    }

    @Override
    public int getLayoutGravity() {
        return Gravity.START;
    }

    @Override
    public void setClockStyle(int style) {
        // Any style other than 1 uses GONE, so the clock takes no layout space.
        boolean visible = style == 1;
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        lineOne = findViewById(R.id.text_clock_line_one_xp);
        lineTwo = findViewById(R.id.text_clock_line_two_xp);

        // The layout's typeface is captured only once, so turning the system font off restores the
        // original font and not the system one.
        if (defaultTypeface == null) {
            defaultTypeface = lineOne.getTypeface();
        }
    }

    public void setClockColor(int color) {
        this.clockColor = color;
        // Re-applying the current text rebuilds its span with the new color. lineTwo is
        // dereferenced without a check, so inflation must have finished.
        CharSequence text = lineTwo.getText();
        if (text != null) {
            setTimeClock(text);
        }
    }

    public void setTimeClock(CharSequence timeDisplay) {
        if (lineTwo != null) {
            String clock = timeDisplay.toString();
            Spannable spannableString = new SpannableString(clock);
            // Colors characters 0 to 2, which is the hour in 24-hour mode, or for example "9∶" in
            // 12-hour mode; shorter text, such as the empty line before the first tick, is
            // colored as far as it goes.
            spannableString.setSpan(
                    new ForegroundColorSpan(clockColor),
                    0, Math.min(2, clock.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            lineTwo.setText(spannableString, TextView.BufferType.SPANNABLE);
        }
    }
}
