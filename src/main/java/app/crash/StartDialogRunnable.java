/*
 * Runnable that replaces the activity's progress dialog with a non-cancelable tips dialog about
 * either a startup error or missing root access. It reads the activity's hasError flag to pick
 * both the message and how much of it to color, then shows the dialog under the tag start_dialog.
 */
package app.crash;

import android.text.SpannableString;

import com.torvodor.optools.MainActivity;
import com.torvodor.optools.R;

import app.ui.dialog.ShortcutHelper;
import app.feedback.alerts.HookUtils;
import app.donate.dialog.ActionDialogFragment;

public final class StartDialogRunnable implements Runnable {

        public final MainActivity activity;

        public StartDialogRunnable(MainActivity activity) {
            this.activity = activity;
        }

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        mainActivity.dismissProgressDialog();
        // When hasError is set the startup-error text is used; otherwise the no-root message is
        // shown.
        String fullErrorMessage = mainActivity.getString(mainActivity.hasError ? R.string.startup_error : R.string.no_root_message);
      
        // Colors from index 0 with the theme's colorOnError: the whole text for the no-root
        // message, or only up to the marker text when hasError is set.
        SpannableString spannedText = ShortcutHelper.colorSpan(fullErrorMessage,    HookUtils.getThemeColor(mainActivity.context, R.attr.colorOnError), 0, mainActivity.hasError ? fullErrorMessage.indexOf("此应用") : fullErrorMessage.length());
        ActionDialogFragment newInstance = ActionDialogFragment.newInstance(mainActivity.getString(R.string.tips), spannedText);
        // Back presses and outside taps will not dismiss it.
        newInstance.setCancelable(false);
        newInstance.type = 1;
        newInstance.show(mainActivity.getSupportFragmentManager(), "start_dialog");
    }
}
