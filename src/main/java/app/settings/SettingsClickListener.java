/*
 * Dialog listener that opens the system Settings screen for any pressed button, since the which
 * argument is ignored.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public final class SettingsClickListener implements DialogInterface.OnClickListener {

    public final Context context;

    public SettingsClickListener(Context context) {
        this.context = context;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent("android.settings.SETTINGS"));
    }

}
