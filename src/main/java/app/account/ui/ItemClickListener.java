/*
 * Forwards a click on an app row to the adapter's item click listener. It passes the clicked view,
 * the row's adapter position and the entry at that position in the adapter's appInfos list. The
 * position is read from the holder when the click happens, not when the row is bound.
 */
package app.account.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torvodor.optools.ui.activity.LockScreenNotifyActivity;



public final class ItemClickListener implements View.OnClickListener
{
    public final LockScreenNotifyActivity.AppListAdapter adapter;
    public final LockScreenNotifyActivity.AppListAdapter.AppViewHolder holder;
    
    @Override
    public final void onClick(final View view) {
        final LockScreenNotifyActivity.AppListAdapter.AppViewHolder viewHolder = this.holder;
        final int adapterPosition = viewHolder.getAdapterPosition();
        // The listener is looked up on each click, so one set after binding still applies.
        final app.ui.widget.adapter.list.ItemClickListener itemClickListener = adapter.itemClickListener;
        // With no listener set, or while the row has no position (being removed or rebound), the
        // click is ignored.
        if (itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
            itemClickListener.onItemClick(view, adapterPosition, adapter.appInfos.get(adapterPosition));
        }
    }
    
    public ItemClickListener(final LockScreenNotifyActivity.AppListAdapter adapter, final LockScreenNotifyActivity.AppListAdapter.AppViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
