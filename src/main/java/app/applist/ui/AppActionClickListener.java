/*
 * Handles a tap on one of the action buttons in the management sheet for a single app. It closes
 * the sheet first, then picks a branch by the tapped view's id: launch the app, start a background
 * save task, or open the system app-details settings page. The activity and app record come from
 * the constructor and are read on each click.
 */
package app.applist.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.applist.AppManageActivity;

import app.ui.widget.adapter.model.AppInfo;
import app.feedback.alerts.HookUtils;

/**
 * 应用行为
 */
public final class AppActionClickListener implements View.OnClickListener {

    public final AppManageActivity activity;
    public final AppInfo appInfo;

    @Override
    public final void onClick(View view) {  // 点击事件
        int id = view.getId();
        // The sheet is dismissed before any branch runs, so it closes even when the launch fails
        // or the id matches no branch.
        activity.dismissSheet();
        if (id == android.R.id.button1) {  // 打开
            // Any exception thrown while resolving or starting the launch intent is caught here
            // and reported to the user as a snackbar instead of crashing.
            try {
                // 获取应用启动 Intent
                Intent launchIntent = activity.packageManager.getLaunchIntentForPackage(appInfo.packageName);
                activity.context.startActivity(launchIntent);  // 启动应用
            } catch (Exception e) {  // 捕获启动错误
                HookUtils.showSnackbarWindow(activity, activity. getString(R.string.app_manage_open_fail));  // 显示错误提示
            }
        } else if (id == android.R.id.button2 || id == android.R.id.button3) {
            // 执行后台任务
            activity.new SaveAppTask(id == android.R.id.button2,
                    appInfo.packageInfo, appInfo.version, appInfo.summary).execute();
        } else if (id == R.id.button1) {  // 无操作
        } else if (id == R.id.button2) {  // 打开应用详情页
            Context context = activity.context;
            String packageName = appInfo.packageName;
            Intent intent = new Intent();
            intent. setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The details-settings action reads the target app from a "package:" URI, so the
            // package name must be appended exactly as stored.
            intent. setData(Uri.parse("package:"+ packageName));
            context.startActivity(intent);
        }
    }

    public AppActionClickListener(AppManageActivity activity, AppInfo appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
    }
}
