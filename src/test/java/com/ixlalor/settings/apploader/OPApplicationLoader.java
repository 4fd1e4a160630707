/*
 * multiAppPackageExcludeFilter returns false for every context and package, so no app is filtered
 * out.
 */
package com.ixlalor.settings.apploader;

import android.content.Context;

/** Plays the Settings app's loader, which filters apps out of multi-app. */
public class OPApplicationLoader {
    public boolean multiAppPackageExcludeFilter(Context context, String packageName) {
        return false;
    }
}
