/*
 * Plays one haptic pattern for the list view on a background thread, then clears the view's
 * vibrateThread under its lock. The pattern combines the system touch-vibration intensity with a
 * value obtained by reflection from the vibrator. If the vibrator is null or that reflective call
 * fails, nothing vibrates.
 */
package app.notice.ui;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

import com.torvodor.optools.ui.views.IndexableListView;

import java.lang.reflect.Method;

public class VibrateThread extends Thread {
	public  final IndexableListView listView ;
	public VibrateThread(IndexableListView listView) {
		this.listView = listView ;
	}

	@Override public void run () {
		Context context = listView.getContext() ;
		Vibrator vibrator = listView.vibrator ;

		int hapticFeedbackEnabled = Settings.System.getInt (context.getContentResolver(), "vibrate_on_touch_intensity", 0);
		// The highest intensity (3) and any value outside 0..2 take the nearest listed level.
		final int level = new int[]{-1, -2, -3}[Math.max(0, Math.min(2, hapticFeedbackEnabled))];

		long[] pattern = null ;

		// 通过反射调用振动器的隐藏方法，取得触感效果值
		if (vibrator != null) {
			try {
				Method createMethod = vibrator.getClass().getDeclaredMethod("setVibratorEffect", int.class);
				if (createMethod != null) {
					createMethod.setAccessible(true);

					// The pattern holds the negative level, a zero and the reflective result; a
					// repeat index of -1 plays it once.
					pattern = new long[]{
							level,
							0,
							((Integer) createMethod.invoke(vibrator, 1007)).intValue(),
					};
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (vibrator != null && pattern != null) {
			try {
				vibrator.vibrate (pattern, -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Cleared under the view's lock so code that reads vibrateThread under the same lock sees
		// this thread as finished.
		synchronized (this.listView.lock) {
			this.listView.vibrateThread = null ;
		}
	}
}
