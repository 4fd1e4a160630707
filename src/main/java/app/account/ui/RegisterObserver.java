/*
 * Reports the outcome of one registration request on screen. On error, it turns the exception into
 * a message and shows it under the register button. On success, it makes the user current, shows a
 * lasting snackbar with the success text and the verification text for the given email, and
 * switches the activity to the user info view.
 */
package app.account.ui;

import android.app.Activity;

import cn.leancloud.AVUser;

import app.ui.dialog.SnackbarDismissListener;
import app.feedback.alerts.HookUtils;
import app.settings.item.CloudUser;
import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.AccountActivity;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for the registration result. Both callbacks send message 2 to the activity handler
 * before showing anything.
 */
public class RegisterObserver implements Observer<AVUser> {
    public final AccountActivity.RegisterFragment owner;
    public final String email;

    /**
     * owner supplies the handler, strings, button and activity used by both callbacks. email is
     * used only to fill the verification message.
     */
    public RegisterObserver(AccountActivity.RegisterFragment owner,  String email) {
        this.owner = owner;
        this.email = email;
    }

    @Override
    public void onError(Throwable e) {
        owner.activity.handler.sendEmptyMessage(2);
        // The message text comes from AccountActivity.getErrorMessage, with the fragment's
        // activity as the context for it.
        String msg = AccountActivity.getErrorMessage(e, owner.getActivity());
        final AccountActivity.RegisterFragment registerHolder = owner;
        // The snackbar is anchored to the register button, and the message is formatted into
        // account_reg_error.
        HookUtils.showSnackbar(registerHolder.registerButton, registerHolder.getString(R.string.account_reg_error, msg));
    }

    @Override
    public void onNext(AVUser user) {
        // The new user is made current before the screen switches to user info.
        AVUser.changeCurrentUser(user, true);
        owner.activity.handler.sendEmptyMessage(2);
        String info = owner.getString(R.string.account_reg_succussful);
        String verification = owner.getString(R.string.account_verification_message, email);
        Activity activity=owner.getActivity();
        // For example, "Registered" and "Check mail" become "Registered; Check mail".
        String text = info + "; " + verification;
        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed, so the OK action below is
        // the way to close it.
        Snackbar snackbar = HookUtils.makeStyledSnackbar(activity.getWindow().getDecorView(), text, BaseTransientBottomBar.LENGTH_INDEFINITE);
        // android.R.string.ok is the platform's own OK label, so the action text follows the
        // system language.
        snackbar.setAction(android.R.string.ok, new SnackbarDismissListener(snackbar));
        // The cast requires the emitted AVUser to be a CloudUser, or it throws ClassCastException.
        owner.activity.showUserInfo((CloudUser) user, false);
    }

    /**
     * Nothing is done on completion, because onNext has already handled the single result.
     */
    @Override
    public void onComplete() {

    }

    /**
     * The Disposable is not kept, so this observer cannot cancel the request once it has started.
     */
    @Override
    public void onSubscribe(Disposable d) {

    }
}
