/*
 * refreshTime counts its calls in refreshes, while initViews does nothing with the parent.
 */
package com.ixlalor.aod;

import android.view.ViewGroup;

/** Plays the AOD's clock controller. */
public class OpClockViewCtrl {
    public int refreshes;

    public void initViews(ViewGroup parent) {
    }

    public void refreshTime() {
        refreshes++;
    }
}
