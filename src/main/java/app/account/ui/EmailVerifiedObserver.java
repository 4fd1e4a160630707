/*
 * Checks a fetched object's emailVerified flag and updates the fragment's user only when it is
 * true, then shows the verified status. A false flag, an error or completion changes nothing.
 */
package app.account.ui;

import cn.leancloud.AVObject;

import com.torvodor.optools.ui.activity.AccountActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class EmailVerifiedObserver implements Observer
{
    public final AccountActivity.UserInfoFragment owner;
    
    public EmailVerifiedObserver(final AccountActivity.UserInfoFragment owner) {
        this.owner = owner;
    }
    
    @Override
    public void onComplete() {
    }
    
    @Override
    public void onError(final Throwable t) {
    }
    
    @Override
    public void onNext(final Object o) {
        // The cast fails with ClassCastException if the emitted object is not an AVObject.
        if (((AVObject)o).getBoolean("emailVerified")) {
            this.owner.user.put("emailVerified", Boolean.TRUE);
            this.owner.showEmailStatus(true);
        }
    }
    
    @Override
    public void onSubscribe(final Disposable disposable) {
    }
}
