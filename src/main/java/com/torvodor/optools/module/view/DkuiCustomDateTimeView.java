/*
 * Shows one of several clock layouts inside a LinearLayout, chosen by an integer style that a
 * subclass supplies along with color, font and lunar-date settings through abstract getters.
 * onFinishInflate finds every child view, derives the lunar settings from the system locale,
 * applies the style's visibility, then color and fonts. initRefreshTime later fills the active
 * layout with the current time and date from a fresh Calendar. The lunar text is cached in
 * mLunarDate and lunarString and is only rebuilt when the day or the formatted result changes. A
 * subclass-provided SettingsObserver is registered on attach and unregistered on detach.
 */
package com.torvodor.optools.module.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.icu.text.SimpleDateFormat;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvodor.optools.R;

import java.util.Calendar;

import app.main.settings.hooks.HookState.LunarDate;
import util.text.TextHelpers;

@SuppressLint("NewApi")
public abstract class DkuiCustomDateTimeView extends LinearLayout {

    /**
     * Keeps the context for lunar formatting and creates a Handler on the calling thread's looper.
     * If the bundled font fails to load, the exception is printed and customTypeface stays null.
     */
    public DkuiCustomDateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PreferenceHolder = context;
        handler = new Handler();
        try {
            customTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Clock2017L.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ViewGroup clockViewGroup;
    public TypographicClock typographicClock;
    public OnePlusLeftTopClock onePlusClock;
    public OPPOLeftTopClock oppoClock;
    public MiuiLeftTopLargeClock miuiClock;
    public TextView samClockText;
    public TextView dayOfMonthText;
    public TextView lunarTextView;
    /**
     * Only initRefreshTime assigns this, and updateDate reads it, so it must be set before a lunar
     * update runs.
     */
    public Calendar mCalendar;
    /**
     * Cached lunar date, rebuilt only when mCalendar's year, month or day differs from it.
     */
    public LunarDate mLunarDate;
    public SettingsObserver observer;
    public Handler handler;
    public Typeface customTypeface;
    public Context PreferenceHolder;
    /**
     * -1 means no style has been applied yet.
     */
    public int mClockStyle = -1;
    /**
     * Last lunar text written to lunarTextView; style 2 also appends it to the date line.
     */
    public String lunarString = "";
    public int clockColor = Color.WHITE;

    /**
     * 0 hides the lunar text and makes updateDate return early; any positive value shows it.
     */
    public int mShowLunar = 1;
    public int mLunarStyle = 1;

    public ViewGroup mInitView;
    public ViewGroup topGroup;
    public ViewGroup bottomGroup;

    /**
     * Does nothing for a null view. A non-null view's params must be LinearLayout.LayoutParams or
     * the cast throws.
     */
    public void setViewGravity(View view, int gravity, int marginstart) {
        if (view != null) {
            LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.gravity = gravity;
            params.setMarginStart(marginstart);
            view.setLayoutParams(params);
        }
    }

    /**
     * Only the style 1 and style 2 containers receive the header color here.
     */
    public void applyClockColor() {
        int color = getClockHeaderColor();
        if (typographicClock != null) {
            typographicClock.setClockColor(color);
        }
        if (onePlusClock != null) {
            onePlusClock.setClockColor(color);
        }
    }

    /**
     * Walks the tree depth first. The ViewGroup check comes first so nested groups are descended
     * into, and only TextView leaves are recolored.
     */
    public final void setTextColorRecursive(ViewGroup group, int color) {
        int childCount = group.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);

            if (child instanceof ViewGroup) {
                setTextColorRecursive((ViewGroup) child, color);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    public void updateDate(boolean setlunarstyle) {
        if (setlunarstyle) {
            updateStyleFromLocale();
        }
        // With lunar hidden, neither the cache nor the text view is touched.
        if (mShowLunar == 0)
            return;
        Calendar mCurCal = mCalendar;
        int year = mCurCal.get(Calendar.YEAR);
        int month = mCurCal.get(Calendar.MONTH);
        int day = mCurCal.get(Calendar.DAY_OF_MONTH);
        mCurCal.set(year, month, day);
        // Reuse the cached lunar date while the day is unchanged
        if (mLunarDate == null || !(mLunarDate.year == year && mLunarDate.month == month && mLunarDate.day == day)) {
            mLunarDate = new LunarDate(mCurCal);
        }
        // setText runs only when the formatted string changed, so repeated ticks on the same day
        // cost no relayout.
        String resultLunar = mLunarDate.format(PreferenceHolder, mLunarStyle);
        if (!resultLunar.equals(lunarString)) {
            lunarTextView.setText(resultLunar);
            lunarString = resultLunar;
        }
    }

    /**
     * A formatter is built even when dayOfMonthText is null. Example: with showLunar true and
     * lunarString "L", the text becomes the formatted date + " L".
     */
    public final void setDateText(Calendar calendar, String pattern, boolean showLunar) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        if (dayOfMonthText != null) {
            String lunarSuffix = showLunar ? TextHelpers.create(" ").append(lunarString).toString() : "";
            dayOfMonthText.setText(sdf.format(calendar.getTime()) + lunarSuffix);
        }
    }

    /**
     * Example: mShowLunar 1 with style 3 gives VISIBLE, and with style 2 gives GONE. lunarTextView
     * must already be found.
     */
    public void updateLunarVisibility() {
        // Style 2 shows the lunar date next to the date text instead
        boolean isOnePlusStyle = mClockStyle == 2;
        lunarTextView.setVisibility(mShowLunar > 0 && !isOnePlusStyle ? View.VISIBLE : View.GONE);
    }

    public void updateStyleFromLocale() {
        // Base flag is 1 when the system language starts with "zh", otherwise 0. The subclass maps
        // it to the final mShowLunar.
        int showLunarBase = Resources.getSystem().getConfiguration().locale.getLanguage().startsWith(java.util.Locale.CHINESE.getLanguage()) ? 1 : 0;
        mShowLunar = resolveLunarFlag(showLunarBase);
        mLunarStyle = getLunarStyle();
        updateLunarVisibility();
    }

    /**
     * Flag 1 puts the default typeface on every container. Otherwise each container's own typeface
     * is applied only where it is non-null. All four containers and samClockText are dereferenced
     * directly, so they must exist.
     */
    public void applyFontStyle() {
        boolean useSystemFont = (getUseSystemFont() == 1);

        onePlusClock.applyFontStyle();

        if (useSystemFont) {
            oppoClock.textView.setTypeface(Typeface.DEFAULT);
            oppoClock.textView2.setTypeface(Typeface.DEFAULT);
        } else if (oppoClock.customTypeface != null) {
            oppoClock.textView.setTypeface(oppoClock.customTypeface);
            oppoClock.textView2.setTypeface(oppoClock.customTypeface);
        }

        if (useSystemFont) {

            miuiClock.textView2.setTypeface(Typeface.DEFAULT);
            miuiClock.textView.setTypeface(Typeface.DEFAULT);
        } else {
            if (miuiClock.customTypeface != null) {
                miuiClock.textView2.setTypeface(miuiClock.customTypeface);
            }
            if (miuiClock.lunarString != null) {
                miuiClock.textView.setTypeface(miuiClock.lunarString);
            }
        }

        samClockText.setTypeface(useSystemFont ? Typeface.DEFAULT : customTypeface);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A subclass assigns observer; while it is null, attach and detach skip registration.
        if (observer != null) {
            observer.register();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (observer != null) {
            observer.unregister();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Views are looked up first because updateStyleFromLocale and setClockStyleAndVisibility
        // below dereference lunarTextView, clockViewGroup and every container.
        clockViewGroup = findViewById(R.id.dkui_keyguard_clock_view_xp);

        typographicClock = findViewById(R.id.custom_textclock_view_xp);
        onePlusClock = findViewById(R.id.keyguard_two_textclock_container_xp);
        if (onePlusClock != null) {
            LayoutParams params = (LayoutParams) onePlusClock.getLayoutParams();
            // Fixed height in raw pixels, not density-scaled.
            params.height = 411;
            onePlusClock.setLayoutParams(params);
        }
        oppoClock = findViewById(R.id.oppo_keyguard_clock_container_xp);
        miuiClock = findViewById(R.id.miui_keyguard_clock_container_xp);
        samClockText = findViewById(R.id.sam_keyguard_text_clock_xp);
        dayOfMonthText = findViewById(R.id.day_of_month_xp);

        lunarTextView = findViewById(R.id.lockscreen_lunar_text_xp);

        updateStyleFromLocale();
        setClockStyleAndVisibility(true);
        applyClockColor();
        applyFontStyle();
    }

    /**
     * Returns true only for style 0, where nothing beyond the lunar update is done. Every other
     * style returns false, including values outside 0 to 5, which get only the lunar update.
     */
    public boolean initRefreshTime() {
        mCalendar = Calendar.getInstance();
        updateDate(false);
        if (mClockStyle == 0)
            return true;
        if (mClockStyle == 1) {
            typographicClock.applyFontStyle();
            // Style 1 formats from its own fresh Calendar rather than mCalendar.
            setDateText(Calendar.getInstance(), "M月d日 EEE", false);
            return false;
        }
        if (mClockStyle == 2) {
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
            // Uses U+2236 between hours and minutes instead of an ASCII colon.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH'\u2236'mm");
            TextView dayText = onePlusClock.textView;
            if (dayText != null) {
                dayText.setText(dayFormat.format(mCalendar.getTime()));
            }
            onePlusClock.setTimeClock(timeFormat.format(mCalendar.getTime()));
            // Only style 2 puts the lunar text into the date line, because updateLunarVisibility
            // hides the separate lunar view for it.
            setDateText(mCalendar, "M月d日", mShowLunar > 0);
        }
        if (mClockStyle == 3) {
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
            SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
            TextView hourText = oppoClock.textView;
            if (hourText != null) {
                hourText.setText(hourFormat.format(mCalendar.getTime()));
            }
            TextView minuteText = oppoClock.textView2;
            if (minuteText != null) {
                minuteText.setText(minuteFormat.format(mCalendar.getTime()));
            }
            setDateText(mCalendar, "M月d日 EEE", false);
        }
        if (mClockStyle == 4) {
            // The newline stacks the weekday above the month/day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE\nM/dd");
            TextView timeText = miuiClock.textView2;
            if (timeText != null) {
                // Style 4 never writes dayOfMonthText.
                timeText.setText(DateFormat.format("HH:mm", mCalendar));
            }
            TextView dateText = miuiClock.textView;
            if (dateText != null) {
                dateText.setText(dateFormat.format(mCalendar.getTime()));
            }
        }
        if (mClockStyle == 5) {
            // Hour and minute on two lines.
            samClockText.setText(DateFormat.format("HH\nmm", mCalendar));
            setDateText(mCalendar, "M月d日 EEE", false);
        }
        return false;
    }

    public void setClockStyleAndVisibility(boolean forceUpdate) {
        int clockStyle = getClockStyle();
        // Example: stored 3, getClockStyle 3, forceUpdate false returns with nothing changed. A
        // different value or a forced call reapplies all visibility.
        if (mClockStyle != clockStyle || forceUpdate) {
            mClockStyle = clockStyle;
        } else {
            return;
        }
        // Style 10 hides the whole clock view
        boolean useDefaultClock = clockStyle != 10;
        // For any style other than 10 the group stays visible, and values outside 0 to 5 leave
        // every container hidden.
        this.clockViewGroup.setVisibility(useDefaultClock ? View.VISIBLE : View.GONE);
        boolean showInitView = mClockStyle == 0;
        if (mInitView != null) {
            mInitView.setVisibility(useDefaultClock && showInitView ? View.VISIBLE : View.GONE);
        }
        typographicClock.setVisibility(mClockStyle == 1 ? View.VISIBLE : View.GONE);
        onePlusClock.setVisibility(mClockStyle == 2 ? View.VISIBLE : View.GONE);
        oppoClock.setVisibility(mClockStyle == 3 ? View.VISIBLE : View.GONE);
        miuiClock.setVisibility(mClockStyle == 4 ? View.VISIBLE : View.GONE);
        samClockText.setVisibility(mClockStyle == 5 ? View.VISIBLE : View.GONE);
        // The lunar view depends on the style, so it follows every style change.
        updateLunarVisibility();
        // Subclass hook, called after all visibility is settled.
        onClockStyleChanged();
    }

    public void setClockColor(int color) {
        // Starts as WHITE, so a first call with WHITE recolors nothing.
        if (clockColor != color) {
            clockColor = color;
            setTextColorRecursive(this, color);
        }
    }

    public void setInitView(ViewGroup v) {
        mInitView = v;
        // Forced so the new init view gets its visibility at once, even when the style is
        // unchanged.
        setClockStyleAndVisibility(true);
    }

    public void setInitView(ViewGroup v, ViewGroup v2, ViewGroup v3) {
        mInitView = v;
        topGroup = v2;
        bottomGroup = v3;
        setClockStyleAndVisibility(true);
    }

    /**
     * Subclasses decide what to observe in register. unregister does nothing unless overridden.
     */
    public abstract class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        public abstract void register();

        public void unregister() {
        }
    }

    public abstract int getClockHeaderColor();

    public abstract int getClockStyle();

    public abstract int getUseSystemFont();

    public abstract int getLunarStyle();

    /**
     * Receives the locale-derived base of 1 or 0 and returns the value stored in mShowLunar.
     */
    public abstract int resolveLunarFlag(int flag);

    public abstract void onClockStyleChanged();
}
