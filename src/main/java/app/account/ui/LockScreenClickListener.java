/*
 * Handles clicks on views of the lock-screen notification activity by branching on the clicked
 * view's id. The whitelist option dismisses the bottom sheet, opens the clean whitelist screen
 * with a "lockscreen" extra and finishes. The remains row toggles its checkbox and broadcasts the
 * new state as 0 or 1. The arrow layout dismisses the sheet and finishes after a delay.
 */
package app.account.ui;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatDialog;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.LockScreenNotifyActivity;
import com.torvodor.optools.ui.activity.applist.CleanWhiteListActivity;


import dkui.fod.animation.DkuiUtils;

public final class LockScreenClickListener implements View.OnClickListener {
    public final LockScreenNotifyActivity activity;

    public LockScreenClickListener(LockScreenNotifyActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int id;
        id = view.getId();
        AppCompatDialog dialog;
        Intent serviceIntent;
        if (id == R.id.dkui_clean_whitelist_set) {
            // Any exception here is swallowed, so if startActivity throws, finish is skipped and
            // the lock screen stays open.
            try {
                //点击选项按钮后跳转到白名单界面，先关闭对话框，再finish当前activity
                dialog = activity.bottomSheetDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                serviceIntent = new Intent(activity.context, CleanWhiteListActivity.class);
                serviceIntent.putExtra("lockscreen", true);
                activity.startActivity(serviceIntent);
                activity.finish();
            } catch (Exception e) {

            }
        } else if (id == R.id.clean_remains_ll) {
            // A null checkbox makes this click do nothing, including no broadcast.
            CheckBox checkBox = activity.remainsCheckBox;
            if (checkBox != null) {
                checkBox.toggle();
                // The id variable is reused for the state, which is read after the toggle: newly
                // checked sends 1, newly unchecked sends 0.
                id = checkBox.isChecked() ? 1 : 0;
                DkuiUtils.broadcastIntValue(activity.context, "lockscreen_clean_show_dialog", id);
            }
        } else if (id == R.id.arrow_view_layout) {
            dialog = activity.bottomSheetDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            // Finishing is posted through the arrow layout 300 ms after the dismiss rather than done at
            // once.
            view.postDelayed(activity::finish, 300L);
        }
    }
}
