package app.ui.main.settings.listeners;

import app.main.core.ui.settings.FodAnimationFragment;
import android.view.View;

public final class BottomSheetToggleListener implements View.OnClickListener {
   public final FodAnimationFragment owner;

   public BottomSheetToggleListener(FodAnimationFragment owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      // Toggle between collapsed (4) and expanded (3)
      if (owner.sheetBehavior.getState() == 4) {
         owner.sheetBehavior.setState(3);
      } else if (owner.sheetBehavior.getState() == 3) {
         owner.sheetBehavior.setState(4);
      }
   }
}
