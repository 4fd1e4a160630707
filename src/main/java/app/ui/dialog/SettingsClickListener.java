/*
 * Dialog button handler that opens the system Settings screen through the context it was given.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class SettingsClickListener implements DialogInterface.OnClickListener {

    public final Context context;

    public SettingsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the Settings activity is started; the dialog itself is not dismissed here.
        Intent settings = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(settings);
    }

}
