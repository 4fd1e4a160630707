/*
 * Builds, in its constructor, a LinearLayout with id STATUS_VIEW_CONTAINER that holds a
 * FrameLayout with id KEYGUARD_CLOCK_CONTAINER, so lookups by these ids succeed without any XML
 * inflation. onFinishInflate only calls super.
 */
package com.android.keyguard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Plays the lock screen's status view: a container holding the stock clock container. Its
 * context's resources name the two ids the way SystemUI's do.
 */
public class KeyguardStatusView extends LinearLayout {
    public static final int STATUS_VIEW_CONTAINER = 0x7f0a1001;
    public static final int KEYGUARD_CLOCK_CONTAINER = 0x7f0a1002;
    /**
     * Exposed so callers can reach the inner container directly rather than by id.
     */
    public final LinearLayout container;

    public KeyguardStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        container = new LinearLayout(context);
        container.setId(STATUS_VIEW_CONTAINER);
        FrameLayout clock = new FrameLayout(context);
        clock.setId(KEYGUARD_CLOCK_CONTAINER);
        container.addView(clock);
        addView(container);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }
}
