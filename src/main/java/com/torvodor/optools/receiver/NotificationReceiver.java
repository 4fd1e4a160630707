/*
 * Handles notification action broadcasts for the music visualizer and eye-care features by
 * dispatching on the intent action string. Visualizer exit sends a disabled MusicVisualizerBean
 * and clears its notification. The eye-care actions go through the shared
 * DkuiApplication.themeManager: one toggles the stored pause flag and reposts the notification,
 * the other turns eye care off.
 */
package com.torvodor.optools.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torvodor.optools.DkuiApplication;

import app.core.ui.settings.beans.MusicVisualizerBean;
import dkui.fod.animation.DkuiUtils;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    @SuppressLint("WrongConstant")
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("NotificationReceiver", "action =  " + action);
        if ("com.torvodor.optools.action.VISUALIZER_EXIT".equals(action)) {
            // Sends a switched-off bean with updateEnabled set, so SystemUI stops the visualizer,
            // then clears the visualizer notification.
            Intent updateIntent = new Intent("android.dk.ACTION_UPDATE_FEATURE_DATA");
            // The bean is built from the context, and only its enabled field is set to false
            // before it is attached under data_bean.
            MusicVisualizerBean dataBean = new MusicVisualizerBean(context);
            dataBean.enabled = false;
            updateIntent.putExtra("data_bean", dataBean);
            updateIntent.putExtra("updateEnabled", true);
            context.sendBroadcast(updateIntent);
            DkuiApplication.settingsHolder.updateNotification(false);
        } else if ("com.torvodor.optools.action.VISUALIZER_STATE".equals(action)) {

        } else if ("com.torvodor.optools.action.EYECARE_STATE".equals(action)) {
            // Toggle the pause flag and refresh the notification
            boolean save = !DkuiUtils.isSettingEnabled(context, "dkui_eyecare_pause", 0);
            // The flag is stored as an int, so a current 0 (or an absent value, through the
            // default 0) becomes 1, and a 1 becomes 0.
            DkuiUtils.putInt(context, "dkui_eyecare_pause", save ? 1 : 0);
            // The notification is reposted only after the write has been made.
            DkuiApplication.themeManager.showNotification();
        } else if ("com.torvodor.optools.action.EYECARE_EXIT".equals(action)) {
            DkuiApplication.themeManager.setEnabled(false);
        }
    }
}
