/*
 * Draws one clock digit either as a stroked path on a SonyClock2Canvas child or as plain text in a
 * TextView, and shows only one of the two. onFinishInflate reads this view's own id to pick which
 * canvas and text children to bind, and whether it is an hour or minute digit and a tens or ones
 * digit. setDigit then chooses the path set and stroke sizes from those flags and optionally
 * animates the change. It records the digit in lastDigit so the next call can tell whether the
 * value changed.
 */
package com.torvodor.optools.module.view.sonyclock2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvodor.optools.R;

public class SonyClock2Digit extends FrameLayout {
    /**
     * Indexed by digit value; setDigit compares against these to tell ASCII digits from other
     * Unicode digits.
     */
    public static final String[] digits = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
    };
    public boolean isHour;
    public boolean isTens;
    public TextView digitText;
    /**
     * Starts at 0, so an animated first call with '0' draws without animating.
     */
    public int lastDigit;
    public SonyClock2Canvas canvas;

    public SonyClock2Digit(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        // Defaults only; onFinishInflate overwrites both from the view id.
        this.isHour = true;
        this.isTens = true;
    }

    public void setColor(int color) {
        canvas.color = color;
        canvas.paint.setColor(color);
        canvas.invalidate();
        digitText.setTextColor(color);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        int id = getId();
        if (id == R.id.somc_sony_clock_2_hour_tens_digit) {
            canvas = findViewById(R.id.hour_tens_digit);
            digitText = findViewById(R.id.hour_tens_digit_text);
            isHour = true;
            isTens = true;
        } else if (id == R.id.somc_sony_clock_2_hour_ones_digit) {
            canvas = findViewById(R.id.hour_ones_digit);
            digitText = findViewById(R.id.hour_ones_digit_text);
            isHour = true;
            isTens = false;
        } else if (id == R.id.somc_sony_clock_2_minute_tens_digit) {
            canvas = findViewById(R.id.minute_tens_digit);
            digitText = findViewById(R.id.minute_tens_digit_text);
            isHour = false;
            isTens = true;
        } else if (id == R.id.somc_sony_clock_2_minute_ones_digit) {
            canvas = findViewById(R.id.minute_ones_digit);
            digitText = findViewById(R.id.minute_ones_digit_text);
            isHour = false;
            isTens = false;
        } else {
            // With any other id, canvas and digitText stay unset, so setColor and setDigit need
            // one of the four ids above.
            isHour = false;
            isTens = false;
        }
    }

    public final void setDigit(char digit, boolean animate, boolean hideLeadingZero) {
        // A char that is not a digit throws NumberFormatException here, before any view changes.
        int currentDigit = Integer.parseInt(String.valueOf(digit));
        // Non-ASCII digits parse fine but are drawn as plain text instead of paths
        if (String.valueOf(digit).equals(digits[Integer.parseInt(String.valueOf(digit))])) {
            this.digitText.setVisibility(View.GONE);
            if (hideLeadingZero && currentDigit == 0) {
                this.canvas.setVisibility(View.GONE);
            } else {
                SonyClock2Canvas clock2Canvas = this.canvas;
                // The digit animates only when its value differs from the last one shown.
                boolean animate2 = animate && currentDigit != this.lastDigit;
                clock2Canvas.previousPath = null;
                clock2Canvas.progress = 1.0f;
                clock2Canvas.digitPath = new Path();
                Path[] pathArr;
                if (isHour) {
                    pathArr = clock2Canvas.hourPaths;
                    // Hour digits use a thicker stroke and a larger point radius than minute
                    // digits, both converted from dp.
                    clock2Canvas.paint.setStrokeWidth(clock2Canvas.dpToPx(4.17f));
                    clock2Canvas.pointRadius = clock2Canvas.dpToPx(5.0f);
                } else {
                    pathArr = clock2Canvas.minutePaths;
                    clock2Canvas.paint.setStrokeWidth(clock2Canvas.dpToPx(3.35f));
                    clock2Canvas.pointRadius = clock2Canvas.dpToPx(4.0f);
                }
                // A tens digit of 1 uses the extra path at index 10, so each path array needs 11
                // entries; for example, minute 15 draws minutePaths[10] for the tens digit and
                // minutePaths[5] for the ones digit.
                clock2Canvas.digitPath.set(isTens && currentDigit == 1 ? pathArr[10] : pathArr[currentDigit]);
                clock2Canvas.pathMeasure.setPath(clock2Canvas.digitPath, false);
                if (animate2) {
                    // Animates the canvas property "elapsed_time" from 0 to animationDuration over
                    // animationDuration milliseconds, and the canvas receives each update.
                    ObjectAnimator ofInt = ObjectAnimator.ofInt(clock2Canvas, "elapsed_time", new int[]{
                            0, clock2Canvas.animationDuration
                    });
                    ofInt.addUpdateListener(clock2Canvas);
                    ofInt.setDuration(clock2Canvas.animationDuration);
                    ofInt.start();
                } else {
                    clock2Canvas.invalidate();
                }
                this.canvas.setVisibility(View.VISIBLE);
            }
        } else {
            this.canvas.setVisibility(View.GONE);
            this.digitText.setText(String.valueOf(digit));
            if (hideLeadingZero && currentDigit == 0) {
                this.digitText.setVisibility(View.GONE);
            } else {
                this.digitText.setVisibility(View.VISIBLE);
            }
        }
        // Updated even when the digit is hidden, so a later change away from a hidden zero still
        // animates.
        this.lastDigit = currentDigit;
    }
}
