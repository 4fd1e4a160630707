/*
 * Spells out the time in words. A plural header template from resources has ^1 and ^2
 * placeholders, which are filled with entries from the hour-name and minute-name arrays. Segments
 * annotated "color" are tinted with clockColor and can be replaced by colorLabel. updateDisplay
 * reads the current system time itself; updateTimeDisplay uses only its 12/24-hour flag and
 * ignores the Calendar it is given. The name arrays are reloaded when the language or hour mode
 * changes. Attaching to a window resets the time zone and redraws. The view is visible only for
 * style 0.
 */
package com.torvodor.optools.module.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Annotation;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torvodor.optools.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import app.keyguard.clock.ClockDisplay;

public class TypographicClock extends TextView implements ClockDisplay {
    public final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
    public final Resources resources;
    public String descriptionPattern;
    public String colorLabel = "";
    public int clockColor = 0xff2196f3;
    public String[] hourNames;
    public String[] minuteNames;
    public int headerPluralId;
    public boolean is24Hour = true;
    public Typeface sansTypeface;
    public String languageCode;

    public TypographicClock(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The content description pattern is captured once, here. The cast requires getTimeFormat
        // to return a java.text.SimpleDateFormat.
        descriptionPattern = ((SimpleDateFormat) DateFormat.getTimeFormat(context)).toLocalizedPattern();
        resources = context.getResources();
        is24Hour = DateFormat.is24HourFormat(context);
        // This must come after is24Hour is set, because getHoursArrayId picks the array from it.
        hourNames = resources.getStringArray(getHoursArrayId());
        minuteNames = resources.getStringArray(R.array.type_clock_minutes_sec);
        headerPluralId = R.plurals.type_clock_header;
        sansTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/GoogleSans-Regular.ttf");
        // Seeds the comparison in updateLocale, so a first attach in the same language does not
        // reload the arrays.
        languageCode = getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    private int getHoursArrayId() {
        return is24Hour ? R.array.text_clock_hours_array_sec : R.array.type_clock_hours_sec;
    }

    public void updateLocale(Configuration configuration) {
        String languageCode = configuration.getLocales().get(0).getLanguage();
        // Arrays are reloaded only on a language change, compared case-insensitively; a
        // region-only change keeps them.
        if (!languageCode.equalsIgnoreCase(this.languageCode)) {
            this.languageCode = languageCode;
            int hoursArrayId = getHoursArrayId();
            hourNames = resources.getStringArray(hoursArrayId);
            minuteNames = resources.getStringArray(R.array.type_clock_minutes_sec);
            updateDisplay();
        }
    }

    @Override
    public void setUseSystemFont(boolean useSystemFont) {
        if (useSystemFont) {
            setTypeface(Typeface.DEFAULT);
        } else {
            setTypeface(sansTypeface);
        }
    }

    public void updateDisplay() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        setContentDescription(DateFormat.format(this.descriptionPattern, this.calendar));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (!this.is24Hour) {
            // In 12-hour mode the hour runs 0 to 11: 13:00 gives 1 and 12:00 gives 0. The 12-hour
            // array therefore needs at least 12 entries and the 24-hour array 24, and minuteNames
            // needs 60.
            hour %= 12;
        }
        int minute = calendar.get(Calendar.MINUTE) % 60;
        // The hour selects the plural quantity. The cast relies on the plural resource containing
        // markup, so that the returned text is a SpannedString.
        SpannedString str = (SpannedString) resources.getQuantityText(headerPluralId, hour);
        Annotation[] annotations = str.getSpans(0, str.length(), Annotation.class);
        SpannableStringBuilder expandStr = new SpannableStringBuilder(str);
        for (int i = 0; i < annotations.length; i++) {
            Annotation annotation = annotations[i];
            if ("color".equals(annotation.getValue())) {
                // Positions are read from the builder, not str, because an earlier replace may
                // have shifted the later spans.
                int start = expandStr.getSpanStart(annotation);
                int end = expandStr.getSpanEnd(annotation);
                if (colorLabel != null && !colorLabel.isEmpty()) {
                    expandStr.replace(start, end, colorLabel);
                    // The end is moved to cover the inserted label. For example, a label of length
                    // 6 at start 3 gives an end of 9.
                    end = start + colorLabel.length();
                }
                // The tint is applied whether or not the text was replaced, so an empty colorLabel
                // tints the template's own wording.
                expandStr.setSpan(new ForegroundColorSpan(clockColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        String hourStr = hourNames[hour];
        String minuteStr = minuteNames[minute];
        // ^1 becomes the hour name and ^2 the minute name, and the color spans are kept.
        setText(TextUtils.expandTemplate(expandStr, hourStr, minuteStr));
    }

    @Override
    public void updateTimeDisplay(Calendar calendar, boolean is24Hour) {
        // The hour names are reloaded only when the mode flips. The minute names do not depend on
        // the mode.
        if (this.is24Hour != is24Hour) {
            this.is24Hour = is24Hour;
            int hoursArrayId = getHoursArrayId();
            hourNames = resources.getStringArray(hoursArrayId);
        }
        updateDisplay();
    }

    @Override
    public String getDatePattern() {
        return "M月d日 EEE";
    }

    @Override
    public int getLayoutGravity() {
        return Gravity.START;
    }

    @Override
    public void setClockStyle(int style) {
        boolean visible = style == 0;
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The calendar was built with the time zone current at construction, so it is refreshed on
        // each attach.
        calendar.setTimeZone(TimeZone.getDefault());
        updateDisplay();
        // If the language changed while detached, updateLocale redraws again with the new arrays.
        updateLocale(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        updateLocale(newConfiguration);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Redraws immediately so the new tint shows without waiting for the next time update.
     */
    public void setClockColor(int color) {
        this.clockColor = color;
        updateDisplay();
    }
}
