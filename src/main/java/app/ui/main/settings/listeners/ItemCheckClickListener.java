/*
 * Single-choice click handler for a frame list. The clicked row becomes the adapter's
 * selectedPosition, the previously selected row is told to refresh, and the adapter's listener, if
 * set, receives the view, position and item.
 */
package app.ui.main.settings.listeners;

import app.main.core.ui.settings.FodAnimationFragment;
import android.view.View;

public final class ItemCheckClickListener implements View.OnClickListener {
   public final FodAnimationFragment.FrameAdapter adapter;
   public final FodAnimationFragment.FrameAdapter.ItemViewHolder holder;

   public ItemCheckClickListener(FodAnimationFragment.FrameAdapter adapter, FodAnimationFragment.FrameAdapter.ItemViewHolder holder) {
      this.adapter = adapter;
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      final var position = holder.getAdapterPosition();
      // This uses the old selectedPosition, so it must run before the reassignment below. The
      // "update" payload asks for a partial rebind of that row.
      adapter.notifyItemChanged(adapter.selectedPosition, "update");
      adapter.selectedPosition = position;
      // The clicked row is checked directly instead of waiting for a rebind.
      holder.checkBox.setChecked(true);
      if (adapter.listener != null) {
         adapter.listener.onItemClick(view, adapter.selectedPosition, adapter.items.get(adapter.selectedPosition));
      }
   }
}
