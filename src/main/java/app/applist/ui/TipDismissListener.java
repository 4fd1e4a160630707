/*
 * Dismiss listener tied to one AppManageActivity. It only clears that activity's updateTipShown
 * flag.
 */
package app.applist.ui;

import android.content.DialogInterface;

import com.torvodor.optools.ui.activity.applist.AppManageActivity;

/**
 * 对话框关闭时清除显示标记
 */
public final class TipDismissListener implements DialogInterface.OnDismissListener {

    public final AppManageActivity activity;

    /**
     * Any dismissal, by button or by cancel, clears the activity's updateTipShown flag.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.updateTipShown = false;
    }

    /**
     * The activity is held for as long as the dialog keeps this listener.
     */
    public TipDismissListener(AppManageActivity activity) {
        this.activity = activity;
    }
}
