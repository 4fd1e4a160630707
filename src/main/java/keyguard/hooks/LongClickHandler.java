/*
 * Long-click listener that calls refresh on its target's handler and returns true, so the long
 * press counts as consumed.
 */
package keyguard.hooks;

import android.view.View;

public class LongClickHandler implements View.OnLongClickListener {
    public final TargetAdapter.HookTarget target;

    public LongClickHandler(TargetAdapter.HookTarget target) {
        this.target = target;
    }

    @Override
    public boolean onLongClick(View view) {
        target.handler.refresh();
        return true;
    }
}
