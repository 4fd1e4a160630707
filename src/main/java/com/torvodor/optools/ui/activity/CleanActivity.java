/*
 * Activity with no layout that posts a startClean event to the clean_observe_receive cache on
 * start, then finishes at once.
 */
package com.torvodor.optools.ui.activity;

import android.app.Activity;

import app.feedback.alerts.HookUtils;

public class CleanActivity extends Activity {
    @Override
    public void onStart() {
        super.onStart();
        HookUtils.getOrCreateCache("clean_observe_receive").post("startClean", true, false);
        finish();
    }
}
