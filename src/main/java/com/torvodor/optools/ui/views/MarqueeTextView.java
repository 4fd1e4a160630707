/*
 * A TextView that always reports itself focused, so behaviour that depends on focus, such as
 * marquee scrolling, runs without real focus.
 */
package com.torvodor.optools.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 始终视为已获取焦点
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
