/*
 * A Runnable that stops the dialog's visualizer if a dialog exists, then clears the manager's
 * showing flag and unregisters its callback.
 */
package visualizer.overlay;

import android.util.Log;

public final class StopVisualizerTask implements Runnable
{
    public final VisualizerManager manager;

    public StopVisualizerTask(VisualizerManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run()
    {
        Log.d(VisualizerManager.TAG, "doStopVisualizer");
        if (manager.dialog != null)
            manager.dialog.stopVisualizer();
        // This flag is cleared even when no dialog exists.
        manager.showing = false;
        manager.setCallbackEnabled(false);
    }
}
