/*
 * On a long press of an app row, shows a long toast built from that app's version and package
 * name. The toast appears only when the adapter has an activityHolder, whose activity supplies the
 * context. The press is always reported as handled.
 */
package app.account.ui;

import android.view.View;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.LockScreenNotifyActivity;


import app.ui.dialog.ToastUtils;
import app.ui.widget.adapter.model.AppInfo;

public final class ItemLongClickListener implements View.OnLongClickListener
{
    public final LockScreenNotifyActivity.AppListAdapter adapter;
    public final LockScreenNotifyActivity.AppListAdapter.AppViewHolder holder;
    
    @Override
    public final boolean onLongClick(final View view) {
        final LockScreenNotifyActivity.AppListAdapter.AppViewHolder viewHolder = this.holder;
        if (adapter.activityHolder != null) {
            final int adapterPosition = viewHolder.getAdapterPosition();
            final ActivityHolder itemLongClickListener = adapter.activityHolder;
            // The entry is taken from appInfos at the holder's current adapter position.
            final Object value = adapter.appInfos.get(adapterPosition);
            final LockScreenNotifyActivity activity = itemLongClickListener.activity;
            final AppInfo appItem = (AppInfo)value;
            final String title = appItem.version;
            final String packageName = appItem.packageName;
            // Version and package name fill the format string's two arguments, in that order.
            final String string = activity.context.getString(R.string.dkui_clean_recent_packname, title, packageName);
            ToastUtils.cancelToast();
            ToastUtils.showLongToast(activity.context, string);
        }
        // Returning true consumes the long press even when no toast is shown.
        return true;
    }
    
    public ItemLongClickListener(final LockScreenNotifyActivity.AppListAdapter adapter, final LockScreenNotifyActivity.AppListAdapter.AppViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
