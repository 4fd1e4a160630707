/*
 * Single-choice click handler for an icon list. The clicked icon becomes selected and is tinted at
 * once, the previously selected icon is told to refresh, and the adapter's listener, if set, gets
 * the view, position and icon.
 */
package app.ui.main.settings.listeners;

import app.tools.core.ui.settings.FingerprintFragment;
import android.content.res.ColorStateList;
import android.view.View;

public final class ItemTintClickListener implements View.OnClickListener {
   public final FingerprintFragment.IconAdapter adapter;
   public final FingerprintFragment.IconAdapter.IconViewHolder holder;

   public ItemTintClickListener(FingerprintFragment.IconAdapter adapter, FingerprintFragment.IconAdapter.IconViewHolder holder) {
      this.adapter = adapter;
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      // The position is read at click time, so it follows any shifts in the list since binding.
      final int position = holder.getAdapterPosition();
      // The refresh uses the old position, so it has to run before selectedPosition changes.
      adapter.notifyItemChanged(adapter.selectedPosition, "update");
      adapter.selectedPosition = position;
      holder.icon.setBackgroundTintList(ColorStateList.valueOf(0xFF5CBA84));
      if (adapter.itemClickListener != null) {
         adapter.itemClickListener.onItemClick(view, adapter.selectedPosition, adapter.icons.get(adapter.selectedPosition));
      }
   }
}
