/*
 * Draws one frame of a two-bar loading mark on a canvas turned by -45 degrees about its center; a
 * caller sets progress and then asks it to draw. Geometry is fixed in the constructor from size,
 * and the flipped flag chooses which bar grows first.
 */
package app.ui.views.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;


/**
 * A {@link Shape} drawn as rounded bars, rotated by 45 degrees, whose length follows a progress
 * value between 0 and 1.
 */
public class LoadingShape extends Shape {

    public float startX;
    public float startY;
    public float size;
    public float stroke;
    public float halfStroke;

    /** Corner radius of the drawn bars. */
    public float cornerRadius;

    public boolean flipped = false;

    /** Progress is used to animate the drawn shape. Should be a value between 0 and 1. */
    public float progress;
    public float segment;

    public LoadingShape(float size, boolean flipped, boolean animateCorners) {
        this.size = size;
        this.flipped = flipped;
        // For size 90: segment 30, stroke 10, halfStroke 5; without animateCorners the radius is 5
        // and the origin (30, 25), with it the radius is 0 and the origin (22.5, 22.5).
        this.segment = size / 3f;

        this.stroke = size / 9f;
        this.halfStroke = stroke / 2;
        this.cornerRadius = animateCorners ? 0 : halfStroke;

        this.startX = animateCorners ? size / 4f : segment;
        this.startY = animateCorners ? size / 4f : segment - halfStroke;

        resize(size, size);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float p = this.progress;

        final float s = this.size;
        final float s_two = s / 2;
        // The bars are drawn in a canvas rotated around the center of the shape.
        canvas.rotate(-45, s_two, s_two);

        // Progress outside 0..1 is clamped, so neither bar grows past its full length.
        if (p < 0) p = 0;
        if (p > 1) p = 1;
        // Flipped: for the first third the vertical bar grows by s*p (18 at p 0.2, s 90), then
        // holds at segment length while the horizontal bar reaches width (p - 1/3)*s.
        if (flipped) {
            float factor = 1 / 3f;
            if (p < factor) {
                final float value = p;
                canvas.drawRoundRect(new RectF(startX, startY, startX + stroke, startY + s * value), cornerRadius, cornerRadius, paint);
            } else {
                canvas.drawRoundRect(new RectF(startX, startY, startX + stroke, startY + segment), cornerRadius, cornerRadius, paint);
                canvas.drawRoundRect(new RectF(startX, startY + segment - halfStroke,
                        (p - factor) * s + startX, (startY + segment + halfStroke)), cornerRadius, cornerRadius, paint);
            }
        } else {
            // Not flipped: until two thirds the horizontal bar grows leftwards from startX + s -
            // segment by s*p, reaching startX at p 2/3; then the vertical bar rises by (p -
            // 2/3)*s.
            float factor = 2 / 3f;
            if (p < factor) {
                final float value = p;
                canvas.drawRoundRect(new RectF((startX) + s - segment - s * value, startY + segment - halfStroke, startX + s - segment, startY + segment + halfStroke), cornerRadius, cornerRadius, paint);
            } else {
                canvas.drawRoundRect(new RectF(startX, startY + segment - ((p - factor) * s), (startX) + stroke, startY + segment), cornerRadius, cornerRadius, paint);
                canvas.drawRoundRect(new RectF(startX, startY + segment - halfStroke,
                        (startX) + s - segment, startY + segment + halfStroke), cornerRadius, cornerRadius, paint);
            }

        }
        // Undoes the earlier rotation so the caller's canvas is left as it was.
        canvas.rotate(45, s_two, s_two);
    }
}
