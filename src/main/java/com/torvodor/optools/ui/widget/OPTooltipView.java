/*
 * Draws a tooltip bubble, a rounded and nearly opaque rectangle with a triangular pointer on one
 * side, behind inflated title, message and button views. The constructor reads sizes and color,
 * builds the triangle path once in coordinates relative to its apex, and offsets the content by
 * arrowHeight on the pointer's side. onDraw then moves the canvas to the apex spot given by
 * arrowDirection and arrowPosition, fills the triangle, and fills the rectangle over the remaining
 * area. arrowPath is built only in the constructor, so changing arrowDirection later changes the
 * translation and bounds in onDraw but not the triangle's shape or the margins.
 */
package com.torvodor.optools.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvodor.optools.R;

public class OPTooltipView extends LinearLayout {

    public LinearLayout contentLayout;
    public TextView titleView;
    public TextView messageView;
    public Button negativeButton;
    public int cornerRadius;
    /**
     * arrowHeight is the pointer's depth from apex to base, and also the width of the strip kept
     * free on the pointer's side, both in the content margins and in the rectangle bounds of
     * onDraw; arrowWidth is the base length.
     */
    public int arrowHeight;
    public int arrowWidth;

    /**
     * SRC makes the rectangle replace the pixels under it instead of blending, so where it
     * overlaps the triangle base the alpha of 246 is not compounded.
     */
    public PorterDuffXfermode clearXfermode;
    public Paint backgroundPaint;

    public int backgroundColor;

    // 1 = left, 2 = right, 3 = top, 4 = bottom
    public int arrowDirection = 3;
    /**
     * Fraction along the pointer's edge (width for 3 and 4, height for 1 and 2) where the apex
     * sits; the constructor snaps it to 0 or 1 near a corner.
     */
    public float arrowPosition = 0.5F;
    public Path arrowPath;
    /**
     * Reused by every onDraw pass rather than allocated per frame.
     */
    public RectF bounds = new RectF();

    public OPTooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must supply the ids looked up below; findViewById returns null for a missing
        // id, and the margin code would then throw on contentLayout.
        LayoutInflater.from(context).inflate(R.layout.op_control_tooltip_view, this);

        contentLayout = (LinearLayout) findViewById(android.R.id.content);
        titleView = (TextView) findViewById(android.R.id.title);
        messageView = (TextView) findViewById(android.R.id.message);
        Button positiveButton = (Button) findViewById(android.R.id.button1);
        negativeButton = (Button) findViewById(android.R.id.button2);

        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);

        cornerRadius = getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_radius_r12);
        arrowHeight =
                getResources().getDimensionPixelSize(R.dimen.op_control_tooltip_height);
        arrowWidth =
                getResources().getDimensionPixelSize(R.dimen.op_control_tooltip_width);

        // Renders into this view's own software layer, where the Xfermode set in onDraw is
        // applied.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAlpha(246);
        backgroundPaint.setAntiAlias(true);

        arrowDirection = arrowDirection;
        arrowPosition = 0.5F;

        arrowPath = new Path();
        arrowPath.setFillType(Path.FillType.EVEN_ODD);

        Point topPoint;
        Point leftPoint;
        Point rightPoint;

        // The view has no size yet during construction, so getWidth() and getHeight() return 0 and
        // each guard falls through to the middle shape.
        if (3 == arrowDirection) {
            // Example: width 100, arrowPosition 0.9, arrowWidth 20, cornerRadius 12 gives 90 + 10
            // + 12 = 112 > 100, so the apex snaps to the right edge.
            if (getWidth() != 0 && (getWidth() * arrowPosition) + (arrowWidth / 2) + cornerRadius > getWidth()) {
                // right
                arrowPosition = 1.f;

                topPoint = new Point(0, 0);
                leftPoint = new Point(-arrowWidth, arrowHeight);
                // This base corner sits cornerRadius below the base line, so the triangle also
                // fills the rounded corner's cutout at that edge.
                rightPoint = new Point(0, arrowHeight + cornerRadius);
            } else if (getWidth() != 0 && !((getWidth() * arrowPosition) >= (arrowWidth / 2) + cornerRadius)) {
                // left
                arrowPosition = 0.f;

                // Taken when width * arrowPosition < arrowWidth / 2 + cornerRadius, e.g. 100 * 0.1
                // = 10 < 22; mirrors the right case at the left edge.
                topPoint = new Point(0, 0);
                leftPoint = new Point(0, arrowHeight + cornerRadius);
                rightPoint = new Point(arrowWidth, arrowHeight);
            } else {
                // middle
                topPoint = new Point(0, 0);
                // Example: arrowWidth 20, arrowHeight 10 gives base corners (-10, 10) and (10, 10)
                // under an apex at the origin.
                leftPoint = new Point(-arrowWidth / 2, arrowHeight);
                rightPoint = new Point(arrowWidth / 2, arrowHeight);
            }

            arrowPath.moveTo(topPoint.x, topPoint.y);
            arrowPath.lineTo(leftPoint.x, leftPoint.y);
            arrowPath.lineTo(rightPoint.x, rightPoint.y);
            arrowPath.lineTo(topPoint.x, topPoint.y);
        } else if (4 == arrowDirection) {
            if (getWidth() != 0 && (getWidth() * arrowPosition) + (arrowWidth / 2) + cornerRadius > getWidth()) {
                // right
                arrowPosition = 1.f;

                // Apex at y = arrowHeight and base at y = 0; onDraw moves the origin to
                // getHeight() - arrowHeight so the tip lands on the bottom edge.
                topPoint = new Point(0, arrowHeight);
                leftPoint = new Point(-arrowWidth, 0);
                // Reaches up by cornerRadius into the rectangle's corner, as in the top case.
                rightPoint = new Point(0, -cornerRadius);
            } else if (getWidth() != 0 && !((getWidth() * arrowPosition) >= (arrowWidth / 2) + cornerRadius)) {
                // left
                arrowPosition = 0.f;

                topPoint = new Point(0, arrowHeight);
                leftPoint = new Point(0, -cornerRadius);
                rightPoint = new Point(arrowWidth, 0);
            } else {
                // middle
                topPoint = new Point(0, arrowHeight);
                leftPoint = new Point(-arrowWidth / 2, 0);
                rightPoint = new Point(arrowWidth / 2, 0);
            }

            arrowPath.moveTo(topPoint.x, topPoint.y);
            arrowPath.lineTo(leftPoint.x, leftPoint.y);
            arrowPath.lineTo(rightPoint.x, rightPoint.y);
            arrowPath.lineTo(topPoint.x, topPoint.y);
        } else if (1 == arrowDirection) {
            if (getHeight() != 0 && (getHeight() * arrowPosition) + (arrowWidth / 2) + cornerRadius > getHeight()) {
                // bottom
                arrowPosition = 1.f;

                // Left-pointing: apex at x = 0, base at x = arrowHeight, and the edge checks use
                // the height instead of the width.
                topPoint = new Point(0, 0);
                leftPoint = new Point(arrowHeight + cornerRadius, 0);
                rightPoint = new Point(arrowHeight, -arrowWidth);
            } else if (getHeight() != 0 && !((getHeight() * arrowPosition) >= (arrowWidth / 2) + cornerRadius)) {
                // top
                arrowPosition = 0.f;

                topPoint = new Point(0, 0);
                leftPoint = new Point(arrowHeight + cornerRadius, 0);
                rightPoint = new Point(arrowHeight, arrowWidth);
            } else {
                // middle
                topPoint = new Point(0, 0);
                leftPoint = new Point(arrowHeight, arrowWidth / 2);
                rightPoint = new Point(arrowHeight, -arrowWidth / 2);
            }

            arrowPath.moveTo(topPoint.x, topPoint.y);
            arrowPath.lineTo(leftPoint.x, leftPoint.y);
            arrowPath.lineTo(rightPoint.x, rightPoint.y);
            arrowPath.lineTo(topPoint.x, topPoint.y);
        } else if (2 == arrowDirection) {
            if (getHeight() != 0 && (getHeight() * arrowPosition) + (arrowWidth / 2) + cornerRadius > getHeight()) {
                // bottom
                arrowPosition = 1.f;

                // Right-pointing: apex at x = arrowHeight, which onDraw places on the right edge
                // by translating to getWidth() - arrowHeight.
                topPoint = new Point(arrowHeight, 0);
                leftPoint = new Point(-cornerRadius, 0);
                rightPoint = new Point(0, -arrowWidth);
            } else if (getHeight() != 0 && !((getHeight() * arrowPosition) >= (arrowWidth / 2) + cornerRadius)) {
                // top
                arrowPosition = 0.f;

                topPoint = new Point(arrowHeight, 0);
                leftPoint = new Point(-cornerRadius, 0);
                rightPoint = new Point(0, arrowWidth);
            } else {
                // middle
                topPoint = new Point(arrowHeight, 0);
                leftPoint = new Point(0, -arrowWidth / 2);
                rightPoint = new Point(0, arrowWidth / 2);
            }

            arrowPath.moveTo(topPoint.x, topPoint.y);
            arrowPath.lineTo(leftPoint.x, leftPoint.y);
            arrowPath.lineTo(rightPoint.x, rightPoint.y);
            arrowPath.lineTo(topPoint.x, topPoint.y);
        }

        arrowPath.close();


        // The cast requires contentLayout's params to be LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
        // The margin on the pointer's side equals the strip that onDraw leaves out of the
        // rectangle, so the content stays inside the bubble and clear of the triangle.
        if (arrowDirection == 1) {
            params.leftMargin = arrowHeight;
            params.topMargin = 0;
            params.rightMargin = 0;
            params.bottomMargin = 0;
        } else if (arrowDirection == 2) {
            params.leftMargin = 0;
            params.topMargin = 0;
            params.rightMargin = arrowHeight;
            params.bottomMargin = 0;
        } else if (arrowDirection == 3) {
            params.leftMargin = 0;
            params.topMargin = arrowHeight;
            params.rightMargin = 0;
            params.bottomMargin = 0;
        } else if (arrowDirection == 4) {
            params.leftMargin = 0;
            params.topMargin = 0;
            params.rightMargin = 0;
            params.bottomMargin = arrowHeight;
        }
        contentLayout.setLayoutParams(params);

        invalidate();
        setClickable(true);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The tooltip takes focus only while visible.
        setFocusable(visibility == VISIBLE);
    }
    public void setTitle(CharSequence title) {
        // Null or empty hides the title with GONE, so it takes no space.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * Unlike the title, the message view is never hidden, even for empty text.
     */
    public void setmMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels; only the message changes, not
     * the title.
     */
    public void setTextSize(int textSize) {
        messageView.setTextSize(textSize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // save and restore confine the translate to the triangle; the rectangle is drawn in plain
        // view coordinates.
        canvas.save();

        // Example: direction 3, width 400, arrowPosition 0.5 moves the origin to (200, 0), putting
        // the apex at the top edge's center.
        if (3 == arrowDirection) {
            canvas.translate(getWidth() * arrowPosition, 0.0f);
        } else if (4 == arrowDirection) {
            canvas.translate(getWidth() * arrowPosition, getHeight() - arrowHeight);
        } else if (1 == arrowDirection) {
            canvas.translate(0.0f, getHeight() * arrowPosition);
        } else if (2 == arrowDirection) {
            canvas.translate(getWidth() - arrowHeight, getHeight() * arrowPosition);
        }

        canvas.drawPath(arrowPath, backgroundPaint);

        canvas.restore();

        // SRC is set only for the rectangle; the triangle above is drawn with the paint's default
        // blending.
        backgroundPaint.setXfermode(clearXfermode);

        if (3 == arrowDirection) {
            // Each case drops the arrowHeight strip on the pointer's side, matching the margins
            // set in the constructor.
            bounds.set(0.0f, arrowHeight, getWidth(), getHeight());
        } else if (4 == arrowDirection) {
            bounds.set(0.0f, 0.0f, getWidth(), getHeight() - arrowHeight);
        } else if (1 == arrowDirection) {
            bounds.set(arrowHeight, 0.0f, getWidth(), getHeight());
        } else if (2 == arrowDirection) {
            bounds.set(0.0f, 0.0f, getWidth() - arrowHeight, getHeight());
        }

        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);

        // Reset so the triangle at the start of the next pass blends normally again.
        backgroundPaint.setXfermode(null);
    }


}
