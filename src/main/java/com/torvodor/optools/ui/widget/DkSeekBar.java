/*
 * A SeekBar whose track is built in code as a LayerDrawable: a rounded background shape underneath
 * and a same-shape progress fill wrapped in a ClipDrawable, so the bar's level clips the fill to
 * the current progress. Colours come from a resource and the theme accent, and the two colour
 * setters can change them later. Max height is forced by reflection, and disabling the bar dims
 * the whole view.
 */
package com.torvodor.optools.ui.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;

import com.torvodor.optools.R;

import java.lang.reflect.Field;

import app.feedback.alerts.HookUtils;
import app.ui.dialog.ThemeHelper;

public class DkSeekBar extends SeekBar {
    public int backgroundColor;
    public ShapeDrawable backgroundDrawable;
    public int progressColor;
    public ClipDrawable progressDrawable;

    public DkSeekBar(Context context, AttributeSet attrs) {
        // seekBarStyle
        super(context, attrs, android.R.attr.seekBarStyle);

        backgroundColor = context.getColor(R.color.dkui_default_checkbox_track_border);
        progressColor = ThemeHelper.getAccentColor(context);

        // All eight corner radii are 36, and both layers share this one shape instance.
        RoundRectShape roundRectShape = new RoundRectShape(new float[]{36, 36, 36, 36, 36, 36, 36, 36}, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        this.backgroundDrawable = shapeDrawable;
        shapeDrawable.getPaint().setColor(backgroundColor);

        ShapeDrawable progress = new ShapeDrawable(roundRectShape);
        progress.getPaint().setColor(progressColor);
        // Gravity 3 is LEFT and orientation 1 is HORIZONTAL, so the fill grows from the left edge
        // as progress rises.
        this.progressDrawable = new ClipDrawable(progress, 3, 1);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{this.backgroundDrawable, this.progressDrawable});
        setProgressDrawable(layerDrawable);
        setSplitTrack(false);
    }

    private Shape getDrawableShape() {
        return new RoundRectShape(new float[]{6.0F, 6.0F, 6.0F, 6.0F, 6.0F, 6.0F, 6.0F, 6.0F}, null, null);
    }

    /**
     * Overridden to recolour only the track's background layer, not the view's own background.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.backgroundDrawable.getPaint().setColor(this.backgroundColor);
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        // Tints the clip layer instead of setting the inner paint colour, which is what
        // setBackgroundColor does for the background layer.
        progressDrawable.setTint(progressColor);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        try {
            // Three getSuperclass calls from DkSeekBar reach ProgressBar, whose private mMaxHeight
            // field is written directly. Any failure is only logged, and the height stays as it
            // was.
            Field declaredField = getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mMaxHeight");
            declaredField.setAccessible(true);
            declaredField.set(this, maxHeight);
        } catch (Exception e) {
            Log.e("SeekBar", e.toString());
            HookUtils.logStackTrace();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled bars are drawn at 35% opacity.
        setAlpha(enabled ? 1f : 0.35f);
    }

}
