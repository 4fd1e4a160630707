package app.account.ui;

import android.content.DialogInterface;

import com.torvodor.optools.ui.activity.LockScreenNotifyActivity;

/**
 * When the dialog is cancelled, the activity finishes 300 ms later, posted through its handler.
 */
public final class FinishOnCancelListener implements DialogInterface.OnCancelListener
{
    public final LockScreenNotifyActivity activity;
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        activity.handler.postDelayed(() -> activity.finish(), 300L);
    }
    
    public FinishOnCancelListener(final LockScreenNotifyActivity activity) {
        this.activity = activity;
    }
}
