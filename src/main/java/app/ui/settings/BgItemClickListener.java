package app.ui.settings;

import android.view.View;

/**
 * Opens the apply dialog for one bundled background, passed as an android.resource path.
 */
public final class BgItemClickListener implements View.OnClickListener {
    public final AodSetBgFragment.BgAdapter adapter;
    public final int resourceId;

    public BgItemClickListener(AodSetBgFragment.BgAdapter adapter, int resourceId) {
        this.adapter = adapter;
        this.resourceId = resourceId;
    }

    @Override
    public void onClick(View view) {
        AodSetBgFragment owner = adapter.owner();
        owner.showPicDialog("android.resource://" + owner.context.getPackageName() + "/" + resourceId);
    }
}
