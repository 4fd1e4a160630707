/*
 * updateClock always shows the fixed text from getSmallTime, 10:30; mClockFormatString is never
 * read or written here, so it stays null unless set from outside.
 */
package com.android.systemui.statusbar.policy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Plays the status bar clock. */
public class Clock extends TextView {
    public String mClockFormatString;

    public Clock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void updateClock() {
        setText(getSmallTime());
    }

    public CharSequence getSmallTime() {
        return "10:30";
    }
}
