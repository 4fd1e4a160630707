/*
 * Toggles one app row between enabled and locked in the owning dialog. Keys in the dialog's
 * selectedKeys have the form packageName + "|", and protectedCount follows how many of them are
 * there. A row that was enabled has its key removed and its icon cleared. Otherwise its key is
 * added and the lock icon is shown. The shared AppInfo flag is then flipped.
 */
package app.crash.core.clean.dialog;

import android.view.View;

import com.torvodor.optools.R;

import app.ui.widget.adapter.model.AppInfo;

public final class ItemSelectListener
implements View.OnClickListener {
    public final CleanChoiceDialog.AppAdapter owner;
    public final AppInfo state;
    public final String packageName;
    public final CleanChoiceDialog.AppAdapter.ViewHolder viewHolder;

    public ItemSelectListener(CleanChoiceDialog.AppAdapter appAdapter, AppInfo appInfo, String string, CleanChoiceDialog.AppAdapter.ViewHolder viewHolder) {
        this.owner = appAdapter;
        this.state = appInfo;
        this.packageName = string;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        boolean bl = this.state.enabled;
        if (bl) {
            // The contains check keeps protectedCount in step with the set, so repeated taps
            // cannot count one package twice or drive the count down twice.
            if (this.owner.dialog.selectedKeys.contains(this.packageName + "|")) {
                this.owner.dialog.selectedKeys.remove(this.packageName + "|");
                --this.owner.dialog.protectedCount;
            }
            this.viewHolder.deleteView.setImageDrawable(null);
        } else {
            if (!this.owner.dialog.selectedKeys.contains(this.packageName + "|")) {
                this.owner.dialog.selectedKeys.add(this.packageName + "|");
                ++this.owner.dialog.protectedCount;
            }
            this.viewHolder.deleteView.setImageResource(R.drawable.ic_clean_white_lock);
        }
        // The flag is flipped last, because both branches above are chosen by its old value.
        this.state.enabled = !bl;
        // Count and list size are read but their values are not used
        CleanChoiceDialog dialog = this.owner.dialog;
        int selectedCount = dialog.protectedCount;
        dialog.appInfos.size();
    }
}
