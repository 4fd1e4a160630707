/*
 * Dialog click listener that resets the app list screen of one AppManageActivity. The which
 * argument is ignored, so any button it is attached to does the same thing.
 */
package app.applist.ui;

import android.content.DialogInterface;

import com.torvodor.optools.ui.activity.applist.AppManageActivity;

/**
 * 确认后收起面板、重置菜单并重新加载应用列表
 */
public final class ReloadClickListener implements DialogInterface.OnClickListener {

    public final AppManageActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The order is: close the sheet, clear the menu, then reload the list with the activity's
        // current loadType.
        activity.dismissSheet();
        activity.menuHelper.resetSearch();
        // loadMode is read at click time, so the list reloads with whatever mode is in effect
        // then.
        activity.loadApps(activity.loadMode);
    }

    public ReloadClickListener(AppManageActivity activity) {
        this.activity = activity;
    }
}
