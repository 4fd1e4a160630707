/*
 * Acts on a reply only when the result code is 100 and the bundle is non-null. For the settings
 * screen it cancels the pending timeout and dismisses the progress dialog. For any other callback
 * it clears all handler work, dismisses the dialog and stores the reported package name. It then
 * either builds the content when the reported version equals the expected literal, or shows a
 * non-cancelable restart dialog.
 */
package app.crash;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.fragment.app.DialogFragment;

import app.donate.dialog.ActionDialogFragment;
import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.MainActivity;
import com.torvodor.optools.R;
import com.torvodor.optools.SettingsActivity;


/**
 * Receives the start result for the MainActivity or the older SettingsActivity.
 */
public class UpdateResultReceiver extends ResultReceiver {
    /**
     * While null, every result is ignored, so it must be set before a reply arrives.
     */
    public ActivityCallback callback;

    public UpdateResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The older start screen only waits for the reply: it stops its timeout and spinner.
        if (callback instanceof SettingsActivity) {
            SettingsActivity settingsActivity = (SettingsActivity) callback;
            if (resultCode == 100 && resultData != null && settingsActivity.handler != null) {
                settingsActivity.handler.removeCallbacks(settingsActivity.timeoutTask);
                settingsActivity.dismissProgressDialog();
            }
        } else if (callback != null) {
            MainActivity mainActivity = (MainActivity) callback;
            if (resultCode == 100 && resultData != null) {
                Handler handler = mainActivity.handler;
                if (handler != null) {
                    // Passing null removes every pending callback and message, not only a timeout.
                    handler.removeCallbacksAndMessages(null);
                }
                mainActivity.dismissProgressDialog();
                DkuiApplication.packageName = resultData.getString("support_s");
                // The empty default makes a missing key a mismatch that shows the restart dialog
                // rather than a null error; trim lets " 1.4.6 " still match.
                String supportedVersion = resultData.getString("support_v", "");
                if ("1.4.6".equals(supportedVersion.trim())) {
                    mainActivity.setupContent(resultData);
                    return;
                }
                // The message is formatted with the reported version first and the expected one
                // second.
                DialogFragment actionDialog = ActionDialogFragment.newInstance(mainActivity.getString(R.string.tips), mainActivity.getString(R.string.new_version_need_restart, new Object[]{supportedVersion, "1.4.6"}));
                actionDialog.setCancelable(false);
                actionDialog.show(mainActivity.getSupportFragmentManager(), "start_dialog");
            }
        }
    }

    /**
     * Marker interface with no methods; the receiver tells implementers apart by instanceof.
     */
    public interface ActivityCallback {
    }
}
