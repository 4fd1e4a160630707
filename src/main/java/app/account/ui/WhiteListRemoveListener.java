/*
 * Adds a clicked app to the activity's whitelist and drops it from the displayed list. It also
 * raises the whitelist count and updates the tip text with the new total.
 */
package app.account.ui;

import android.view.View;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.LockScreenNotifyActivity;

import app.ui.widget.adapter.list.ItemClickListener;
import app.ui.widget.adapter.model.AppInfo;

public final class WhiteListRemoveListener implements ItemClickListener
{
    public final LockScreenNotifyActivity activity;
    
    @Override
    public final void onItemClick(final View view, final int n, final Object o) {
        // Setting this flag records that the whitelist string now differs from what it held
        // before.
        activity.whitelistChanged = true;
        final AppInfo appItem = (AppInfo)o;
        // Whitelisted package names are kept as a "|"-separated string
        activity.whitelist = activity.whitelist + appItem.packageName + "|";
        activity.adapter.notifyItemRemoved(n);
        // The entry is removed by object, while the adapter is told about position n.
        activity.appInfos.remove(appItem);
        final LockScreenNotifyActivity activity2 = activity;
        // For example, a count of 4 becomes 5, and 5 is the number passed to the tip string.
        final int whiteCount = activity2.whitelistCount + 1;
        activity2.whitelistCount = whiteCount;
        activity2.carefulTipView.setText(activity.getString(R.string.dkui_setting_white_name_count, new Object[] { whiteCount }));
    }
    
    public WhiteListRemoveListener(final LockScreenNotifyActivity activity) {
        this.activity = activity;
    }
}
