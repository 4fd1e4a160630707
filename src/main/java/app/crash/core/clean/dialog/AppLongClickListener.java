/*
 * Turns a long press on an app tile into a message for the owning dialog's handler. The handler
 * shows a toast naming the app and its package.
 */
package app.crash.core.clean.dialog;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import app.ui.widget.adapter.model.AppInfo;

public final class AppLongClickListener implements View.OnLongClickListener {
    public final CleanChoiceDialog.AppAdapter adapter;
    public final AppInfo appInfo;
    public final String pkg;

    @Override
    public final boolean onLongClick(View v) {
        // Code 2 matches the dialog's long-click case, which reads the "appName" and "pkg" bundle
        // entries set below.
        Message message = adapter.dialog.handler.obtainMessage(2);
        Bundle b = new Bundle();
        b.putString("appName", appInfo.version);
        b.putString("pkg", pkg);
        message.setData(b);
        adapter.dialog.handler.sendMessage(message);
        // Returning true consumes the long press, so the view does not also treat it as an
        // ordinary click.
        return true;
    }

    public AppLongClickListener(CleanChoiceDialog.AppAdapter adapter, AppInfo appInfo, String pkg) {
        this.adapter = adapter;
        this.appInfo = appInfo;
        this.pkg = pkg;
    }
}
