/*
 * Specializes the base date-time view for the always-on display: the overridden getters supply its
 * Settings.System keys and defaults, and a nested ContentObserver, registered for seven keys while
 * attached, sends each change to the matching base refresh. Layout containers arrive later through
 * setInitView, which then applies the clock style, so gravity changes skip any container not yet
 * supplied. A dreaming flag, set from outside, gates time updates and showing the view.
 */
package com.torvodor.optools.module.view;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.keyguard.clock.BaseDateTimeView;
import dkui.fod.animation.DkuiUtils;

@SuppressLint("NewApi")
public class DkuiAodDateTimeView extends BaseDateTimeView {

    public LinearLayout headerContainer;
    public LinearLayout dateContainer;
    public TextView dateTextView;

    public DateTimeSettingsObserver settingsObserver;

    public boolean dreaming = false;

    public DkuiAodDateTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        viewKey = "DkuiAodDateTimeView";

        // handler comes from the base class, and the observer's callbacks run on it.
        settingsObserver = new DateTimeSettingsObserver(handler);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The layout may lack typographicClock; when present its padding is cleared.
        if (typographicClock != null) {
            typographicClock.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // isVisible is set before the base attach runs and cleared before the base detach runs.
        isVisible = true;
        super.onAttachedToWindow();
        // Observed while attached, so a removed view is let go.
        ContentResolver resolver = this.context.getContentResolver();
        resolver.registerContentObserver(settingsObserver.clockStyleUri,
                false, settingsObserver);
        resolver.registerContentObserver(settingsObserver.lunarEnabledUri,
                false, settingsObserver);
        resolver.registerContentObserver(settingsObserver.lunarStyleUri,
                false, settingsObserver);
        resolver.registerContentObserver(settingsObserver.headerColorUri,
                false, settingsObserver);
        resolver.registerContentObserver(settingsObserver.useSystemFontUri,
                false, settingsObserver);
        resolver.registerContentObserver(settingsObserver.headerTextUri,
                false, settingsObserver);
        resolver.registerContentObserver(settingsObserver.customTextUri,
                false, settingsObserver);
    }

    @Override
    public void onDetachedFromWindow() {
        isVisible = false;
        super.onDetachedFromWindow();
        // One observer covers all seven keys, so this single call removes every registration.
        context.getContentResolver().unregisterContentObserver(settingsObserver);
    }

    @Override
    public void onClockStyleChanged() {
        // One gravity from the base getLayoutGravity goes to the base text views and to whichever
        // containers setInitView supplied; those stay null until then, hence the checks.
        int gravity = getLayoutGravity();
        setViewGravity(dayOfMonthView, gravity, 0);
        setViewGravity(lunarTextView, gravity, 0);
        setViewGravity(customTextView, gravity, 0);
        if (dateContainer != null) {
            dateContainer.setGravity(gravity);
        }
        if (headerContainer != null) {
            headerContainer.setGravity(gravity);
        }
        if (dateTextView != null) {
            dateTextView.setGravity(gravity);
        }
    }

    @Override
    public int getClockStyle() {
        return DkuiUtils.getClockStyle(context, false);
    }

    @Override
    public int getLunarStyle() {
        return DkuiUtils.getSettingInt(context, "dkui_aod_lunar_style", 1);
    }

    /**
     * These two keys match headerTextUri and customTextUri below, so updateHeaderText and
     * updateCustomText in the observer read the value that just changed.
     */
    @Override
    public String getHeaderTextKey() {
        return "aod_text_clock_header_text";
    }

    @Override
    public String getCustomTextKey() {
        return "aod_custom_text";
    }

    @Override
    public int getUseSystemFont() {
        return DkuiUtils.getSettingInt(context, "aod_clock_use_system_font", 0);
    }

    @Override
    public int getClockHeaderColor() {
        // Read straight from Settings.System, with the fixed default returned when the key is
        // unset.
        return Settings.System.getInt(context.getContentResolver(),
                "aod_clock_header_color", -14575885);
    }

    @Override
    public int resolveLunarMode(final int defVal) {
        // The caller's default is returned when the lunar-enabled key is unset.
        return DkuiUtils.getSettingInt(context, "dkui_aod_lunar_enabled", defVal);
    }

    /**
     * Stores the parent and containers, then applies style and visibility with true, where
     * observer changes pass false.
     */
    public void setInitView(ViewGroup parent, LinearLayout headerView,
                            LinearLayout dateView, TextView dateTextView) {
        defaultView = parent;
        headerContainer = headerView;
        dateContainer = dateView;
        this.dateTextView = dateTextView;
        setClockStyleAndVisibility(true);
    }

    /**
     * Only the flag changes here; nothing refreshes until the next updateTime or
     * setVisibilityState call.
     */
    public void updateDreamingState(boolean state) {
        dreaming = state;
    }

    @Override
    public void updateTime() {
        // Time refreshes are dropped whenever the view is not dreaming.
        if (dreaming) super.updateTime();
    }

    @Override
    public void setVisibilityState(boolean visible) {
        // Hiding always reaches the base, showing only while dreaming: with dreaming false,
        // visible true is ignored and visible false goes through.
        if (dreaming || !visible) super.setVisibilityState(visible);
    }

    /**
     * Lunar style and lunar enabled share one refresh that recomputes the lunar text with the base
     * calendar; a URI matching none of the seven keys does nothing.
     */
    public class DateTimeSettingsObserver extends ContentObserver {
        public final Uri clockStyleUri = Settings.System.getUriFor("dkui_aod_clock_style");
        public final Uri lunarEnabledUri = Settings.System.getUriFor("dkui_aod_lunar_enabled");
        public final Uri lunarStyleUri = Settings.System.getUriFor("dkui_aod_lunar_style");
        public final Uri headerColorUri = Settings.System.getUriFor("aod_clock_header_color");
        public final Uri useSystemFontUri = Settings.System.getUriFor("aod_clock_use_system_font");
        public final Uri headerTextUri = Settings.System.getUriFor("aod_text_clock_header_text");
        public final Uri customTextUri = Settings.System.getUriFor("aod_custom_text");

        public DateTimeSettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (clockStyleUri.equals(uri)) {
                setClockStyleAndVisibility(false);
            } else if (headerColorUri.equals(uri)) {
                applyHeaderColor();
            } else if (lunarStyleUri.equals(uri) || lunarEnabledUri.equals(uri)) {
                updateLunarText(true, calendar);
            } else if (useSystemFontUri.equals(uri)) {
                applySystemFont();
            } else if (headerTextUri.equals(uri)) {
                updateHeaderText();
            } else if (customTextUri.equals(uri)) {
                updateCustomText();
            }
        }
    }
}
