/*
 * Activity with no layout that broadcasts ACTION_DO_SOMETHING with what set to lockScreen, then
 * finishes inside onCreate so it never stays visible.
 */
package com.torvodor.optools.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LockScreen extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent("android.dk.ACTION_DO_SOMETHING");
        intent.putExtra("what","lockScreen");
        sendBroadcast(intent);
        finish();
    }
}
