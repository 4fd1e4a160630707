/*
 * Draws five rounded bars spaced evenly across the bounds, each stretched vertically by its own
 * entry in scales. Five repeating animators move those entries between 1 and 0.4, each starting
 * 100 ms after the one before. Every update redraws the drawable.
 */
package app.notice.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

public class BarSpinnerDrawable extends AnimatedDrawable {
  public float[] scales = new float[] {1f, 1f, 1f, 1f, 1f} ;

  @Override
  public void drawContent(Canvas canvas, Paint paint) {
    // The width is divided as an integer, so a width of 110 gives bars 10 wide, centred at x 15,
    // 35, 55, 75 and 95.
    float barWidth = bounds.width() / 11 ;
    float centerY = getHeight() / 2 ;
    // Half-height of an unscaled bar, so at scale 1 a bar spans 80% of the height: a height of 100
    // gives ±40.
    float scale = getHeight() / 2.5f ;
    for (int i = 0 ; i < 5 ; i++) {
      canvas.save () ;
      canvas.translate((2 + i * 2) * barWidth - barWidth / 2, centerY) ;
      canvas.scale(1, scales[i]) ;
      canvas.drawRoundRect(new RectF(-barWidth / 1.9f, -scale,barWidth / 1.9f, scale), 5, 5, paint) ;
      canvas.restore() ;
    }
  }

  @Override
  public ArrayList<ValueAnimator> createAnimators() {
    ArrayList<ValueAnimator> animators = new ArrayList<ValueAnimator>() ;
    long[] delays = {100, 200, 300, 400, 500} ;
    for (int i = 0 ; i < 5 ; i++) {
      final int index = i ;
      ValueAnimator scaleAnim = ValueAnimator.ofFloat(1f, 0.4f, 1f) ;
      scaleAnim.setDuration(1300) ;
      scaleAnim.setRepeatCount (ValueAnimator.INFINITE) ;
      // Delays of 100 to 500 ms make each bar lag its left neighbour by 100 ms, which produces the
      // wave.
      scaleAnim.setStartDelay(delays[i]) ;
      listeners.put(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
          scales[index] = (Float) valueAnimator.getAnimatedValue() ;
          invalidateSelf();
        }
      }) ;
      animators.add(scaleAnim) ;
    }
    return animators;
  }
}
