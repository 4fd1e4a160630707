/*
 * A View whose mBezierPaint starts as a default Paint and whose mBackIcon starts as a blank 48 by
 * 48 ARGB_8888 bitmap; both are created per instance and can be replaced.
 */
package com.ixlalor.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;

/** Plays the side back-gesture view with its curve paint and back icon. */
public class OpSideGestureNavView extends View {
    public Paint mBezierPaint = new Paint();
    public Bitmap mBackIcon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);

    public OpSideGestureNavView(Context context) {
        super(context);
    }
}
