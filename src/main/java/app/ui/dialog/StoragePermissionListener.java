/*
 * When its dialog button is clicked, this asks for write access to external storage.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class StoragePermissionListener
implements DialogInterface.OnClickListener {
    public final Context context;

    public StoragePermissionListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The context must be an Activity, or the cast throws ClassCastException. Request code 98
        // is what arrives in the activity's permission result callback.
        ActivityCompat.requestPermissions((Activity) this.context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 98);
    }
}
