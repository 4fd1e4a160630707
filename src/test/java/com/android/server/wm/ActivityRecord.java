/*
 * Holds the service, package name and launching intent in final fields set once by the
 * constructor; through mAtmService a caller reaches the service's context.
 */
package com.android.server.wm;

import android.content.Intent;

/** Plays system_server's activity record. */
public class ActivityRecord {
    public final ActivityTaskManagerService mAtmService;
    public final String packageName;
    public final Intent intent;

    public ActivityRecord(ActivityTaskManagerService service, String packageName, Intent intent) {
        this.mAtmService = service;
        this.packageName = packageName;
        this.intent = intent;
    }
}
