/*
 * Adds a delete button and a joined package-name string on top of the base list adapter.
 * onBindViewHolder fills each row from filteredItems, with the icon, the package name as the
 * summary and the version as the title. It then reuses or creates an ImageView in the row's widget
 * frame. A fresh DeleteClickHandler, holding this adapter, the holder, the position and the item,
 * goes on that button at every bind.
 */
package app.ui.widget.adapter.list;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvodor.optools.R;

import app.settings.item.PreferenceRowHolder;
import app.ui.widget.adapter.model.AppInfo;

public class AppListAdapter extends BaseListAdapter {

    public String getJoinedNames() {
        StringBuilder stringBuilder = new StringBuilder();

        // The whole list, not only the rows a search shows.
        if (items != null && items.size() > 0) {
            // Walks from last to first with a separator after each name, so items [a, b] give
            // "b|a|", and an empty or null list gives "".
            for (int i = items.size() - 1; i >= 0; i--) {
                stringBuilder.append(items.get(i).packageName + "|");
            }
        }


        String tmpHolder = stringBuilder.toString();
        stringBuilder.toString();


        return tmpHolder;
    }


    public AppListAdapter(Context context) {
        super(context);

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        PreferenceRowHolder viewHolder = (PreferenceRowHolder) holder;

        final AppInfo appInfo = filteredItems.get(position);

        viewHolder.iconView.setImageDrawable(appInfo.icon);
        viewHolder.summaryView.setText(appInfo.packageName);

        viewHolder.titleView.setText(appInfo.version);


        ImageView deleteBtn = null;
        // reuse the delete button if the widget frame already holds one
        boolean isHasBtn = viewHolder.widgetFrame != null && viewHolder.widgetFrame.getChildCount() > 0;
        if (!isHasBtn) {
            deleteBtn = new ImageView(context);
            deleteBtn.setImageResource(R.drawable.ic_white_app_delete);
            viewHolder.widgetFrame.addView(deleteBtn, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // The first child of the widget frame is taken to be the button added above.
            deleteBtn = (ImageView) (viewHolder.widgetFrame != null ? viewHolder.widgetFrame.getChildAt(0) : null);
        }

        if (deleteBtn != null) {
            // The listener is replaced at each bind, so a recycled button deletes the row's newly
            // bound item, not the one it first showed.
            deleteBtn.setOnClickListener(new DeleteClickHandler(this, viewHolder, position, appInfo));
        }
    }

}
