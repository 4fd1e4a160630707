/*
 * Finds the first camera with a flash and blinks its torch on the main looper through a Runnable
 * that reposts itself. setValue resets the count and interval and starts the chain, and each run
 * flips the torch and counts down once per on-off cycle. stop, toggle and the screen listener
 * cancel the chain. Without a flash camera every request is ignored.
 */
package app.main.core.feedback.flash;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import app.tools.core.feature.screen.ScreenStateListener;

/**
 * Blinks the camera torch: the call flashlight's preview in the app and the flash on a ringing
 * call in SystemUI. Speed 1 to 10 sets the blink: 1 is 1000 ms on and off, 10 is 100 ms. The
 * flash stops when the screen turns on.
 */
public class FlashController implements ScreenStateListener {
    public final CameraManager cameraManager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String cameraId;
    public boolean enabled;
    public boolean flashing;
    public boolean torchOn;
    public int remaining;
    public int interval;

    public final Runnable blink = new Runnable() {
        @Override
        public void run() {
            // Ends only after an off step with nothing left. Count 2 gives on, off (1), on, off
            // (0), then stop. A count of -1 never reaches 0, so it blinks until stopped.
            if (!torchOn && remaining == 0) {
                stop();
                return;
            }
            setTorch(!torchOn);
            if (!torchOn && remaining > 0) {
                remaining--;
            }
            handler.postDelayed(this, interval);
        }
    };

    public FlashController(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            cameraId = null;
        }
        // Stays false when no camera reports a flash or the lookup throws.
        enabled = cameraId != null;
    }

    /** Blinks count times, or until stopped when count is -1, at the given speed. */
    public void setValue(int count, int speed) {
        if (!enabled) {
            return;
        }
        // Cancels any pending blink, so a restart never runs two chains at once.
        handler.removeCallbacks(blink);
        remaining = count;
        // Clamps speed to 1..10 first: speed 3 gives 800 ms, and speed 15 counts as 10, giving 100
        // ms.
        interval = 1100 - Math.max(1, Math.min(10, speed)) * 100;
        flashing = true;
        handler.post(blink);
    }

    public void toggle() {
        if (flashing) {
            stop();
        }
    }

    /** The speed changed or the dialog closed: a running flash stops. */
    public void onChanged() {
        toggle();
    }

    @Override
    public void onScreenStateChanged(int state) {
        // Only state 1 stops a running flash; other states are ignored.
        if (state == 1) {
            toggle();
        }
    }

    public void stop() {
        handler.removeCallbacks(blink);
        flashing = false;
        setTorch(false);
    }

    public void setTorch(boolean on) {
        // Set before the call, so the blink keeps alternating even when setTorchMode fails.
        torchOn = on;
        try {
            cameraManager.setTorchMode(cameraId, on);
        } catch (CameraAccessException | RuntimeException ignored) {
        }
    }
}
