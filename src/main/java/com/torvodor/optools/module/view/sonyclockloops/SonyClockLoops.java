/*
 * A frame layout that finds its second ring, time text and lunar text after inflation. Its setters
 * forward text, visibility and colour to those children. SecondHand calls back into
 * updateTimeDisplay once a second while active. stop clears the ring's flags and pending tick,
 * reversing SecondHand.refresh.
 */
package com.torvodor.optools.module.view.sonyclockloops;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvodor.optools.R;

import java.util.Calendar;

/**
 * The Sony loops face (style 6): the time inside a ring of seconds, and the lunar date under it.
 */
public class SonyClockLoops extends FrameLayout {
    public SecondHand secondHand;
    public TextView timeView;
    public TextView lunarView;
    public boolean is24Hour = true;

    public SonyClockLoops(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain all three ids, because the methods below use these
        // fields without null checks.
        secondHand = findViewById(R.id.sony_clock_loops_second_hand);
        timeView = findViewById(R.id.sony_clock_loops_time);
        lunarView = findViewById(R.id.sony_clock_loops_lunar);
    }

    /**
     * Clearing active also stops a tick that is already running from posting another.
     */
    public void stop() {
        secondHand.active = false;
        secondHand.scheduled = false;
        secondHand.handler.removeCallbacks(secondHand.tickRunnable);
    }

    public void updateTimeDisplay(Calendar calendar) {
        // In 12-hour mode "hh" shows hours 01 to 12 with no AM/PM marker.
        timeView.setText(DateFormat.format(is24Hour ? "HH:mm" : "hh:mm", calendar));
    }

    public void setLunarText(String text) {
        lunarView.setText(text);
    }

    public void setLunarVisibility(int visibility) {
        lunarView.setVisibility(visibility);
    }

    public void setColor(int color) {
        timeView.setTextColor(color);
        lunarView.setTextColor(color);
        // The ring shares this paint, and a paint change does not redraw a view, so invalidate
        // follows.
        secondHand.paint.setColor(color);
        secondHand.invalidate();
    }
}
