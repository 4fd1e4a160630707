/*
 * Shows installed apps in a two-column staggered list and lets the user inspect, save or share
 * each one. loadApps asks AppListController to load asynchronously and post message 6 to the
 * main-thread handler, which then reads the list for the current loadMode and hands it to the
 * adapter. Tapping a row opens a bottom sheet whose buttons share one AppActionClickListener.
 * SaveAppTask copies an APK on a worker thread through doSaveApp, then shares the file or reports
 * the result. PackageChangeReceiver lives from initViews to onDestroy and offers a reload when
 * packages change; initViews must run first, since later callbacks dereference the fields it sets.
 */
package com.torvodor.optools.ui.activity.applist;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.views.EmptyRecyclerView;
import com.torvodor.optools.ui.views.SpringRelativeLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.util.List;

import app.feedback.alerts.HookUtils;
import app.ui.dialog.PermissionHelper;
import app.ui.widget.adapter.list.ItemClickListener;
import app.ui.widget.adapter.list.BaseListAdapter;
import app.ui.widget.adapter.model.AppInfo;
import app.crash.core.DialogMessages.applist.AppListController;
import app.settings.preferences.ToolbarActivity;
import app.ui.views.widget.LoadingDialog;
import app.applist.ui.AppActionClickListener;
import app.applist.ui.TagRunnable;
import app.applist.ui.AppListViewUtils;
import app.applist.ui.BottomNavListener;
import app.applist.ui.ReloadClickListener;
import app.applist.ui.TipDismissListener;
import app.applist.ui.RefreshRunnable;
import app.applist.ui.ReloadRunnable;
import app.settings.item.PreferenceRowHolder;

public class AppManageActivity extends ToolbarActivity implements ItemClickListener {

    public static final String TAG = AppManageActivity.class.getSimpleName();

    /**
     * Mode passed to appLoader.getAppsByType and loadAppsAsync; initViews reads it from the
     * "load_app_mode" extra, defaulting to 1, and 0 skips the initial load.
     */
    public int loadMode;
    public View emptyView;
    public EmptyRecyclerView recyclerView;
    public AppListAdapter adapter;
    public PermissionHelper permissionHelper;
    public PackageManager packageManager;
    public BottomSheetDialog sheet;
    public MaterialCardView bottomBar;
    public AppListViewUtils menuHelper;
    public LoadingDialog loadingDialog;
    public BottomNavigationView bottomNav;
    /**
     * Registered at the end of initViews and unregistered in onDestroy, so the two must stay
     * paired.
     */
    public PackageChangeReceiver packageReceiver;

    /**
     * External "share" directory; also where doSaveApp looks for the "notDelete" marker, even when
     * saving to saveDir.
     */
    public File shareDir;
    public File saveDir;
    public AppListController appLoader;


    /**
     * Bound to the main looper so handleMessage may touch views; loadApps gives it to appLoader
     * with what value 6.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 6: the app list for the current mode has been loaded
                case 6:
                    // Guards a message delivered before initViews has created the adapter and
                    // loader.
                    if (adapter != null && appLoader != null) {
                        // Reads loadMode at delivery time, so if loadApps was called again with
                        // another mode meanwhile, the list for the newer mode is shown.
                        List<AppInfo> list = appLoader.getAppsByType(loadMode);
                        if (list != null) {
                            adapter.setData(list);
                            // Resets the scroll so a freshly loaded list starts at its first row
                            // rather than keeping the previous list's offset.
                            recyclerView.scrollToPosition(0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Attached to bottomNav in initViews; it holds this activity for its callbacks.
     */
    public final BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavListener(this);

    @Override
    public int getLayoutResId() {
        return R.layout.dkui_app_manage_main_activity;
    }

    /**
     * All three package actions lead to the same tip; the action only decides whether the tip is
     * shown at all.
     */
    public class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                intent.getDataString();
                showUpdatedTip(AppManageActivity.this);
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                showUpdatedTip(AppManageActivity.this);
            }
        }
    }

    /**
     * Set before the dialog is built so further broadcasts while a tip is up do not stack dialogs;
     * nothing in this class sets it back to false.
     */
    public boolean updateTipShown = false;

    public static void showUpdatedTip(final AppManageActivity activity) {
        if (!activity.updateTipShown) {
            activity.updateTipShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.tips)
                    .setMessage(R.string.app_manage_updated);
            // OK hands off to ReloadClickListener, while Cancel only closes the dialog; the
            // dismiss listener runs in both cases.
            builder.setPositiveButton(android.R.string.ok, new ReloadClickListener(activity));
            builder.setOnDismissListener(new TipDismissListener(activity));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        }
    }

    /**
     * Result is the saved File, or null when doSaveApp threw, which onPostExecute turns into an
     * error snackbar.
     */
    public class SaveAppTask extends AsyncTask<Void, Object, Object> {

        public String appLabel, versionName;
        public boolean share;
        public String fileName;

        /**
         * doInBackground passes appLabel to doSaveApp as the source APK path and fileName as the
         * name used to build the output file name.
         */
        public SaveAppTask(boolean share, String appLabel, String fileName, String versionName) {
            this.share = share;
            this.appLabel = appLabel;
            this.fileName = fileName;
            this.versionName = versionName;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppManageActivity activity = AppManageActivity.this;
            // Created lazily and reused across saves; onDestroy dismisses it if it exists.
            if (activity.loadingDialog == null) {
                activity.loadingDialog = new LoadingDialog(activity.context);
            }
            activity.loadingDialog.messageView.setText(R.string.app_manage_save_loading);
            activity.loadingDialog.show();
        }

        @Override
        public Object doInBackground(Void[] objects) {
            File file;
            AppManageActivity activity = AppManageActivity.this;
            try {
                // Any exception from copying is logged and mapped to null, so the UI thread always
                // gets either a file or the error path.
                file = activity.doSaveApp(share, appLabel, fileName, versionName);
            } catch (Exception e) {
                e.printStackTrace();
                file = null;
            }
            return file;
        }

        @Override
        public void onPostExecute(Object r) {
            super.onPostExecute(r);
            AppManageActivity activity = AppManageActivity.this;
            if (r != null) {
                File file = (File) r;
                // When sharing, the copy must still exist before a content URI is built for it.
                if (this.share) {
                    if (file.exists()) {
                        activity.shareApp(file);
                    }
                } else {
                    HookUtils.showSnackbarWindow(activity, activity.getString(R.string.app_manage_save_toast, file.getPath()));
                }
            } else {
                HookUtils.showSnackbarResLong(activity, R.string.app_manage_save_error);
            }
            // Dismissed on both success and failure so the spinner never outlives the task.
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
        }
    }

    /**
     * Runs on the worker thread; picks shareDir or saveDir, makes sure it is a usable directory,
     * copies the APK unless a file of the target name already exists, and returns that target.
     */
    private File doSaveApp(boolean isShare, String appSourcePath, String appName, String versionName) throws Exception {
        try {
            // An interruption here is only logged; the copy still proceeds.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        File dir;
        String shareFilePath = shareDir.getAbsolutePath();
        if (isShare) {
            dir = shareDir;
        } else {
            dir = saveDir;
        }
        // isDirectory is false both for a missing path and for a plain file; either way a rename
        // to the "_back" directory is tried, and if that fails the path is deleted (a no-op when
        // missing) before mkdirs.
        if (!dir.isDirectory() && !dir.renameTo(isShare ? HookUtils.getDkuiDirectory("share_back") : HookUtils.getDkuiDirectory("saveApp_back"))) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Only spaces are replaced: appName "My App" with versionName "1.2" gives
        // "My_App-1.2.apk".
        String fileName = appName.replaceAll(" ", "_") + "-" + versionName + ".apk";
        File appFile = new File(appSourcePath);
        File r = new File(dir.getAbsolutePath(), fileName);
        // An existing file with the same name is returned as is, so saving the same version twice
        // skips the copy.
        if (!r.exists()) {
            if (isShare) {
                // Old shared files are cleared unless a "notDelete" marker exists
                String shareFlagPath = shareFilePath + "/notDelete";
                File shareFile = new File(shareFlagPath);
                if (!shareFile.exists()) {
                    // Every file already in the share directory is removed before the new copy,
                    // and only when that copy is not already there.
                    for (File file : dir.listFiles()) {
                        file.delete();
                    }
                }
            }
            HookUtils.copyFile(appFile, r);
        }
        return r;
    }

    private void shareApp(File file) {
        // The APK MIME type lets the chooser offer targets that accept packages; FileProvider
        // rejects files outside the paths configured for the given authority.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("application/vnd.android.package-archive");
        Uri uri = FileProvider.getUriForFile(this.context, "com.torvodor.optools.fileprovider", file);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(i, null);
        // NEW_TASK with CLEAR_TASK starts the chooser in its own cleared task.
        startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Stores the mode first so the handler's message 6 reads the list for this request.
     */
    public final void loadApps(int loadMode) {
        if (this.loadMode != loadMode) {
            this.loadMode = loadMode;
        }
        appLoader.loadAppsAsync(loadMode, handler, 6);
    }

    public void dismissSheet() {
        if (sheet != null && sheet.isShowing()) {
            sheet.dismiss();
        }
    }

    /**
     * On ACTION_DOWN with search text present, a tap that HookUtils.clearFocusOutside reports as
     * outside the focused view also hides the keyboard, then normal dispatch follows. Other
     * actions go to the window and then onTouchEvent, as Activity's own dispatch does;
     * onUserInteraction is only called there on ACTION_DOWN, which still takes the super path.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (this.menuHelper.hasSearchText()) {
                if (HookUtils.clearFocusOutside(v, ev)) {
                    HookUtils.hideKeyboard(this.context, v);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onItemClick(View v, int position, final Object item) {
        // A null item is ignored, so no sheet is opened.
        if (item == null) {
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View content = getLayoutInflater().inflate(R.layout.dkui_app_manage_dialog_layout, null);
        ImageView iconImage = content.findViewById(android.R.id.icon);
        TextView titleText = content.findViewById(android.R.id.title);
        TextView summaryText = content.findViewById(android.R.id.summary);
        AppInfo appItem = (AppInfo) item;
        iconImage.setImageDrawable(appItem.icon);
        titleText.setText(appItem.version);

        // Argument order (packageName, summary, title, extraInfo) must match the placeholders in
        // R.string.app_manage_info.
        String appInfo = getString(R.string.app_manage_info,
                appItem.packageName,
                appItem.summary,
                appItem.title,
                appItem.extraInfo);
        summaryText.setText(appInfo);

        // One listener serves all five buttons, in both the android.R.id and R.id sets.
        View.OnClickListener listener = new AppActionClickListener(this, appItem);
        Button button;
        button = content.findViewById(android.R.id.button1);
        button.setOnClickListener(listener);
        button = content.findViewById(android.R.id.button2);
        button.setOnClickListener(listener);
        button = content.findViewById(android.R.id.button3);
        button.setOnClickListener(listener);

        button = content.findViewById(R.id.button1);
        button.setOnClickListener(listener);
        // R.id.button1 is wired but hidden, so it receives no clicks while GONE.
        button.setVisibility(View.GONE);
        button = content.findViewById(R.id.button2);
        button.setOnClickListener(listener);
        dialog.setContentView(content);
        // Clearing the sheet container's background leaves only the inflated layout's own
        // background visible.
        View sheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        sheet.setBackgroundColor(Color.TRANSPARENT);
        // Kept so dismissSheet and onDestroy can close it; each tap replaces the previous
        // reference.
        this.sheet = dialog;
        dialog.show();
    }

    /**
     * Binds AppInfo rows in the layout from getItemLayoutId; any holder that is not a
     * PreferenceRowHolder makes onBindViewHolder throw ClassCastException.
     */
    public class AppListAdapter extends BaseListAdapter {

        public AppListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.dkui_app_manage_item_view;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PreferenceRowHolder vh = (PreferenceRowHolder) holder;
            Log.e("", " ---------getView name =" + position);
            AppInfo item = getItem(position);
            vh.iconView.setImageDrawable(item.icon);
            vh.titleView.setText(item.version);
            // If building or setting the two-line summary throws, the row falls back to showing
            // the package name.
            try {
                vh.summaryView.setText(item.title + "\n" + item.summary);
            } catch (Exception e) {
                e.printStackTrace();
                vh.summaryView.setText(item.packageName);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back clears an active search first; only a second press with empty search leaves the
        // screen.
        if (this.menuHelper.hasSearchText()) {
            this.menuHelper.clearSearchText();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws, so this relies on initViews
        // having run.
        unregisterReceiver(this.packageReceiver);
        this.handler.removeMessages(0);
        this.handler.removeMessages(1);
        dismissSheet();
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper can run its granted, denied or never-ask-again listener set in
        // initViews.
        this.permissionHelper.onPermissionResult(requestCode, permissions);
    }

    @Override
    public void onResume() {
        super.onResume();
        PermissionHelper helper = this.permissionHelper;
        // Rechecked on every resume so the permission dialog follows the current grant state
        // instead of the one at start.
        if (helper.isPermissionNotGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            helper.showPermissionDialog();
        } else {
            helper.dismissDialog();
        }
    }

    @Override
    public void initViews() {
        setToolbarTitleRes(R.string.app_manage_name);
        this.permissionHelper = new PermissionHelper(this);
        saveDir = getExternalFilesDir("saveApp");
        shareDir = getExternalFilesDir("share");
        // Default 1 means a load starts when the extra is missing.
        loadMode = getIntent().getIntExtra("load_app_mode", 1);
        this.packageManager = getPackageManager();
        this.appLoader = new AppListController(this, this.packageManager, "AppManage");
        // Saved APKs are listed from where this screen saves them.
        this.appLoader.saveDir = saveDir;
        SpringRelativeLayout springRelativeLayout = findViewById(R.id.spring_relative_layout);
        this.recyclerView = findViewById(R.id.dkui_white_app_recycler);
        springRelativeLayout.setScrollViewId(R.id.dkui_white_app_recycler);
        recyclerView.setEdgeEffectFactory(springRelativeLayout.createEdgeEffectFactory());
        // Two vertical columns; staggered rows may differ in height.
        this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.adapter = new AppListAdapter(this.context);
        this.adapter.itemClickListener = this;
        this.recyclerView.setAdapter(this.adapter);
        this.emptyView = findViewById(R.id.dkui_listview_empty_view);
        // Starts hidden and is then handed to the recycler view as its empty view.
        this.emptyView.setVisibility(View.GONE);
        this.recyclerView.setEmptyView(this.emptyView);
        this.bottomBar = findViewById(R.id.app_bottom_bar);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) this.bottomBar.getLayoutParams();
        lp.getBehavior();
        this.bottomNav = findViewById(R.id.app_navigation);
        this.bottomNav.setOnNavigationItemSelectedListener(this.navListener);
        // dispatchTouchEvent and onBackPressed dereference menuHelper, so it must be set before
        // any touch or back press.
        this.menuHelper = new AppListViewUtils(this, this.recyclerView, this.adapter);
        // Runs after the adapter exists, because the handler's message 6 writes into it.
        if (loadMode != 0) {
            loadApps(loadMode);
        }
        if (permissionHelper != null) {
            permissionHelper.permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            // Grant leads to TagRunnable, denial to RefreshRunnable, and never-ask-again to
            // ReloadRunnable, each set before the request is made.
            permissionHelper.grantedListener = TagRunnable.INSTANCE;
            permissionHelper.deniedListener = new RefreshRunnable(this);
            permissionHelper.neverAskAgainListener = new ReloadRunnable(this);
            permissionHelper.requestPermissions();
        }
        this.packageReceiver = new PackageChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a "package:" data URI; without this scheme the filter would
        // match none of the three actions.
        intentFilter.addDataScheme("package");
        registerReceiver(this.packageReceiver, intentFilter);
    }
}
