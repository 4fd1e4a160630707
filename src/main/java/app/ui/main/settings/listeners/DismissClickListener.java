package app.ui.main.settings.listeners;

import android.content.DialogInterface;

import java.util.Objects;

import app.ui.settings.CountdownDialogOwner;

public final class DismissClickListener implements DialogInterface.OnClickListener {
   public final CountdownDialogOwner owner;

   public DismissClickListener(CountdownDialogOwner owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      var owner = this.owner;
      var owner$this = (CountdownDialogOwner) Objects.requireNonNull(owner);
      // Once false is stored under "show_sdk_app_description", this dialog's own flag stays off
      // after dismissal.
      dialog.dismiss();
      var prefs = owner$this.prefs;
      prefs.ensureEditor();
      prefs.editor.putBoolean("show_sdk_app_description", false).apply();
   }
}
