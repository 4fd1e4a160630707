/*
 * Holds the icon, title, summary and widget-frame views of one preference row. A RecyclerView
 * adapter can then bind the row through these fields instead of searching the item view on every
 * bind. The fields are public and set once, in the constructor.
 */
package app.settings.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class PreferenceRowHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView titleView;
    public TextView summaryView;
    public LinearLayout widgetFrame;

    /**
     * Looks up the framework's standard preference ids. Any view missing from the item layout
     * leaves its field null, and a view of another type throws on the cast.
     */
    public PreferenceRowHolder(@NonNull View itemView) {
        super(itemView);
        this.iconView = (ImageView) itemView.findViewById(android.R.id.icon);
        this.titleView = (TextView) itemView.findViewById(android.R.id.title);
        this.summaryView = (TextView) itemView.findViewById(android.R.id.summary);
        this.widgetFrame = (LinearLayout) itemView.findViewById(android.R.id.widget_frame);
    }
}
