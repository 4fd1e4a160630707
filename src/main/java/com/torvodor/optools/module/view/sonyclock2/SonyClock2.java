/*
 * Lays out a clock with four digit views and AM/PM, date and lunar text views, and binds them by
 * id once inflation finishes. onFinishInflate must run before setColor, because setColor
 * dereferences the child fields it fills. Inflation also stores the format patterns and paints
 * everything white. The lunar setters check for a missing view, so they can be called at any time.
 */
package com.torvodor.optools.module.view.sonyclock2;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvodor.optools.R;

import java.util.Locale;

public class SonyClock2 extends LinearLayout {
    public SonyClock2Digit hourOnesDigit;
    public SonyClock2Digit hourTensDigit;
    public SonyClock2Digit minuteOnesDigit;
    public SonyClock2Digit minuteTensDigit;
    public CharSequence datePattern;
    public CharSequence minutePattern;
    public TextView lunarText;
    public TextView dateText;
    public TextView ampmText;
    public CharSequence ampmPattern;

    public SonyClock2(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setColor(int color) {
        hourTensDigit.setColor(color);
        hourOnesDigit.setColor(color);
        minuteTensDigit.setColor(color);
        minuteOnesDigit.setColor(color);
        ampmText.setTextColor(color);
        dateText.setTextColor(color);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        this.hourTensDigit = findViewById(R.id.somc_sony_clock_2_hour_tens_digit);
        this.hourOnesDigit = findViewById(R.id.somc_sony_clock_2_hour_ones_digit);
        this.minuteTensDigit = findViewById(R.id.somc_sony_clock_2_minute_tens_digit);
        this.minuteOnesDigit = findViewById(R.id.somc_sony_clock_2_minute_ones_digit);
        this.ampmText = findViewById(R.id.somc_sony_clock_2_ampm);
        this.dateText = findViewById(R.id.somc_sony_clock_2_date);
        // The lunar text is bound from the view with the alarm id, and findViewById leaves it null
        // if the layout lacks that view.
        this.lunarText = findViewById(R.id.somc_sony_clock_2_alarm);
        this.minutePattern = "mm";
        // The skeleton "EEE, d MMM" is reordered for the default locale only once, at inflation,
        // so a later locale change keeps the old pattern.
        this.datePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEE, d MMM");
        this.ampmPattern = "aa";
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        setColor(-1);
    }

    public void setLunarText(String text) {
        if (lunarText != null) lunarText.setText(text);
    }

    public void setLunarVisibility(int visibility) {
        if (lunarText != null) if (lunarText.getVisibility() != visibility) {
            lunarText.setVisibility(visibility);
        }
    }

}
