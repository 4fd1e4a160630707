/*
 * Keeps registered MediaListener objects in a public list in call order. addCallback appends even
 * duplicates, and removeCallback drops the first equal entry. The context is ignored, and nothing
 * here ever calls the listeners.
 */
package com.android.systemui.statusbar;

import android.content.Context;
import android.media.MediaMetadata;

import java.util.ArrayList;
import java.util.List;

/** Plays SystemUI's media manager: the module's visualizer listens to it. */
public class NotificationMediaManager {
    public final List<MediaListener> listeners = new ArrayList<>();

    public NotificationMediaManager(Context context) {
    }

    public void addCallback(MediaListener listener) {
        listeners.add(listener);
    }

    public void removeCallback(MediaListener listener) {
        listeners.remove(listener);
    }

    public interface MediaListener {
        void onMetadataOrStateChanged(MediaMetadata metadata, int state);
    }
}
