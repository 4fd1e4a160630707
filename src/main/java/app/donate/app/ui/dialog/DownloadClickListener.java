/*
 * Click listener that reads downloadUrl from the dialog at click time, so a URL set after the
 * listener was built is still used.
 */
package app.donate.app.ui.dialog;

import android.app.Activity;
import android.view.View;

import app.feedback.alerts.HookUtils;

/**
 * OK button of the update sheet: opens the download link, when the server gave one, and closes
 * the sheet.
 */
public final class DownloadClickListener implements View.OnClickListener {
    public final UpdateAppDialog dialog;
    public final Activity activity;

    public DownloadClickListener(UpdateAppDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (HookUtils.isNotEmpty(dialog.downloadUrl)) {
            HookUtils.openUrl(activity, dialog.downloadUrl);
        }
        // The sheet is dismissed on every click, also when there is no URL or when openUrl fails
        // and shows its toast.
        dialog.dismiss();
    }
}
