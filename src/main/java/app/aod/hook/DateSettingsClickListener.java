package app.aod.hook;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import dkui.fod.animation.DkuiUtils;

/**
 * Opens the date settings on long click and collapses the status bar.
 */
public final class DateSettingsClickListener implements View.OnLongClickListener {
    public final View richBatteryView;

    public DateSettingsClickListener(View richBatteryView) {
        super();
        this.richBatteryView = richBatteryView;
    }

    @Override
    public final boolean onLongClick(View view) {
        View v = this.richBatteryView;
        boolean handled = true;

        try {
            Intent intent = new Intent("android.settings.DATE_SETTINGS");
            // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, which is required when starting an
            // activity from a view's context.
            intent.setFlags(0x10000000);
            Context context = v.getContext();
            context.startActivity(intent);
        } catch (java.lang.Exception ignored) {
        }

        // The status bar collapses even if starting settings failed, and the long click is always
        // reported as handled.
        DkuiUtils.collapseStatusBar(v.getContext());
        return handled;
    }
}
