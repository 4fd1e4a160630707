package com.ixlalor.aod;

import android.animation.ValueAnimator;

/** Plays the AOD's notification light container. */
public class OpAodLightEffectContainer {
    public int mLightIndex;
    public int relayouts;
    public ValueAnimator mLightAnimator = ValueAnimator.ofFloat(0f, 1f);

    public void setLightIndex(int index) {
        mLightIndex = index;
    }

    public void relayoutViews() {
        relayouts++;
    }

    public void animateNotification() {
    }

    public void resetNotificationAnimView() {
    }
}
