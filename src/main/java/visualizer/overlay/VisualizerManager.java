/*
 * Owns one lazily created VisualizerDialog and starts or stops its visualizer, tracking whether it
 * is showing and keeping a callback on a target object registered while it runs. startVisualizer
 * stops any running visualizer, registers the callback, builds the dialog under lock, shows it,
 * and attaches a new VisualizerService set up with the current playing flag and theme bean.
 * StopVisualizerTask undoes this. The showing, callbackRegistered and dialog fields are shared
 * with StopVisualizerTask, and only dialog creation is guarded by lock.
 */
package visualizer.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.torvodor.optools.R;

import de.robv.android.xposed.XposedHelpers;

import dkui.fod.animation.DkuiUtils;
import app.core.ui.settings.beans.MusicVisualizerBean;

public final class VisualizerManager
{
    public static final String TAG = "Q9kboXaMnbeoDp6s9L2QI";
    public static VisualizerManager instance;

    public final Context context;
    public final Handler handler = new Handler();
    public final Object lock = new Object();

    public MusicVisualizerBean themeHolder;
    public boolean showing = false;
    public boolean playing = false;
    public Object callbackTarget;
    public Object callback;
    public boolean callbackRegistered = false;
    public VisualizerDialog dialog;

    public VisualizerManager(Context appContext)
    {
        context = appContext;
        themeHolder = new MusicVisualizerBean(appContext);
        DkuiUtils.broadcastIntValue(appContext, "music_visualizer_enabled", 0);
    }

    public void onWindowVisibilityChanged(int vis)
    {
        // Passes whether the window is visible to setPause. The call is ignored unless the
        // visualizer is showing and a view exists.
        if (showing && dialog != null && dialog.visualizerView != null)
            dialog.visualizerView.setPause(vis == View.VISIBLE);
    }

    public boolean isMainThread()
    {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * callbackRegistered makes this idempotent: repeated enables add the callback once, and
     * repeated disables remove it once. Nothing happens until both callbackTarget and callback are
     * set.
     */
    public void setCallbackEnabled(boolean enable)
    {
        if (callbackTarget != null && callback != null) {
            if (enable) {
                if (!callbackRegistered) {
                    callbackRegistered = true;
                    XposedHelpers.callMethod(callbackTarget, "addCallback", callback);
                }
            } else if (callbackRegistered) {
                callbackRegistered = false;
                XposedHelpers.callMethod(callbackTarget, "removeCallback", callback);
            }
        }
    }

    public void startVisualizer()
    {
        Log.d(TAG, "doStartVisualizer");
        if (showing && dialog != null) {
            Log.e(TAG, "first stop old animation");
            dialog.stopVisualizer();
        }

        setCallbackEnabled(true);

        // initialize Dialog
        if (dialog == null) {
            synchronized (lock) {
                // Checked again inside lock so that two callers cannot both create a dialog.
                if (dialog == null) {
                    dialog = new VisualizerDialog(context);
                }
            }
        }

        // show the dialog and attach a fresh visualizer view to its container
        VisualizerDialog visualizerDialog = dialog;
        boolean isPlaying = playing;
        Log.i(VisualizerDialog.TAG, "startVisualizer");
        visualizerDialog.show();
        if (visualizerDialog.container == null)
            visualizerDialog.container = visualizerDialog.findViewById(R.id.dialog_main);
        RelativeLayout container = visualizerDialog.container;
        if (container != null) {
            // Any old view is removed first so the container holds at most one visualizer.
            if (visualizerDialog.visualizerView != null) {
                container.removeView(visualizerDialog.visualizerView);
                visualizerDialog.visualizerView = null;
            }
            visualizerDialog.visualizerView = new VisualizerService(visualizerDialog.getContext());
            visualizerDialog.container.addView(visualizerDialog.visualizerView);
        }
        // Order matters here: the playing flag and bean are assigned before setup, and running is
        // set true before refresh.
        visualizerDialog.visualizerView.setPlaying(isPlaying);
        visualizerDialog.visualizerView.bean = themeHolder;
        visualizerDialog.visualizerView.setup();
        visualizerDialog.visualizerView.running = true;
        visualizerDialog.visualizerView.refresh();

        // The window format and transparent background are reapplied, matching what onCreate does.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setFormat(-3);
            window.getDecorView().setBackgroundColor(0);
        }

        showing = true;
    }
}
