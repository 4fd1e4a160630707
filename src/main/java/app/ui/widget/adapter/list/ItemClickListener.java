/*
 * Receives a clicked row's view, position and shown item.
 */
package app.ui.widget.adapter.list;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position, Object data);
}
