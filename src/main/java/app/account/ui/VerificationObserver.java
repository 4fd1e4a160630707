/*
 * Receives the result of a request that emits AVNull for the user-info fragment. On an item or an
 * error it first sends message 2 to the activity's handler, then shows a snackbar. The snackbar
 * text is the verification string formatted with the email on success, or the text from
 * AccountActivity.getErrorMessage on failure. Completion and subscription are ignored, so the
 * Disposable is not kept.
 */
package app.account.ui;

import cn.leancloud.types.AVNull;

import app.feedback.alerts.HookUtils;
import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.AccountActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class VerificationObserver implements Observer<AVNull> {
    public final AccountActivity.UserInfoFragment owner;
    public final String email;

    public VerificationObserver(AccountActivity.UserInfoFragment owner, String email) {
        this.owner = owner;
        this.email = email;
    }

    @Override
    public void onError(Throwable e) {
        // The error path sends the same handler message as the success path before the error text
        // is shown.
        owner.activity.handler.sendEmptyMessage(2);
        e.printStackTrace();
        String errorMessage=AccountActivity.getErrorMessage(e, owner.getActivity());
        HookUtils.showSnackbarWindow(owner.getActivity(),errorMessage);
    }

    @Override
    public void onNext(AVNull avNull) {
        owner.activity.handler.sendEmptyMessage(2);
        // The stored email fills the string's format argument.
        String info = owner.getString(R.string.account_verification_message,email);
        HookUtils.showSnackbarWindow(owner.getActivity(),info);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onSubscribe(Disposable d) {

    }
}
