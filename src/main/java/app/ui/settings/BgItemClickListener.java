package app.ui.settings;

import android.view.View;

/**
 * Opens the apply dialog for one bundled background, passed as an android.resource path.
 */
public final class BgItemClickListener implements View.OnClickListener {
    public final AodSetBgFragment.BgAdapter adapter;
    /**
     * This must be a valid resource id, because getResourceEntryName throws
     * Resources.NotFoundException for an unknown one.
     */
    public final int resourceId;

    public BgItemClickListener(AodSetBgFragment.BgAdapter adapter, int resourceId) {
        this.adapter = adapter;
        this.resourceId = resourceId;
    }

    @Override
    public void onClick(View view) {
        // Named by its entry, which ends in its number (aod_bg1): the AOD view tells still pictures
        // from animated ones by that number.
        AodSetBgFragment owner = adapter.owner();
        owner.showPicDialog("android.resource://" + owner.context.getPackageName() + "/drawable/"
                + owner.context.getResources().getResourceEntryName(resourceId));
    }
}
