/*
 * Animates a NoticePushLayout's height by mapping each animator value onto the range from
 * startHeight to endHeight and writing the result into the layout params. The animator must
 * produce Float values, which are used as the fraction.
 */
package app.notice.ui;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.torvodor.optools.ui.views.NoticePushLayout;

public class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	public final NoticePushLayout layout ;
	public final int startHeight ;
	public final int endHeight ;
	public IntEvaluator evaluator ;
	public HeightUpdateListener(NoticePushLayout layout, int startHeight, int endHeight) {
		this.layout = layout ;
		this.startHeight = startHeight ;
		this.endHeight = endHeight ;
		this.evaluator = new IntEvaluator () ;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator anim) {
		Float value = (Float) anim.getAnimatedValue () ;
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		// 按动画进度在起始高度与结束高度之间插值
		int currentValue = evaluator.evaluate (value, Integer.valueOf(startHeight), Integer.valueOf(endHeight));
		// Equal heights are skipped to avoid a layout pass on frames where the rounded value has
		// not changed; from 0 to 200 at fraction 0.5 the height is 100.
		if (layoutParams.height != currentValue) {
			layoutParams.height = currentValue;
			layout.requestLayout();
		}
	}
}
