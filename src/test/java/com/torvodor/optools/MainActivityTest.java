/*
 * Starts MainActivity, and once SettingsActivity, under Robolectric and checks how the start
 * depends on the module. When Module.startSystemUi runs first, the home page appears at once.
 * Without it, a start dialog appears after a wait, and with DkuiTools.supportVersion changed, a
 * restart is requested. Further tests cover the numeric version compare, the notice bar fed by a
 * local JDK HTTP server, the storage prompt and the reboot menu item. start resumes the activity
 * and drains the main looper, and waits are simulated with idleFor on the looper clock.
 */
package com.torvodor.optools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;
import com.torvodor.optools.ui.views.NoticePushLayout;

import java.net.InetSocketAddress;

import java.time.Duration;

import app.aod.hook.DkuiTools;
import app.ui.settings.ProAccountFragment;
import app.donate.dialog.ActionDialogFragment;
import app.ui.settings.HomeSettingsFragment;
import app.ui.settings.ToolsPreferenceFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs the activity through create, start and resume, then idles the main looper so work
     * posted during startup runs before the test reads currentFragment.
     */
    static MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void moduleReplyShowsHomeAndTabsSwitchPages() throws Throwable {
        Module.startSystemUi();
        MainActivity activity = start();
        // With Module.startSystemUi run first, the home page is already shown once start returns,
        // and the me tab carries a badge until that tab is selected.
        assertTrue(activity.currentFragment instanceof HomeSettingsFragment);
        assertNotNull(activity.navigationView.getBadge(R.id.navigation_me));

        activity.navigationView.setSelectedItemId(R.id.navigation_tool);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment instanceof ToolsPreferenceFragment);
        activity.navigationView.setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment instanceof ProAccountFragment);
        assertEquals(null, activity.navigationView.getBadge(R.id.navigation_me));
    }

    @Test
    public void olderStartScreenStopsWaitingOnTheReply() throws Throwable {
        Module.startSystemUi();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Six simulated seconds pass; with the module started, neither the progress dialog nor the
        // startup error dialog may be left over, and the activity stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(null, activity.progressDialog);
        assertEquals(null, activity.startupErrorDialog);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noReplyShowsTheStartDialogWhoseGotoAppOpensHome() {
        MainActivity activity = start();
        assertEquals(null, activity.currentFragment);
        // Moving the looper clock six seconds ahead brings up the start dialog of type 1, and its
        // neutral button opens the home page anyway.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ActionDialogFragment dialog = (ActionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("start_dialog");
        assertEquals(1, dialog.type);
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment instanceof HomeSettingsFragment);
    }

    @Test
    public void otherModuleVersionAsksForARestart() throws Throwable {
        Module.startSystemUi();
        // supportVersion is static, so the finally block puts back 1.4.6 even when an assertion
        // fails; otherwise 1.4.5 would leak into later tests in the same process.
        DkuiTools.supportVersion = "1.4.5";
        try {
            MainActivity activity = start();
            assertEquals(null, activity.currentFragment);
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("start_dialog");
            // The restart dialog cannot be cancelled, and its positive button finishes the
            // activity.
            assertFalse(dialog.isCancelable());
            ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        } finally {
            DkuiTools.supportVersion = "1.4.6";
        }
    }

    @Test
    public void versionsCompareAsNumbers() {
        assertTrue(MainActivity.isNewerVersion("1.10.0", "1.4.6"));
        assertTrue(MainActivity.isNewerVersion("1.4.6.1", "1.4.6"));
        assertFalse(MainActivity.isNewerVersion("1.4.6", "1.4.6"));
        assertFalse(MainActivity.isNewerVersion("1.3.9", "1.4.6"));
    }

    @Test
    public void noticeBarFetchesShowsOpensAndOffersTheUpdate() throws Throwable {
        // Port 0 lets the system choose a free port, read back through getAddress; a backlog of 0
        // takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The body offers an animation resource address, a latest_app entry at 1.10.0 with a
        // download and a note in link markup, and a notice switched on with pic_mode 0. Its
        // content is escaped once for Java and once for JSON.
        byte[] build = ("{\"anim_res_url\":\"http://localhost/anim\",\"latest_app\":{\"version\":\"1.10.0\","
                + "\"download\":\"http://localhost/app.apk\",\"context\":\"note) see [notes](http://localhost/n)\"},"
                + "\"notice\":{\"switch\":true,\"content\":\"##Hello\\n\\\\\\\\\\nsecond line\\n\",\"pic_mode\":0}}").getBytes("UTF-8");
        // Every request to the build file gets the same 200 response with the exact body length,
        // after which the exchange is closed.
        server.createContext("/optools_build.json", ex -> {
            ex.sendResponseHeaders(200, build.length);
            ex.getResponseBody().write(build);
            ex.close();
        });
        server.start();
        try {
            // commit writes at once, so the stored server address, with its %1s placeholder, is in
            // place before the activity starts.
            DkuiApplication.prefs.preferences.edit().putString("notice_server_url",
                    "http://localhost:" + server.getAddress().getPort() + "/%1s").commit();
            Module.startSystemUi();
            MainActivity activity = start();
            NoticePushLayout notice = activity.noticePushLayout;
            notice.performLongClick();
            // The fetch is not finished when start returns, so Wait.until polls until the bar is
            // visible and the update dialog has been added.
            Wait.until(() -> notice.getVisibility() == View.VISIBLE
                    && activity.getSupportFragmentManager().findFragmentByTag("latest_dialog") != null);
            // The animation address from the body is copied into DkuiApplication.emptyText, the
            // field that HomePagesTest sets by hand for the animation picker.
            assertEquals("http://localhost/anim", DkuiApplication.emptyText);
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment update = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("latest_dialog");
            // Link markup is rendered as its label only, so the expected text has no brackets and
            // no target.
            assertTrue(Wait.shows(update.getDialog().getWindow().getDecorView(), "note) see notes"));

            notice.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(Wait.shows(dialog.getWindow().getDecorView(), "Hello"));
            assertTrue(Wait.shows(dialog.getWindow().getDecorView(), "second line"));
            // The gap line moves only the line after it.
            assertEquals(0, ((android.view.ViewGroup.MarginLayoutParams) Wait.find(dialog.getWindow().getDecorView(), "Hello").getLayoutParams()).topMargin);

            // Setting noticeContent directly and clicking again shows the new text in a fresh
            // dialog, with its link reduced to the label once more.
            notice.noticeContent = "more) see [site](http://localhost/s)";
            notice.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Wait.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "more) see site"));

            notice.closeLayout.performClick();
            // The close is polled for rather than checked at once.
            Wait.until(() -> notice.getVisibility() == View.GONE);
            // A picture the server does not have leaves no file behind to pass for saved.
            new app.notice.actions.PictureSaveTask(notice, 11, "http://localhost:" + server.getAddress().getPort() + "/missing.png",
                    new android.os.Handler(Looper.getMainLooper())).run();
            // No context is registered for that path, so the JDK server answers 404, and run,
            // called directly on the test thread, must return without a file in Pictures.
            assertFalse(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures/missing.png").exists());
        } finally {
            // stop runs in finally, so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    @Test
    public void storagePromptOffersSettingsAndCancel() throws Throwable {
        Module.startSystemUi();
        MainActivity activity = start();
        // onResume is called by hand to bring up the prompt. Its negative button leads to the app
        // details settings screen, and after another onResume its neutral button finishes the
        // activity.
        activity.onResume();
        AlertDialog prompt = activity.permissionManager.dialog;
        assertTrue(prompt.isShowing());
        prompt.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        activity.onResume();
        activity.permissionManager.dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rebootItemOpensTheRebootChoices() {
        MainActivity activity = start();
        // The menu item with id 1 opens the dialog tagged theme_dialog with mode 1 in its
        // arguments.
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("theme_dialog");
        assertEquals(1, dialog.getArguments().getInt("mode"));
        assertTrue(dialog.getDialog().isShowing());
    }
}
