/*
 * Drives AccountActivity under Robolectric against a LeanCloudStandIn server, built fresh with a
 * logged-out activity for each test and torn down after. Tests fill the fields of the login,
 * register and user info fragments, click their buttons, then wait for currentFragment or the
 * server's users map to change. Refused input shows as no progressDialog and no stored user.
 * Server codes are checked through the static getErrorMessage.
 */
package com.torvodor.optools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;
import com.torvodor.optools.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.donate.dialog.AccountEditDialog;
import app.settings.item.CloudUser;
import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import standin.LeanCloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    LeanCloudStandIn cloud;
    ActivityController<AccountActivity> controller;
    AccountActivity activity;

    @Before
    public void startCloud() throws Exception {
        // The app's default server URL setting names this machine's port 3000.
        cloud = new LeanCloudStandIn(3000);
        // The current user is static and shared by all tests, so each activity starts with nobody
        // signed in.
        AVUser.logOut();
        controller = Robolectric.buildActivity(AccountActivity.class).setup();
        activity = controller.get();
        // Runs what setup queued on the paused main looper, so loginFragment and its views are in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopCloud() {
        controller.pause().stop().destroy();
        AVUser.logOut();
        cloud.stop();
    }

    /**
     * Opens register from login, fills all four fields and clicks without waiting, so each caller
     * decides whether to wait.
     */
    void register(String name, String email, String password, String again) {
        activity.loginFragment.registerLink.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AccountActivity.RegisterFragment f = activity.registerFragment;
        f.nameInput.setText(name);
        f.emailInput.setText(email);
        f.passwordInput.setText(password);
        f.surePasswordInput.setText(again);
        f.registerButton.performClick();
    }

    @Test
    public void registersThenShowsTheUser() {
        register("anna", "anna@example.org", "secret1", "secret1");
        Wait.until(() -> activity.currentFragment == activity.userInfoFragment);
        assertEquals("anna", activity.userInfoFragment.user.getUsername());
        // A fresh server with one sign-up holds one user, so the first value is the new account.
        assertEquals("anna@example.org", cloud.users.values().iterator().next().getString("email"));
    }

    @Test
    public void registrationRulesStopBeforeTheServer() {
        register("anna", "anna@example.org", "abc12", "abc12");
        AccountActivity.RegisterFragment f = activity.registerFragment;
        // Each click changes one field, so each rule is hit alone: the first click failed on the
        // five-character password, this one on the abc12 confirmation.
        f.passwordInput.setText("secret1");
        f.registerButton.performClick();
        f.surePasswordInput.setText("secret1");
        // The passwords now match, leaving the malformed email as the only fault; the next click
        // sends it empty.
        f.emailInput.setText("not-an-email");
        f.registerButton.performClick();
        f.emailInput.setText("");
        f.registerButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Short password, different passwords, bad and missing email: no request, no progress.
        assertEquals(null, activity.progressDialog);
        assertEquals(0, cloud.users.size());
    }

    @Test
    public void takenNameIsReportedWithItsCode() throws Exception {
        // Storing anna first makes the form's sign-up the duplicate name that yields code 202.
        cloud.signUp(JSON.parseObject("{username:'anna',email:'anna@example.org',password:'secret1'}"));
        register("anna", "other@example.org", "secret1", "secret1");
        // progressDialog exists once a request starts, and its hiding marks the server's answer.
        Wait.until(() -> !activity.progressDialog.isShowing());
        assertEquals(activity.registerFragment, activity.currentFragment);
        assertEquals(1, cloud.users.size());
        assertEquals(activity.getString(R.string.account_error_202),
                AccountActivity.getErrorMessage(new AVException(202, "taken"), activity));
    }

    @Test
    public void logsInByNameOrEmailAndRefusesAWrongPassword() throws Exception {
        cloud.signUp(JSON.parseObject("{username:'bob',email:'bob@example.org',password:'secret1'}"));
        AccountActivity.LoginFragment login = activity.loginFragment;

        login.nameInput.setText("bob");
        login.passwordInput.setText("wrong!!");
        login.loginButton.performClick();
        Wait.until(() -> !activity.progressDialog.isShowing());
        assertFalse(activity.currentFragment == activity.userInfoFragment);
        assertEquals(activity.getString(R.string.account_error_210),
                AccountActivity.getErrorMessage(new AVException(210, "mismatch"), activity));

        // The email goes into the name field, so login must accept either; the current user's name
        // then shows which account matched.
        login.nameInput.setText("bob@example.org");
        login.passwordInput.setText("secret1");
        login.loginButton.performClick();
        Wait.until(() -> activity.currentFragment == activity.userInfoFragment);
        assertEquals("bob", AVUser.getCurrentUser(CloudUser.class).getUsername());
    }

    @Test
    public void editsARowAndLogsOut() throws Exception {
        cloud.signUp(JSON.parseObject("{username:'cara',email:'cara@example.org',password:'secret1'}"));
        AccountActivity.LoginFragment login = activity.loginFragment;
        login.nameInput.setText("cara");
        login.passwordInput.setText("secret1");
        login.loginButton.performClick();
        Wait.until(() -> activity.currentFragment == activity.userInfoFragment);

        // textItem opens AccountEditDialog under tag account_dialog, and its positive button sends
        // the new text.
        activity.userInfoFragment.textItem.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AccountEditDialog edit = (AccountEditDialog) activity.userInfoFragment.getParentFragmentManager().findFragmentByTag("account_dialog");
        edit.inputField.setText("hello");
        ((AlertDialog) edit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> "hello".equals(cloud.users.values().iterator().next().getString("text")));

        // Logout asks first; confirming through the latest dialog returns the page to login and
        // leaves no current user.
        activity.userInfoFragment.logoutButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> activity.currentFragment == activity.loginFragment);
        assertEquals(null, AVUser.getCurrentUser());
    }

    @Test
    public void emptyLoginSendsNothing() {
        // With the password empty no request may start, so progressDialog stays null and login
        // stays shown.
        activity.loginFragment.nameInput.setText("bob");
        activity.loginFragment.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.progressDialog);
        assertEquals(activity.loginFragment, activity.currentFragment);
    }
}
