/*
 * Wraps a runtime permission request around three callbacks, for either an activity or a fragment.
 * Callers set permissions and the listeners, then call requestPermissions. The system result is
 * then passed to onPermissionResult. That method re-checks each permission, runs at most one
 * listener and then clears all of them. showPermissionDialog builds a separate explanatory dialog
 * whose two buttons get this helper. The fixed request code 98 links a request to its result.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torvodor.optools.R;

import java.util.ArrayList;


/**
 * Runtime permission flow for either an activity or a fragment. When an activity is set, it is
 * used instead of the fragment.
 */
public class PermissionHelper {
    /**
     * Must be set before requestPermissions or showPermissionDialog; requestPermissions loops over
     * it directly.
     */
    public String[] permissions;
    public Runnable grantedListener;
    public Runnable deniedListener;
    public Runnable neverAskAgainListener;
    public Fragment fragment;
    public Activity activity;
    /**
     * Kept so that showPermissionDialog can see a dialog that is still showing and dismissDialog
     * can close it.
     */
    public androidx.appcompat.app.AlertDialog dialog;

    public PermissionHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(){
        // Granted and denied listeners are required. The never-ask-again listener is optional.
        boolean listenersSet = !(grantedListener == null || deniedListener == null);
        if(!listenersSet) throw new RuntimeException("permissionSuccessListener or permissionDeniedListener have null reference. You must realize onSuccess and onDenied methods");
        ArrayList<String> permissionsToRequest = new ArrayList<>();

        for (String per : permissions) {
            if (isPermissionNotGranted(per)) {
                permissionsToRequest.add(per);
            }
        }

        String[] permissionToRequest = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
        // If every permission is already held, the granted listener runs at once without a system
        // prompt.
        if (permissionToRequest.length > 0) {
            // request code 98 is matched again in onPermissionResult
            if (activity != null) {
                activity.requestPermissions(permissionToRequest, 98);
            } else {
                // On this route the system delivers the result to the fragment's own
                // onRequestPermissionsResult callback.
                fragment.requestPermissions(permissionToRequest, 98);
            }
        } else {
            // This path neither calls onPermissionResult nor clears the listeners, so they stay
            // set afterwards.
            grantedListener.run();
        }
    }

    public void dismissDialog() {
        // Null until showPermissionDialog has built a dialog.
        if(dialog != null){
            dialog.dismiss();
        }
    }

    public void showPermissionDialog() {
        // Prevents a second dialog from stacking on one that is already showing.
        boolean isShowing = dialog != null && dialog.isShowing();
        if(isShowing){
            return;
        }
        if (permissions != null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setTitle(R.string.tips);
            // Back presses and taps outside the dialog cannot close it; only its buttons do.
            builder.setCancelable(false);

            String tip = "";

            // Only READ_EXTERNAL_STORAGE adds text here, so other permissions leave the tip empty.
            for (String per : permissions) {
                if ("android.permission.READ_EXTERNAL_STORAGE".equals(per)) {
                    // Each READ_EXTERNAL_STORAGE entry appends the text again, so a duplicate in
                    // the array repeats it.
                    tip = new StringBuilder(tip)
                            .append(getContext().getString(R.string.READ_EXTERNAL_STORAGE)).toString();
                }
            }
            // The collected tip fills the need_permission format argument.
            builder.setMessage(getContext().getString(R.string.need_permission, tip));
            builder.setNegativeButton(R.string.goto_set, new GotoSettingsClickListener(this));
            builder.setNeutralButton(android.R.string.cancel, new FinishOnClickListener(this));
            dialog = builder.create();
            dialog.show();
        }
    }

    public final void clearListeners() {
        deniedListener = null;
        grantedListener = null;
        if (neverAskAgainListener != null) {
            neverAskAgainListener = null;
        }
    }

    @SuppressLint("NewApi")
    public void onPermissionResult(int requestCode, String[] permissions) {
        if (requestCode == 98) {
            for (String permission : permissions) {
                // Checks the live grant state rather than the result array. The first missing
                // permission decides the outcome and ends the loop.
                if (isPermissionNotGranted(permission)) {
                    // No rationale after a denial means the user chose not to be asked again.
                    if (isPermissionPermanentlyDenied(permission)) {
                        if (neverAskAgainListener != null) {
                            neverAskAgainListener.run();
                        }
                    } else {
                        deniedListener.run();
                    }
                    // Listeners are single-use and must be set again before the next request.
                    clearListeners();
                    return;
                }
            }
        }

        // Reached when every returned permission is granted, and also for any request code other
        // than 98.
        grantedListener.run();
        clearListeners();
    }

    public final Context getContext() {
        // Null if the fragment is not attached.
        return activity == null ? fragment.getContext() : activity;
    }

    @SuppressLint("NewApi")
    public boolean isPermissionPermanentlyDenied(String permission) {
        if (activity != null) {
            return !activity.shouldShowRequestPermissionRationale(permission);
        }

        return !fragment.shouldShowRequestPermissionRationale(permission);
    }
    public boolean isPermissionNotGranted(String permission) {
        if (activity != null) {
            return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
        }

        // A detached fragment gives a null context here.
        return ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED;
    }
}
