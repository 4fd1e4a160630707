/*
 * Each click toggles the owner's bottom sheet between collapsed and expanded, reading the current
 * state from the owner's sheetBehavior every time.
 */
package app.ui.main.settings.listeners;

import app.main.core.ui.settings.FodAnimationFragment;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetToggleListener implements View.OnClickListener {
   public final FodAnimationFragment owner;

   public BottomSheetToggleListener(FodAnimationFragment owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      // Toggle between collapsed and expanded
      if (owner.sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
         owner.sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      } else if (owner.sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
         owner.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
      }
   }
}
