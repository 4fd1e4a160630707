/*
 * Forwards each frame of the overlay's ARGB animation to setCurrentColor, which paints the view
 * and records that color as the next starting point.
 */
package app.eyecare;

import android.animation.ValueAnimator;


public final class OverlayUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final EyeCareOverlay overlay;

    public OverlayUpdateListener(EyeCareOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        overlay.setCurrentColor((Integer) animation.getAnimatedValue());
    }
}
