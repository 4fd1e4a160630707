/*
 * Writes each animation frame's value into one slot of the drawable's animatedValues array, then
 * asks the drawable to redraw.
 */
package app.notice.actions;

import android.animation.ValueAnimator;

public class DrawableAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Slot this listener owns in animatedValues; it must be inside that array's bounds.
     */
    public final int index;
    public final AnimatedDrawable drawable;


    public DrawableAnimationListener(AnimatedDrawable drawable, int index) {
        this.drawable = drawable;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        //设置界面对象属性
        drawable.animatedValues[this.index] = (float) animation.getAnimatedValue();
        drawable.invalidateSelf();
    }

}
