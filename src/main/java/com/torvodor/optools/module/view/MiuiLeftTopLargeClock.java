/*
 * Large clock layout that shows hour:minute in one text view and a two-line weekday and date in
 * another. It is visible only for clock style 3 and always asks for start gravity. Fonts are
 * loaded from bundled assets in the constructor, and the text views are found in onFinishInflate.
 * setUseSystemFont and updateTimeDisplay then work on those fields.
 */
package com.torvodor.optools.module.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.icu.text.SimpleDateFormat;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvodor.optools.R;

import java.util.Calendar;

import app.keyguard.clock.ClockDisplay;

public class MiuiLeftTopLargeClock extends LinearLayout implements ClockDisplay {
    public Typeface regularTypeface, thinTypeface;
    public TextView dateText;
    public TextView timeText;

    public MiuiLeftTopLargeClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // If loading fails, the stack trace is printed and any typeface not yet loaded stays null.
        try {
            AssetManager assets = context.getAssets();
            regularTypeface = Typeface.createFromAsset(assets, "fonts/MiClock.otf");
            thinTypeface = Typeface.createFromAsset(assets, "fonts/MiClockThin.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUseSystemFont(boolean useSystemFont) {
        // timeText and dateText are used without a null check, so this must run after
        // onFinishInflate has found them.
        if (useSystemFont) {
            timeText.setTypeface(Typeface.DEFAULT);
            dateText.setTypeface(Typeface.DEFAULT);
        } else {
            // A null typeface leaves that view's current font unchanged.
            if (regularTypeface != null) timeText.setTypeface(regularTypeface);
            if (thinTypeface != null) dateText.setTypeface(thinTypeface);
        }
    }

    @Override
    public void updateTimeDisplay(Calendar calendar, boolean is24Hour) {
        // For 14:05 this gives "14:05" in 24-hour mode and "2:05" in 12-hour mode, with no leading
        // zero.
        String pattern = is24Hour ? "HH" : "h";

        // The weekday sits on the first line and "M/dd" on the second, so 7 March shows "3/07".
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE\nM/dd");
        if (timeText != null) timeText.setText(DateFormat.format(pattern + ":mm", calendar));
        if (dateText != null) dateText.setText(dateFormat.format(calendar.getTime()));
    }

    @Override
    public void setClockStyle(int clockStyle) {
        // Style 3 shows the clock; any other value removes it from layout with GONE.
        setVisibility(clockStyle == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        timeText = findViewById(R.id.current_time_xp);
        dateText = findViewById(R.id.current_date_large_xp);
    }

    @Override
    public int getLayoutGravity() {
        return Gravity.START;
    }

    @Override
    public String getDatePattern() {
        // A fixed pattern that is separate from the date format used in updateTimeDisplay.
        return "M月d日 EEE";
    }
}
