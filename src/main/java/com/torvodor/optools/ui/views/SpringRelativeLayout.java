/*
 * The factory from createEdgeEffectFactory is set on a RecyclerView. Each edge effect it makes
 * moves the view found by scrollViewId along Y instead of drawing a glow, and moves the layout
 * itself when no view has that id. A pull adds translation scaled by the layout's height. A
 * release or an absorbed fling starts a spring back to zero translation.
 */
package com.torvodor.optools.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list: pulled past its top or bottom, the list follows the finger a little and springs
 * back when let go, in place of the glow.
 */
public class SpringRelativeLayout extends RelativeLayout {
    public static final float PULL_FACTOR = 0.3f;
    public int scrollViewId;

    public SpringRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewId(int id) {
        scrollViewId = id;
    }

    /**
     * The view is looked up on every call, so the id may be set after the factory was created.
     */
    public View scrollView() {
        View view = findViewById(scrollViewId);
        return view != null ? view : this;
    }

    public RecyclerView.EdgeEffectFactory createEdgeEffectFactory() {
        return new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                // The bottom edge gets sign -1 so a pull there shifts the list upward; every other
                // direction gets +1.
                return new SpringEdgeEffect(getContext(), direction == DIRECTION_BOTTOM ? -1 : 1);
            }
        };
    }

    public class SpringEdgeEffect extends EdgeEffect {
        public final int sign;

        public SpringEdgeEffect(Context context, int sign) {
            super(context);
            this.sign = sign;
        }

        @Override
        public void onPull(float deltaDistance, float displacement) {
            View view = scrollView();
            // getHeight is the layout's height. For example, at 2000 px tall, a pull of 0.05 adds
            // 0.05 × 2000 × 0.3 = 30 px, negated at the bottom edge.
            view.setTranslationY(view.getTranslationY() + sign * deltaDistance * getHeight() * PULL_FACTOR);
        }

        @Override
        public void onRelease() {
            springBack(0f);
        }

        @Override
        public void onAbsorb(int velocity) {
            // sign turns the positive absorb velocity into an upward start at the bottom edge.
            springBack(sign * velocity);
        }

        public void springBack(float velocity) {
            // A new spring is created each time, and a spring already running on the view is not
            // cancelled here.
            SpringAnimation spring = new SpringAnimation(scrollView(), DynamicAnimation.TRANSLATION_Y, 0f);
            spring.getSpring().setStiffness(SpringForce.STIFFNESS_LOW).setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY);
            spring.setStartVelocity(velocity);
            spring.start();
        }

        @Override
        public boolean draw(android.graphics.Canvas canvas) {
            // Returning false draws nothing and asks for no further frame, so no glow ever shows.
            return false;
        }
    }
}
