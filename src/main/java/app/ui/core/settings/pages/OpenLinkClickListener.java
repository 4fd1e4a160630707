/*
 * Dialog click listener that opens a fixed download link through HookUtils.openUrl, using the
 * owning fragment's context.
 */
package app.ui.core.settings.pages;

import android.content.DialogInterface;

import app.feedback.alerts.HookUtils;
import app.ui.settings.AodLightFragment;

public final class OpenLinkClickListener implements DialogInterface.OnClickListener {
    public final AodLightFragment owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button wired to this listener opens the same
        // link; owner.context is read at click time.
        HookUtils.openUrl(owner.context, "https://share.example/download");
    }

    public OpenLinkClickListener(AodLightFragment fragmentWithPrefsAndFeatures) {
        this.owner = fragmentWithPrefsAndFeatures;
    }
}
