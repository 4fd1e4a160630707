/*
 * Shows a string as one bulleted item by wrapping the whole text in a single BulletSpan before
 * passing it to the TextView.
 */
package com.torvodor.optools.ui.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A list item of the notice and update texts: its text gets a bullet.
 */
public class RichTextView extends AppCompatTextView {
    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overload takes a String, so a CharSequence of another type goes straight to the
     * superclass setText and gets no bullet.
     */
    public void setText(String text) {
        SpannableString item = new SpannableString(text);
        item.setSpan(new BulletSpan(), 0, item.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        super.setText(item);
    }
}
