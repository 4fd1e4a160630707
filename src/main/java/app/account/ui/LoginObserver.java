/*
 * Handles the result of a login started from the login fragment. On success it signals the
 * activity handler, shows a success snackbar on the login button and passes the logged-in user to
 * the activity's showUserInfo. On error it signals the handler and shows the error text on the
 * same button.
 */
package app.account.ui;

import cn.leancloud.AVUser;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.AccountActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import app.settings.item.CloudUser;
import app.feedback.alerts.HookUtils;

public class LoginObserver implements Observer
{
    public final AccountActivity.LoginFragment owner;
    
    public LoginObserver(final AccountActivity.LoginFragment owner) {
        this.owner = owner;
    }
    
    @Override
    public void onComplete() {
    }
    
    @Override
    public void onError(final Throwable t) {
        // Message 2 goes to the handler before the snackbar on both paths.
        this.owner.activity.handler.sendEmptyMessage(2);
        // The error text comes from AccountActivity.getErrorMessage with the fragment's activity.
        HookUtils.showSnackbar(this.owner.loginButton, AccountActivity.getErrorMessage(t, this.owner.getActivity()));
    }
    
    @Override
    public void onNext(final Object o) {
        final AVUser avUser = (AVUser)o;
        this.owner.activity.handler.sendEmptyMessage(2);
        HookUtils.makeStyledSnackbar(this.owner.loginButton, this.owner.loginButton.getResources().getString(R.string.account_login_succussful), -1);
        // The emitted user must be an CloudUser, or this cast throws.
        this.owner.activity.showUserInfo((CloudUser)avUser, true);
    }
    
    @Override
    public void onSubscribe(final Disposable disposable) {
    }
}
