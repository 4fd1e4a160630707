/*
 * Handles the result of an account-change request made from the user info fragment, carrying the
 * change mode and the address it was given. On success it updates the local user for mode 3,
 * signals the activity handler, shows a success snackbar and reloads the user info. On failure it
 * hands the mode and address back to the fragment, signals the handler and shows the error text.
 */
package app.account.ui;

import androidx.annotation.NonNull;

import cn.leancloud.AVObject;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.AccountActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import app.feedback.alerts.HookUtils;

public class EmailObserver implements Observer
{
    public final AccountActivity.UserInfoFragment fragment;
    public final int mode;
    public final String email;
    
    public EmailObserver(final AccountActivity.UserInfoFragment fragment, final int mode, final String email) {
        this.fragment = fragment;
        this.mode = mode;
        this.email = email;
    }
    
    @Override
    public void onComplete() {
    }
    
    @Override
    public void onError(@NonNull final Throwable t) {
        // The failed mode and address go back to the fragment before anything is shown.
        this.fragment.handleDialogInput(this.mode, this.email);
        this.fragment.activity.handler.sendEmptyMessage(2);
        // The snackbar text comes from AccountActivity.getErrorMessage for this throwable.
        HookUtils.showSnackbarWindow(this.fragment.getActivity(), AccountActivity.getErrorMessage(t, this.fragment.getActivity()));
    }
    
    @Override
    public void onNext(final Object o) {
        final AVObject avObject = (AVObject)o;
        // Changing the e-mail address resets its verification state
        if (this.mode == 3) {
            this.fragment.user.put("emailVerified", Boolean.FALSE);
        }
        // Message 2 is sent on both the success and the failure path.
        this.fragment.activity.handler.sendEmptyMessage(2);
        HookUtils.showSnackbarResLong(this.fragment.getActivity(), R.string.account_change_success);
        // Refreshing runs after the local user has been updated, so mode 3 shows the cleared
        // verification flag.
        this.fragment.refreshUserInfo();
    }
    
    @Override
    public void onSubscribe(final Disposable disposable) {
    }
}
