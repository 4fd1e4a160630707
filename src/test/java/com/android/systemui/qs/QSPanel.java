/*
 * Counts calls to updateResources in updates, so a caller can check how often the panel was
 * refreshed; mCustomizePanel starts null and is never set here.
 */
package com.android.systemui.qs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Plays the quick settings panel, which the columns observer follows. */
public class QSPanel extends LinearLayout {
    public int updates;
    public Object mCustomizePanel;

    public QSPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateResources() {
        updates++;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
