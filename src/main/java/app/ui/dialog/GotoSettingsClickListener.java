/*
 * Opens the system application-details settings screen for this app's own package when a dialog
 * button is clicked. It reads the context and optional activity from the shared PermissionHelper,
 * and starts the screen through the activity when one is set, so the activity gets a result back.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class GotoSettingsClickListener implements DialogInterface.OnClickListener{

    public final PermissionHelper handler;

    public GotoSettingsClickListener(PermissionHelper handler) {
        this.handler = handler;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        Context context = handler.getContext();
        Intent intent = new Intent();
        // The "package:<name>" URI selects which app the details settings page shows.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(uri);
        Activity activity = handler.activity;
        // With an activity, request code 99 comes back to that activity's onActivityResult;
        // without one, the screen is started plainly from the context.
        if (activity != null) {
            activity.startActivityForResult(intent, 99);
        } else {
            context.startActivity(intent);
        }
    }
}
