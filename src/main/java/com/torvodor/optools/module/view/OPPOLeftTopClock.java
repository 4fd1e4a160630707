/*
 * Clock layout that shows hour and minute in two separate text views. It is visible only for clock
 * style 2 and always requests start gravity. A bold typeface is loaded from assets in the
 * constructor, and the text views are looked up in onFinishInflate. setUseSystemFont and
 * updateTimeDisplay rely on those lookups.
 */
package com.torvodor.optools.module.view;

import android.content.Context;
import android.graphics.Typeface;
import android.icu.text.SimpleDateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvodor.optools.R;

import java.util.Calendar;

import app.keyguard.clock.ClockDisplay;

public class OPPOLeftTopClock extends LinearLayout implements ClockDisplay {
    public TextView hourText, minuteText;
    public Typeface boldTypeface;

    public OPPOLeftTopClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        try {
            // Any load failure is swallowed, leaving boldTypeface null.
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/XType-Bold.otf");
        } catch (Exception exception) {
        }
    }

    @Override
    public void setUseSystemFont(boolean useSystemFont) {
        // hourText and minuteText must already be set by onFinishInflate. When the bold font is
        // missing, choosing the custom font changes nothing.
        if (useSystemFont) {
            hourText.setTypeface(Typeface.DEFAULT);
            minuteText.setTypeface(Typeface.DEFAULT);
        } else if (boldTypeface != null) {
            hourText.setTypeface(boldTypeface);
            minuteText.setTypeface(boldTypeface);
        }
    }

    @Override
    public void updateTimeDisplay(Calendar calendar, boolean is24Hour) {
        // Both patterns are zero-padded, so 9:05 PM shows "21" and "05" in 24-hour mode and "09"
        // and "05" in 12-hour mode.
        String format = is24Hour ? "HH" : "hh";
        // New formatters are built on each call, using the default locale and time zone.
        SimpleDateFormat hourFormat = new SimpleDateFormat(format);
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
        if (hourText != null) hourText.setText(hourFormat.format(calendar.getTime()));
        if (minuteText != null) minuteText.setText(minuteFormat.format(calendar.getTime()));
    }

    @Override
    public void setClockStyle(int clockStyle) {
        // Only style 2 shows this clock; every other value sets it GONE.
        setVisibility(clockStyle == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        hourText = findViewById(R.id.clock_time_hour_txt_xp);
        minuteText = findViewById(R.id.clock_time_minutes_txt_xp);
    }

    @Override
    public int getLayoutGravity() {
        return Gravity.START;
    }

    @Override
    public String getDatePattern() {
        return "M月d日 EEE";
    }
}
