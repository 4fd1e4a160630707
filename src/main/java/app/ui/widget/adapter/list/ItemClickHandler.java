/*
 * Forwards a row click to the adapter's optional ItemClickListener, with the row's current
 * position and the shown item at that position.
 */
package app.ui.widget.adapter.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import app.settings.item.PreferenceRowHolder;

public final class ItemClickHandler implements View.OnClickListener {
    public final BaseListAdapter adapter;
    public final PreferenceRowHolder holder;

    @Override
    public final void onClick(View it) {

        // Read at click time, so inserts and removals since the bind are taken into account.
        int mPosition = holder.getAdapterPosition();
        ItemClickListener listener = adapter.itemClickListener;
        if (listener != null) {
            listener.onItemClick(it, mPosition, adapter.getItem(mPosition));
        }
    }

    public ItemClickHandler(BaseListAdapter adapter, PreferenceRowHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
