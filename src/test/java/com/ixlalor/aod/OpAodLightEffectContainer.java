/*
 * Records the index given to setLightIndex and counts relayoutViews calls in relayouts. The
 * animator runs from 0 to 1, both bitmap arrays start with 100 empty slots, and the remaining
 * methods do nothing.
 */
package com.ixlalor.aod;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;

/** Plays the AOD's notification light container. */
public class OpAodLightEffectContainer {
    public int mLightIndex;
    public int relayouts;
    public ValueAnimator mLightAnimator = ValueAnimator.ofFloat(0f, 1f);
    public Bitmap[] mBitmapLeft = new Bitmap[100];
    public Bitmap[] mBitmapRight = new Bitmap[100];
    public int mDecodeIndex;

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

    public void decodeBitmap() {
    }
}
