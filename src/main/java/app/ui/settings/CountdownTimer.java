package app.ui.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.widget.Button;

import com.torvodor.optools.R;

/**
 * Counts down on the owner's dialog, keeping its negative button locked until zero.
 */
public class CountdownTimer extends CountDownTimer {
    public final HomeSettingsFragment owner;

    public CountdownTimer(HomeSettingsFragment owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        // The last tick may still show one second left, so the end unlocks the button itself.
        onTick(0);
        cancel();
    }

    @Override
    public void onTick(long l) {
        // Truncates to whole seconds: 4500 ms gives 4, and anything under 1000 ms gives 0.
        int seconds = (int) (l / 1000L);
        Dialog dialog = owner.dialog;
        if (dialog != null && dialog.isShowing()) {
            // The negative button stays disabled and shows the remaining seconds until the countdown ends
            Button button = owner.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            button.setEnabled(seconds == 0);
            // The base label is reset each tick, so the seconds suffix replaces the old one
            // instead of piling up.
            button.setText(owner.getString(R.string.know_the));
            if (seconds != 0) {
                button.setText(button.getText()
                        + owner.getString(R.string.know_the_unit, seconds));
            }
        }
    }
}
