/*
 * Moves the owning drawable to its next colour each time the watched animator repeats, wrapping at
 * the end of colors. colors must be non-empty or the modulo throws.
 */
package app.notice.ui;

import android.animation.Animator;

public class ColorCycleListener implements Animator.AnimatorListener {
  public final AnimatedDrawable drawable ;
  public ColorCycleListener(AnimatedDrawable drawable) {
	  this.drawable = drawable ;
  }
  @Override
  public void onAnimationStart(Animator animator) {}

  @Override
  public void onAnimationEnd(Animator animator) {}

  @Override
  public void onAnimationCancel(Animator animator) {}

  @Override
  public void onAnimationRepeat(Animator animator) {
    drawable.frameIndex = (drawable.frameIndex + 1) % drawable.colors.length ;
    drawable.paint.setColor(drawable.colors[drawable.frameIndex]) ;
  }
}
