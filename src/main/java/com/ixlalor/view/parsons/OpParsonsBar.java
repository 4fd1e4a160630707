/*
 * Draws a vertical rounded bar filled with a top-to-bottom color gradient, outlined by a stroke
 * and cut open where an overlay view sits, and passes layout numbers to a ParsonsBarHolder. The
 * constructor gets resource ids from setupAttributes, resolves them through HookUtils.dateClock
 * into sizes, and prepares a fill paint and a clearing paint. onLayout attaches the gradient
 * shader. onDraw then paints fill, stroke and gap in that order, updating the holder's drawing
 * range, per-second scale and unlock label along the way. setOverlayView and setUnlocksMsg must be
 * called before the first draw.
 */
package com.ixlalor.view.parsons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.torvodor.optools.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import util.text.TextHelpers;
import app.feedback.alerts.HookUtils;
import ui.parsons.ParsonsBarHolder;

public class OpParsonsBar extends View {
    /**
     * Gradient colors, with the stops in gradientPositions; both go to LinearGradient together, so
     * their lengths must match.
     */
    public int[] gradientColors;
    public float[] gradientPositions;
    /**
     * Bar width in pixels, also passed as both corner radii in onDraw.
     */
    public int barWidth;
    public int barWidthRes;
    public int gap;
    public int gapRes;
    public int borderWidth;
    public int borderRes;
    public Paint fillPaint;
    public Paint clearPaint;
    /**
     * Distances at the top and bottom of the bar that the drawing range and per-second scale leave
     * out.
     */
    public int barDistanceTop;
    public int barDistanceTopRes;
    public int barDistanceBottom;
    public int barDistanceBottomRes;
    public int clockTopRes;
    public int unlocksMarginBottomRes;
    public int clockBarMarginBottomRes;
    public Context context;
    public ParsonsBarHolder unlockHelper;

    @SuppressWarnings("SimpleDateFormat") private static final SimpleDateFormat sOneSecFormat =
            new SimpleDateFormat("HH:mm");
    public View overlayView;

    @SuppressWarnings("WeakerAccess")
    public OpParsonsBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        // setupAttributes fills the resource ids that the lookups below test, so it must run
        // before them.
        setupAttributes(attrs);
        unlockHelper = new ParsonsBarHolder(context, this);

        if (barWidthRes != -1) {
            barWidth = HookUtils.dateClock(context, barWidthRes);
        }

        if (borderRes != -1) {
            borderWidth = HookUtils.dateClock(context, borderRes);
        }

        if (gapRes != -1) {
            gap = HookUtils.dateClock(context, gapRes);
        }


        if (barDistanceTopRes != -1) {
            barDistanceTop = HookUtils.dateClock(context, barDistanceTopRes);
        }

        if (barDistanceBottomRes != -1) {
            barDistanceBottom = HookUtils.dateClock(context, barDistanceBottomRes);
        }

        if (clockTopRes != -1) {
            HookUtils.dateClock(context, clockTopRes);
        }

        if (unlocksMarginBottomRes != -1) {
            HookUtils.dateClock(context, unlocksMarginBottomRes);
        }

        if (clockBarMarginBottomRes != -1) {
            HookUtils.dateClock(context, clockBarMarginBottomRes);
        }

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR erases destination pixels wherever this paint draws, which is how the last
        // rectangle in onDraw cuts a hole in the bar.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // A hardware layer gives the view its own offscreen buffer, so the CLEAR rectangle erases
        // only the bar's pixels rather than what lies behind the view.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public int getBarWidth() {
        return barWidth;
    }

    public int getBarHeight() {
        return 0;
    }

    public View getOverlayView() {
        return overlayView;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The fill is inset by border plus gap so background shows between fill and outline;
        // border 4 and gap 2 give an inset of 6 on each side.
        float inner = borderWidth + gap;
        // 画bar
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(inner, inner, barWidth - inner, getHeight() - inner, barWidth, barWidth, fillPaint);
        // 根据覆盖视图的位置设置绘制范围
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) overlayView.getLayoutParams();
        int overlayViewTop = lp1 != null ? lp1.topMargin : overlayView.getTop();
        // Offsets the overlay's top by this view's top to get a y inside the bar, which closes the
        // drawing range.
        int top = overlayViewTop - getTop();
        int left = (int) inner;
        int right = (int) (barWidth - inner);
        ParsonsBarHolder.DrawingHelper drawingHelper = unlockHelper.drawingHelper;
        // The range spans the inner width from barDistanceTop down to the overlay. The scale below
        // divides the helper bar's height, minus both distances and the overlay height, by the
        // seconds in a day: 1000 - 20 - 30 - 50 = 900 px gives about 0.0104 px per second.
        drawingHelper.range.set(left, barDistanceTop, right, top);
        // 一天共86400秒
        drawingHelper.heightOfOneSecond = (drawingHelper.bar.getHeight()
                - barDistanceTop - barDistanceBottom
                - drawingHelper.bar.getOverlayView().getHeight()) / 86400.0F;
        Log.d("UnlockDrawingHelper",
                TextHelpers.buildMixed("setRange: left= ", left, ", top= ", barDistanceTop, ", right= ")
                        .append(right).append(", bottom= ").append(top)
                        .append(", heightOfOneSecond= ").append(drawingHelper.heightOfOneSecond).toString());
        // 刷新解锁次数
        int unlockCount = new ArrayList<>().size();
        // The label is rebuilt only when the count differs from the stored one, so repeated draws
        // with the same count skip the string work.
        if (unlockHelper.unlockCount != unlockCount) {
            Log.d("OpUnlockDataHelper", "refreshUnlockCount: unlockCount= " + unlockCount);
            unlockHelper.unlockCount = unlockCount;
            OpParsonsUnlockLabel label = unlockHelper.unlocksLabel;
            // Needs setUnlocksMsg to have been called; wrapping the string in a SpannableString
            // keeps its annotations and lets spans be added.
            SpannableString text = new SpannableString(label.context.getText(R.string.op_aod_parsons_unlock_one));
            Annotation[] spans = text.getSpans(0, text.length(), Annotation.class);
            // Only a single annotation whose value is unlockNum gets decorated; with none or
            // several, the text stays plain.
            if (spans != null && spans.length == 1) {
                Annotation annotation = spans[0];
                if ("unlockNum".equals(annotation.getValue())) {
                    int spanStart = text.getSpanStart(annotation);
                    // Left padding is dropped when the number starts the text; right padding is 4
                    // and the underline 2 high.
                    text.setSpan(new OpParsonsUnlockLabel.UnderlinedSpan(spanStart == 0 ? 0 : 4, 4, 2),
                            spanStart, text.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // expandTemplate puts the count in place of the template's first placeholder.
            label.setText(TextUtils.expandTemplate(text, Integer.toString(unlockCount)));
        }
        // 画边框和clear
        fillPaint.setStyle(Paint.Style.STROKE);
        // Inset by half the stroke width because a stroke is centered on its path; with border 4
        // the path sits at 2 and the stroke covers 0 to 4, inside the view.
        canvas.drawRoundRect(borderWidth / 2.0F, borderWidth / 2.0F, // 中心
                barWidth - borderWidth / 2.0F, getHeight() - borderWidth / 2.0F, // 底
                barWidth, barWidth, // 圆角
                fillPaint);

        // Runs last so it erases fill and outline alike, across the full width and the overlay's
        // height.
        canvas.drawRect(0, top, barWidth, top + overlayView.getHeight(), clearPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shader is rebuilt only when bounds change; before the first layout fillPaint draws
        // in its plain color.
        if (changed) {
            // 创建带梯度的Shader
            LinearGradient shader = new LinearGradient(
                    0, 0, 0, bottom - top, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
            fillPaint.setShader(shader);
            fillPaint.setStrokeWidth(borderWidth);
        }
    }

    public void setOverlayView(View overlayView) {
        this.overlayView = overlayView;
    }

    public void setUnlocksMsg(OpParsonsUnlockLabel view) {
        unlockHelper.unlocksLabel = view;
    }


    /**
     * attrs is not read; gradient data comes from array resources, and sizes are stored as
     * resource ids for the constructor to resolve.
     */
    public void setupAttributes(AttributeSet attrs) {

        TypedArray a = context.getResources().obtainTypedArray(
                R.array.op_aod_screenlockbar_colors);
        gradientColors = new int[a.length()];
        for (int i = 0; i < a.length(); i++) {
            // Entries that are not colors fall back to 0, which is transparent.
            gradientColors[i] = a.getColor(i, 0);
        }
        // The TypedArray must be recycled before the variable is reused for the positions array.
        a.recycle();

        a = context.getResources().obtainTypedArray(
                R.array.op_aod_screenlockbar_positions);
        gradientPositions = new float[a.length()];
        for (int i = 0; i < a.length(); i++) {
            gradientPositions[i] = a.getFloat(i, 0);
        }
        a.recycle();

        // dimension resources
        barWidthRes = R.dimen.op_aod_parsons_barWidth;

        borderRes = R.dimen.op_aod_parsons_border;

        gapRes = R.dimen.op_aod_parsons_gap;

        barDistanceTopRes = R.dimen.op_aod_parsons_bar_distance_top;

        barDistanceBottomRes = R.dimen.op_aod_parsons_bar_distance_bottom;

        clockTopRes = R.dimen.op_aod_parsons_clock_top1;

        unlocksMarginBottomRes = R.dimen.op_aod_parsons_unlocks_margin_bottom;

        clockBarMarginBottomRes = R.dimen.op_aod_parsons_clock_bar_margin_bottom1;
    }

}
