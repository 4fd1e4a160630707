/*
 * Runs the account screen: one activity swaps a login form, a sign-up form and a profile view in a
 * single container and shares one loading dialog between them. Login and sign-up check input
 * locally, show the dialog, then subscribe observer objects to the cloud user calls. The profile
 * view edits fields through AccountEditDialog, which calls back into handleDialogInput. It asks
 * SettingsService to check or register a pro key and learns the outcome from broadcasts that
 * update the view and close the dialog through the activity's handler. Back handling and titles
 * rely on currentFragment matching whatever the last swap showed.
 */
package com.torvodor.optools.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;
import com.torvodor.optools.ui.views.GifImageView;
import com.torvodor.optools.ui.views.SettingsService;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.regex.Pattern;

import app.ui.dialog.ToastUtils;
import app.account.ui.EmailVerifiedObserver;
import app.account.ui.LoginObserver;
import app.account.ui.LogoutListener;
import app.account.ui.RegisterObserver;
import app.settings.preferences.BaseFragment;
import app.settings.preferences.ToolbarActivity;
import app.donate.dialog.AccountEditDialog;
import app.settings.item.CloudUser;
import app.ui.views.widget.LoadingDialog;
import app.feedback.alerts.HookUtils;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;

/**
 * Holds one instance of each fragment, created on first use and then reused. switchToLogin,
 * showUserInfo and the login form's register link are the only places that change which fragment
 * is shown.
 */
public class AccountActivity extends ToolbarActivity {
    /**
     * These tags are the fragments' simple class names. switchFragment uses the same names as
     * fragment tags and back-stack names, so they compare equal to getCurrentFragmentName and work
     * with findFragmentByTag.
     */
    public static final String loginFragmentTag = LoginFragment.class.getSimpleName();
    public static final String registerFragmentTag = RegisterFragment.class.getSimpleName();
    /**
     * Set by switchFragment after each commit and reset to loginFragment by back handling.
     * getCurrentFragmentName dereferences it, so onBackPressed relies on initViews having already
     * shown a fragment.
     */
    public Fragment currentFragment;
    public FragmentManager fragmentManager;
    public RegisterFragment registerFragment;
    public LoginFragment loginFragment;
    public UserInfoFragment userInfoFragment;
    /**
     * Created by the first showProgressDialog call and reused afterwards. It is closed by handler
     * message 2 and by onDestroy.
     */
    public LoadingDialog progressDialog;
    // what == 1: 显示进度框（obj 为文字资源），what == 2: 关闭进度框
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            int what = message.what;
            if (what == 1) {
                AccountActivity.this.showProgressDialog((Integer) message.obj);
            } else if (what == 2) {
                LoadingDialog dialog = AccountActivity.this.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    };

    /**
     * For an AVException, looks for a string resource named after its code and uses it in place of
     * the server text. For example, code 125 gives the key account_error_125, the same resource
     * RegisterFragment shows for a bad email. If no resource matches, getIdentifier returns 0 and
     * the exception's own message is kept. Any other Throwable returns its getMessage, which may
     * be null.
     */
    public static String getErrorMessage(Throwable e, Context context) {
        String msg;
        if (e instanceof AVException) {
            AVException avException = (AVException) e;
            int code = avException.getCode();
            msg = avException.getMessage();
            String key = "account_error_" + code;

            Resources res = context.getResources();
            // The package name is fixed here, not read from the context, so the lookup always
            // searches that package's resources.
            int resId = res.getIdentifier(key, "string", "com.torvodor.optools");
            if (resId > 0) {
                msg = context.getString(resId);
            }

        } else {
            msg = e.getMessage();
        }
        return msg;
    }

    /**
     * Null or empty input gives false. Input containing '@' is checked against the platform
     * EMAIL_ADDRESS pattern. The fallback pattern also needs a literal '@', so a plain name such
     * as "bob" returns false. This is why the login form treats any name without '@' as a
     * username.
     */
    public static boolean isValidEmail(String email) {
        if (email == null || "".equals(email)) {
            return false;
        } else if (email.contains("@")) {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        } else {
            return Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(email).matches();
        }
    }

    /**
     * Coming back from the register form pops the back stack instead of replacing. The login
     * fragment hidden underneath then reappears with whatever was typed in it. Every other case,
     * including the first screen, replaces the container content without a back-stack entry.
     */
    public final void switchToLogin() {
        toolbar.setTitle(R.string.account_login);
        String logTag = loginFragmentTag;
        FragmentTransaction fragTrans = fragmentManager.beginTransaction();
        if (loginFragment == null) loginFragment = new LoginFragment();
        if (currentFragment != null) {
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            String currentFragName = getCurrentFragmentName();
            if (registerFragmentTag.equals(currentFragName)) {
                if (loginFragment.isAdded() && fragmentManager.findFragmentByTag(logTag) != null) {
                    // popBackStackImmediate runs the pop synchronously, so currentFragment can be
                    // set straight after it and the method returns without a second transaction.
                    fragmentManager.popBackStackImmediate();
                    currentFragment = loginFragment;
                    return;
                }
            }
        }
        switchFragment(fragTrans, false, loginFragment);
    }

    /**
     * user and checkRequested are set on the fragment before the swap because its onCreateView
     * reads both when the view is built. If the register form was pushed, its entry is popped
     * first so a later back press does not pop it again.
     */
    public final void showUserInfo(CloudUser user, boolean requestProCheck) {
        toolbar.setTitle(R.string.account_info_title);
        FragmentTransaction fragTrans = fragmentManager.beginTransaction();
        if (userInfoFragment == null) userInfoFragment = new UserInfoFragment();
        userInfoFragment.user = user;
        userInfoFragment.checkRequested = requestProCheck;
        if (currentFragment != null) {
            if (registerFragmentTag.equals(getCurrentFragmentName()) && fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate();
            }
        }
        switchFragment(fragTrans, false, userInfoFragment);
    }

    /**
     * Throws if currentFragment is null. switchToLogin and showUserInfo check for null before
     * calling it.
     */
    public final String getCurrentFragmentName() {
        String className = currentFragment.getClass().getSimpleName();
        return className;
    }

    /**
     * With backStack true, the current fragment is hidden and the target is shown or added. An
     * entry named after the target is recorded, so back pops it with the reverse slide and brings
     * the hidden fragment back. With backStack false, replace removes everything in
     * fragment_content and records nothing. A null fragment changes nothing, not even
     * currentFragment.
     */
    public final void switchFragment(FragmentTransaction fragTrans, boolean backStack, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        String fragName = fragment.getClass().getSimpleName();
        if (backStack) {
            fragTrans.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
            if (currentFragment != null) {
                fragTrans.hide(currentFragment);
            }
            // The existing instance is shown again only when it is attached and registered under
            // its tag. Otherwise it is added fresh under that tag.
            if (fragment.isAdded() && fragmentManager.findFragmentByTag(fragName) != null) {
                fragTrans.show(fragment);
            } else {
                fragTrans.add(R.id.fragment_content, fragment, fragName);
            }
            fragTrans.addToBackStack(fragName);
        } else {
            fragTrans.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit,
                    R.anim.fragment_enter_pop, R.anim.fragment_exit_pop);
            fragTrans.replace(R.id.fragment_content, fragment, fragName);
        }
        // commitAllowingStateLoss avoids the exception a commit throws after state is saved, at
        // the cost that such a change can be lost on restore. The commit runs later, but
        // currentFragment is updated at once.
        fragTrans.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * 回退事件，由于切换了Fragment的特殊性，需要单独处理该事件
     */
    @Override
    public void onBackPressed() {
        // 当前是注册Fragment或回退栈不为空时，出栈并恢复登录Fragment，否则关闭当前页面
        int backStackEntryCount = this.fragmentManager.getBackStackEntryCount();
        String currentFragName = getCurrentFragmentName();
        boolean isRegisterFrag = registerFragmentTag.equals(currentFragName);
        if (isRegisterFrag || backStackEntryCount > 0) {
            fragmentManager.popBackStackImmediate();
            // The register link is the only caller that pushes an entry, so after a pop the login
            // form is what remains on screen, and the title is reset to match.
            currentFragment = this.loginFragment;
            toolbar.setTitle(R.string.account_login);
        } else {
            // With nothing to pop and the register form not showing, the default handling closes
            // the activity.
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so its window does not outlive the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void initViews() {
        // fragmentManager must be assigned before switchToLogin or showUserInfo, because both
        // begin transactions on it.
        this.fragmentManager = getSupportFragmentManager();
        setToolbarTitleRes(R.string.account_login);
        // Colour 0 is fully transparent ARGB, so the toolbar shows the layout behind it.
        toolbar.setBackgroundColor(0);
        // A cached current user skips the login form. feature[2] is passed through as the
        // pro-check request and then cleared, so a set flag causes only one check.
        CloudUser user = AVUser.getCurrentUser(CloudUser.class);
        if (user == null) {
            switchToLogin();
        } else {
            boolean isAddingPro = DkuiApplication.feature[2];
            showUserInfo(user, isAddingPro);
            if (isAddingPro) DkuiApplication.feature[2] = false;
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays until handler message 2 or onDestroy closes it.
     * Reusing one instance means repeated calls only change its text instead of stacking dialogs.
     */
    public void showProgressDialog(int messageRes) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context);
        }
        progressDialog.setCancelable(false);
        progressDialog.messageView.setText(messageRes);
        progressDialog.show();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_avtivity_layout;
    }

    /**
     * Each form row is a container holding a TextView at android.R.id.title and an EditText at
     * android.R.id.edit. Turning off state saving stops rows that share the edit id from restoring
     * one another's text after recreation.
     */
    public static EditText findEditItem(View parent, int resId, int titleRes, int hintRes) {
        View item = parent.findViewById(resId);
        ((TextView) item.findViewById(android.R.id.title)).setText(titleRes);
        EditText valueEdit = (EditText) item.findViewById(android.R.id.edit);
        valueEdit.setHint(hintRes);
        valueEdit.setSaveEnabled(false);
        return valueEdit;
    }

    /**
     * The toggle's Boolean tag records whether the text is currently shown, so callers must set it
     * before the first click or unboxing fails. For example, tag false makes the input a visible
     * password, sets the avd_show_password icon and sets the tag to true. TYPE_CLASS_TEXT is ORed
     * in because setInputType replaces the whole type.
     */
    public static void togglePasswordVisibility(@NotNull ImageButton toggle, @NotNull EditText editText) {
        boolean currentlyVisible = (Boolean) toggle.getTag();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | (currentlyVisible ?
                InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        toggle.setImageResource(currentlyVisible ?
                R.drawable.avd_hide_password : R.drawable.avd_show_password);
        // Switch the tag
        toggle.setTag(!currentlyVisible);
    }

    /**
     * 登录界面的Fragment
     */
    public static class LoginFragment extends BaseFragment implements View.OnClickListener {
        public EditText passwordInput;
        /**
         * Captured in onCreateView. onClick uses it for the progress dialog, the toolbar and
         * fragment swaps.
         */
        public AccountActivity activity;
        public Button loginButton;
        public TextView registerLink;
        public EditText nameInput;
        public ImageButton passwordToggle;

        @Override
        public void onClick(View v) {
            // When the network check returns false, nothing else runs. An empty name or password
            // shows a snackbar and sends no request.
            if (v == loginButton) {
                if (HookUtils.checkNetworkOrPrompt(context)) {
                    String name = nameInput.getText().toString();
                    String inputPassword = passwordInput.getText().toString();
                    if (HookUtils.isNullOrEmpty(name) || HookUtils.isNullOrEmpty(inputPassword)) {
                        HookUtils.makeStyledSnackbar(loginButton, loginButton.getResources().getString(
                                R.string.account_or_password_isempty), -1);
                        return;
                    } else {
                        activity.showProgressDialog(R.string.account_logining);
                    }

                    LoginObserver loginObserver = new LoginObserver(this);
                    // A name in valid address form logs in by email, any other name logs in by
                    // username, and both send the result to the same LoginObserver.
                    if (AccountActivity.isValidEmail(name)) {
                        AVUser.loginByEmail(name, inputPassword).subscribe(loginObserver);
                    } else {
                        AVUser.logIn(name, inputPassword).subscribe(loginObserver);
                    }
                }
            } else if (v == registerLink) { // 进行注册
                activity.toolbar.setTitle(R.string.account_new_register);
                String tag = loginFragmentTag;
                FragmentTransaction ft = activity.fragmentManager.beginTransaction();
                if (activity.registerFragment == null) activity.registerFragment = new RegisterFragment();
                // Pushed with a back-stack entry, so the login form stays hidden beneath and back
                // or switchToLogin pops to it with its text intact.
                activity.switchFragment(ft, true, activity.registerFragment);
            } else if (v == passwordToggle) {
                AccountActivity.togglePasswordVisibility(passwordToggle, passwordInput);
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TAG = "LoginFragment";
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The toggle is the password row's icon view, made visible. Its false tag matches the
            // hide icon and the masked input set above, which is the state
            // togglePasswordVisibility expects.
            activity = (AccountActivity) getActivity();
            View root = inflater.inflate(R.layout.user_login_main_view, container, false);
            nameInput = AccountActivity.findEditItem(root, R.id.account_name, R.string.account_name, R.string.account_hint_login);
            passwordInput = AccountActivity.findEditItem(root, R.id.account_password, R.string.account_password, R.string.account_hint_password);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

            passwordToggle = (ImageButton) root.findViewById(R.id.account_password).findViewById(android.R.id.icon);
            passwordToggle.setVisibility(View.VISIBLE);
            passwordToggle.setImageResource(R.drawable.avd_hide_password);
            passwordToggle.setOnClickListener(this);
            passwordToggle.setTag(false);

            loginButton = (Button) root.findViewById(R.id.account_login_button);
            loginButton.setOnClickListener(this);
            registerLink = root.findViewById(R.id.account_register_tv);
            registerLink.setOnClickListener(this);
            return root;
        }
    }

    /**
     * Sign-up form, reached only from the login form's register link and always sitting on top of
     * it in the back stack.
     */
    public static class RegisterFragment extends BaseFragment implements View.OnClickListener {
        public EditText nameInput, emailInput, passwordInput, surePasswordInput;
        public ImageButton passwordToggle, surePasswordToggle;
        public Button registerButton;
        public AccountActivity activity;

        @Override
        public void onClick(View v) {
            // The checks run in a fixed order and only the first failure is reported. For example,
            // name "a", password "12345", confirmation "12345" and an empty email report the short
            // password, since 5 is less than 6, before the email is looked at. Only when every
            // check passes is the dialog shown and the sign-up sent.
            if (v == registerButton) {
                if (!HookUtils.checkNetworkOrPrompt(context)) {
                    return;
                }

                // -1 marks that no validation message was chosen.
                int showMsgResId = -1;
                String name = nameInput.getText().toString();
                String email = emailInput.getText().toString();
                String password = passwordInput.getText().toString();
                String surePassword = surePasswordInput.getText().toString();
                if (HookUtils.isNullOrEmpty(name) || HookUtils.isNullOrEmpty(password)
                        || HookUtils.isNullOrEmpty(surePassword)) {
                    showMsgResId = R.string.account_or_password_isempty;
                } else if (password.length() < 6) {
                    showMsgResId = R.string.account_password_short;
                } else if (!password.equals(surePassword)) {
                    showMsgResId = R.string.account_password_not_same;
                } else if (HookUtils.isNullOrEmpty(email)) {
                    showMsgResId = R.string.account_hint_email;
                } else if (!AccountActivity.isValidEmail(email)) {
                    // Reuses the text getErrorMessage maps to server code 125, so a local
                    // rejection and a server rejection of the email read the same.
                    showMsgResId = R.string.account_error_125;
                } else {
                    activity.showProgressDialog(R.string.account_reging);
                    CloudUser user = new CloudUser();
                    user.setUsername(nameInput.getText().toString());
                    user.setPassword(passwordInput.getText().toString());
                    user.setEmail(emailInput.getText().toString());
                    // The observer gets the typed email along with the fragment handling the
                    // sign-up result.
                    RegisterObserver registerObserver = new RegisterObserver(this, email);
                    user.signUpInBackground().subscribe(registerObserver);
                }

                if (showMsgResId != -1) {
                    HookUtils.showSnackbar(registerButton, registerButton.getResources().getString(showMsgResId));
                }
            } else if (v == passwordToggle) {
                AccountActivity.togglePasswordVisibility(passwordToggle, passwordInput);
            } else if (v == surePasswordToggle) {
                AccountActivity.togglePasswordVisibility(surePasswordToggle, surePasswordInput);
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Built like the login form. Both toggles start masked with a false tag, and the Done
            // action sits on the confirmation field, the last input.
            activity = (AccountActivity) getActivity();
            View root = inflater.inflate(R.layout.user_register_main_view, container, false);
            nameInput = AccountActivity.findEditItem(root, R.id.register_name, R.string.account_username, R.string.account_hint_username);
            emailInput = AccountActivity.findEditItem(root, R.id.register_email, R.string.account_email, R.string.account_hint_email);
            passwordInput = AccountActivity.findEditItem(root, R.id.register_password, R.string.account_password, R.string.account_hint_password);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            surePasswordInput = AccountActivity.findEditItem(root, R.id.register_sure_password, R.string.account_password, R.string.account_hint_sure_password);
            surePasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            surePasswordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

            passwordToggle = (ImageButton) root.findViewById(R.id.register_password).findViewById(android.R.id.icon);
            passwordToggle.setVisibility(View.VISIBLE);
            passwordToggle.setImageResource(R.drawable.avd_hide_password);
            passwordToggle.setOnClickListener(this);
            passwordToggle.setTag(false);

            surePasswordToggle = (ImageButton) root.findViewById(R.id.register_sure_password).findViewById(android.R.id.icon);
            surePasswordToggle.setVisibility(View.VISIBLE);
            surePasswordToggle.setImageResource(R.drawable.avd_hide_password);
            surePasswordToggle.setOnClickListener(this);
            surePasswordToggle.setTag(false);

            registerButton = root.findViewById(R.id.account_register_button);
            registerButton.setOnClickListener(this);
            return root;
        }
    }

    /**
     * Profile view of the user the activity assigns before showing it. Edits go through
     * AccountEditDialog, which reports back through handleDialogInput. Pro status comes from
     * SettingsService by broadcast.
     */
    public static class UserInfoFragment extends BaseFragment
            implements View.OnClickListener, AccountEditDialog.Callback {

        /**
         * Must be set before the view is built, because onCreateView reads its creation time
         * without a null check.
         */
        public CloudUser user;
        /**
         * Keeps the receiver from being registered twice when the view is recreated on the same
         * instance, and lets onDestroy unregister it only once.
         */
        public boolean receiverRegistered = false;
        /**
         * When true, building the view asks the service for a fresh pro check instead of trusting
         * the stored key.
         */
        public boolean checkRequested = false;
        public Button logoutButton;
        public AccountActivity activity;
        /**
         * Every matching broadcast first schedules handler message 2 after 233 ms, so the progress
         * dialog closes whatever the outcome. Both abort actions only show a short toast.
         */
        public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String tag = TAG;
                String action = intent.getAction();
                activity.handler.sendEmptyMessageDelayed(2, 233L);
                Log.d(tag, "settingsReceiver action = " + action);
                if (action.equals("ACTION_CHECK_ABORT")) {
                    ToastUtils.showShortToast(UserInfoFragment.this.context, R.string.bro_abort);
                } else if (action.equals("ACTION_REGISTER_ABORT")) {
                    ToastUtils.showShortToast(UserInfoFragment.this.context, R.string.bro_abort);
                } else if (action.equals("ACTION_CHECK_SUCCESS")) {
                    // A check result keeps the cloud copy in step with the service. If pro, a
                    // non-empty key that differs from the stored userInfo is stored and saved. If
                    // not pro, a non-empty stored key is cleared and saved. For example, stored ""
                    // with status true and key "K" shows pro_yes and saves "K".
                    if (proItem != null) {
                        String key;
                        boolean pro = intent.getBooleanExtra("status", false);
                        if (pro) {
                            setItemSummary(proItem, getString(R.string.pro_yes));
                            key = intent.getStringExtra("key");
                            String cloudKey_ = user.getUserInfo();
                            if (HookUtils.isNotEmpty(key) && !key.equals(cloudKey_)) {
                                user.put("userInfo", key);
                                user.saveInBackground().subscribe(saveCallback);
                            }
                        } else {
                            setItemSummary(proItem, getString(R.string.pro_no));
                            if (!HookUtils.isNullOrEmpty(user.getUserInfo())) {
                                user.put("userInfo", "");
                                user.saveInBackground().subscribe(saveCallback);
                            }
                        }
                    }
                } else if (action.equals("ACTION_REGISTER_SUCCESS")) {
                    // A successful registration starts a new check, whose answer arrives later as
                    // ACTION_CHECK_SUCCESS and updates the pro row. The message is compared with
                    // the localized activation_successful text to choose the bottom sheet. Any
                    // other non-empty message goes to a snackbar window, and an empty one is
                    // ignored.
                    boolean status = intent.getBooleanExtra("status", false);
                    if (status) {
                        requestProCheck();
                    }
                    String msg = intent.getStringExtra("msg");
                    if (getString(R.string.activation_successful).equals(msg)) {
                        LayoutInflater inflater = LayoutInflater.from(UserInfoFragment.this.context);
                        // Reuses the update dialog layout, hiding its log text and install button
                        // and adding a message and an animated image instead.
                        final View updateView = inflater.inflate(R.layout.update_app_view_dialog, null);
                        LinearLayout titleLayout = (LinearLayout) updateView.findViewById(R.id.title_layout);
                        TextView titleText = (TextView) titleLayout.findViewById(android.R.id.title);
                        titleText.setText(R.string.activation_successful);
                        View logText = titleLayout.findViewById(android.R.id.text1);
                        logText.setVisibility(View.GONE);
                        View installButton = updateView.findViewById(android.R.id.button1);
                        installButton.setVisibility(View.GONE);

                        // getDimension returns pixels as a float, and the cast truncates it for
                        // setMaxHeight.
                        float probableHeight = UserInfoFragment.this.getResources().getDimension(R.dimen.gif_iamge_view_max_height);
                        ViewGroup.LayoutParams gifParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((LinearLayout.LayoutParams) gifParams).gravity = Gravity.CENTER;
                        GifImageView imageView = new GifImageView(UserInfoFragment.this.getContext());
                        imageView.setImageResource(R.drawable.ic_gif_pic);
                        imageView.setAdjustViewBounds(true);
                        imageView.setMaxHeight((int) probableHeight);

                        LinearLayout textLayout = (LinearLayout) updateView.findViewById(R.id.text_view_message);
                        TextView textView = new TextView(UserInfoFragment.this.context);
                        textView.setTextSize(15);
                        textView.setText(R.string.prouser_activation_successful_msg);
                        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textLayout.addView(textView, textViewParams);

                        textLayout.addView(imageView, gifParams);
                        BottomSheetDialog dialog = new BottomSheetDialog(UserInfoFragment.this.context);
                        dialog.setContentView(updateView);
                        dialog.show();
                    } else if (HookUtils.isNotEmpty(msg)) {
                        HookUtils.showSnackbarWindow(UserInfoFragment.this.getActivity(), msg);
                    }
                }
            }
        };
        public View textItem;
        public View proItem;
        public View phoneItem;
        public View emailItem;
        public View usernameItem;
        /**
         * Shared by every background save of the user. A failure is turned into readable text by
         * getErrorMessage and shown in a snackbar window. Success shows nothing.
         */
        public Observer<Object> saveCallback = new Observer<Object>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
                String msg = getErrorMessage(e, getActivity());
                HookUtils.showSnackbarWindow(getActivity(), msg);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object o) {
                ((AVObject) o).toJSONString();
            }
        };

        /**
         * what is the field code onClick passes to showEditDialog: 1 username, 2 text, 3 email, 11
         * pro key. Cases 1 to 3 only change the local user object and return true, and nothing in
         * this method saves it to the cloud. An invalid email returns false and leaves the user
         * unchanged.
         */
        public boolean handleDialogInput(int what, String value) {
            switch (what) {
                case 1://修改用户名，只需要将dialog上的提交的用户名保存到user成员就行
                    user.setUsername(value);
                    break;
                case 2:
                    user.put("text", value);
                    break;
                case 3://修改邮箱，先校验格式
                    if (!AccountActivity.isValidEmail(value)) {
                        HookUtils.showSnackbarRes(getActivity(), R.string.account_error_125);
                        return false;
                    }
                    user.setEmail(value);
                    break;
                case 11:
                    // The key goes to the service instead of the user object. The dialog opened
                    // here is closed by the receiver once a registration broadcast arrives, and
                    // this case returns false.
                    activity.showProgressDialog(R.string.reging);

                    Intent intent = new Intent(context, SettingsService.class);
                    intent.putExtra("type", "reg");
                    intent.putExtra("key", value);
                    intent.putExtra("pro_user", true);

                    context.startService(intent);
                    return false;
            }
            return true;
        }

        public void showEmailStatus(boolean verified) {
            // The summary is the email, a newline and the verified state. With no email, only the
            // state is shown.
            String email = user.getEmail();
            String text = getString(verified ?
                    R.string.account_verified : R.string.account_unverified);
            text = (HookUtils.isNotEmpty(email) ? email + "\n" : "") + text;
            setItemSummary(emailItem, text);
        }

        /**
         * @param mode 编辑的类型
         */
        public void showEditDialog(String title, int mode, int inputField, String
                originalValue, boolean disableNeutral) {
            // Title and mode go in the arguments bundle so they survive recreation. position,
            // originalValue, listener and disableNeutral are plain fields set directly. Plain
            // fields use mode 1 and the pro key uses mode 11.
            AccountEditDialog dialog = new AccountEditDialog();
            Bundle args = new Bundle(2);
            args.putString("title", title);
            args.putInt("mode", mode);
            dialog.setArguments(args);
            dialog.position = inputField;
            dialog.originalValue = originalValue;
            dialog.listener = this;
            dialog.disableNeutral = disableNeutral;
            dialog.show(this.getParentFragmentManager(), "account_dialog");
        }

        public final void setItemSummary(@NotNull View item, String summary) {
            // Rows expose their summary TextView under android.R.id.summary. A null summary leaves
            // it empty.
            TextView textView = item.findViewById(android.R.id.summary);
            textView.setText(summary);
        }

        public final View setupItem(View mainView, int resId, int titleResId) {
            // Hides the row's icon and widget frames so only the title and summary show.
            View item = mainView.findViewById(resId);
            ((TextView) item.findViewById(android.R.id.title)).setText(titleResId);
            ((LinearLayout) item.findViewById(R.id.icon_frame)).setVisibility(View.GONE);
            ((LinearLayout) item.findViewById(android.R.id.widget_frame)).setVisibility(View.GONE);
            return item;
        }

        @Override
        public void onClick(View v) {
            // Each row picks its dialog's title, mode, field code and starting value. phoneItem
            // has a listener but matches no branch, so a click on it has no effect.
            if (v == logoutButton) {
                //显示一个对话框,确认注销
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.account_logout_message)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new LogoutListener(this))
                        .create().show();
            } else if (v == emailItem) {
                Log.d("BaseFragment", "avUser.getEmail() = " + user.getEmail());
                // For email, the emailVerified flag is passed as disableNeutral.
                showEditDialog(getString(R.string.account_email),
                        1,
                        3,
                        user.getEmail(),
                        user.getBoolean("emailVerified"));
            } else if (v == usernameItem) {
                showEditDialog(getString(R.string.account_username),
                        1,
                        1,
                        user.getUsername(),
                        false);
            } else if (v == textItem) {
                showEditDialog(getString(R.string.account_text),
                        1,
                        2,
                        user.getString("text"),
                        false);
            } else if (v == proItem) {
                showEditDialog(getString(R.string.reg_title),
                        11,
                        11,
                        user.getUserInfo(),
                        false);
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TAG = "UserFragment";
        }

        public void refreshUserInfo() {
            // With no user, nothing is shown. When emailVerified is null or false, the _User
            // record is fetched again by object id and EmailVerifiedObserver receives it. The
            // summaries below are filled at once from the local copy.
            if (user == null) {
                return;
            }
            Boolean boolObj = user.getBoolean("emailVerified");
            Log.e("AAAA", "user.get(\"emailVerified\") = " + boolObj);
            if (boolObj == null || !boolObj) {  //如果邮箱已经验证过了,就放弃请求用户信息更新了
                if (user == null) {
                    Log.e(TAG, "emailCheck  avUser === null");
                    HookUtils.logStackTrace();
                } else {
                    new AVQuery<>("_User").getInBackground(
                            user.getObjectId()).subscribe(
                            new EmailVerifiedObserver(this));
                }
            }

            Boolean phoneVerified = user.isMobilePhoneVerified();
            // A null phone-verified flag counts as false. For example, number "123" unverified
            // gives "123", a newline, then the unverified text.
            phoneVerified = phoneVerified == null ? false : phoneVerified;
            String phoneNum = user.getMobilePhoneNumber();
            phoneNum = (HookUtils.isNotEmpty(phoneNum) ?
                    phoneNum + "\n" : "")
                    + getString(phoneVerified ? R.string.account_verified : R.string.account_unverified);
            setItemSummary(usernameItem, user.getUsername());
            setItemSummary(textItem, user.getString("text"));
            showEmailStatus(boolObj);
            setItemSummary(phoneItem, phoneNum);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The receiver uses RECEIVER_NOT_EXPORTED so broadcasts from other apps do not reach
            // it. onDestroy unregisters it through the same context field.
            activity = (AccountActivity) getActivity();
            if (!receiverRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("ACTION_CHECK_SUCCESS");
                intentFilter.addAction("ACTION_CHECK_ABORT");
                intentFilter.addAction("ACTION_REGISTER_ABORT");
                intentFilter.addAction("ACTION_REGISTER_SUCCESS");
                context.registerReceiver(statusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                receiverRegistered = true;
            }

            View root = inflater.inflate(R.layout.user_main_view, container, false);
            logoutButton = root.findViewById(R.id.account_exit_tv);
            logoutButton.setOnClickListener(this);
            usernameItem = setupItem(root, R.id.account_name_item, R.string.account_username);
            usernameItem.setOnClickListener(this);
            textItem = setupItem(root, R.id.account_text_item, R.string.account_text);
            textItem.setOnClickListener(this);
            emailItem = setupItem(root, R.id.account_email_item, R.string.account_email);
            emailItem.setOnClickListener(this);
            phoneItem = setupItem(root, R.id.account_phone_item, R.string.account_phone);
            phoneItem.setOnClickListener(this);
            proItem = setupItem(root, R.id.account_pro_item, R.string.account_pro);
            proItem.setOnClickListener(this);
            View item = setupItem(root, R.id.account_regtime_item, R.string.account_reg_time);
            // The registration time is formatted with the ICU formatter as year-month-day
            // hours:minutes.
            setItemSummary(item, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(user.getCreatedAt()));
            refreshUserInfo();
            // The pro row shows either a fresh check from the service or, when no check was asked
            // for, any non-empty stored key counted as pro without contacting the service.
            if (checkRequested) {
                requestProCheck();
            } else {
                String key = user.getUserInfo();
                boolean isPro = HookUtils.isNotEmpty(key);
                Log.d(TAG, "key present = " + isPro);
                setItemSummary(proItem, getString(isPro ? R.string.pro_yes : R.string.pro_no));
            }
            return root;
        }

        @Override
        public void onDestroy() {
            // The flag is cleared before unregistering so a repeated onDestroy does not unregister
            // again.
            super.onDestroy();
            if (receiverRegistered) {
                receiverRegistered = false;
                context.unregisterReceiver(statusReceiver);
            }
        }

        /**
         * Asks the service for a check without opening the progress dialog. Its answer is handled
         * by statusReceiver, which listens for ACTION_CHECK_SUCCESS and ACTION_CHECK_ABORT.
         */
        public final void requestProCheck() {
            Intent intent = new Intent(context, SettingsService.class);
            intent.putExtra("type", "check");
            intent.putExtra("pro_user", true);
            context.startService(intent);
        }
    }
}
