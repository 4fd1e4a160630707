/*
 * Runnable that, when run, asks the given activity's permission manager to show its permission
 * dialog.
 */
package app.crash;

import com.torvodor.optools.MainActivity;

public final class InitRunnable implements Runnable {
    public final MainActivity activity;

    public InitRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        this.activity.permissionManager.showPermissionDialog();
    }
}
