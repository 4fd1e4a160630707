/*
 * Dialog button handler that closes the dialog and stores false under "show_sdk_app_description"
 * in the owner's preferences, whichever button was pressed.
 */
package app.ui.main.settings.listeners;

import android.content.DialogInterface;


import app.ui.settings.HomeSettingsFragment;

public final class DismissClickListener implements DialogInterface.OnClickListener {
   public final HomeSettingsFragment owner;

   public DismissClickListener(HomeSettingsFragment owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      var prefs = owner.prefs;
      prefs.ensureEditor();
      prefs.editor.putBoolean("show_sdk_app_description", false).apply();
   }
}
