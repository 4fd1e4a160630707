/*
 * Removes a row's AppInfo from the adapter's lists when its delete button is clicked. It then
 * tells the adapter which shown row went away, so only that row animates out.
 */
package app.ui.widget.adapter.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import app.settings.item.PreferenceRowHolder;
import app.ui.widget.adapter.model.AppInfo;

public final class DeleteClickHandler implements View.OnClickListener {
    public final AppListAdapter adapter;
    public final PreferenceRowHolder holder;
    public final int position;
    public final AppInfo item;

    @Override
    public final void onClick(View it) {

        int mPosition = holder.getLayoutPosition();

        String version = item.version;

        if (adapter.filteredItems != null && adapter.filteredItems.size() > 0) {
            // An item that is already gone, for example after a second click on a stale button, is
            // left alone.
            if (adapter.items.contains(item)) {
                // The shown position is the one in filteredItems, which differs under a search.
                int i = adapter.filteredItems.indexOf(item);
                adapter.items.remove(item);
                // When both fields name one list, the first remove has already taken the item out
                // of filteredItems.
                if (adapter.items != adapter.filteredItems) {
                    adapter.filteredItems.remove(item);
                }
                // The index was read before removal, so it is the row that disappears.
                adapter.notifyItemRemoved(i);
            }
        }
    }

    public DeleteClickHandler(AppListAdapter adapter, PreferenceRowHolder holder, int position, AppInfo item) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.item = item;
    }
}
