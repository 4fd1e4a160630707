/*
 * Click handler for the flash seek-bar dialog: when its flash controller is already flashing it
 * calls toggle(), otherwise it starts flashing with the dialog's current value.
 */
package app.preferences.dialog;

import android.view.View;

import app.main.core.feedback.flash.FlashController;

public final class ActionClickListener implements View.OnClickListener {
   public final FlashSeekBarDialogFragment owner;

   public ActionClickListener(FlashSeekBarDialogFragment owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View v) {
      FlashController controller = this.owner.flashController;
      // The click does nothing while the dialog has no controller.
      if (controller != null) {
         if (controller.flashing) {
            controller.toggle();
         } else {
            controller.setValue(10, this.owner.currentValue);
         }
      }
   }
}
