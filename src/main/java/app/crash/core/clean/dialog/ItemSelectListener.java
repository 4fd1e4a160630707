package app.crash.core.clean.dialog;

import android.view.View;

import com.torvodor.optools.R;

import app.crash.DialogMessages;

/**
 * Toggles one app row between protected and unprotected. protectedCount changes only when the
 * "|"-suffixed entry is actually added or removed, so it stays equal to the number of entries
 * added here.
 */
public final class ItemSelectListener
implements View.OnClickListener {
    public final CleanChoiceDialog.AppAdapter owner;
    public final DialogMessages.Entry.AppInfo state;
    public final String packageName;
    public final CleanChoiceDialog.AppAdapter.ViewHolder viewHolder;

    public ItemSelectListener(CleanChoiceDialog.AppAdapter appAdapter, DialogMessages.Entry.AppInfo appInfo, String string, CleanChoiceDialog.AppAdapter.ViewHolder viewHolder) {
        this.owner = appAdapter;
        this.state = appInfo;
        this.packageName = string;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        boolean bl = this.state.enabled;
        if (bl) {
            // Entries are stored as the package name plus "|", so every lookup must append the
            // same suffix.
            if (this.owner.cleanDialog.protectedPackages.contains(this.packageName + "|")) {
                this.owner.cleanDialog.protectedPackages.remove(this.packageName + "|");
                --this.owner.cleanDialog.protectedCount;
            }
            this.viewHolder.icon.setImageDrawable(null);
        } else {
            if (!this.owner.cleanDialog.protectedPackages.contains(this.packageName + "|")) {
                this.owner.cleanDialog.protectedPackages.add(this.packageName + "|");
                ++this.owner.cleanDialog.protectedCount;
            }
            this.viewHolder.icon.setImageResource(R.drawable.ic_clean_white_lock);
        }
        // Flipped only after the branch above has read the state from before the click.
        this.state.enabled = !bl;
        // Count and list size are read but their values are not used
        CleanChoiceDialog dialog = this.owner.cleanDialog;
        int selectedCount = dialog.protectedCount;
        dialog.appList.size();
    }
}
