/*
 * A TextView that hides itself for empty text and always reports itself focused.
 */
package com.torvodor.optools.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.feedback.alerts.HookUtils;

public class CustomTextView extends TextView {
    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Text that HookUtils.isNotEmpty rejects hides the view, but it is still stored.
     */
    public void setCustomText(String text) {
        setVisibility(HookUtils.isNotEmpty(text) ? VISIBLE : GONE);
        setText(text);
    }

    /**
     * Reporting focus unconditionally lets focus-dependent TextView behaviour, such as marquee
     * scrolling, run without real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
