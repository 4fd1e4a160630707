/*
 * A Service whose onCreate does nothing and whose onBind returns null, so it can be created but
 * offers no binder.
 */
package com.android.systemui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Plays SystemUI's service, whose onCreate the module hooks to start its SystemUI side. */
public class SystemUIService extends Service {
    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
