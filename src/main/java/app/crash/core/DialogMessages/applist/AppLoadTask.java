/*
 * Runs one app-list load on the controller's executor and then sends resultWhat to resultHandler.
 * Types 10 and above refill shownApps, from launcher activities for type 10 or from APK files in
 * saveDir for 11–16 and 18. Types below 10 first set controller.loadType, then refill allApps (0),
 * launcherApps (1, 2) or packageApps (6) through isAllowed. A ForceSyncTask is posted to the main
 * thread 200 ms ahead; at the end it is either cancelled, or followed by a SyncTask timed against
 * controller.startTime. Lists are cleared and refilled on this worker thread, so read them only
 * after the message arrives.
 */
package app.crash.core.DialogMessages.applist;

import app.ui.widget.adapter.model.AppInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 在后台线程按类型加载应用列表，完成后通知 Handler。
 */
public class AppLoadTask implements Runnable {

    public final AppListController controller;
    public final int loadType;
    public final Handler resultHandler;
    public final int resultWhat;

    public AppLoadTask(AppListController controller, int loadType,
                       Handler resultHandler, int resultWhat) {
        this.controller = controller;
        this.loadType = loadType;
        this.resultHandler = resultHandler;
        this.resultWhat = resultWhat;
    }

    @Override
    public void run() {
        // Cleared before loading so that a flag left from an earlier run does not count for this
        // one.
        controller.dismissScheduled = false;

        controller.pendingRunnable = new ForceSyncTask(controller);
        controller.handler.postDelayed(controller.pendingRunnable, 200);

        // 第一步：加载 App
        int type = this.loadType;
        // This branch writes only shownApps and leaves controller.loadType and the isAllowed
        // filtering untouched.
        if (type >= 10) {
            if (controller.shownApps == null) {
                controller.shownApps = new ArrayList<>();
            }
            controller.shownApps.clear();
            switch (type) {
                case 10: {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    List<ResolveInfo> resolveInfos = controller.packageManager.queryIntentActivities(intent, 0);
                    for (ResolveInfo resolveInfo : resolveInfos) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        // Trimmed so that surrounding whitespace does not affect the
                        // framework-path match below.
                        String path = resolveInfo.activityInfo.applicationInfo.publicSourceDir.trim();
                        if (type == 17) {
                            throw null;
                        }
                        boolean add;
                        if (type != 18) {
                            switch (type) {
                                case 10:
                                case 11:
                                    // Activities whose APK path contains "system/framework" are
                                    // left out; a path under /data/app/ is kept.
                                    add = !path.matches(".*system/framework.*");
                                    break;
                                case 12: {
                                    int setting;
                                    try {
                                        setting = controller.context.getPackageManager().getApplicationEnabledSetting(packageName);
                                    } catch (Exception e) {
                                        e.getMessage();
                                        setting = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
                                    }
                                    // Keeps only packages whose setting is above ENABLED (1),
                                    // which covers the disabled states 2–4. A lookup failure
                                    // counts as DEFAULT (0), so that package is left out.
                                    add = setting > PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                                    break;
                                }
                                case 13:
                                    throw null;
                                default:
                                    add = false;
                                    break;
                            }
                        } else {
                            add = !path.matches(".*system/framework.*");
                        }
                        if (add) {
                            AppInfo item = controller.buildResolveAppItem(resolveInfo, controller.packageManager, controller.context);
                            controller.shownApps.add(item);
                        }
                    }
                    break;
                }
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 18: {
                    // If the directory does not exist, shownApps stays empty for these types.
                    if (controller.saveDir.exists()) {
                        for (File file : controller.saveDir.listFiles()) {
                            Log.d("AppLockerDataController", "save app file = " + file);
                            Context context = controller.context;
                            PackageManager pm = controller.packageManager;
                            String absolutePath = file.getAbsolutePath();
                            AppInfo item = null;
                            // getPackageArchiveInfo parses the file itself; files it cannot read
                            // as an APK return null and are skipped.
                            PackageInfo pInfo = pm.getPackageArchiveInfo(absolutePath, PackageManager.GET_ACTIVITIES);
                            if (pInfo != null) {
                                ApplicationInfo aInfo = pInfo.applicationInfo;
                                // 让 ApplicationInfo 指向该 APK 文件
                                aInfo.sourceDir = absolutePath;
                                aInfo.publicSourceDir = absolutePath;
                                String versionName = pInfo.versionName;
                                item = controller.buildAppItem(aInfo, pm, context);
                                // Replaces the summary set by buildAppItem with the version
                                // declared inside the archive.
                                item.summary = versionName;
                            }
                            if (item != null) {
                                controller.shownApps.add(item);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            Log.d("AppLockerDataController", "loadAppListByType  type = " + type);
            // Set before the loops because isAllowed reads controller.loadType to pick its rule.
            controller.loadType = type;
            switch (type) {
                case 0: {
                    // An entry whose item cannot be built is skipped; the rest still load.
                    try {
                        if (controller.allApps == null) {
                            controller.allApps = new ArrayList<>();
                        }
                        controller.allApps.clear();
                        // MATCH_UNINSTALLED_PACKAGES also returns packages that were uninstalled
                        // but kept their data.
                        List<ApplicationInfo> apps = controller.packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
                        for (ApplicationInfo packageInfo : apps) {
                            String className = packageInfo.packageName;
                            Log.e("AppLockerDataController", "loadAllAppList packageName = " + className);
                            if (controller.isAllowed(className)) {
                                try {
                                    controller.allApps.add(controller.buildAppItem(packageInfo, controller.packageManager, controller.context));
                                } catch (Exception e) {
                                    Log.e("AppLockerDataController", "skipped " + className, e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("AppLockerDataController", "some unknown error happened.");
                        e.printStackTrace();
                    }
                    break;
                }
                case 1:
                case 2: {
                    try {
                        if (controller.launcherApps == null) {
                            controller.launcherApps = new ArrayList<>();
                        }
                        controller.launcherApps.clear();
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        List<ResolveInfo> resolveInfos = controller.packageManager.queryIntentActivities(intent, 0);
                        // This orders the activities by display label while they are added;
                        // getAppsByType sorts again with ItemComparator when the list is read.
                        Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(controller.packageManager));
                        for (ResolveInfo resolveInfo : resolveInfos) {
                            ActivityInfo activityInfo = resolveInfo.activityInfo;
                            String pname = activityInfo.packageName;
                            if (controller.isAllowed(pname)) {
                                try {
                                    AppInfo item = controller.buildResolveAppItem(resolveInfo, controller.packageManager, controller.context);
                                    controller.launcherApps.add(item);
                                } catch (Exception e) {
                                    Log.e("AppLockerDataController", "skipped " + pname, e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("AppLockerDataController", "some unknown error happened.");
                        e.printStackTrace();
                    }
                    break;
                }
                case 6: {
                    try {
                        if (controller.packageApps == null) {
                            controller.packageApps = new ArrayList<>();
                        }
                        controller.packageApps.clear();
                        // Each name goes through loadPackageApp, so packages that are not
                        // installed end up in pendingPackages rather than in packageApps.
                        for (String pname : controller.packageNames) {
                            controller.loadPackageApp(pname);
                        }
                    } catch (Exception e) {
                        Log.e("AppLockerDataController", "loadAppListFromPackageName , some unknown error happened.", e);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // 第二步：通知 UI 线程

        if (controller.dismissScheduled) {
            // Keeps at least 500 ms between startTime and the SyncTask. For example, if elapsed is
            // 200, delay is 300 and the task is posted 300 ms later; if elapsed is 700, delay is
            // -200 and it is posted at once.
            long elapsed = System.currentTimeMillis() - controller.startTime;
            long delay = 500 - elapsed;
            if (delay > 0) {
                controller.handler.postDelayed(new SyncTask(controller), delay);
            } else {
                controller.handler.post(new SyncTask(controller));
            }
        } else {
            // No dismissal was scheduled, so the 200 ms ForceSyncTask is removed if it has not run
            // yet.
            controller.handler.removeCallbacks(controller.pendingRunnable);
        }

        // Sent after the main-thread work is scheduled, including when a list load caught an error
        // and ended up partly filled.
        resultHandler.sendEmptyMessage(resultWhat);
    }
}
