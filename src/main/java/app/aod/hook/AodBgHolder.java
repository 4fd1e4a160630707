/*
 * Keeps the context, the AOD background view and its parent group together, and toggles that
 * view's visibility.
 */
package app.aod.hook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the AOD background view that AodHooks puts behind the root of the AOD view manager.
 */
public class AodBgHolder {
    public final Context context;
    public View bgView;
    public ViewGroup viewGroup;

    public AodBgHolder(Context context) {
        this.context = context;
    }

    /**
     * Calls before bgView is set do nothing. Hiding uses INVISIBLE, so the view keeps its layout
     * space.
     */
    public void setBgVisible(boolean visible) {
        if (bgView != null) {
            bgView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
