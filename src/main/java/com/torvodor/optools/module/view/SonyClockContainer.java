/*
 * Hosts two alternative clock views in a FrameLayout: a digit clock (clock2) for style 5 and a
 * loops clock for style 6. Any other style hides the whole container. onFinishInflate looks up
 * both children. displayMode decides which child updateTimeDisplay drives; it starts at 0, which
 * routes to loopsClock until setClockStyle runs. The lunar text, lunar visibility and color
 * setters pass their value to whichever children were found.
 */
package com.torvodor.optools.module.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvodor.optools.R;
import com.torvodor.optools.module.view.sonyclock2.SonyClock2;
import com.torvodor.optools.module.view.sonyclock2.SonyClock2Digit;
import com.torvodor.optools.module.view.sonyclockloops.SonyClockLoops;

import java.util.Calendar;
import java.util.Locale;

import app.keyguard.clock.ClockDisplay;

public class SonyClockContainer extends FrameLayout implements ClockDisplay {

    public SonyClock2 clock2;
    public SonyClockLoops loopsClock;

    public int displayMode;
    public boolean clockVisible = false;

    public SonyClockContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUseSystemFont(boolean useSystemFont) {
    }

    @Override
    public String getDatePattern() {
        return "";
    }

    @Override
    public int getLayoutGravity() {
        // Gravity follows the active child: left-aligned for the digit clock, centered otherwise.
        return displayMode == 5 ? Gravity.START : Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public void updateTimeDisplay(Calendar calendar, boolean is24HourMode) {
        String hourPattern = is24HourMode ? "HH" : "hh";
        if (this.displayMode == 5) {
            // Use Sony Clock 2
            // "HH" and "hh" always yield two digits, so charAt(0) and charAt(1) are in range.
            // clock2.minutePattern must likewise produce at least two characters.
            CharSequence hours = DateFormat.format(hourPattern, calendar);
            CharSequence minutes = DateFormat.format(clock2.minutePattern, calendar);
            SonyClock2Digit hourFirstDigit = clock2.hourTensDigit;
            // The third argument is true only when the context's system setting is 12-hour. Both
            // this flag and the AM/PM handling below follow that setting, while the hour pattern
            // follows the is24HourMode argument.
            hourFirstDigit.setDigit(hours.charAt(0), true,
                    !DateFormat.is24HourFormat(clock2.getContext()));
            clock2.hourOnesDigit.setDigit(hours.charAt(1), true, false);
            clock2.minuteTensDigit.setDigit(minutes.charAt(0), true, false);
            clock2.minuteOnesDigit.setDigit(minutes.charAt(1), true, false);
            if (DateFormat.is24HourFormat(clock2.getContext())) {
                clock2.ampmText.setVisibility(View.GONE);
            } else {
                clock2.ampmText.setText(DateFormat.format(clock2.ampmPattern,
                        calendar).toString().toUpperCase(Locale.getDefault()));
                TextView amPmView = clock2.ampmText;
                // An AM/PM label longer than six characters is hidden rather than shown.
                amPmView.setVisibility(amPmView.length() > 6 ? View.GONE : View.VISIBLE);
            }
            clock2.dateText.setText(DateFormat.format(clock2.datePattern,
                    calendar).toString().toUpperCase(Locale.getDefault()));
        } else {
            // Every mode other than 5, including the initial 0, reaches this branch, which
            // requires loopsClock to be non-null.
            loopsClock.updateTimeDisplay(calendar);
        }
    }

    @Override
    public void setClockStyle(int style) {
        this.displayMode = style;
        // Only modes 5 and 6 show the container.
        clockVisible = displayMode == 5
                || displayMode == 6;
        setVisibility(clockVisible ? View.VISIBLE : View.GONE);
        // The null checks let setClockStyle run before inflation. In that case only the
        // container's own visibility is set.
        if (clock2 != null) {
            clock2.setVisibility(displayMode == 5 ? View.VISIBLE : View.GONE);
        }
        if (loopsClock != null) {
            loopsClock.setVisibility(displayMode == 6 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        clock2 = findViewById(R.id.sony_clock_2_root);
        loopsClock = findViewById(R.id.sony_clock_loops_root);
    }

    public void setLunarString(String content) {
        if (clock2 != null) {
            clock2.setLunarText(content);
        }
        if (loopsClock != null) {
            loopsClock.setLunarText(content);
        }
    }

    public void setLunarVisibility(int visibility) {
        // A value of 0 hides the lunar text, anything else shows it
        int visible = visibility == 0 ? 8 : 0;
        if (clock2 != null) {
            clock2.setLunarVisibility(visible);
        }
        if (loopsClock != null) {
            loopsClock.setLunarVisibility(visible);
        }
    }

    /**
     * Sends the color to both children. Either one may be absent before inflation.
     */
    public void setTextColor(int color) {
        if (loopsClock != null) {
            loopsClock.setColor(color);
        }
        if (clock2 != null) {
            clock2.setColor(color);
        }
    }
}
