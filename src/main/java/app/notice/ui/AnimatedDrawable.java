/*
 * Base for spinner drawables whose shape is driven by ValueAnimators that a subclass builds in
 * createAnimators. The first start builds the animators, then every start attaches the update
 * listeners the subclass put in listeners and starts each animator. When colors is set, the paint
 * colour also steps on each repeat of the first animator. draw hands the one shared paint to
 * drawContent, and stop ends the animators and strips their update listeners, which the next start
 * adds back from the map.
 */
package app.notice.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class AnimatedDrawable extends Drawable implements Animatable  {
  /**
   * Shared by every instance as the default bounds until onBoundsChange gives an instance its own
   * copy; this class only reads it.
   */
  public static final Rect scratchRect = new Rect();
  
  public boolean started ;
  public int[] colors ;
  public int frameIndex ;
  public ArrayList<ValueAnimator> animators ;
  /**
   * One update listener per animator, filled by createAnimators and reattached on every start
   * because stop removes them.
   */
  public HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners = new HashMap<>() ;
  public Paint paint ;
  public int alpha = 255 ;
  
  public Rect bounds = scratchRect ;

  public AnimatedDrawable () {
    paint = new Paint () ;
    paint.setColor(Color.WHITE) ;
    paint.setStyle(Paint.Style.FILL) ;
    paint.setAntiAlias(true);
  }
  
  @Override
  public void draw(Canvas canvas) {
    drawContent(canvas, paint) ;
  }
  
  public abstract void drawContent(Canvas canvas, Paint paint) ;
  public abstract ArrayList<ValueAnimator> createAnimators() ;

  @Override
  public void setAlpha(int alpha) {
    this.alpha = alpha ;
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
  }

  @Override
  public int getOpacity() {
    return PixelFormat.OPAQUE ;
  }
  
  public int getHeight() {
    return bounds.height() ;
  }

  @Override
  public void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // Copies the rectangle so later changes to the caller's Rect do not move this drawable's
    // bounds or the shared scratchRect.
    this.bounds = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom) ;
  }

  @Override
  public int getAlpha() {
    return alpha ;
  }
  
  @Override
  public void start() {
    if (!started) {
      // Animators are built only on the first start; later calls reuse the same list and the
      // listeners registered with it.
      animators = createAnimators() ;
      started = true ;
    }
    if (animators == null) return;
    // 只以第一个动画判断是否已启动
    Iterator<ValueAnimator> iterator = animators.iterator() ;
    if (iterator.hasNext() && iterator.next().isStarted()) return;

    for (int i = 0 ; i < animators.size() ; i++) {
      ValueAnimator animator = animators.get(i) ;
      ValueAnimator.AnimatorUpdateListener listener = listeners.get(animator) ;
      if (listener != null) {
        animator.addUpdateListener(listener) ;
      }
      animator.start();
    }
    if (colors != null) {
      // Only the first animator drives the colour cycle, so the colour changes once per repeat of
      // that animator.
      animators.get(0).addListener(new ColorCycleListener(this)) ;
    }
    invalidateSelf() ;
  }

  @Override
  public void stop() {
    if (animators != null) {
      for (ValueAnimator animator : animators) {
        if (animator != null && animator.isStarted()) {
          // Update listeners are removed before end so end's jump to the final value does not
          // reach the subclass state; start reattaches them.
          animator.removeAllUpdateListeners();
          animator.end();
        }
      }
    }
  }

  @Override
  public boolean isRunning() {
    if (animators == null) return false;
    for (ValueAnimator animator : animators) {
      // The result is the first animator's state; an empty list falls through to false.
      return animator.isRunning();
    }
    return false;
  }
}
