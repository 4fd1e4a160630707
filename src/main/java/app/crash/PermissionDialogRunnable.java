/*
 * Runnable that, when run, asks the permission manager of the MainActivity passed to its
 * constructor to show its permission dialog.
 */
package app.crash;

import com.torvodor.optools.MainActivity;

/**
 * Deferred task that makes the activity check permissions when run.
 */
public final class PermissionDialogRunnable implements Runnable {
    public final MainActivity activity;

    @Override
    public final void run() {
        this.activity.permissionManager.showPermissionDialog();
    }

    public PermissionDialogRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
