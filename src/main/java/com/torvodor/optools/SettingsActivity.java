/*
 * Shows a non-cancelable progress dialog at startup, broadcasts a request carrying a result
 * receiver, and schedules a five-second timeout. If the timeout runs, it replaces the progress
 * dialog with an error dialog whose OK button finishes the activity. Storage permission is handled
 * by PermissionHelper, whose dialog is reopened on every resume while read access is missing.
 * onDestroy cancels the pending timeout and closes every dialog the activity owns.
 */
package com.torvodor.optools;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.crash.UpdateResultReceiver;
import app.ui.dialog.PermissionHelper;

public class SettingsActivity extends AppCompatActivity implements UpdateResultReceiver.ActivityCallback {

    public Context context;
    public UpdateResultReceiver receiver;
    public PermissionHelper permissionHelper;
    public AlertDialog startupErrorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        context = this;
        // The handler field is initialized at its declaration, which runs before onCreate, so it
        // is non-null when handed to the receiver here.
        receiver = new UpdateResultReceiver(handler);
        receiver.callback = this;
        permissionHelper = new PermissionHelper(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(getString(R.string.startup_progress));
        // The progress dialog cannot be cancelled by the user, so it stays up until
        // dismissProgressDialog runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
        Intent settingsIntent = new Intent();
        settingsIntent.setAction("android.dk.ACTION_GET_SYSTEM");
        settingsIntent.putExtra("receiver", receiver);
        // Give up waiting for the system reply after five seconds
        handler.postDelayed(timeoutTask, 5000);
        sendBroadcast(settingsIntent);
    }

    @Override
    public void onDestroy() {
        // Removing timeoutTask keeps the error dialog from being built after the activity is gone;
        // nulling the handler means a repeated call skips this block.
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
            handler = null;
        }
        receiver = null;
        Log.d("SettingsActivity", "onDestroy ");
        if (permissionHelper.dialog != null) {
            permissionHelper.dialog.dismiss();
        }
        // dismissProgressDialog also clears the field, so a later call from the timeout finds
        // nothing to dismiss.
        dismissProgressDialog();
        if (startupErrorDialog != null && startupErrorDialog.isShowing()) {
            startupErrorDialog.dismiss();
        }
        startupErrorDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and permission names reach the helper; grantResults is not passed
        // on.
        permissionHelper.onPermissionResult(requestCode, permissions);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the permission is missing its dialog is shown; otherwise any open permission
        // dialog is closed.
        if (permissionHelper.isPermissionNotGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionHelper.showPermissionDialog();
        } else if (permissionHelper.dialog != null) {
            permissionHelper.dialog.dismiss();
        }
    }

    /**
     * Both this method and refreshSettings just reopen the permission dialog.
     */
    public void retryRequest() {
        permissionHelper.showPermissionDialog();
    }

    public void refreshSettings() {
        permissionHelper.showPermissionDialog();
    }

    public Handler handler = new Handler();

    // Shown when the system does not answer the startup broadcast in time
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The progress dialog is removed first so only the error dialog remains; that dialog
            // is non-cancelable, leaving OK as the only way out.
            dismissProgressDialog();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(R.string.app_name);
            dialogBuilder.setMessage(R.string.startup_error);
            dialogBuilder.setPositiveButton(android.R.string.ok,
                    (dialog, which) -> {
                        dialog.dismiss();
                        // After OK the activity finishes, and onDestroy finds this dialog no
                        // longer showing, so it only clears the reference.
                        onStartupErrorOk(dialog, which);
                    });
            startupErrorDialog = dialogBuilder.create();
            startupErrorDialog.show();
        }
    };

    public void onStartupErrorOk(DialogInterface dialog, int which) {
        finish();
    }

    public ProgressDialog progressDialog;

    /**
     * The null and isShowing checks let this run from both the timeout and onDestroy without
     * error.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void noop() {}
}
