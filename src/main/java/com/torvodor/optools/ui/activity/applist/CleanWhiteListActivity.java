/*
 * Sets up the inherited whitelist screen for the clean whitelist, picking the lock-screen key and
 * title when the lockscreen extra is true. Adding opens the add-app screen, and each change is
 * passed on together with the active key.
 */
package com.torvodor.optools.ui.activity.applist;

import android.os.Bundle;
import android.util.Log;

import com.torvodor.optools.R;

import app.applist.ui.WhiteListActivity;
import app.feedback.alerts.HookUtils;

/**
 * 清理白名单
 */
public class CleanWhiteListActivity extends WhiteListActivity {
    /**
     * Replaced by "lockscreen_clean_whitelist" in initData when the lockscreen extra is true.
     */
    public String whiteListKey = "user_clean_whitelist";
    @Override
    public void initData() {
        logTag = CleanWhiteListActivity.class.getSimpleName();
        Bundle bundle = getIntent().getExtras();
        boolean lockScreen = false;
        if (bundle != null) {
            lockScreen = bundle.getBoolean("lockscreen", false);
        }
        int toolbarTitleResId = R.string.dkui_clean_white_app;
        if (lockScreen) {
            toolbarTitleResId = R.string.dkui_lockscreen_clean_white_app;
            whiteListKey = "lockscreen_clean_whitelist";
        }
        setToolbarTitleRes(toolbarTitleResId);
        // Binds the screen to whichever key initData chose.
        setSettingSource(0, whiteListKey, "");
    }

    @Override
    public void onAddClick() {
        launchAddWhiteApp(R.string.dkui_add_white_app_text);
    }

    @Override
    public void onWhiteListChanged(String data) {
        Log.d(logTag, "onPauseSaveData data =" + data);
        // The bundle pairs the active key with the new list string under "key" and "whitelist".
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("key", whiteListKey);
        bundle.putString("whitelist", data);
        HookUtils.getOrCreateCache("clean_observe_receive")
                .logStackTrace(bundle, true, false);
    }

    @Override
    public boolean onAddLongClick() {
        return false;
    }


}
