/*
 * Starts at level 57, and setPercentTextAtCurrentLevel writes that level with a percent sign, such
 * as 57%, into mBatteryPercentView. That text view is created but never added as a child, and the
 * attach and detach overrides only call super.
 */
package com.android.systemui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Plays the status bar battery meter with its percent text. */
public class BatteryMeterView extends LinearLayout {
    public int mLevel = 57;
    public TextView mBatteryPercentView;

    public BatteryMeterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBatteryPercentView = new TextView(context);
    }

    public void setPercentTextAtCurrentLevel() {
        mBatteryPercentView.setText(mLevel + "%");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
