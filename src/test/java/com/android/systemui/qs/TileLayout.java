/*
 * Starts with four columns in mColumns; updateResources always returns false and leaves the column
 * count unchanged.
 */
package com.android.systemui.qs;

import android.content.Context;
import android.widget.FrameLayout;

/** Plays the quick settings tile grid. */
public class TileLayout extends FrameLayout {
    public int mColumns = 4;

    public TileLayout(Context context) {
        super(context);
    }

    public boolean updateResources() {
        return false;
    }
}
