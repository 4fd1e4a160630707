/*
 * Dialog button listener that logs the current LeanCloud user out and then calls switchToLogin on
 * the owning fragment's activity; the button index is ignored.
 */
package app.account.ui;

import android.content.DialogInterface;

import cn.leancloud.AVUser;

import com.torvodor.optools.ui.activity.AccountActivity;


public final class LogoutListener implements DialogInterface.OnClickListener {
    public final AccountActivity.UserInfoFragment owner;

    public LogoutListener(AccountActivity.UserInfoFragment owner){
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            AVUser.logOut();
        }catch (Exception e){
            e.printStackTrace();
        }
        owner.activity.switchToLogin();
    }
}
