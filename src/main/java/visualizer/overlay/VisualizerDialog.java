/*
 * A full-screen translucent overlay dialog that hosts a VisualizerService in its container.
 * stopVisualizer marks the view as not running, refreshes it, and schedules message 1, which
 * removes the view and dismisses the dialog after a delay. show cancels any pending message 1, so
 * showing the dialog again within that delay keeps it up. onCreate must run before container is
 * usable, which is why VisualizerManager also looks the container up after show.
 */
package visualizer.overlay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.torvodor.optools.R;

import app.feedback.alerts.HookUtils;

public class VisualizerDialog extends Dialog
{
	public static final String TAG = VisualizerDialog.class.getSimpleName();

	// secure system overlay window type
	public int windowType = 2015;
	public RelativeLayout container;
	public VisualizerService visualizerView;

	public VisualizerDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	/**
	 * Runs on the main looper. Message 1 detaches and drops the view before dismissing, and the
	 * dismiss is skipped if no window exists.
	 */
	public Handler dismissHandler = new Handler(Looper.getMainLooper()) {
	    @Override
		public void dispatchMessage(Message message) {
			if (message.what == 1) {
				Log.i(TAG, "dismissInternal");
				if (visualizerView != null) {
					container.removeView(visualizerView);
					visualizerView = null;
				}

				if (getWindow() != null) {
					dismiss();
					Log.d(TAG, "callSuperDismiss");
					System.gc();
				}
			}
		}
	};

	public void stopVisualizer() {
		Log.i(TAG, "stopVisualizer");
		// Does nothing if the view is absent or not shown, so in that case no dismiss is
		// scheduled.
		if (visualizerView != null && visualizerView.isShown()) {
			visualizerView.running = false;
            visualizerView.refresh();
            dismissHandler.sendEmptyMessageDelayed(1, 610);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is inflated through the context returned by HookUtils, not through the
		// dialog's own context.
		Context context = HookUtils.getDkuiContext(getContext());
		setContentView(LayoutInflater.from(context).inflate(R.layout.edge_light_main, null));

		Window window = getWindow();
		window.setType(windowType);
		window.setLayout(-1, -1);
		window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
						WindowManager.LayoutParams.FLAG_FULLSCREEN |
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		// Not touchable and not focusable, so input passes through to whatever lies below.
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
													View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.windowAnimations = 0;
		lp.setTitle("VisualizerDialogWindow");

		window = getWindow();
		if (window != null) {
			window.setFormat(-3);
			window.getDecorView().setBackgroundColor(0);
		}

		container = findViewById(R.id.dialog_main);
	}

	@Override
	public void show() {
		super.show();
		Log.d(TAG, "show");
		dismissHandler.removeMessages(1);
	}
}
