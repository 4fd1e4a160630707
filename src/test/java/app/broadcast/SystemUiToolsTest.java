/*
 * Runs SystemUI-side tools from their settings pages: auto-answer, call flashlight, music
 * visualizer, lock-screen shortcut, charging sounds and the root shell. Each test starts the
 * module, opens the page in SimpleActivity through open, flips its switch or preferences, then
 * plays phone-state broadcasts or hooked calls and checks the state held in HookUtils or the
 * system settings. Delays are checked by advancing the paused main looper with idleFor, so no test
 * sleeps. The shell test polls with Wait.until and runs a long command on its own thread with a
 * timeout.
 */
package app.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.fragment.app.Fragment;

import com.android.systemui.statusbar.NotificationMediaManager;
import com.torvodor.optools.Module;
import com.torvodor.optools.ui.activity.LockScreen;
import com.torvodor.optools.ui.activity.SimpleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.feedback.alerts.HookUtils;
import app.telecom.autoanswer.AutoAnswerState;
import app.ui.settings.AutoAnswerFragment;
import app.ui.settings.CallFlashlightFragment;
import app.ui.settings.PowerSoundFragment;
import app.ui.settings.ShellCommandFragment;
import app.ui.settings.VisualizerSettingsFragment;
import de.robv.android.xposed.XposedBridge;
import visualizer.overlay.VisualizerManager;

/** The tools the app sets and SystemUI carries out, with the module started in a played SystemUI. */
@RunWith(RobolectricTestRunner.class)
public class SystemUiToolsTest {
    final Context app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T open(Class<T> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class)
                .putExtra("TITLE", "t").putExtra("FRAGMENT_CLASS", page);
        SimpleActivity activity = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Stands in for a telephony state change.
     */
    void ring(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idles so every receiver has handled the state before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoAnswerAnswersAfterTheDelayAndRingingStopCancels() throws Throwable {
        Module.startSystemUi();
        AutoAnswerFragment page = open(AutoAnswerFragment.class);
        page.setSwitchChecked(true);
        // Preference values come in as strings; mode "4" becomes workMode 4 below.
        page.onPreferenceChange(page.modePreference, "4");
        // A delay of "3" means the answer is due three seconds after ringing starts.
        page.onPreferenceChange(page.delayPreference, "3");
        shadowOf(Looper.getMainLooper()).idle();
        // The page's change reached the controller shared with the SystemUI side.
        assertEquals(4, HookUtils.headsetController.workMode);

        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(AutoAnswerState.pending);
        // After 2 s of the 3 s delay the answer is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AutoAnswerState.pending);
        // 4 s in total is past the delay, so the answer has run and pending is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(AutoAnswerState.pending);

        // Idle, ring, idle in a row: the second idle must cancel the pending answer before its
        // delay ends.
        ring(TelephonyManager.EXTRA_STATE_IDLE);
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        ring(TelephonyManager.EXTRA_STATE_IDLE);
        // 5 s is well past the 3 s delay, so a surviving answer would have shown up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(AutoAnswerState.pending);
    }

    @Test
    public void callFlashlightBlinksByRingerModeUntilTheRingingStops() throws Throwable {
        // A camera with a flash must exist before the module starts, so the flashlight tool finds
        // a torch.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", characteristics);
        Module.startSystemUi();
        CallFlashlightFragment page = open(CallFlashlightFragment.class);
        page.setSwitchChecked(true);
        // Unchecks blinking in silent mode, then the tree click applies the change.
        page.soundSilentPreference.setChecked(false);
        page.onPreferenceTreeClick(page.soundSilentPreference);
        shadowOf(Looper.getMainLooper()).idle();

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Silent ringer plus the unchecked option: ringing must not start the blinking.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(HookUtils.flashlightCallback.flashing);
        ring(TelephonyManager.EXTRA_STATE_IDLE);

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        // In normal ringer mode, ringing starts the blinking.
        assertTrue(HookUtils.flashlightCallback.flashing);
        // 100 ms of looper time lets the first blink turn the torch on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(camera).getTorchMode("0"));
        // Going idle both stops the blinking and leaves the torch off.
        ring(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(HookUtils.flashlightCallback.flashing);
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void visualizerShowsWhileTheSwitchIsOnAndStops() throws Throwable {
        Module.startSystemUi();
        // Built through callHooked so the module's constructor hook runs and can attach its
        // listener to this instance.
        NotificationMediaManager media = (NotificationMediaManager) XposedBridge.callHooked(
                NotificationMediaManager.class.getConstructor(Context.class), null, app);
        VisualizerManager manager = HookUtils.visualizerManager;
        VisualizerSettingsFragment page = open(VisualizerSettingsFragment.class);
        page.setSwitchChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the switch on shows the visualizer and registers one metadata listener.
        assertTrue(manager.showing);
        assertEquals(1, media.listeners.size());
        // The state passed is 3, and the manager treats it as playing.
        media.listeners.get(0).onMetadataOrStateChanged(null, 3);
        assertTrue(manager.playing);
        page.setSwitchChecked(false);
        // Two seconds let any delayed teardown run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(manager.showing);
        assertEquals(0, media.listeners.size());
        // Switching off also writes 0 to the setting; -1 would mean it was never written.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "music_visualizer_enabled", -1));
    }

    @Test
    public void lockScreenShortcutAsksSystemUiAndFinishes() throws Throwable {
        Module.startSystemUi();
        LockScreen shortcut = Robolectric.buildActivity(LockScreen.class).setup().get();
        // The last broadcast sent is the shortcut's request.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        // The request is named by the "what" extra.
        assertEquals("lockScreen", sent.getStringExtra("what"));
        assertTrue(shortcut.isFinishing());
    }

    @Test
    public void chargingSoundKeepsAPickAndSilentAndStopEndsBothPreviews() throws Throwable {
        Module.startSystemUi();
        PowerSoundFragment page = open(PowerSoundFragment.class);
        // The click records which sound the next picker result belongs to.
        page.onPreferenceTreeClick(page.powerConnectedPreference);
        // A picked URI is stored as the string in Settings.System.
        page.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/7")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("content://media/internal/audio/media/7",
                Settings.System.getString(app.getContentResolver(), "power_charging_connected_path"));
        page.onPreferenceTreeClick(page.powerConnectedPreference);
        // A result without a picked URI counts as silent and stores an empty string.
        page.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Settings.System.getString(app.getContentResolver(), "power_charging_connected_path"));

        // Both previews are marked as playing by hand, so the stop has something to end.
        page.powerConnectedPreference.playing = true;
        page.powerDisconnectedPreference.playing = true;
        // One stop ends both previews, not just the one last picked.
        page.onPreferenceTreeClick(page.stopPreference);
        assertFalse(page.powerConnectedPreference.playing);
        assertFalse(page.powerDisconnectedPreference.playing);
    }

    @Test
    public void shellCommandShowsTheRootResult() throws Exception {
        ShellCommandFragment page = open(ShellCommandFragment.class);
        // The command runs through the root shell, and its result opens a dialog.
        page.commandInput.setText("id");
        page.getView().findViewById(com.torvodor.optools.R.id.shell_command_run).performClick();
        // The run completes off the click, so the test polls until a dialog is showing.
        com.torvodor.optools.Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(com.torvodor.optools.Wait.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(com.torvodor.optools.R.string.dkui_root_command_result_title)));
        // An output larger than the pipe's buffer is read while the shell runs.
        java.util.concurrent.FutureTask<app.ui.startup.model.ConfigEntry> big = new java.util.concurrent.FutureTask<>(
                () -> HookUtils.execShell(new String[]{"seq 1 30000"}, false, true));
        // Runs on its own thread so a stall surfaces as a timeout from get instead of hanging the
        // test.
        new Thread(big).start();
        // The output must end with the last line, "30000" followed by a newline, so nothing was
        // lost at the end.
        assertTrue(big.get(20, java.util.concurrent.TimeUnit.SECONDS).title.endsWith("\n30000\n"));
    }
}
