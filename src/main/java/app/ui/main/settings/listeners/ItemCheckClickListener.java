package app.ui.main.settings.listeners;

import android.view.View;

/**
 * Moves the single checked item to the tapped row and reports it to the item listener.
 */
public final class ItemCheckClickListener implements View.OnClickListener {
   public final FodAnimSetFragment.FodAnimAdapter adapter;
   public final FodAnimSetFragment.FodAnimAdapter.ItemViewHolder holder;

   public ItemCheckClickListener(FodAnimSetFragment.FodAnimAdapter adapter, FodAnimSetFragment.FodAnimAdapter.ItemViewHolder holder) {
      this.adapter = adapter;
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      var adapter = this.adapter;
      var holder = this.holder;
      final var position = holder.getAdapterPosition();
      // Rebind the previous row before the position changes, so its check is cleared.
      adapter.notifyItemChanged(adapter.position, "update");
      adapter.position = position;
      // Check the new row directly rather than waiting for a rebind.
      holder.icon.setChecked(true);
      if (adapter.itemClickListener != null) {
         adapter.itemClickListener.onItemClick(view, adapter.position, adapter.items.get(adapter.position));
      }
   }
}
