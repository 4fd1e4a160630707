/*
 * Shows the unlock-count text and provides a span that draws its text run shifted by padding, with
 * a solid underline beneath it.
 */
package com.ixlalor.view.parsons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class OpParsonsUnlockLabel extends TextView {
    public Context context;

    public OpParsonsUnlockLabel(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        setupAttributes(attrs);
    }

    private void setupAttributes(AttributeSet attrs) {
    }


    public static class UnderlinedSpan extends ReplacementSpan {
        public int leftPadding;
        public int rightPadding;
        public int underlineHeight;

        public UnderlinedSpan(int leftPadding, int rightPadding, int underlineHeight) {
            this.leftPadding = leftPadding;
            this.rightPadding = rightPadding;
            this.underlineHeight = underlineHeight;
        }

        @Override
         public int getSize(Paint paint, CharSequence text, int start, int end,
                 Paint.FontMetricsInt fm) {
             // Widens the run by both paddings so the following text moves over; text 20.4 px wide
             // plus 4 and 4 rounds to 28. fm is left untouched, so the line height does not
             // change.
             return Math.round(paint.measureText(text, start, end) + leftPadding + rightPadding);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                int top, int y, int bottom, Paint paint) {
            float width = paint.measureText(text, start, end);
            x = Math.round(x + leftPadding);
            // Centers the baseline on the whole canvas height, not on the line's top and bottom.
            int baseLine = (int) (canvas.getHeight() / 2 - ((paint.descent() + paint.ascent()) / 2));
            canvas.drawText(text, start, end, x, baseLine, paint);
            // The underline uses the text paint, so it takes the text's color, and it spans the
            // measured text width without the padding.
            canvas.drawRect(x, bottom - underlineHeight, x + width, bottom, paint);
        }
    }
}
