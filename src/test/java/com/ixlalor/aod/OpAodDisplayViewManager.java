/*
 * Creates one LightEffect, holding a left and a right ImageView, at construction, so both views
 * exist before initViews runs; initViews adds nothing to the root it receives. LightEffect's
 * constructor is package-private, so only this package builds one.
 */
package com.ixlalor.aod;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/** Plays the AOD's display view manager, which builds the always-on display's views. */
public class OpAodDisplayViewManager {
    public final LightEffect mLightEffectContainer;

    public OpAodDisplayViewManager(Context context) {
        mLightEffectContainer = new LightEffect(context);
    }

    public void initViews(ViewGroup root) {
    }

    public static class LightEffect {
        public final ImageView mLeftView;
        public final ImageView mRightView;

        LightEffect(Context context) {
            mLeftView = new ImageView(context);
            mRightView = new ImageView(context);
        }
    }
}
