/*
 * Click listener whose root flag is fixed at construction, so a change in root access after that
 * is not seen when the button is clicked.
 */
package app.donate.dialog;

import android.app.Activity;
import android.view.View;

import com.torvodor.optools.R;

import app.feedback.alerts.HookUtils;

/**
 * Sets SELinux to permissive through the root shell and shows the result; without root it says
 * that root is needed.
 */
public final class SetEnforceListener implements View.OnClickListener {
    public final boolean rooted;
    public final Activity activity;

    public SetEnforceListener(boolean rooted, Activity activity) {
        this.rooted = rooted;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (rooted) {
            // The root shell runs with its output collected, and showRootResultDialog shows the
            // exit code with both outputs.
            HookUtils.showRootResultDialog(activity, HookUtils.execShell(new String[]{"setenforce 0"}, true, true));
        } else {
            HookUtils.showSnackbarRes(activity, R.string.no_root_message);
        }
    }
}
