/*
 * The constructor makes the down and up animation views, each with 200 by 240 pixel layout params,
 * without adding them to the parent it receives. DEBUG is a static flag that starts false and is
 * shared by every instance.
 */
package com.ixlalor.systemui.biometrics;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/** Plays SystemUI's fingerprint animation controller with its two animation views. */
public class OpFingerprintAnimationCtrl {
    public static boolean DEBUG;
    public ImageView mDownAnimationView;
    public ImageView mUpAnimationView;

    public OpFingerprintAnimationCtrl(ViewGroup parent, Context context) {
        mDownAnimationView = new ImageView(context);
        mUpAnimationView = new ImageView(context);
        mDownAnimationView.setLayoutParams(new ViewGroup.LayoutParams(200, 240));
        mUpAnimationView.setLayoutParams(new ViewGroup.LayoutParams(200, 240));
    }
}
