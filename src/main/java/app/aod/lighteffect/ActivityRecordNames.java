/*
 * Gives the activity record class name to hook, chosen once from the SDK level when the interface
 * loads.
 */
package app.aod.lighteffect;

import android.os.Build;

/**
 * system_server's activity record class moved from the am package to wm in Android 10.
 */
public interface ActivityRecordNames {
    /**
     * Pie and earlier get the am name, and every later level gets the wm name.
     */
    String ACTIVITY_RECORD_CLASS = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
            ? "com.android.server.am.ActivityRecord" : "com.android.server.wm.ActivityRecord";
}
