/*
 * Draws a two-stroke chevron sized from its own width. onMeasure makes the height a third of the
 * width. onSizeChanged places the start point at a quarter of each dimension and sets the shared
 * stop point from it, and onDraw strokes two lines from mirrored starts to that stop. The stop
 * setters invalidate, so changing the stop redraws; the start setters do not. Example: a width of
 * 400 gives height 133, startX 100 and startY 33, so the lines run from (100,66) and (300,66) up
 * to (200,33).
 */
package com.torvodor.optools.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ArrowView extends View {
    public double stopX;
    public double stopY;
    public double startX;
    public double startY;
    public int defaultStopY = 1;
    public Paint paint;

    public ArrowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Flag 1 turns on anti-aliasing, and the round cap gives the 12-pixel strokes rounded
        // ends.
        this.paint = new Paint(1);
        this.paint.setStrokeWidth(12.0F);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setColor(-6908266);
    }

    public double getStartX() {
        return this.startX;
    }

    public double getStartY() {
        return this.startY;
    }

    public double getStopX() {
        return this.stopX;
    }

    public double getStopY() {
        return this.stopY;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine((float) this.startX, 2.0F * (float) this.startY, (float) getStopX(), (float) getStopY(), this.paint);
        // The second start is at three times startX, which mirrors the first line around x = 2 *
        // startX.
        canvas.drawLine(3.0F * (float) this.startX, 2.0F * (float) this.startY, (float) getStopX(), (float) getStopY(), this.paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec / 3);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.startX = (width / 4);
        this.startY = (height / 4);
        setStopX(this.startX * 2.0D);
        // The stop height is startY times defaultStopY, so setDefaultStopY only takes effect at
        // the next size change.
        setStopY(this.startY * this.defaultStopY);
    }

    public void setDefaultStopY(int value) {
        this.defaultStopY = value;
    }

    public void setStartX(double value) {
        this.startX = value;
    }

    public void setStartY(double value) {
        this.startY = value;
    }

    public void setStopX(double value) {
        this.stopX = value;
        invalidate();
    }

    public void setStopY(double value) {
        this.stopY = value;
        invalidate();
    }
}
