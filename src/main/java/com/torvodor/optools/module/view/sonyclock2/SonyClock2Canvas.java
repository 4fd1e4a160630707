/*
 * Builds one path per glyph, scaled into a 36 by 60 dp box, and keeps separate sets for hours and
 * minutes. While an animator drives setElapsed_time and calls onAnimationUpdate, each frame draws
 * the first part of digitPath, in proportion to progress, plus a dot at the stroke's end. Drawing
 * measures through pathMeasure, so it must hold the same path as digitPath.
 */
package com.torvodor.optools.module.view.sonyclock2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One digit of the Sony 2 face, drawn as a stroke that runs along the digit's path while the
 * "elapsed_time" animation plays, with a dot at its head.
 */
public class SonyClock2Canvas extends View implements ValueAnimator.AnimatorUpdateListener {
    /** Each glyph is one stroke through these points, in a box 1 wide and 1 high. */
    public static final float[][] GLYPHS = {
            {0, 0, 1, 0, 1, 1, 0, 1, 0, 0},
            {0.5f, 0, 0.5f, 1},
            {0, 0, 1, 0, 1, 0.5f, 0, 0.5f, 0, 1, 1, 1},
            {0, 0, 1, 0, 1, 0.5f, 0.2f, 0.5f, 1, 0.5f, 1, 1, 0, 1},
            {0, 0, 0, 0.5f, 1, 0.5f, 1, 0, 1, 1},
            {1, 0, 0, 0, 0, 0.5f, 1, 0.5f, 1, 1, 0, 1},
            {1, 0, 0, 0, 0, 1, 1, 1, 1, 0.5f, 0, 0.5f},
            {0, 0, 1, 0, 1, 1},
            {0, 0.5f, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0.5f, 1, 0.5f},
            {1, 0.5f, 0, 0.5f, 0, 0, 1, 0, 1, 1, 0, 1},
            {0.8f, 0, 0.8f, 1},
    };
    /**
     * The dot takes this colour on each draw, while the stroke paint takes it only once in the
     * constructor.
     */
    public int color = 0xFFFFFFFF;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path previousPath;
    /**
     * While null, onDraw draws nothing. pathMeasure is not reset here, so whatever sets this path
     * must also load it into pathMeasure.
     */
    public Path digitPath;
    /**
     * 1.0 draws the whole path, 0 draws none of it.
     */
    public float progress = 1.0f;
    public final Path[] hourPaths;
    public final Path[] minutePaths;
    /**
     * Zero until set, so the head dot has no size by default.
     */
    public float pointRadius;
    public final PathMeasure pathMeasure = new PathMeasure();
    /**
     * Elapsed time in ms at which the stroke is complete.
     */
    public int animationDuration = 800;
    public final float boxWidth;
    public final float boxHeight;

    public SonyClock2Canvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        boxWidth = dpToPx(36);
        boxHeight = dpToPx(60);
        // Two separate builds give hour and minute digits their own Path objects.
        hourPaths = buildPaths();
        minutePaths = buildPaths();
    }

    public Path[] buildPaths() {
        // Glyph points are mapped inside a 6 dp margin. With the 36 by 60 dp box the inner area is
        // 24 by 48 dp, so the point (1, 0.5) lands at (30, 30) dp.
        float margin = dpToPx(6);
        Path[] paths = new Path[GLYPHS.length];
        for (int i = 0; i < GLYPHS.length; i++) {
            float[] g = GLYPHS[i];
            Path path = new Path();
            path.moveTo(margin + g[0] * (boxWidth - 2 * margin), margin + g[1] * (boxHeight - 2 * margin));
            // The first pair is the moveTo start, and every following pair adds one straight
            // segment.
            for (int p = 2; p < g.length; p += 2) {
                path.lineTo(margin + g[p] * (boxWidth - 2 * margin), margin + g[p + 1] * (boxHeight - 2 * margin));
            }
            paths[i] = path;
        }
        return paths;
    }

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** The property that the digit's animation drives. */
    public void setElapsed_time(int elapsed) {
        // For example, 400 ms gives 0.5, and 1200 ms is held at 1, so the stroke never passes the
        // path's end.
        progress = Math.min(1f, elapsed / (float) animationDuration);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The setter does not invalidate, so redraws come only from this callback.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the view is always the size of the glyph box.
        setMeasuredDimension((int) boxWidth, (int) boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (digitPath == null) {
            return;
        }
        float length = pathMeasure.getLength() * progress;
        Path drawn = new Path();
        // Passing true starts the segment with a moveTo, so it begins at the glyph's first point.
        pathMeasure.getSegment(0, length, drawn, true);
        canvas.drawPath(drawn, paint);
        float[] head = new float[2];
        // The head is the point at the drawn length, so the dot follows the stroke's end.
        pathMeasure.getPosTan(length, head, null);
        pointPaint.setColor(color);
        canvas.drawCircle(head[0], head[1], pointRadius, pointPaint);
    }
}
