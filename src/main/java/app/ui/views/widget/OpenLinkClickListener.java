package app.ui.views.widget;

import android.content.Context;

/**
 * Adds no behaviour of its own; everything comes from BaseContextListener.
 */
public class OpenLinkClickListener extends BaseContextListener {
    public OpenLinkClickListener(Context context) {
        super(context);
    }
}
