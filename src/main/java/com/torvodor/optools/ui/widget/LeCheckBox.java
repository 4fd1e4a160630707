/*
 * Adds nothing to AppCompatCheckBox beyond the two-argument constructor that layout inflation
 * uses.
 */
package com.torvodor.optools.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The check box at the end of an eye-care row.
 */
public class LeCheckBox extends AppCompatCheckBox {
    public LeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
