/*
 * Observer on a CacheRegistry channel: onChanged checks the value against two command strings,
 * then against Bundle, forwards each case to the shared CleanController and ignores anything else.
 */
package app.crash.core.clean.dialog;

import android.os.Bundle;

import cache.registry.CacheRegistry;

/**
 * Carries out in SystemUI what the app posts on the "clean_observe_receive" channel: startClean
 * cleans, updateSettings reloads the lock-screen clean settings, and a {key, whitelist} bundle
 * replaces that whitelist.
 */
public class CleanObserver implements CacheRegistry.Observer {
    public final CleanController controller;

    public CleanObserver(CleanController controller) {
        this.controller = controller;
    }

    @Override
    public void onChanged(Object value) {
        if ("startClean".equals(value)) {
            // A clean started this way always uses mode 0.
            controller.runCleanForMode(0);
        } else if ("updateSettings".equals(value)) {
            controller.alarmScheduler.loadSettings();
        } else if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            controller.prefs.putString(bundle.getString("key"), bundle.getString("whitelist"));
            // Dropping cachedPackages means a package list cached before this whitelist change is
            // not reused.
            controller.cachedPackages = null;
        }
    }
}
