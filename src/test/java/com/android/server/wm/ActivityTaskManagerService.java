/*
 * Keeps the context passed to its constructor in the final field mContext, which is never
 * replaced.
 */
package com.android.server.wm;

import android.content.Context;

/** Plays system_server's activity task manager, which holds the system context. */
public class ActivityTaskManagerService {
    public final Context mContext;

    public ActivityTaskManagerService(Context context) {
        mContext = context;
    }
}
