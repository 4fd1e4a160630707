package app.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.crash.core.clean.dialog.CleanController;
import app.feedback.alerts.ProtectedPackages;
import app.settings.item.PreferenceViewHolder2;
import app.ui.dialog.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class AppListsTest {
    Context app;

    @Before
    public void installApps() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        install("org.example.alpha", "Alpha");
        install("org.example.beta", "Beta");
        Module.startSystemUi();
    }

    void install(String pkg, String label) throws Exception {
        File apk = File.createTempFile(pkg, ".apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.nonLocalizedLabel = label;
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    @Test
    public void cleanWhitelistListsSearchesSavesAndTellsTheCleaner() {
        PrefsHelper.getInstance(app).putString("user_clean_whitelist", "org.example.alpha|");
        CleanWhiteListActivity list = Robolectric.buildActivity(CleanWhiteListActivity.class).setup().get();
        Wait.until(() -> list.adapter.getItemCount() == 1);

        list.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("data_content", "org.example.alpha|org.example.beta|"));
        Wait.until(() -> list.adapter.getItemCount() == 2);
        assertEquals("org.example.alpha|org.example.beta|", PrefsHelper.getInstance(app).preferences.getString("user_clean_whitelist", ""));
        assertEquals("org.example.alpha|org.example.beta|", CleanController.instance.prefs.preferences.getString("user_clean_whitelist", ""));

        list.actionModeHelper.searchEditText.setText("bet");
        Wait.until(() -> list.adapter.getItemCount() == 1);
        assertEquals("org.example.beta", list.adapter.getItem(0).packageName);

        // Deleting the one row a search shows keeps the rest of the list, which is what is saved.
        PreferenceViewHolder2 row = (PreferenceViewHolder2) list.adapter.onCreateViewHolder(list.recyclerView, 0);
        list.adapter.onBindViewHolder(row, 0);
        row.widgetFrame.getChildAt(0).performClick();
        assertEquals(0, list.adapter.getItemCount());
        list.onPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("org.example.alpha|", PrefsHelper.getInstance(app).preferences.getString("user_clean_whitelist", ""));
    }

    @Test
    public void hideFromRecentsGoesToSettingsThroughTheModule() {
        HideAppForRecentActivity list = Robolectric.buildActivity(HideAppForRecentActivity.class).setup().get();
        list.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("data_content", "org.example.beta|"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("org.example.beta|", Settings.System.getString(app.getContentResolver(), "hide_from_recents_list_xp"));
    }

    @Test
    public void pickerOffersUnlistedLauncherAppsAndReturnsTheJoinedList() {
        Intent intent = new Intent(app, AddWhiteAppActivity.class).putExtra("white_name", "user_clean_whitelist")
                .putExtra("data_value", "org.example.alpha|");
        AddWhiteAppActivity picker = Robolectric.buildActivity(AddWhiteAppActivity.class, intent).setup().get();
        Wait.until(() -> picker.appAdapter.getItemCount() == 1);
        assertEquals("org.example.beta", picker.appAdapter.getItem(0).packageName);
        picker.appAdapter.getItem(0).enabled = true;
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done_ok));
        Wait.until(picker::isFinishing);
        assertEquals("org.example.alpha|org.example.beta|", shadowOf(picker).getResultIntent().getStringExtra("data_content"));
    }

    @Test
    public void appManagerListsAndSavesAnApk() {
        AppManageActivity manager = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        Wait.until(() -> manager.adapter.getItemCount() == 3);
        app.ui.widget.adapter.model.AppInfo alpha = manager.adapter.items.stream()
                .filter(i -> i.packageName.equals("org.example.alpha")).findFirst().get();
        manager.new SaveAppTask(false, alpha.packageInfo, "Alpha", "1.0").execute();
        Wait.until(() -> new File(manager.saveDir, "Alpha-1.0.apk").exists());
    }

    @Test
    public void cleanShortcutReachesTheCleaner() {
        Robolectric.buildActivity(CleanActivity.class).setup();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.dkui_clean_noapp), ShadowToast.getTextOfLatestToast());
        assertTrue(ProtectedPackages.isProtectedPackage("com.android.systemui"));
    }

    @Test
    public void lockScreenReportAddsTappedAppsToItsWhitelist() {
        Intent intent = new Intent(app, LockScreenNotifyActivity.class)
                .putStringArrayListExtra("pkglist", new ArrayList<>(Arrays.asList("org.example.alpha", "org.example.beta")));
        LockScreenNotifyActivity report = Robolectric.buildActivity(LockScreenNotifyActivity.class, intent).setup().get();
        assertEquals(2, report.adapter.getItemCount());
        report.adapter.itemClickListener.onItemClick(null, 0, report.appInfos.get(0));
        assertEquals(1, report.whitelistCount);
        report.onPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("org.example.alpha|", CleanController.instance.prefs.preferences.getString("lockscreen_clean_whitelist", ""));
    }
}
