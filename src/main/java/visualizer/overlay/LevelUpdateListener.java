/*
 * Copies each animated value into one slot of a VisualizerService's levels array, so every
 * animated level gets its own listener.
 */
package visualizer.overlay;

import android.animation.ValueAnimator;

public final class LevelUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    public final VisualizerService view;
    public final int index;

    public LevelUpdateListener(VisualizerService view, int index)
    {
        this.view = view;
        this.index = index;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        view.levels[index] = (float) animation.getAnimatedValue();
        // postInvalidate lets the redraw be requested from any thread.
        view.postInvalidate();
    }
}
