/*
 * Neutral-button handler for the edit-text preference dialog that only passes 0 to the
 * preference's change listener; it neither edits the field nor persists anything.
 */
package app.preferences.dialog;

import android.content.DialogInterface;

public final class ResetButtonListener implements android.content.DialogInterface.OnClickListener {
   public final EditTextPreferenceDialog dialog;

   public ResetButtonListener(EditTextPreferenceDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      this.dialog.getEditPreference().callChangeListener(0);
   }
}
