/*
 * Builds lists of installed or archived apps as AppInfo items, filters them according to the
 * current load type, and shows a loading dialog while they are collected. loadAppsAsync hands the
 * work to an AppLoadTask on a cached thread pool. That task fills allApps, launcherApps,
 * packageApps or shownApps and sets loadType, which isAllowed then reads. getAppsByType reads the
 * list for a type back, so it should be called only after that type's load has finished. The
 * handler, startTime, pendingRunnable and dismissScheduled fields are shared with AppLoadTask to
 * time the work posted to the main thread.
 */
package app.crash.core.DialogMessages.applist;

import app.ui.widget.adapter.model.AppInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.torvodor.optools.R;
import com.github.promeg.pinyinhelper.Pinyin;

import app.feedback.alerts.HookUtils;
import app.feedback.alerts.ProtectedPackages;
import app.ui.views.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppListController {
    public PackageManager packageManager;
    /**
     * Filled by load types 1 and 2 with launcher activities, and sorted in place by getAppsByType.
     */
    public List<AppInfo> launcherApps;
    public List<AppInfo> packageApps;
    /**
     * Holds the package names that load type 6 builds items for; types 0 and 1 also use it as a
     * set of names to leave out.
     */
    public List<String> packageNames;
    public Handler handler;
    public ExecutorService executor;

    /**
     * When true, types 0 and 1 also leave out packages that ProtectedPackages reports as
     * protected.
     */
    public boolean checkProtected = false;
    /**
     * Collects names from packageNames that are not installed; it is created lazily by
     * loadPackageApp.
     */
    public List<String> pendingPackages;
    public List<AppInfo> allApps;
    /**
     * Holds the last type below 10 that AppLoadTask loaded; isAllowed branches on it, so it must
     * be set before any filtering.
     */
    public int loadType;
    public boolean whiteListMode = false;
    public List<String> whitelist;
    public static List<String> ignoredPackages = new ArrayList<>();

    public Context context;
    /**
     * Filled by types 10 and above, either from launcher activities or from APK files in saveDir.
     */
    public List<AppInfo> shownApps;
    public File saveDir = HookUtils.getDkuiDirectory("saveApp");

    public long startTime;
    public LoadingDialog loadingDialog;
    /**
     * Set by AppLoadTask so that the delayed ForceSyncTask it posts can be removed again later.
     */
    public Runnable pendingRunnable;
    /**
     * Reset at the start of each load; if it is true when the load ends, a SyncTask is posted
     * instead of cancelling pendingRunnable.
     */
    public boolean dismissScheduled;

    public AppListController(Context context, PackageManager pm, String action) {
        this.context = context;
        this.packageNames = new ArrayList<>();
        // Uses the main looper, so every runnable AppLoadTask posts here runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.packageManager = pm;
        // Uses a cached pool, so two loads can run at once, and both write to the same shared
        // lists.
        this.executor = Executors.newCachedThreadPool();

        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.HOME");
        context.getPackageManager().resolveActivity(localIntent, 0);

        // Any capitalisation of "WhiteList" switches this mode on; in it, the build methods skip
        // the version and file-size lookups.
        whiteListMode = "WhiteList".equalsIgnoreCase(action);

        // 初始化 LoadingDialog
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setCancelable(false);
        loadingDialog.messageView.setText(R.string.dkui_app_loading);
    }

    /**
     * 显示或隐藏加载弹窗
     */
    public void showLoading(boolean show) {
        if (loadingDialog != null) {
            if (show) {
                loadingDialog.show();
            } else {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Types 1 and 2 sort launcherApps in place, type 6 returns packageApps in load order, and any
     * other type sorts allApps. The list for the type must already have been created by a load,
     * because sorting a null list throws.
     */
    public List<AppInfo> getAppsByType(int loadType) {
        ItemComparator itemComparator = ItemComparator.INSTANCE;
        if (loadType == 1 || loadType == 2) {
            Collections.sort(launcherApps, itemComparator);
            return launcherApps;
        } else if (loadType == 6) {
            return packageApps;
        }
        Collections.sort(allApps, itemComparator);
        return allApps;
    }

    /**
     * The rule depends on the loaded type. Types 0 and 1 reject names in packageNames, plus
     * protected ones when checkProtected is set. Type 2 rejects names in the whitelist. Any other
     * type rejects only protected packages. For example, with type 2 and the default entries,
     * "com.android.launcher3" returns false.
     */
    public final boolean isAllowed(String pname) {
        if (loadType == 0 || loadType == 1) {
            boolean isSelf = packageNames.contains(pname);

            if (checkProtected) {
                return !isSelf && !ProtectedPackages.isProtectedPackage(pname);
            } else {
                return !isSelf;
            }
        } else if (loadType == 2) {
            if (whitelist == null) {
                whitelist = new ArrayList<>();
            }
            // The default entries are added only while the list is empty, so a whitelist filled
            // beforehand is used as it is.
            if (whitelist.isEmpty() || 0 >= whitelist.size()) {
                whitelist.add("com.android.providers.downloads.ui");
                whitelist.add("cn.nubia.zbiglauncher.preset");
                whitelist.add("cn.nubia.launcher");
                whitelist.add("com.android.launcher3");
                whitelist.add("com.torvodor.settings");
                whitelist.add("net.oneplus.launcher"); //Oneplus
                whitelist.add("com.ixlalor.launcher"); //Oneplus
                whitelist.add("com.ixlalor.hydrogen.launcher"); //Oneplus
            }
            return !whitelist.contains(pname);
        }
        return !ProtectedPackages.isProtectedPackage(pname);
    }

    /**
     * Returns at once; the task sends `what` to the given handler when it is done.
     */
    public void loadAppsAsync(int loadType, final Handler handler, final int what) {
        executor.execute(new AppLoadTask(this, loadType, handler, what));
    }

    public final AppInfo buildAppItem(ApplicationInfo applicationInfo, PackageManager pm, Context ctx) {
        String pname = applicationInfo.packageName;
        String label = applicationInfo.loadLabel(pm).toString();
        String cls = applicationInfo.name;
        String path = applicationInfo.publicSourceDir;

        // Only the first character of the pinyin form is used, upper-cased, as the section key.
        // For example, "camera" gives "C", while "3D Viewer" gives "3", which is not A–Z, so the
        // key becomes "#".
        String pinyin = Pinyin.toPinyin(label, "");
        String letter = pinyin.substring(0, 1).toUpperCase();
        String categoryKey = letter.matches("[A-Z]") ? letter.toUpperCase() : "#";

        Drawable icon;
        try {
            // If the icon fails to load, the bundled default icon is used so the item can still be
            // built.
            icon = applicationInfo.loadIcon(pm);
        } catch (Exception e) {
            Log.e("AppLockerDataController", "addAppModel ApkIconLoader  " + e.toString());
            icon = ContextCompat.getDrawable(ctx, R.drawable.dkui_default_app_icon);
        }

        AppInfo appItem = new AppInfo(pname, label, icon, path, cls, categoryKey);
        if (!whiteListMode) {
            // summary gets the version name and title the formatted size of the APK at path; if
            // either lookup fails, the error is only logged and the item is returned without them.
            try {
                appItem.summary = HookUtils.getVersionName(ctx, pname);
                appItem.title = HookUtils.formatFileSize(path);
            } catch (Exception e) {
                Log.e("AppLockerDataController", "addAllApp setVersion  " + e.toString());
            }
        }
        return appItem;
    }

    /**
     * Works like buildAppItem but from a launcher activity: cls is the activity's class name and
     * path comes from the owning application. The "-" separator does not change the key, because
     * only the first character is kept.
     */
    public final AppInfo buildResolveAppItem(
            ResolveInfo resolveInfo, PackageManager pm, Context ctx) {
        String pname = resolveInfo.activityInfo.packageName;
        String label = resolveInfo.activityInfo.loadLabel(pm).toString();
        String cls = resolveInfo.activityInfo.name;

        String pinyin = Pinyin.toPinyin(label, "-");
        String letter = pinyin.substring(0, 1).toUpperCase();
        String categoryKey = letter.matches("[A-Z]") ? letter.toUpperCase() : "#";

        Drawable icon;
        try {
            icon = resolveInfo.activityInfo.loadIcon(pm);
        } catch (Exception e) {
            Log.e("AppLockerDataController", "addAllApp ApkIconLoader  " + e.toString());
            icon = ContextCompat.getDrawable(ctx, R.drawable.dkui_default_app_icon);
        }

        String path = resolveInfo.activityInfo.applicationInfo.publicSourceDir;
        AppInfo appItem = new AppInfo(pname, label, icon, path, cls, categoryKey);
        if (!whiteListMode) {
            try {
                appItem.summary = HookUtils.getVersionName(ctx, pname);
                appItem.title = HookUtils.formatFileSize(path);
            } catch (Exception e) {
                Log.e("AppLockerDataController", "addAllApp setVersion  " + e.toString());
            }
        }
        return appItem;
    }

    /**
     * An installed package is appended to packageApps, which must already exist (type 6 creates
     * it). A failure while building is logged and the package is skipped. A package that is not
     * installed is recorded in pendingPackages instead.
     */
    public final void loadPackageApp(String packageName) {
        if (HookUtils.isPackageInstalled(context, packageName)) {
            try {
                AppInfo buildAppItem = buildAppItem(packageManager.getApplicationInfo(packageName, 0),
                        packageManager, context);
                packageApps.add(buildAppItem);
            } catch (Exception e) {
                Log.e("AppLockerDataController", "listAddAppModel error !!!!!! packageName = " + packageName,
                        e);
            }
        } else {
            if (pendingPackages == null) {
                pendingPackages = new ArrayList<>();
            }
            pendingPackages.add(packageName);
        }
    }
}
