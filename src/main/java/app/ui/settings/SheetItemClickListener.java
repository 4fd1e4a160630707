/*
 * Handles a tap in a list of animation icons. If the bottom sheet is expanded, it is collapsed
 * first. The frame ids for the tapped IconResource's start-to-end index range are then reloaded
 * and played on the owner's icon view through a new FrameAnimationHelper, which is stored back on
 * the owner. Any exception during frame loading or playback is printed and otherwise ignored.
 */
package app.ui.settings;

import app.main.core.ui.settings.FodAnimationFragment;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.feedback.alerts.FrameAnimationHelper;
import app.settings.item.IconResource;
import app.ui.widget.adapter.list.ItemClickListener;

public class SheetItemClickListener implements ItemClickListener {
    public final FodAnimationFragment owner;

    public SheetItemClickListener(FodAnimationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(View clickView, int position, Object item) {
        // When no sheet behaviour has been set, the collapse step is skipped.
        if (owner.sheetBehavior != null) {
            if (owner.sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                owner.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        // The item must be a IconResource. The cast sits outside the try, so a wrong type is not
        // swallowed.
        IconResource typeInfo = (IconResource)item;
        ImageView imageView = owner.iconView;

        try {
            final int start = typeInfo.startIndex;
            final int end = typeInfo.endIndex;
            final Context context = typeInfo.context;
            owner.updateFrames(context, start, end, typeInfo);
            // releaseFrames runs after updateFrames, so a helper is created only if frameIdArray
            // is still set once both calls return.
            owner.releaseFrames();
            if (null != owner.frameIdArray) {
                // Frames are 33 ms apart and the count is end minus start, so for example start 0
                // and end 30 gives 30 frames, about 990 ms.
                FrameAnimationHelper helper = new FrameAnimationHelper(context, imageView,
                        owner.frameIdArray, 33L,
                        end - start);
                helper.start(true);
                // The helper is kept on the owner so the running animation stays reachable from
                // the fragment.
                owner.frameHelper = helper;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
