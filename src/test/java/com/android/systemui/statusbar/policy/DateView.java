/*
 * updateClock copies mLastText into the view, so changing the field changes what the next update
 * shows.
 */
package com.android.systemui.statusbar.policy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Plays the status bar's date view. */
public class DateView extends TextView {
    public String mLastText = "Mon, Feb 10";

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateClock() {
        setText(mLastText);
    }
}
