package app.aod.hook;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import dkui.fod.animation.DkuiUtils;

/**
 * Opens the date settings on long click and collapses the status bar.
 */
public final class DateSettingsClickListener implements View.OnLongClickListener {
    public final View dateView;

    public DateSettingsClickListener(View dateView) {
        super();
        this.dateView = dateView;
    }

    @Override
    public final boolean onLongClick(View view) {
        boolean handled = true;

        try {
            Intent intent = new Intent("android.settings.DATE_SETTINGS");
            // A new task is required when starting an activity from a view's context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context context = dateView.getContext();
            context.startActivity(intent);
        } catch (java.lang.Exception ignored) {
        }

        // The status bar collapses even if starting settings failed, and the long click is always
        // reported as handled.
        DkuiUtils.collapseStatusBar(dateView.getContext());
        return handled;
    }
}
