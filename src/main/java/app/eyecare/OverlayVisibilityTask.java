/*
 * A Runnable that sets the overlay view to VISIBLE or GONE from a flag fixed at construction, so
 * the change can be queued and applied later on whichever thread runs it.
 */
package app.eyecare;

import android.view.View;

public final class OverlayVisibilityTask implements Runnable {
    public final EyeCareOverlay overlay;
    public final boolean visible;

    public OverlayVisibilityTask(EyeCareOverlay overlay, boolean visible) {
        this.overlay = overlay;
        this.visible = visible;
    }

    @Override
    public final void run() {
        EyeCareOverlay eyeCareOverlay = overlay;
        boolean show = visible;
        eyeCareOverlay.overlayView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
