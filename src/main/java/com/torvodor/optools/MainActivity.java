/*
 * Runs the main screen: a bottom navigation bar that swaps settings fragments into one content
 * container, a start-up loading dialog and a storage permission request. initViews reads the theme
 * flag from the intent, builds the permission helper and loading dialog, queues the dialog to
 * appear after 500 ms, arms a 5-second timeout runnable and sends a broadcast carrying a result
 * receiver, all on the shared handler. A LatestAppEvent delivered on the main thread either builds
 * the content through setupContent or, when invalid, may offer an update dialog for a newer
 * version. onDestroy empties the handler queue, closes dialogs and unregisters from the event bus.
 */
package com.torvodor.optools;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torvodor.optools.ui.views.NoticePushLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.crash.PermissionDialogRunnable;
import app.crash.InitRunnable;
import app.crash.NavItemSelectedListener;
import app.crash.SettingsReader;
import app.crash.StartDialogRunnable;
import app.crash.UpdateResultReceiver;
import app.event.LatestAppEvent;
import app.feedback.alerts.HookUtils;
import app.settings.preferences.ToolbarActivity;
import app.donate.dialog.SettingsChoiceDialog;
import app.donate.app.ui.dialog.UpdateAppDialog;
import app.ui.settings.HomeSettingsFragment;
import app.ui.settings.ProAccountFragment;
import app.ui.settings.ToolsPreferenceFragment;
import app.ui.views.widget.LoadingDialog;
import app.ui.dialog.PermissionHelper;
import app.ui.dialog.ThemeHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ToolbarActivity implements UpdateResultReceiver.ActivityCallback {
    /**
     * Assigned 0 in the static initializer at the end of the class.
     */
    public static final int DEFAULT_MODE;
    /**
     * Shared by the start-up dialog message and the timeout runnable; onDestroy sets it to null,
     * so code running afterwards must check it.
     */
    public Handler handler;
    public UpdateResultReceiver systemReceiver;

    public ToolsPreferenceFragment toolsFragment;
    public NoticePushLayout noticePushLayout;
    public BottomNavigationView navigationView;

    public PermissionHelper permissionManager;
    /**
     * True when the activity was started with the "set_theme" extra; it then opens on the me tab
     * and fragment changes skip the custom animations.
     */
    public boolean setThemeMode;
    public boolean hasError;

    public FragmentManager fragmentManager;
    public HomeSettingsFragment homeFragment;
    public ProAccountFragment meFragment;
    /**
     * Last fragment handed to showFragment, in either mode; switchFragment compares its class tag
     * to skip redundant switches.
     */
    public Fragment currentFragment;

    public Runnable timeoutRunnable;
    public LoadingDialog progressDialog;

    public AppBarLayout appBarLayout;

    public final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new NavItemSelectedListener(this);

    {
        // The no-argument Handler binds to the looper of the thread that constructs the activity.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 6 is queued 500 ms after initViews; if dismissProgressDialog ran
                    // within that time the field is null and nothing is shown.
                    case 6:
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                        break;
                }
            }
        };
        timeoutRunnable = new StartDialogRunnable(this);
        setThemeMode = false;
    }

    /**
     * Inner mode hides the current fragment, re-shows or adds the target and pushes it on the back
     * stack under its class tag; otherwise the container is replaced. commitAllowingStateLoss lets
     * the commit run after state is saved instead of throwing.
     */
    public final void showFragment(FragmentTransaction transaction, boolean inner, Fragment fragment) {
        if (fragment == null) return;
        String tag = getFragmentTag(fragment);
        if (inner) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            // Both checks must pass to reuse the fragment; otherwise it is added fresh to the
            // container.
            if (fragment.isAdded() && fragmentManager.findFragmentByTag(tag) != null) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.fragment_content, fragment, tag);
            }
            transaction.addToBackStack(tag);
        } else {
            if (!setThemeMode) {   //如果不是设置主题界面，启动动画
                transaction.setCustomAnimations(R.anim.fragment_enter,
                        R.anim.fragment_exit,
                        R.anim.fragment_enter_pop,
                        R.anim.fragment_exit_pop);
            }

            transaction.replace(R.id.fragment_content, fragment, tag);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * The tag is only the simple class name, so two instances of the same class share one tag.
     */
    public final String getFragmentTag(Fragment fragment) {
        return fragment.getClass().getSimpleName();
    }

    /**
     * Switching to a fragment of the same class as the current one returns early, leaving the app
     * bar as it is.
     */
    public final void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (currentFragment != null) {
            String tag = getFragmentTag(currentFragment);
            if (tag.equals(getFragmentTag(fragment))) {
                return;
            }
        }

        boolean inner;
        inner = false;

        showFragment(transaction, inner, fragment);
        // Expanded with animation after each real switch so the new page starts with the full
        // toolbar visible.
        appBarLayout.setExpanded(true, true);
    }

    /**
     * Nulling the field also stops a later message 6 from showing the dialog, even if it was never
     * shown.
     */
    public final void dismissProgressDialog() {
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Each call creates a new home fragment with the given bundle as its arguments, and resets the
     * permission helper's settings before requesting again.
     */
    public final void setupContent(Bundle savedInstanceState) {
        homeFragment = new HomeSettingsFragment();
        homeFragment.setArguments(savedInstanceState);

        if (setThemeMode) {
            // In theme mode the home fragment is not shown here; only the me item is selected.
            navigationView.setSelectedItemId(R.id.navigation_me);
        } else {
            showFragment(fragmentManager.beginTransaction(), false, homeFragment);
            navigationView.setSelectedItemId(R.id.navigation_home);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (permissionManager != null) {
            permissionManager.permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            permissionManager.grantedListener = SettingsReader.INSTANCE;
            permissionManager.deniedListener = new InitRunnable(this);
            permissionManager.neverAskAgainListener = new PermissionDialogRunnable(this);
            permissionManager.requestPermissions();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        // A missing extra defaults to false, so a plain launch keeps the normal home flow.
        if (intent != null && intent.getBooleanExtra("set_theme", false)) {
            setThemeMode = true;
        }

        hasError = HookUtils.isRooted();
        fragmentManager = getSupportFragmentManager();
        // The receiver gets the shared handler and this activity as its callback before being put
        // into the broadcast.
        systemReceiver = new UpdateResultReceiver(handler);
        systemReceiver.callback = this;
        noticePushLayout = findViewById(R.id.main_notify_view);
        noticePushLayout.setActivity(this);

        permissionManager = new PermissionHelper(this);
        int theme = ThemeHelper.isNightMode(this) ? R.style.Dkui_Dialog : R.style.Dkui_Dialog_Light;
        // Night mode picks the dark dialog style, otherwise the light one.
        progressDialog = new LoadingDialog(this, theme);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setCancelable(false);
        progressDialog.messageView.setText(R.string.startup_progress);
        handler.sendEmptyMessageDelayed(6, 500);

        Intent system = new Intent();
        system.setAction("android.dk.ACTION_GET_SYSTEM");
        system.putExtra("receiver", systemReceiver);
        // 0x01000000: also deliver to receivers of background apps
        system.addFlags(16777216);
        // Posted before the broadcast is sent, so the 5000 ms timeout is already armed when any
        // reply arrives; only onDestroy removes it here.
        handler.postDelayed(timeoutRunnable, 5 * 1000);
        sendBroadcast(system);

        // Paired with the unregister call at the end of onDestroy.
        EventBus.getDefault().register(this);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setOnNavigationItemSelectedListener(navigationListener);

        // The badge shows unless the preference was explicitly stored as false; 0xFFF42B2B is an
        // opaque red in ARGB.
        boolean showBadge = prefs.preferences.getBoolean("show_me_badge", true);
        if (showBadge) {
            BadgeDrawable badge = navigationView.getOrCreateBadge(R.id.navigation_me);
            badge.setBackgroundColor(0xFFF42B2B);
        }

        appBarLayout = findViewById(R.id.appBarLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning from system settings after granting the permission
        // closes the dialog.
        if (permissionManager.isPermissionNotGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionManager.showPermissionDialog();
        } else {
            permissionManager.dismissDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is routed by onOptionsItemSelected to the choice dialog with mode 1.
        menu.add(Menu.NONE, 1, 0, R.string.reboot_menu_title)
                .setIcon(R.drawable.ic_baseline_replay_24)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLatestAppEvent(LatestAppEvent event) {
        // A valid event builds the main content, passing a bundle with "run_state" set to false as
        // the home fragment's arguments.
        if (event.valid) {
            Bundle savedInstanceState = new Bundle();
            savedInstanceState.putBoolean("run_state", false);
            setupContent(savedInstanceState);
        } else {
            String version = event.mVersion;
            if (HookUtils.isNotEmpty(version)) {
                String local = "1.4.6";
                // Compared part by part as numbers: "1.10.0" is newer than "1.4.6".
                if (isNewerVersion(version, local)) {
                    String download = event.mDownload;
                    String updateContext = event.mContext;
                    UpdateAppDialog dialog = new UpdateAppDialog();
                    Bundle arguments = new Bundle(3);
                    arguments.putString("version", version);
                    arguments.putString("download", download);
                    arguments.putString("update_context", updateContext);
                    dialog.setArguments(arguments);
                    dialog.show(getSupportFragmentManager(), "latest_dialog");
                }
            }
        }
    }

    public static boolean isNewerVersion(String version, String local) {
        String[] a = version.trim().split("\\."), b = local.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseVersionPart(a[i]) : 0, y = i < b.length ? parseVersionPart(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    static int parseVersionPart(String part) {
        // Everything from the first non-digit on is dropped: "6-beta" becomes 6 and "rc1" becomes
        // empty, hence 0. Digits too large for an int make parseInt throw.
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Clears both the pending message 6 and the timeout runnable so neither runs on a
            // destroyed activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        systemReceiver = null;
        Log.d("SettingsActivity", "onDestroy ");
        // permissionManager was set in initViews, so it is non-null here.
        permissionManager.dismissDialog();
        dismissProgressDialog();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in setupContent closes the activity.
            case android.R.id.home:
                finish();
                break;
            // Ids 1 and 2 share one path; the item id itself is passed as the dialog's "mode"
            // argument.
            case 2:
            case 1:
                SettingsChoiceDialog dialog = new SettingsChoiceDialog();
                Bundle arguments = new Bundle(3);
                arguments.putInt("mode", item.getItemId());
                dialog.setArguments(arguments);
                dialog.show(getSupportFragmentManager(), "theme_dialog");
                break;
        }
        // The superclass result is returned even for handled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grant) {
        super.onRequestPermissionsResult(requestCode, permissions, grant);
        // Only the request code and permission names reach the helper; the grant results array is
        // not passed on.
        permissionManager.onPermissionResult(requestCode, permissions);
    }

    static {
        DEFAULT_MODE = 0;
    }
}
