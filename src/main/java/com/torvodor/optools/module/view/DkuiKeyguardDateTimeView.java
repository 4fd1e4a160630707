/*
 * Keyguard date-time view that positions its date, custom text, lunar text and two container
 * groups by clock style, and refreshes parts of itself when seven system settings change. Values
 * are read from Settings.System either directly or through DkuiUtils. One SettingsObserver is
 * created in the constructor, registered for all seven keys on attach and removed on detach. Each
 * change is routed to a single refresh call in the base class. primaryContainer and
 * secondaryContainer stay null until setInitView supplies them.
 */
package com.torvodor.optools.module.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.keyguard.clock.BaseDateTimeView;
import dkui.fod.animation.DkuiUtils;
import app.feedback.alerts.HookUtils;

public class DkuiKeyguardDateTimeView extends BaseDateTimeView {
    /**
     * Pixel margins converted once from dp in the constructor (large 50, medium 46, small 38, tiny
     * 32, extraSmall 28, min 20); onClockStyleChanged picks among them.
     */
    public int largeSize;
    public int mediumSize;
    public int minSize;
    public int extraSmallSize;
    public int tinySize;
    public ViewGroup secondaryContainer;
    public int smallSize;
    public ViewGroup primaryContainer;
    public SettingsObserver settingsObserver;

    /**
     * Holds one URI per watched key, so onChange can tell which setting fired by comparing the URI
     * it receives.
     */
    public class SettingsObserver extends ContentObserver {
        public final Uri headerTextUri = Settings.System.getUriFor("keyguard_text_clock_header_text");
        public final Uri clockStyleUri = Settings.System.getUriFor("keyguard_clock_style");
        public final Uri clockHeaderColorUri = Settings.System.getUriFor("keyguard_clock_header_color");
        public final Uri customTextUri = Settings.System.getUriFor("keyguard_custom_text");
        public final Uri lunarPositionUri = Settings.System.getUriFor("keyguard_lunar_position");
        public final Uri lunarStyleUri = Settings.System.getUriFor("keyguard_lunar_style");
        public final Uri useSystemFontUri = Settings.System.getUriFor("keyguard_clock_use_system_font");

        /**
         * The handler comes from the base class at construction time, and change callbacks are
         * delivered on it.
         */
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // The first matching URI wins; a URI matching none of the seven is ignored.
            if (clockStyleUri.equals(uri)) {
                setClockStyleAndVisibility(false);
            } else if (clockHeaderColorUri.equals(uri)) {
                applyHeaderColor();
            } else if (lunarPositionUri.equals(uri) || lunarStyleUri.equals(uri)) {
                // A change to either lunar position or lunar style re-renders the lunar text from
                // the base class calendar.
                updateLunarText(true, calendar);
            } else if (useSystemFontUri.equals(uri)) {
                applySystemFont();
            } else if (headerTextUri.equals(uri)) {
                updateHeaderText();
            }  else if (customTextUri.equals(uri)) {
                updateCustomText();
            }
        }

    }

    public DkuiKeyguardDateTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        viewKey = "DkuiKeyguardDateTimeView";

        largeSize = HookUtils.dpToPx(context, 50f);
        mediumSize = HookUtils.dpToPx(context, 46f);
        smallSize = HookUtils.dpToPx(context, 38f);
        tinySize = HookUtils.dpToPx(context, 32f);
        extraSmallSize = HookUtils.dpToPx(context, 28f);
        minSize = HookUtils.dpToPx(context, 20f);

        // Created once per view and only registered later, in onAttachedToWindow.
        settingsObserver = new SettingsObserver(handler);
    }
    
    @Override
    public void onClockStyleChanged() {
        // Only style 0 uses the large margin set; every other style uses the smaller one.
        boolean isLarge = clockStyle == 0;

        int gravity = getLayoutGravity();
        boolean isLeftAligned = gravity == Gravity.START;

        // Margins apply only for START gravity and are zero otherwise. With style 0 and START,
        // day-of-month and custom text get 50dp, secondary 46dp and primary 38dp; with any other
        // style they get 32, 28 and 20dp.
        int largeMargin = isLeftAligned ? (isLarge ? largeSize : tinySize) : 0;

        setViewGravity(dayOfMonthView, gravity, largeMargin);
        setViewGravity(customTextView, gravity, largeMargin);

        int secondaryMargin = isLeftAligned ? (isLarge ? mediumSize : extraSmallSize) : 0;
        setViewGravity(secondaryContainer, gravity, secondaryMargin);

        int primaryMargin = isLeftAligned ? (isLarge ? smallSize : minSize) : 0;
        setViewGravity(primaryContainer, gravity, primaryMargin);

        // Lunar mode 2 always pins the lunar text to the start edge
        boolean lunarLeft = lunarMode == 2;
        // In lunar mode 2 the margin is largeSize whatever the clock style, so style 1 with
        // centered gravity still gets a 50dp start margin for the lunar text.
        setViewGravity(lunarTextView, lunarLeft ? Gravity.START : gravity, lunarLeft ? largeSize : largeMargin);
    }

    @Override
    public int getClockHeaderColor() {
        // Settings.System returns the fallback color when the key has never been written.
        return Settings.System.getInt(context.getContentResolver(), "keyguard_clock_header_color", -14575885);
    }

    @Override
    public int getClockStyle() {
        return DkuiUtils.getClockStyle(context, true);
    }

    @Override
    public String getCustomTextKey() {
        return "keyguard_custom_text";
    }

    @Override
    public String getHeaderTextKey() {
        return "keyguard_text_clock_header_text";
    }

    @Override
    public int getLunarStyle() {
        return DkuiUtils.getSettingInt(context, "keyguard_lunar_style", 1);
    }

    @Override
    public int getUseSystemFont() {
        return DkuiUtils.getSettingInt(context, "keyguard_clock_use_system_font", 0);
    }

    @Override
    public int resolveLunarMode(int defaultMode) {
        // The caller's default is used as the fallback when the position setting is absent.
        return DkuiUtils.getSettingInt(context, "keyguard_lunar_position", defaultMode);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is marked visible before the time refresh and before the observer is
        // registered.
        if (!isVisible) {
            isVisible = true;
        }

        updateTime();

        SettingsObserver observer = settingsObserver;
        if (observer != null) {
            ContentResolver cr = context.getContentResolver();
            // notifyForDescendants is false, so only these exact URIs trigger onChange. The same
            // observer instance is registered seven times.
            cr.registerContentObserver(observer.clockStyleUri, false, observer);
            cr.registerContentObserver(observer.clockHeaderColorUri, false, observer);
            cr.registerContentObserver(observer.lunarPositionUri, false, observer);
            cr.registerContentObserver(observer.lunarStyleUri, false, observer);
            cr.registerContentObserver(observer.useSystemFontUri, false, observer);
            cr.registerContentObserver(observer.headerTextUri, false, observer);
            cr.registerContentObserver(observer.customTextUri, false, observer);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isVisible) {
            isVisible = false;
        }

        SettingsObserver observer = settingsObserver;
        if (observer != null) {
            // A single unregister call removes all seven registrations because they share one
            // observer.
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * This must run before the containers are used in layout. It stores the views and then applies
     * the clock style with the flag set to true.
     */
    public void setInitView(View targetView, ViewGroup primaryContainer, ViewGroup secondaryContainer) {
        defaultView = targetView;
        this.primaryContainer = primaryContainer;
        this.secondaryContainer = secondaryContainer;
        setClockStyleAndVisibility(true);
    }

}
