/*
 * After the hooked method runs, it creates the process-wide VisualizerManager from the Context
 * passed as the first argument and publishes it in HookUtils.visualizerManager. It then points the
 * manager at the hooked object and at the target given to this callback. A first argument that is
 * not a Context is only logged, and any existing manager stays untouched.
 */
package app.aod.hook;

import android.content.Context;

import de.robv.android.xposed.XC_MethodHook;

import app.feedback.alerts.HookUtils;
import visualizer.overlay.VisualizerManager;
import app.ui.dialog.ShortcutHelper;

/**
 * Creates the shared VisualizerManager once a media manager is constructed with a context.
 */
public final class ViewHookCallback extends XC_MethodHook {
    /**
     * Passed in at construction and copied into manager.callback on each hooked call.
     */
    public final Object hookTarget;

    public ViewHookCallback(Object target) {
        this.hookTarget = target;
    }

    public void afterHookedMethod(MethodHookParam param) {
        if (!(param.args[0] instanceof Context)) {
            ShortcutHelper.logInfo("Couldn't find classMediaManager context: " + param.args[0].getClass().getName());
        } else {
            Context context = (Context) param.args[0];
            String tag = VisualizerManager.TAG;
            VisualizerManager manager;
            // Creation happens under the class lock, so only the first call's Context builds the
            // manager; later calls reuse it whatever Context they carry.
            synchronized (VisualizerManager.class) {
                if (VisualizerManager.instance == null) {
                    synchronized (VisualizerManager.class) {
                        if (VisualizerManager.instance == null) {
                            VisualizerManager.instance = new VisualizerManager(context);
                        }
                    }
                }
                manager = VisualizerManager.instance;
            }
            // HookUtils.visualizerManager shares the single manager instance.
            HookUtils.visualizerManager = manager;
            if (manager != null) {
                // Each call overwrites callbackTarget, so the manager refers to the most recently
                // hooked object.
                manager.callbackTarget = param.thisObject;
                manager.callback = hookTarget;
            }
        }
    }
}
