/*
 * Shows or hides its children by animating its own layout height between zero and the height its
 * content measures at. An animated change flips the expanded flag at the start, so a call made
 * during the animation compares against the target state. The end listener then settles on
 * WRAP_CONTENT or zero height with the matching visibility. The view needs layout params, and an
 * animated change also needs a parent that has been laid out.
 */
package com.torvodor.optools.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical layout that opens to its content's height and closes to nothing, animated over the
 * set duration.
 */
public class ExpandableLayout extends LinearLayout {
    public int duration = 300;
    public boolean expanded = true;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Opens or closes at once, without animation. */
    public void setState(boolean expanded) {
        this.expanded = expanded;
        // getLayoutParams is null until the view has a parent, so this must not run before the
        // view is attached to one.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        setLayoutParams(params);
        setVisibility(expanded ? VISIBLE : GONE);
    }

    public void setExpanded(boolean expand, boolean animate) {
        // Asking for the current state is a no-op, even while an animation toward it is still
        // running.
        if (expand == expanded) {
            return;
        }
        if (!animate) {
            setState(expand);
            return;
        }
        expanded = expand;
        // Measures at the parent's exact width with unbounded height, so the full content height
        // is known even while the layout sits at height zero or GONE; for example, 400 px of
        // content animates 0 to 400 when opening.
        measure(View.MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int full = getMeasuredHeight();
        ValueAnimator animator = ValueAnimator.ofInt(expand ? 0 : full, expand ? full : 0);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = (int) animation.getAnimatedValue();
            setLayoutParams(params);
        });
        // Made visible before starting so the growing height shows; when closing it stays visible
        // until the end listener sets GONE.
        setVisibility(VISIBLE);
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Reads the field rather than expand, so if a later animated call has flipped
                // expanded, every finishing animator settles on the latest state.
                setState(expanded);
            }
        });
        animator.start();
    }
}
