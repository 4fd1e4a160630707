/*
 * Shows one clock character in a frame of three text views and, when asked, slides the old
 * character out to the left while the new one slides in from the right. SonyClock calls setViews
 * and setColor after inflation, then setDigit on each update. currentDigit remembers the character
 * on show, so an unchanged one is not animated. The slide length and interpolator are loaded in
 * onFinishInflate.
 */
package com.torvodor.optools.module.view.sonyclock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvodor.optools.R;

public class SonyClockDigit extends FrameLayout {
    /**
     * Starts at '0', so an animated first call with '0' sets the text without sliding.
     */
    public char currentDigit = '0';
    public int duration;
    public Interpolator interpolator;
    public TextView currentView;
    public TextView placeholderView;
    public TextView oldView;

    public SonyClockDigit(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0, 0);
    }

    /**
     * A view that is null or not a TextView is ignored and leaves its field unchanged. The second
     * argument becomes placeholderView, which shows the outgoing character, and the third becomes
     * oldView, which is used only for its width.
     */
    public final void setViews(View current, View old, View placeholder) {
        if (current != null && (current instanceof TextView)) {
            this.currentView = (TextView) current;
        }
        if (old != null && (old instanceof TextView)) {
            this.placeholderView = (TextView) old;
        }
        if (placeholder != null && (placeholder instanceof TextView)) {
            this.oldView = (TextView) placeholder;
        }
    }

    /**
     * Only currentView and placeholderView are colored; oldView keeps its own color.
     */
    public void setColor(int color) {
        this.currentView.setTextColor(color);
        this.placeholderView.setTextColor(color);
    }

    public final void setDigit(char digit, boolean animated) {
        // Does nothing until all three views have been set, not even recording the digit.
        if ((this.currentView != null && this.placeholderView != null && this.oldView != null ? 1 : 0) != 0) {
            // Example: with '4' on show and '5' given with animated true, placeholderView shows
            // "4" and moves from 0 to minus the width, while currentView shows "5" and moves from
            // plus the width to 0.
            if (animated && digit != this.currentDigit) {
                this.currentView.setText(String.valueOf(digit));
                this.placeholderView.setText(String.valueOf(this.currentDigit));
                this.placeholderView.setVisibility(VISIBLE);
                // Slide the previous digit out to the left while the new one slides in from the right.
                int oldViewWidth = this.oldView.getWidth();
                ObjectAnimator oldViewAnim = ObjectAnimator.ofFloat(this.placeholderView, "translationX", 0.0f, -oldViewWidth);
                ObjectAnimator currentViewAnim = ObjectAnimator.ofFloat(this.currentView, "translationX", oldViewWidth, 0.0f);
                oldViewAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hides the outgoing copy once it has slid away, so only currentView is
                        // left showing.
                        SonyClockDigit.this.placeholderView.setVisibility(INVISIBLE);
                    }
                });
                oldViewAnim.setInterpolator(this.interpolator);
                currentViewAnim.setInterpolator(this.interpolator);
                AnimatorSet digitAnim = new AnimatorSet();
                digitAnim.playTogether(oldViewAnim, currentViewAnim);
                // Lasts duration milliseconds, which is 1000 after inflation and 0 before
                // onFinishInflate.
                digitAnim.setDuration((long) this.duration).start();
            } else {
                this.currentView.setText(String.valueOf(digit));
                this.placeholderView.setText(String.valueOf(digit));
                this.placeholderView.setVisibility(INVISIBLE);
            }
            this.currentDigit = digit;
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Milliseconds for each slide.
        this.duration = 1000;
        this.interpolator = AnimationUtils.loadInterpolator(getContext(), R.interpolator.somc_sony_clock_digit_animation_interpolator);
    }
}
