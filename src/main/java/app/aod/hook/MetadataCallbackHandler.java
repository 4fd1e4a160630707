package app.aod.hook;

import android.media.MediaMetadata;

import app.feedback.alerts.HookUtils;
import visualizer.overlay.VisualizerDialog;
import visualizer.overlay.VisualizerManager;
import visualizer.overlay.VisualizerService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Dynamic-proxy handler. toString and hashCode are answered by the handler itself and equals by
 * identity with the proxy, so removeCallback finds it; only onMetadataOrStateChanged has an
 * effect, and it returns null.
 */
public class MetadataCallbackHandler implements InvocationHandler {
    public MetadataCallbackHandler() { }
    
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("toString")) return toString();
        if (name.equals("hashCode")) return hashCode();
        if (name.equals("equals")) return proxy == args[0];
        if (name.equals("onMetadataOrStateChanged")) {
            VisualizerManager manager = HookUtils.visualizerManager;
            if (manager != null) {
                MediaMetadata metadata = (MediaMetadata) args[0];
                int state = (Integer) args[1];
                // Only state 3 counts as playing; the flag is passed on to the visualizer view
                // when a dialog and view exist.
                manager.playing = state == 3;
                VisualizerDialog dialog = manager.dialog;
                if (dialog != null) {
                    VisualizerService view = dialog.visualizerView;
                    if (view != null) view.setPlaying(manager.playing);
                }
            }
        }
        return null;
    }
}
