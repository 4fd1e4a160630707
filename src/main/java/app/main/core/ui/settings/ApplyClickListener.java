/*
 * A dialog button handler that opens the link held in DkuiApplication.emptyText through
 * HookUtils.openUrl, using the owning fragment's context.
 */
package app.main.core.ui.settings;

import android.content.DialogInterface;

import com.torvodor.optools.DkuiApplication;

import app.feedback.alerts.HookUtils;

/**
 * Opens the download page of the fingerprint animation package, as given by the server.
 */
public final class ApplyClickListener implements DialogInterface.OnClickListener {
    public final FodAnimationFragment owner;

    public ApplyClickListener(FodAnimationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button wired here opens the link.
        HookUtils.openUrl(owner.context, DkuiApplication.emptyText);
    }
}
