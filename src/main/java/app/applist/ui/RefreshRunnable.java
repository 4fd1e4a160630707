package app.applist.ui;

import com.torvodor.optools.ui.activity.applist.AppManageActivity;

/**
 * 刷新应用
 */
public final class RefreshRunnable implements Runnable {

  public final AppManageActivity activity;

  @Override
  public final void run() {
    // This runs the same call as ReloadRunnable, permissionHelper.showPermissionDialog() on the activity.
    activity.permissionHelper.showPermissionDialog();
  }

  public RefreshRunnable(AppManageActivity activity) {
    this.activity = activity;
  }
}
