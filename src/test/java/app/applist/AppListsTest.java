/*
 * Tests the app-list screens and the cleaner that reads their lists: the clean whitelist, the
 * hide-from-recents list, the app picker, the app manager, the clean shortcut, the clean choice
 * dialog and the lock-screen report. Each test builds a screen with Robolectric, drives it through
 * direct calls such as onActivityResult, adapter clicks, menu items and onPause, then checks where
 * the list ended up: a preference, a system setting, a result intent or the calls recorded on the
 * activity manager. Before every test, installApps installs two fake launcher apps, alpha and
 * beta, and calls Module.startSystemUi. Lists are package names each followed by "|", so alpha and
 * beta together read "org.example.alpha|org.example.beta|".
 */
package app.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import com.torvodor.optools.Module;
import com.torvodor.optools.R;
import com.torvodor.optools.Wait;
import com.torvodor.optools.ui.activity.CleanActivity;
import com.torvodor.optools.ui.activity.LockScreenNotifyActivity;
import com.torvodor.optools.ui.activity.applist.AddWhiteAppActivity;
import com.torvodor.optools.ui.activity.applist.AppManageActivity;
import com.torvodor.optools.ui.activity.applist.CleanWhiteListActivity;
import com.torvodor.optools.ui.activity.applist.HideAppForRecentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.crash.core.clean.dialog.CleanController;
import app.feedback.alerts.ProtectedPackages;
import app.settings.item.PreferenceRowHolder;
import app.ui.dialog.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class AppListsTest {
    /**
     * Application context, filled in before each test.
     */
    Context app;

    /**
     * Runs before every test, so alpha and beta are installed in each one and the tests that
     * install more start from these two.
     */
    @Before
    public void installApps() throws Throwable {
        // Read again in each test, since Robolectric gives every test its own application.
        app = RuntimeEnvironment.getApplication();
        install("org.example.alpha", "Alpha");
        install("org.example.beta", "Beta");
        Module.startSystemUi();
    }

    /**
     * Registers pkg with the shadow package manager and adds a launcher entry for it, so queries
     * for ACTION_MAIN with CATEGORY_LAUNCHER return it. The label is set as nonLocalizedLabel on
     * both the application and the activity, so it loads without any resources.
     */
    void install(String pkg, String label) throws Exception {
        // createTempFile needs a prefix of at least three characters, which every package name
        // here has.
        File apk = File.createTempFile(pkg, ".apk");
        // A three-byte file is enough: the app manager test only copies it, and never parses it as
        // an archive.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Both source paths point at the one temp file, so whichever path a copier reads finds a
        // real file.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.nonLocalizedLabel = label;
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        // The shadow matches later queries against this intent, so they must use the same action
        // and category.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    @Test
    public void cleanWhitelistListsSearchesSavesAndTellsTheCleaner() {
        // One saved package, so the list starts with exactly one row.
        PrefsHelper.getInstance(app).putString("user_clean_whitelist", "org.example.alpha|");
        CleanWhiteListActivity list = Robolectric.buildActivity(CleanWhiteListActivity.class).setup().get();
        // Polls until the adapter has loaded the saved entry instead of asserting at once.
        Wait.until(() -> list.adapter.getItemCount() == 1);

        // Request code 101 with data_content mimics the picker's reply, which the picker test
        // shows carries the full joined list.
        list.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("data_content", "org.example.alpha|org.example.beta|"));
        Wait.until(() -> list.adapter.getItemCount() == 2);
        // The screen stores the new list in its own preferences.
        assertEquals("org.example.alpha|org.example.beta|", PrefsHelper.getInstance(app).preferences.getString("user_clean_whitelist", ""));
        // The cleaner's preferences get the same list, so the next clean honours it without a
        // restart.
        assertEquals("org.example.alpha|org.example.beta|", CleanController.instance.prefs.preferences.getString("user_clean_whitelist", ""));

        // "bet" matches only beta, so the filtered view drops alpha.
        list.actionModeHelper.searchEditText.setText("bet");
        Wait.until(() -> list.adapter.getItemCount() == 1);
        assertEquals("org.example.beta", list.adapter.getItem(0).packageName);

        // Deleting the one row a search shows keeps the rest of the list, which is what is saved.
        PreferenceRowHolder row = (PreferenceRowHolder) list.adapter.onCreateViewHolder(list.recyclerView, 0);
        // Position 0 of the filtered view is beta.
        list.adapter.onBindViewHolder(row, 0);
        // The first child of the widget frame is the row's delete control.
        row.widgetFrame.getChildAt(0).performClick();
        // The filtered view held only beta, so removing it leaves no rows shown.
        assertEquals(0, list.adapter.getItemCount());
        // onPause triggers the save; idling the main looper runs any posted write before the
        // check.
        list.onPause();
        shadowOf(Looper.getMainLooper()).idle();
        // Only beta is gone; alpha, hidden by the search, is still in the saved list.
        assertEquals("org.example.alpha|", PrefsHelper.getInstance(app).preferences.getString("user_clean_whitelist", ""));
    }

    /**
     * Same flow as the whitelist, but the result lands in Settings.System rather than in
     * preferences.
     */
    @Test
    public void hideFromRecentsGoesToSettingsThroughTheModule() {
        HideAppForRecentActivity list = Robolectric.buildActivity(HideAppForRecentActivity.class).setup().get();
        list.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("data_content", "org.example.beta|"));
        shadowOf(Looper.getMainLooper()).idle();
        // The key is read back only after the idle, so the write must have run on the main looper.
        assertEquals("org.example.beta|", Settings.System.getString(app.getContentResolver(), "hide_from_recents_list_xp"));
    }

    /**
     * Two apps with Chinese labels sort into the same index letter as beta.
     */
    @Test
    public void pickerOffersUnlistedLauncherAppsInPinyinOrderAndReturnsTheJoinedList() throws Exception {
        install("org.example.beijing", "北京");
        install("org.example.baidu", "百度");
        Intent intent = new Intent(app, AddWhiteAppActivity.class).putExtra("white_name", "user_clean_whitelist")
                .putExtra("data_value", "org.example.alpha|");
        AddWhiteAppActivity picker = Robolectric.buildActivity(AddWhiteAppActivity.class, intent).setup().get();
        // Alpha is already listed in data_value, so the picker offers beta, beijing and baidu:
        // three rows.
        Wait.until(() -> picker.appAdapter.getItemCount() == 3);
        // One index letter, B: baidu, beijing, beta.
        String order = "";
        // Joins the first three package names, each followed by a space, so the expected string
        // ends with a space.
        for (int i = 0; i < 3; i++) order += picker.appAdapter.getItem(i).packageName + " ";
        assertEquals("org.example.baidu org.example.beijing org.example.beta ", order);
        // The letter index's touch vibration ends at any intensity.
        Settings.System.putInt(app.getContentResolver(), "vibrate_on_touch_intensity", 3);
        // Built with null attributes just to own a vibrate thread.
        com.torvodor.optools.ui.views.IndexableListView letters = new com.torvodor.optools.ui.views.IndexableListView(picker, null);
        letters.vibrateThread = new app.notice.ui.VibrateThread(letters);
        // run is called on the test thread, so it finishes before the next line.
        letters.vibrateThread.run();
        // When the run ends, the thread has cleared its owner's field.
        assertEquals(null, letters.vibrateThread);
        // Row 2 is beta, the last in sorted order; enabling it marks it picked.
        picker.appAdapter.getItem(2).enabled = true;
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done_ok));
        Wait.until(picker::isFinishing);
        // The existing value from data_value comes first, then the newly picked beta.
        assertEquals("org.example.alpha|org.example.beta|", shadowOf(picker).getResultIntent().getStringExtra("data_content"));
    }

    /**
     * Saving copies the package's source file into saveDir under the label and version.
     */
    @Test
    public void appManagerListsAndSavesAnApk() {
        AppManageActivity manager = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        // Three rows, alpha among them.
        Wait.until(() -> manager.adapter.getItemCount() == 3);
        app.ui.widget.adapter.model.AppInfo alpha = manager.adapter.items.stream()
                .filter(i -> i.packageName.equals("org.example.alpha")).findFirst().get();
        // The name is built from the label and version: "Alpha" + "-" + "1.0" + ".apk" gives
        // Alpha-1.0.apk.
        manager.new SaveAppTask(false, alpha.packageInfo, "Alpha", "1.0").execute();
        Wait.until(() -> new File(manager.saveDir, "Alpha-1.0.apk").exists());
    }

    /** Answers "no live wallpaper": Robolectric's own shadow needs a class SDK 35's jar lacks. */
    @Implements(WallpaperManager.class)
    public static class NoLiveWallpaper {
        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return null;
        }
    }

    /** Records what the cleaner asks of the activity manager service. */
    @Implements(ActivityManagerNative.class)
    public static class RecordingActivityManager {
        /**
         * Static, so it outlives a test; the clean test clears it first. A copy-on-write list lets
         * the test poll it while calls are still being added.
         */
        static final List<String> calls = new CopyOnWriteArrayList<>();

        /**
         * Each call builds a new dynamic proxy. Every method appends its name and first argument,
         * for example "removeTask 2", so each call the cleaner makes must take at least one
         * argument.
         */
        @Implementation
        protected static IActivityManager getDefault() {
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[]{IActivityManager.class}, (proxy, method, args) -> {
                        calls.add(method.getName() + " " + args[0]);
                        // Methods returning a primitive boolean get false because a null could not
                        // be unboxed; all others get null.
                        return method.getReturnType() == boolean.class ? false : null;
                    });
        }
    }

    @Test
    @Config(shadows = {NoLiveWallpaper.class, RecordingActivityManager.class})
    public void cleanShortcutRemovesAndStopsTheAppsOffTheWhitelist() {
        // Turned off so the clean runs straight through, as the two recorded calls show.
        Settings.System.putInt(app.getContentResolver(), "user_clean_show_dialog", 0);
        // Alpha is whitelisted, so only beta should be cleaned.
        CleanController.instance.prefs.putString("user_clean_whitelist", "org.example.alpha|");
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String pkg : new String[]{"org.example.alpha", "org.example.beta"}) {
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            task.baseIntent = new Intent().setClassName(pkg, pkg + ".Main");
            // Read before the add, so alpha gets task id 1 and beta gets 2.
            task.persistentId = tasks.size() + 1;
            tasks.add(task);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 0, new String[]{pkg});
            process.uid = 10001;
            // Both processes are marked cached and share one uid.
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            processes.add(process);
        }
        ActivityManager manager = app.getSystemService(ActivityManager.class);
        shadowOf(manager).setRecentTasks(tasks);
        shadowOf(manager).setProcesses(processes);
        // Empties the calls left over from earlier tests.
        RecordingActivityManager.calls.clear();

        Robolectric.buildActivity(CleanActivity.class).setup();
        Wait.until(() -> RecordingActivityManager.calls.size() >= 2);
        // Exactly two calls in this order: beta's task, id 2, is removed and beta is
        // force-stopped; alpha is never touched.
        assertEquals(Arrays.asList("removeTask 2", "forceStopPackage org.example.beta"), RecordingActivityManager.calls);
        // The SystemUI package is reported as protected.
        assertTrue(ProtectedPackages.isProtectedPackage("com.android.systemui"));
    }

    @Test
    public void cleanChoiceCountsALockedAppOncePerShowing() {
        app.crash.core.clean.dialog.CleanChoiceDialog dialog = new app.crash.core.clean.dialog.CleanChoiceDialog(app);
        // The boolean marks alpha as locked and beta as not, so one protected app is expected.
        dialog.appInfos = new ArrayList<>(Arrays.asList(new app.ui.widget.adapter.model.AppInfo("org.example.alpha", "Alpha", null, true),
                new app.ui.widget.adapter.model.AppInfo("org.example.beta", "Beta", null, false)));
        // Shows the dialog twice to check that the count does not build up across showings.
        for (int shown = 0; shown < 2; shown++) {
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();
            android.view.View grid = dialog.findViewById(com.torvodor.optools.R.id.grid_apps);
            // An exact 1080 by 1000 measure and layout make the grid bind its cells, and binding
            // is when locked apps get counted.
            grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1000);
            // Still 1 on the second showing, so rebinding does not count alpha twice.
            assertEquals(1, dialog.protectedCount);
            dialog.dismiss();
        }
    }

    @Test
    public void lockScreenReportAddsTappedAppsToItsWhitelist() {
        // The pkglist extra gives the report its two rows.
        Intent intent = new Intent(app, LockScreenNotifyActivity.class)
                .putStringArrayListExtra("pkglist", new ArrayList<>(Arrays.asList("org.example.alpha", "org.example.beta")));
        LockScreenNotifyActivity report = Robolectric.buildActivity(LockScreenNotifyActivity.class, intent).setup().get();
        assertEquals(2, report.adapter.getItemCount());
        // Tapping row 0, alpha, adds it to the pending whitelist.
        report.adapter.itemClickListener.onItemClick(null, 0, report.appInfos.get(0));
        assertEquals(1, report.whitelistCount);
        // A row that is not bound to a position (being removed or rebound) ignores the tap.
        report.adapter.onCreateViewHolder(new android.widget.FrameLayout(report), 0).itemView.performClick();
        assertEquals(1, report.whitelistCount);
        // The whitelist is saved on pause; the idle runs the write.
        report.onPause();
        shadowOf(Looper.getMainLooper()).idle();
        // Saved under the lock-screen key, not the cleaner's main whitelist key.
        assertEquals("org.example.alpha|", CleanController.instance.prefs.preferences.getString("lockscreen_clean_whitelist", ""));
    }
}
