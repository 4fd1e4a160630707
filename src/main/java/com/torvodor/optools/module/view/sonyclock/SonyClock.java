/*
 * Shows the time as four separately animated digit views, plus an AM/PM label, a dash and an
 * upper-cased date, all in white. onFinishInflate looks up the child views, fixes the format
 * patterns, picks the default time zone and registers a receiver for clock tick, time and
 * time-zone broadcasts. updateTime then formats the shared calendar and hands one character to
 * each digit. receiverRegistered ties these together: it gates updateTime, and window attach and
 * detach flip it as they register and unregister, so neither path registers the receiver while the
 * flag is set.
 */
package com.torvodor.optools.module.view.sonyclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvodor.optools.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import lib.support.lib.view.clock.receiver.TimeChangeReceiver;

public class SonyClock extends LinearLayout {
    /**
     * Set while timeChangeReceiver is registered; when false, updateTime only refreshes the
     * calendar and leaves the views alone.
     */
    public boolean receiverRegistered = false;
    /**
     * Null until setTimeZone runs; updateTime and the attach check both rely on it.
     */
    public Calendar calendar;
    public SonyClockDigit hourTensDigit;
    public SonyClockDigit hourOnesDigit;
    public SonyClockDigit minuteTensDigit;
    public SonyClockDigit minuteOnesDigit;
    public TextView dashView;
    public CharSequence datePattern;
    public CharSequence twelveHourPattern;
    public TextView ampmView;
    public CharSequence amPmPattern;
    public CharSequence twentyFourHourPattern;
    public CharSequence minutePattern;
    public TextView dateView;
    /**
     * Created once per view and reused for every register and unregister cycle, so unregistering
     * always names the same instance that was registered.
     */
    public final BroadcastReceiver timeChangeReceiver;

    public SonyClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.timeChangeReceiver = new TimeChangeReceiver(this);
    }

    /**
     * Replaces the calendar rather than changing its zone; a null id means the device's default
     * zone. The new zone shows on the next updateTime.
     */
    public void setTimeZone(String id) {
        if (id != null) {
            this.calendar = Calendar.getInstance(TimeZone.getTimeZone(id));
        } else {
            this.calendar = Calendar.getInstance();
        }
    }

    /**
     * Formats two hour and two minute characters from the calendar and pushes one to each digit,
     * animating only when onTimeTick is true. Needs the calendar, patterns and views that
     * onFinishInflate sets.
     */
    public void updateTime(boolean onTimeTick) {
        this.calendar.setTimeInMillis(System.currentTimeMillis());
        if (this.receiverRegistered) {
            CharSequence digitHours;
            // Both hour patterns have two letters, so the text has two characters: at 21:05 the
            // 24-hour pattern gives "21" and the 12-hour one gives "09", so hourTensDigit gets '0'
            // and hourOnesDigit gets '9'.
            if (DateFormat.is24HourFormat(getContext())) {
                digitHours = DateFormat.format(this.twentyFourHourPattern, this.calendar);
            } else {
                digitHours = DateFormat.format(this.twelveHourPattern, this.calendar);
            }
            CharSequence digitMinutes = DateFormat.format(this.minutePattern, this.calendar);
            this.hourTensDigit.setDigit(digitHours.charAt(0), onTimeTick);
            this.hourOnesDigit.setDigit(digitHours.charAt(1), onTimeTick);
            this.minuteTensDigit.setDigit(digitMinutes.charAt(0), onTimeTick);
            this.minuteOnesDigit.setDigit(digitMinutes.charAt(1), onTimeTick);
            // In 24-hour mode the AM/PM label and the dash are hidden; otherwise both are shown at
            // the date text size.
            if (DateFormat.is24HourFormat(getContext())) {
                this.ampmView.setVisibility(GONE);
                this.dashView.setVisibility(GONE);
            } else {
                this.ampmView.setText(DateFormat.format(this.amPmPattern, this.calendar).toString().toUpperCase(Locale.getDefault()));
                this.ampmView.setVisibility(VISIBLE);
                // Size unit 0 is pixels, which matches getDimension, since it returns pixels.
                this.ampmView.setTextSize(0, getResources().getDimension(R.dimen.somc_sony_clock_date_digit_size));
                this.dashView.setTextSize(0, getResources().getDimension(R.dimen.somc_sony_clock_date_digit_size));
                this.dashView.setVisibility(VISIBLE);
            }
            this.dateView.setText(DateFormat.format(this.datePattern, this.calendar).toString().toUpperCase(Locale.getDefault()));
            this.dateView.setTextSize(0, getResources().getDimension(R.dimen.somc_sony_clock_date_digit_size));
        }
    }

    /**
     * Wires each digit to its three child text views, sets the patterns and white colors, then
     * registers for time broadcasts if not yet registered and draws the time. Views and patterns
     * must all be set before updateTime runs, because it reads every one of them.
     */
    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        this.hourTensDigit = findViewById(R.id.somc_sony_clock_hour_tens_digit);
        this.hourOnesDigit = findViewById(R.id.somc_sony_clock_hour_ones_digit);
        this.minuteTensDigit = findViewById(R.id.somc_sony_clock_minute_tens_digit);
        this.minuteOnesDigit = findViewById(R.id.somc_sony_clock_minute_ones_digit);
        this.hourTensDigit.setViews(findViewById(R.id.somc_sony_clock_digit_current_hour_tens), findViewById(R.id.somc_sony_clock_digit_old_hour_tens), findViewById(R.id.somc_sony_clock_digit_place_holder_hour_tens));
        this.hourOnesDigit.setViews(findViewById(R.id.somc_sony_clock_digit_current_hour_ones), findViewById(R.id.somc_sony_clock_digit_old_hour_ones), findViewById(R.id.somc_sony_clock_digit_place_holder_hour_ones));
        this.minuteTensDigit.setViews(findViewById(R.id.somc_sony_clock_digit_current_minute_tens), findViewById(R.id.somc_sony_clock_digit_old_minute_tens), findViewById(R.id.somc_sony_clock_digit_place_holder_minute_tens));
        this.minuteOnesDigit.setViews(findViewById(R.id.somc_sony_clock_digit_current_minute_ones), findViewById(R.id.somc_sony_clock_digit_old_minute_ones), findViewById(R.id.somc_sony_clock_digit_place_holder_minute_ones));
        this.ampmView = findViewById(R.id.somc_sony_clock_ampm);
        this.dashView = findViewById(R.id.somc_sony_clock_dash);
        this.dateView = findViewById(R.id.somc_sony_clock_date);
        getResources();
        this.twelveHourPattern = "hh";
        this.twentyFourHourPattern = "HH";
        this.minutePattern = "mm";
        // The locale's best date layout for this skeleton, fixed when the view is inflated;
        // onAttachedToWindow does not compute it again.
        this.datePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), ">EEE, d MMM<");
        this.amPmPattern = "aa";
        this.hourTensDigit.setColor(Color.WHITE);
        this.hourOnesDigit.setColor(Color.WHITE);
        this.minuteTensDigit.setColor(Color.WHITE);
        this.minuteOnesDigit.setColor(Color.WHITE);
        this.ampmView.setTextColor(Color.WHITE);
        this.dashView.setTextColor(Color.WHITE);
        this.dateView.setTextColor(Color.WHITE);
        if (!this.receiverRegistered) {
            this.receiverRegistered = true;
            this.datePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), ">EEE, d MMM<");
            // Default zone; this is where the calendar first becomes non-null, which
            // onAttachedToWindow checks later.
            setTimeZone(null);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // getHandler() can be null before the view is attached, and a null scheduler makes the
            // receiver run on the main thread.
            getContext().registerReceiver(this.timeChangeReceiver, filter, null, getHandler());
        }
        // false, so the first display shows the digits without sliding.
        updateTime(false);
    }

    /** Listens again when a detached clock comes back. */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The calendar stays null until setTimeZone has run, so this check skips registering
        // before onFinishInflate has prepared what updateTime reads.
        if (!this.receiverRegistered && this.calendar != null) {
            this.receiverRegistered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(this.timeChangeReceiver, filter, null, getHandler());
            updateTime(false);
        }
    }

    /** A removed clock stops listening, so it and its context can be let go. */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag keeps this from unregistering a receiver that is not registered, which would
        // throw IllegalArgumentException, and it lets onAttachedToWindow register again.
        if (this.receiverRegistered) {
            this.receiverRegistered = false;
            getContext().unregisterReceiver(this.timeChangeReceiver);
        }
    }
}
