/*
 * Wraps one final LockScreenNotifyActivity reference, which the long-click listener reaches
 * through the adapter's activityHolder.
 */
package app.account.ui;

import com.torvodor.optools.ui.activity.LockScreenNotifyActivity;

public final class ActivityHolder
{
    public final LockScreenNotifyActivity activity;
    
    public ActivityHolder(final LockScreenNotifyActivity activity) {
        this.activity = activity;
    }
}
