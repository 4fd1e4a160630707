/*
 * Runnable that, each time it runs, asks the management activity's permission helper to show its
 * dialog, using the activity it was built with.
 */
package app.applist.ui;

import com.torvodor.optools.ui.activity.applist.AppManageActivity;

/**
 * 重新加载
 */
public final class ReloadRunnable implements Runnable {

  public final AppManageActivity activity;

  @Override
  public final void run() {
    // This runs permissionHelper.showPermissionDialog(), the same as RefreshRunnable.
    activity.permissionHelper.showPermissionDialog();
  }

  public ReloadRunnable(AppManageActivity activity) {
    this.activity = activity;
  }
}
