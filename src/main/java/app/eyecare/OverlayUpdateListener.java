package app.eyecare;

import android.animation.ValueAnimator;

import java.util.Objects;

public final class OverlayUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final EyeCareOverlay overlay;

    public OverlayUpdateListener(EyeCareOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        EyeCareOverlay eyeCareOverlay = overlay;
        Objects.requireNonNull(eyeCareOverlay);
        eyeCareOverlay.setCurrentColor((Integer) animation.getAnimatedValue());
    }
}
