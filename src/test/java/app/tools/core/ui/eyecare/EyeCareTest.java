/*
 * Tests the eye-care overlay from each place that switches it: the tools page, the activity's
 * switch bar, the quick-settings tile, the notification actions and the time schedule. Each path
 * ends in the dkui_eyecare_enable system setting, read back through system, and in the one
 * EyeCareOverlay instance captured before each test. The notification and schedule tests check
 * that pausing, exiting and leaving the time window change that setting differently.
 */
package app.tools.core.ui.eyecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.Module;
import com.torvodor.optools.receiver.NotificationReceiver;
import com.torvodor.optools.services.EyeCareTileService;
import com.torvodor.optools.ui.activity.EyeCareActivity;
import com.torvodor.optools.ui.activity.SimpleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;

import app.eyecare.EyeCareOverlay;
import app.ui.settings.ToolsPreferenceFragment;
import app.ui.settings.VisualizerSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class EyeCareTest {
    Context app;
    EyeCareOverlay overlay;

    /**
     * Runs first in each test; the overlay is read after the module starts, so all checks use the
     * instance the module works with.
     */
    @Before
    public void startSystemUi() throws Throwable {
        Module.startSystemUi();
        app = RuntimeEnvironment.getApplication();
        overlay = EyeCareOverlay.instance;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns -1 when the key is unset, so a missing value is not mistaken for off.
     */
    int system(String key) {
        return Settings.System.getInt(app.getContentResolver(), key, -1);
    }

    @Test
    public void toolsHubOpensItsPages() {
        Intent intent = new Intent(app, SimpleActivity.class).putExtra("TITLE", "t").putExtra("FRAGMENT_CLASS", ToolsPreferenceFragment.class);
        SimpleActivity host = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        ToolsPreferenceFragment tools = (ToolsPreferenceFragment) host.getSupportFragmentManager().getFragments().get(0);
        // Eye care opens its own activity, while the visualizer opens in SimpleActivity with
        // FRAGMENT_CLASS set.
        tools.onPreferenceTreeClick(tools.eyecarePreference);
        assertEquals(EyeCareActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        tools.onPreferenceTreeClick(tools.musicVisualizerPreference);
        assertEquals(VisualizerSettingsFragment.class, shadowOf(host).getNextStartedActivity().getSerializableExtra("FRAGMENT_CLASS"));
        // The OEM log kit entry stays hidden.
        assertFalse(tools.oemLogKitPreference.isVisible());
    }

    @Test
    public void switchBarTurnsTheOverlayOnWithNotificationAndTile() {
        EyeCareActivity activity = Robolectric.buildActivity(EyeCareActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.switchBar.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, system("dkui_eyecare_enable"));
        assertTrue(overlay.shouldShow);
        assertEquals(View.VISIBLE, overlay.overlayView.getVisibility());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Turning on posts a notification with tag "eyecare" and id 1000.
        assertNotNull(shadowOf(nm).getNotification("eyecare", 1000));

        EyeCareTileService tile = Robolectric.buildService(EyeCareTileService.class).create().get();
        tile.onStartListening();
        assertEquals(android.service.quicksettings.Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // A tile click turns the overlay off again, which shows the tile and the switch share one
        // setting.
        tile.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, system("dkui_eyecare_enable"));
        assertFalse(overlay.shouldShow);
    }

    @Test
    public void notificationPausesAndExitsDifferently() {
        // Turned on first so the notification actions have an active overlay to act on.
        DkuiApplication.themeManager.setEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationReceiver receiver = new NotificationReceiver();
        receiver.onReceive(app, new Intent("com.torvodor.optools.action.EYECARE_STATE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay.state.paused);
        assertFalse(overlay.shouldShow);
        // Pausing hides the overlay but leaves the setting at 1.
        assertEquals(1, system("dkui_eyecare_enable"));
        // Exiting, unlike pausing, clears both the setting and the enabled state.
        receiver.onReceive(app, new Intent("com.torvodor.optools.action.EYECARE_EXIT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, system("dkui_eyecare_enable"));
        assertFalse(overlay.state.enabled);
    }

    @Test
    public void scheduleFollowsTheWindowAcrossMidnightAndSaysWhen() {
        EyeCareController controller = overlay.scheduler;
        // Seconds are zeroed so the window ends on a whole minute.
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        EyeCareController.AlarmScheduler schedule = controller.scheduler;
        schedule.lastActivatedTime = null;
        schedule.startTime = now.minusHours(1);
        // The end is 2 h 31 min after now with seconds zeroed. The real clock is already a little
        // past that, so the time left truncates to 2 h 30 min, which the toast reports.
        schedule.endTime = now.plusHours(2).plusMinutes(31);
        schedule.updateAlarm();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, system("dkui_eyecare_enable"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("2 hours") && ShadowToast.getTextOfLatestToast().contains("30 minutes"));

        // The start is later than the end, so the window runs across midnight and now falls
        // outside it, between end and start.
        schedule.startTime = now.plusHours(1);
        schedule.endTime = now.minusHours(1);
        schedule.updateAlarm();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, system("dkui_eyecare_enable"));
        // The saved end time reads 07:00, no matter which times were set on the scheduler object.
        assertEquals(LocalTime.of(7, 0), EyeCareController.getAutoEndTime(app));
    }

    @Test
    public void timingStartsOutsideTheWindowClearsAStaleOnAndStopsWhenTurnedOff() {
        LocalTime now = LocalTime.now();
        // Times are stored as milliseconds since midnight: an hour after 20:00 is 75600 s, stored
        // as 75600000.
        Settings.System.putInt(app.getContentResolver(), "eyecare_auto_start_time", now.plusHours(1).toSecondOfDay() * 1000);
        Settings.System.putInt(app.getContentResolver(), "eyecare_auto_end_time", now.plusHours(2).toSecondOfDay() * 1000);
        Settings.System.putInt(app.getContentResolver(), "dkui_eyecare_timing", 1);
        // A stale on, left from before, while now lies outside the window.
        Settings.System.putInt(app.getContentResolver(), "dkui_eyecare_enable", 1);
        // The constructor checks the window and clears the stale on.
        EyeCareController controller = new EyeCareController(app, overlay);
        assertEquals(0, system("dkui_eyecare_enable"));
        // Turning timing off must unregister the scheduler's time-change receiver.
        controller.setTimingEnabled(false);
        assertFalse(shadowOf((android.app.Application) app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver == controller.scheduler.timeChangeReceiver));
    }
}
