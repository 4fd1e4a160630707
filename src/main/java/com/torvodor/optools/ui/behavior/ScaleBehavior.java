/*
 * Scroll behavior for a bottom view in a CoordinatorLayout that hides and shows it as content
 * scrolls, inheriting that logic from HideBottomViewOnScrollBehavior; the two-argument constructor
 * lets it be declared from XML layout attributes.
 */
package com.torvodor.optools.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

public class ScaleBehavior extends HideBottomViewOnScrollBehavior {
    public ScaleBehavior(
            @NonNull Context context,
            @Nullable AttributeSet attrs
    ) {
        super(context, attrs);
        new FastOutLinearInInterpolator();
        new LinearOutSlowInInterpolator();
    }
}
