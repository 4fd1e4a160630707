/*
 * OK-button handler for the custom date-pattern dialog that ClockSettingsFragment builds. When OK
 * is pressed it reads the typed text, stores it through a broadcast under the preference's key,
 * tells the clock to reload, and re-renders the date list's summary from the new pattern.
 */
package app.ui.main.settings.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.preference.Preference;


import app.ui.settings.ClockSettingsFragment;

import dkui.fod.animation.DkuiUtils;

/**
 * Saves the dialog's text into the preference and shows it as the summary.
 */
public final class ClockTextSaveListener implements DialogInterface.OnClickListener {
   public final ClockSettingsFragment owner;
   /**
    * input is read only when the button is clicked, so whatever text is in the field at the moment
    * of OK is what gets saved.
    */
   public final EditText input;
   public final Preference preference;

   public ClockTextSaveListener(ClockSettingsFragment owner, EditText input, Preference preference) {
      this.owner = owner;
      this.input = input;
      this.preference = preference;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // which is not checked, because this listener is attached only to the positive button.
      var newValue = input.getText().toString();
      // Empty input leaves the preference unchanged, but whitespace-only text is still saved.
      if (!newValue.equals("")) {
         // Broadcast first, then refresh, so the summary follows the stored value.
         DkuiUtils.broadcastStringValue(owner.context, preference.getKey(), newValue);
         owner.notifyClockChanged();
         // Example: saving "yyyy" shows the current year as the summary.
         owner.updateDateSummary(newValue);
      }
   }
}
