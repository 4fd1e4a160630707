/*
 * Holds per-bar state: a nested drag state that wraps the bar with a Rect and a scale, an optional
 * unlock label, and a selected index. The index starts at -1, the Rect starts empty and the scale
 * starts at 0.
 */
package ui.parsons;

import android.content.Context;
import android.graphics.Rect;

import com.ixlalor.view.parsons.OpParsonsBar;
import com.ixlalor.view.parsons.OpParsonsUnlockLabel;

public class ParsonsBarHolder {
    public DragState dragState;
    public OpParsonsUnlockLabel unlockLabel;
    public int selectedIndex = -1;

    public ParsonsBarHolder(Context context, OpParsonsBar parsonsBar) {
        this.dragState = new DragState(context, parsonsBar);
    }

    public static class DragState {
        public OpParsonsBar bar;
        public Rect bounds = new Rect();
        public float scale;

        // The context is accepted but not kept
        public DragState(Context context, OpParsonsBar parsonsBar) {
            this.bar = parsonsBar;
        }
    }
}
