/*
 * Clears recent tasks and force-stops background packages, either on a user request (mode 0) or
 * from a lock-screen alarm (mode 1). runCleanForMode picks the whitelist key and gathers recent
 * tasks outside the skip list. It then either posts message 1 so CleanHandler shows a choice
 * dialog, or calls checkAndClean, which starts a CleanTask. CleanTask copies recentTasks on the
 * main thread, removes tasks and force-stops packages in the background, reports through handler
 * message 2, and ends with exitClean, which resets the shared lists. AlarmScheduler reaches the
 * same path through onAlarm, and setLockscreenAlarm cancels and re-arms it.
 */
package app.crash.core.clean.dialog;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.AlarmManager;
import android.app.IActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.torvodor.optools.R;

import de.robv.android.xposed.XposedHelpers;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.feedback.alerts.HookUtils;
import app.feedback.alerts.ProtectedPackages;
import app.ui.dialog.PrefsHelper;
import dkui.fod.animation.DkuiUtils;
import app.ui.widget.adapter.model.AppInfo;

/**
 * Central controller that acts as the choice dialog's controller. It owns the shared lists that
 * the main thread and CleanTask's background thread both read.
 */
public class CleanController implements CleanChoiceDialog.Controller {
    public static CleanController instance;

    public Context appContext;
    public ActivityManager activityManager;
    public CleanChoiceDialog choiceDialog;
    /**
     * Skip list built by getSkipPackages. It is kept until exitClean empties it, so the next run
     * rebuilds it under the current whitelistKey.
     */
    public List<String> cachedPackages;
    /**
     * Package names stored with a trailing "|". CleanTask neither removes nor force-stops any
     * package listed here.
     */
    public List<String> canSkipList;
    public List<String> systemProcesses;
    public Context moduleContext;
    public Handler handler;
    public List<AppInfo> appItems;
    /**
     * Filled only by lock-screen cleans, and without duplicates. exitClean does not clear it;
     * CleanTask clears it at the start of each background run.
     */
    public List<String> removedPackages = new ArrayList<>();
    public List<ActivityManager.RecentTaskInfo> recentTasks = new ArrayList<>();
    public PrefsHelper prefs;
    /**
     * 0 means a user-started clean and 1 a lock-screen clean. It decides whitelistKey, whether a
     * dialog can be shown and whether results are toasted.
     */
    public int mode;
    /** 1 after a lock-screen clean stopped apps, until the next unlock reports them. */
    public int lockState;
    /**
     * whitelistKey keeps its previous value when mode is neither 0 nor 1.
     */
    public String topPackage, whitelistKey;
    public Toast toast;
    public final AlarmScheduler alarmScheduler;

    public CleanController(Context context) {
        appContext = context.getApplicationContext();
        moduleContext = HookUtils.getDkuiContext(context);
        prefs = PrefsHelper.getNamedInstance(context, "whitelist_app");
        alarmScheduler = new AlarmScheduler(appContext);
        // Handler() binds to the Looper of the constructing thread, so the controller must be
        // built on a thread that has one. Toasts and the dialog are then shown there.
        handler = new CleanHandler();
        // register an observer for the "clean_observe_receive" channel
        CleanObserver observer = new CleanObserver(this);
        HookUtils.getOrCreateCache("clean_observe_receive").addClamped(observer);
    }

    // ===================== Cleaning ====================

    public final void checkAndClean(boolean isFromUi) {
        // UI cleans are throttled: with a stored time of 1000 and a current time of 25000, the gap
        // of 24000 ms is within 30000, so only the "just cleaned" toast shows. Non-UI cleans skip
        // the check and leave the stored time untouched.
        if (isFromUi) {
            long lastTime = getPrefs().preferences.getLong("clean_last_time", 0);
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTime <= 30 * 1000) {
                // Resets the gathered tasks and any dialog, since no clean follows.
                exitClean();
                Message message = handler.obtainMessage();
                message.what = 2;
                message.obj = moduleContext.getString(R.string.dkui_clean_just);
                handler.sendMessage(message);
                return;
            }
            PrefsHelper prefs = getPrefs();
            prefs.ensureEditor();
            // The time is saved before the task runs, so the next 30 seconds are blocked even if
            // this clean removes nothing.
            prefs.editor.putLong("clean_last_time", currentTime).apply();
        }
        new CleanTask(appContext).execute();
    }

    /**
     * Builds the skip list from the default input method's package, the live wallpaper's package,
     * every package that resolves a HOME activity, and the "|"-separated whitelist stored under
     * whitelistKey. whitelistKey must therefore be set before the first call. The result is cached
     * until exitClean empties it.
     */
    public final List<String> getSkipPackages() {
        if (cachedPackages == null || cachedPackages.isEmpty()) {
            List<String> skipList = new ArrayList<>();
            List<String> systemList = new ArrayList<>();
            String defaultInputMethod = Settings.Secure.getString(appContext.getContentResolver(), "default_input_method");
            if (HookUtils.isNotEmpty(defaultInputMethod)) {
                // The setting holds a component string, so only the part before "/" is kept;
                // "com.example.ime/.Service" gives "com.example.ime".
                String pkg = defaultInputMethod.substring(0, defaultInputMethod.indexOf("/"));
                systemList.add(pkg);
            }
            WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(appContext).getWallpaperInfo();
            if (wallpaperInfo != null) {
                systemList.add(wallpaperInfo.getPackageName());
            }
            Intent localIntent = new Intent(Intent.ACTION_MAIN);
            localIntent.addCategory(Intent.CATEGORY_HOME);
            PackageManager pm = appContext.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(localIntent, 0);
            for (ResolveInfo item : list) {
                if (item != null && item.activityInfo != null) {
                    systemList.add(item.activityInfo.packageName);
                }
            }
            skipList.addAll(systemList);
            // An empty preference splits into one empty string, which matches no real package.
            String[] others = getPrefs().getString(whitelistKey, "").split("\\|");
            Collections.addAll(skipList, others);
            cachedPackages = skipList;
        }
        return cachedPackages;
    }

    /**
     * Dismisses any open dialog, cancels a pending alarm, and, if asked and the lockscreen_clean
     * setting is on, arms one exact alarm. enabled and delayMinutes are the values last read by
     * loadSettings.
     */
    public void setLockscreenAlarm(boolean enable) {
        if (choiceDialog != null) {
            choiceDialog.dismiss();
            choiceDialog = null;
        }

        AlarmScheduler scheduler = alarmScheduler;
        AlarmManager alarmManager = scheduler.alarmManager;
        if (alarmManager != null && scheduler.scheduled) {
            alarmManager.cancel(scheduler);
            scheduler.scheduled = false;
        }
        if (enable && scheduler.enabled) {
            // The trigger is local now plus delayMinutes in epoch milliseconds; at 22:55 with the
            // default of 10, it fires at 23:05.
            long triggerTime = LocalDateTime.now()
                    .plusMinutes(scheduler.delayMinutes)
                    .atZone(ZoneId.systemDefault())
                    .toInstant()
                    .toEpochMilli();
            // RTC does not wake the device. With a null handler, onAlarm runs on the main looper.
            scheduler.alarmManager.setExact(AlarmManager.RTC, triggerTime, "CleanController", scheduler, null);
            scheduler.scheduled = true;
        }
    }

    public void runCleanForMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
        }
        // Each mode has its own whitelist preference, which getSkipPackages reads.
        if (this.mode == 0) {
            whitelistKey = "user_clean_whitelist";
        } else if (this.mode == 1) {
            whitelistKey = "lockscreen_clean_whitelist";
        }
        if (choiceDialog != null && choiceDialog.isShowing()) {
            Log.e("CleanController", "clean dialog is shown");
            return;
        }
        boolean isUserMode = this.mode == 0;
        // Lock-screen cleans never show the dialog. In user mode the dialog is shown unless the
        // setting is turned off, since it defaults to 1.
        boolean isShowDialog = isUserMode && DkuiUtils.isSettingEnabled(appContext, "user_clean_show_dialog", 1);
        // top app
        ActivityManager mAm = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the frontmost task is fetched, so its package can be flagged in the dialog.
        List<ActivityManager.RunningTaskInfo> rti = mAm.getRunningTasks(1);
        ActivityManager.RunningTaskInfo top = rti != null && rti.size() > 0 ? rti.get(0) : null;

        topPackage = top != null ? top.baseActivity.getPackageName() : null;
        recentTasks.clear();
        int count = 0;
        List<ActivityManager.RecentTaskInfo> tasks = getRecentTasks();
        for (ActivityManager.RecentTaskInfo task : tasks) {
            Intent baseIntent = task.baseIntent;
            if (baseIntent == null) continue;
            String pkg = baseIntent.getComponent().getPackageName();
            // A task is a candidate only if its package is neither skip-listed nor protected.
            if (!getSkipPackages().contains(pkg) && !ProtectedPackages.isProtectedPackage(pkg)) {
                recentTasks.add(task);
                count++;
            }
        }
        // With nothing to clean, only user mode gets a toast; a lock-screen run just resets state.
        if (count < 1) {
            exitClean();
            if (isUserMode) {
                Message message = handler.obtainMessage();
                message.what = 2;
                message.obj = moduleContext.getString(R.string.dkui_clean_noapp);
                handler.sendMessage(message);
            }
            return;
        }
        if (!isShowDialog) {
            // Passing isUserMode means only user cleans are throttled.
            checkAndClean(isUserMode);
            return;
        }

        // Build danh sách để show dialog
        if (appItems == null) appItems = new LinkedList<>();
        appItems.clear();
        if (canSkipList == null) canSkipList = new ArrayList<>();
        canSkipList.clear();
        for (ActivityManager.RecentTaskInfo task : recentTasks) {
            try {
                Intent baseIntent = task.baseIntent;
                String pkg = baseIntent.getComponent().getPackageName();
                // canSkipList doubles as the de-duplication set here, so each package gets one
                // dialog entry even when it owns several tasks. Every listed package is also
                // excluded from CleanTask until that list changes.
                if (HookUtils.isNotEmpty(pkg) && !canSkipList.contains(pkg + "|")) {
                    String label = pkg;
                    try {
                        PackageManager pm = appContext.getPackageManager();
                        ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
                        label = ai.loadLabel(pm).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    Drawable icon;
                    try {
                        icon = appContext.getPackageManager().getActivityIcon(baseIntent);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        icon = moduleContext.getDrawable(R.drawable.dkui_default_app_icon);
                    }
                    boolean isTop = pkg.equals(topPackage);
                    AppInfo appItem = new AppInfo(pkg, label, icon, isTop);
                    appItems.add(appItem);
                    canSkipList.add(pkg + "|");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The dialog is built in CleanHandler on the handler's thread.
        handler.sendEmptyMessage(1);
    }

    /**
     * Clears every per-run list and closes the dialog. It does not touch removedPackages or
     * lockState, so the lock-screen result outlives the run.
     */
    public void exitClean() {
        Log.d("CleanController", "exitClean");
        if (recentTasks != null) recentTasks.clear();
        if (appItems != null) appItems.clear();
        if (canSkipList != null) canSkipList.clear();
        if (cachedPackages != null) cachedPackages.clear();
        if (choiceDialog != null) {
            choiceDialog.dismiss();
            choiceDialog = null;
        }
    }

    public final List<ActivityManager.RecentTaskInfo> getRecentTasks() {
        if (activityManager == null) {
            activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        }
        // Asks for up to 35 tasks, including those hidden from the recents screen.
        return activityManager.getRecentTasks(25 + 10, ActivityManager.RECENT_WITH_EXCLUDED);
    }

    // helpers
    public final PrefsHelper getPrefs() {
        if (prefs == null) {
            prefs = PrefsHelper.getNamedInstance(appContext, "whitelist_app");
        }
        return prefs;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker. The
     * result is the number of removed tasks, not the number of stopped packages.
     */
    public class CleanTask extends AsyncTask<Void, Void, Integer> {
        public Context context;
        public long startTime;
        public boolean isUserMode;
        // The tasks as they stood when the clean started; a later request may refill recentTasks
        // on the main thread while this one runs.
        public List<ActivityManager.RecentTaskInfo> tasks;

        public CleanTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Mode is read once here, so a later change does not alter how this run reports.
            isUserMode = mode == 0;
            tasks = new ArrayList<>(recentTasks);
            if (isUserMode) {
                // This value is later formatted as bytes, so the before and after readings give
                // the freed amount.
                startTime = HookUtils.cachedTitle(context);
                Message message = handler.obtainMessage();
                message.what = 2;
                message.obj = moduleContext.getString(R.string.dkui_clean_cleaning);
                handler.sendMessage(message);
            }
        }

        @Override
        public Integer doInBackground(Void... args) {
            removedPackages.clear();
            int processNum = 0;
            IActivityManager iActivityManager = ActivityManagerNative.getDefault();
            // Removes every copied task whose package is not in canSkipList. A failing removal is
            // logged and does not stop the loop.
            for (ActivityManager.RecentTaskInfo task : tasks) {
                try {
                    String packageName = task.baseIntent.getComponent().getPackageName();
                    boolean shouldRemove = true;
                    if (canSkipList != null && canSkipList.contains(packageName + "|")) {
                        Log.d("CleanController", "temp = mCanSkipListcontains+= " + packageName);
                        shouldRemove = false;
                    }
                    if (shouldRemove) {
                        iActivityManager.removeTask(task.persistentId);
                        Log.i("CleanController", "removeTask succes " + packageName);
                        processNum++;
                        if (!isUserMode && !removedPackages.contains(packageName)) {
                            removedPackages.add(packageName);
                        }
                    } else {
                        Log.d("CleanController", " ------ removeTask skip " + packageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (activityManager == null) {
                activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            }
            List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appInfo : runningApps) {
                int uid = appInfo.uid;
                Log.d("CleanController", " ------appInfo processName==" + appInfo.processName + " ; uid = " + uid + " ; pid = " + appInfo.pid + " ;importance: " + appInfo.importance);
                // Lower importance values mean more important. uid 1000 at importance 100 is
                // skipped outright, while uid 1000 at 400 goes on to the name checks.
                boolean skip = uid <= 2000
                        && appInfo.importance <= 125;
                if (skip) {
                    Log.d("CleanController", " ------ forceStopPackage uid skip processName ==" + appInfo.processName);
                    continue;
                }
                String processName = appInfo.processName;
                // Built once and reused by later runs. Matching is by exact process name.
                if (systemProcesses == null) {
                    systemProcesses = new ArrayList<>();
                    systemProcesses.add("android.ext.services");
                    systemProcesses.add("com.android.packageinstaller");
                    systemProcesses.add("com.android.defcontainer");
                    systemProcesses.add("com.android.printspooler");
                    systemProcesses.add("com.android.musicfx");
                    systemProcesses.add("com.android.keychain");
                    systemProcesses.add("android.process.media");
                    systemProcesses.add("com.fingerprints.serviceext");
                    systemProcesses.add("com.android.phone");
                    systemProcesses.add("com.qualcomm.qti.telephonyservice");
                    systemProcesses.add(".dataservices");
                    systemProcesses.add("android.process.acore");
                    systemProcesses.add("com.android.systemui");
                    systemProcesses.add("com.android.providers.media");
                    systemProcesses.add("system");
                    systemProcesses.add("com.qti.service.colorservice");
                    systemProcesses.add("com.android.nfc");
                    systemProcesses.add("com.dolby.daxservice");
                    systemProcesses.add("com.qualcomm.qtil.aptxals");
                    systemProcesses.add("com.redteamobile.virtual.softsim");
                    systemProcesses.add("com.android.traceur");
                    systemProcesses.add("com.android.providers.calendar");
                }
                if (!systemProcesses.contains(processName)) {
                    // A process can host several packages; each is checked and stopped on its own.
                    for (String pkg : appInfo.pkgList) {
                        boolean whiteListItem = getSkipPackages().contains(pkg)
                                || ProtectedPackages.isProtectedPackage(pkg);
                        if (whiteListItem) {
                            Log.d("CleanController", " ------ forceStopPackage isWhiteListApp skip ==" + appInfo.processName);
                        } else if (!(canSkipList != null && canSkipList.contains(pkg + "|"))) {
                            try {
                                // The current-user id is read by reflection from UserHandle and
                                // passed to forceStopPackage.
                                int userId = XposedHelpers.getStaticIntField(UserHandle.class, "USER_CURRENT");
                                iActivityManager.forceStopPackage(pkg, userId);
                                if (!isUserMode && !removedPackages.contains(pkg)) {
                                    removedPackages.add(pkg);
                                }
                                Log.i("CleanController", "forceStopPackage succes " + pkg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Log.d("CleanController", " ------ forceStopPackage processName skip ==" + appInfo.processName);
                }
            }
            return processNum;
        }

        @Override
        public void onPostExecute(Integer count) {
            super.onPostExecute(count);
            if (isUserMode) {
                String ramNow = HookUtils.formatBytes(HookUtils.cachedTitle(context));
                String ramCleaned = HookUtils.formatBytes(HookUtils.cachedTitle(context) - startTime);
                String resultText = moduleContext.getString(R.string.dkui_clean_cleanreturn,
                        count, ramCleaned, ramNow);
                Message message = handler.obtainMessage();
                message.what = 2;
                message.obj = resultText;
                handler.sendMessage(message);
            }
            if (!isUserMode && !removedPackages.isEmpty()) {
                lockState = 1;
            }
            exitClean();
        }
    }

    public class CleanHandler extends Handler {
        public CleanHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 shows the choice dialog and message 2 shows msg.obj as a toast; other
            // codes are ignored.
            int i = msg.what;
            if (i != 1) {
                if (i != 2) return;
                Context context = CleanController.this.appContext;
                String text = (String) msg.obj;
                // Cancels any earlier toast so a new message replaces it rather than queuing
                // behind it.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                if (toast == null) {
                    toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                } else {
                    toast.setText(text);
                    toast.setDuration(Toast.LENGTH_LONG);
                }
                toast.show();
            } else {
                // No dialog is opened when the item list is empty.
                if (CleanController.this.appItems.size() > 0) {
                    CleanChoiceDialog dialog = new CleanChoiceDialog(CleanController.this.appContext);
                    // The dialog gets the controller's own list, so a later exitClean also empties
                    // what it shows.
                    dialog.appInfos = CleanController.this.appItems;
                    dialog.controller = CleanController.this;
                    choiceDialog = dialog;
                    dialog.show();
                }
            }
        }
    }

    /**
     * Passed to AlarmManager as the listener itself. scheduled records whether an alarm is
     * pending, so setLockscreenAlarm cancels only when one is.
     */
    public class AlarmScheduler implements AlarmManager.OnAlarmListener {
        public final AlarmManager alarmManager;
        public boolean scheduled = false;
        public boolean enabled = false;
        public int delayMinutes = 10; //default value
        public Context context;

        public AlarmScheduler(Context context) {
            this.context = context;
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            loadSettings();
        }

        public void loadSettings() {
            // Lock-screen cleaning defaults to off, and the delay defaults to 10 minutes.
            enabled = DkuiUtils.isSettingEnabled(context, "lockscreen_clean", 0);
            delayMinutes = DkuiUtils.getSettingInt(context, "lockscreen_clean_time", 10);
        }

        @Override
        public void onAlarm() {
            // Runs as a lock-screen clean, which shows no dialog, skips the 30-second throttle and
            // records removedPackages.
            runCleanForMode(1);
        }
    }
}
