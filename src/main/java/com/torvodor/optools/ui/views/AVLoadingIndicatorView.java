/*
 * Hosts a BarSpinnerDrawable as its own content, registered as the drawable's callback so the
 * drawable's redraw requests reach this view. The drawable's bounds follow the view's size minus
 * padding. The drawable is started only while the view is actually on screen and stopped
 * otherwise.
 */
package com.torvodor.optools.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.notice.ui.AnimatedDrawable;
import app.notice.ui.BarSpinnerDrawable;

/**
 * Shows the bar spinner while the view is visible.
 */
public class AVLoadingIndicatorView extends View {
    public final AnimatedDrawable indicator = new BarSpinnerDrawable();

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the view as callback, the drawable's invalidate requests reach it; verifyDrawable
        // must accept the indicator for those requests to cause a redraw.
        indicator.setCallback(this);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds are set only on size changes, so a later padding change does not move the
        // drawable until the size changes again.
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also checks the ancestors, so a visible view inside a hidden parent keeps the
        // animation stopped.
        if (visibility == VISIBLE && isShown()) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The indicator is drawn after the view's own background.
        indicator.draw(canvas);
    }
}
