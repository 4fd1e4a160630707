/*
 * Maps a float range onto the integer progress of a seek bar with progress = round((value -
 * minimum) * scale), where scale is 100 for two decimals or 1 otherwise. With the defaults of 0 to
 * 10 and scale 100, max progress is 1000, and the default 1.0 becomes progress 100.
 */
package com.torvodor.optools.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.Locale;

public class IntervalSeekBar extends AppCompatSeekBar {
    public boolean useDecimal = true;
    public float maximum = 10f;
    public float minimum = 0f;
    public float defaultValue = 1.0f;
    public float scale = (float) Math.pow(10, 2);

    public IntervalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Swapping keeps maximum - minimum non-negative, so setMax gets a non-negative value.
        if (minimum > maximum) {
            float temp = minimum;
            minimum = maximum;
            maximum = temp;
        }
        setMax(toProgress(maximum));
        setProgressFloat(defaultValue);
    }

    public float getDefault() {
        return defaultValue;
    }

    public float getMaximum() {
        return maximum;
    }

    public float getMinimum() {
        return minimum;
    }

    public float getProgressFloat() {
        // Locale.US forces a dot separator, so parseFloat can read the two-decimal string back.
        return Float.parseFloat(String.format(Locale.US, "%.2f", getProgressFloatValue()));
    }

    public float getProgressFloatValue() {
        return ((float) getProgress()) / scale + minimum;
    }

    public int getProgressInt() {
        return (int) getProgressFloatValue();
    }

    public final int toProgress(float maximum) {
        return Math.round((maximum - minimum) * scale);
    }

    public void setMaximum(float maximum) {
        this.maximum = maximum;
        setMax(toProgress(maximum));
    }

    public void setMinimum(float minimum) {
        // This only stores the value. The max progress is recomputed from minimum and scale only
        // when setMaximum is called, so set the minimum and the decimal mode before the maximum.
        this.minimum = minimum;
    }

    public void setProgressFloat(float value) {
        setProgress(Math.round((value - minimum) * scale));
    }

    public void setUseDecimal(boolean useDecimal) {
        this.useDecimal = useDecimal;
        if (useDecimal) {
            this.scale = (float) Math.pow(10, 2);
        } else {
            this.scale = 1.0f;
        }
    }
}
