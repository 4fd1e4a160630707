/*
 * Checks that the module's SystemUI hooks apply the custom fingerprint animation settings. The
 * test writes those settings to Settings.System and calls Module.startSystemUi. It then builds the
 * controller and the frame helper through XposedBridge.callHooked and reads the view sizes,
 * frames, frame count and post delay.
 */
package dkui.fod.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlalor.systemui.biometrics.OpFingerprintAnimationCtrl;
import com.ixlalor.systemui.biometrics.OpFrameAnimationHelper;
import com.torvodor.optools.Module;
import com.torvodor.optools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.aod.hook.DkuiTools;
import de.robv.android.xposed.XposedBridge;

/** The custom fingerprint unlock animation, with SystemUI's controller and helper played. */
@RunWith(RobolectricTestRunner.class)
public class FodAnimationTest {
    @Test
    public void customFramesDelayAndScaleAndAMissingPackage() throws Throwable {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver settings = app.getContentResolver();
        Settings.System.putInt(settings, "custom_fod_animation", 1);
        // The app itself carries frames fod_icon_default_4 to _6, so it serves as the animation package.
        Settings.System.putString(settings, "dkui_custom_fod_animation_info", "com.torvodor.optools;fod_icon_default;4;6");
        Settings.System.putInt(settings, "dkui_custom_fod_animation_delay_time", 12);
        Settings.System.putFloat(settings, "dkui_custom_fod_animation_scale", 1.5f);
        // callHooked is the only path into the installed hooks; a plain new of these classes would
        // run without them.
        Module.startSystemUi();

        OpFingerprintAnimationCtrl ctrl = (OpFingerprintAnimationCtrl) XposedBridge.callHooked(
                OpFingerprintAnimationCtrl.class.getConstructor(ViewGroup.class, Context.class), null, new FrameLayout(app), app);
        assertEquals(300, ctrl.mUpAnimationView.getLayoutParams().width);
        assertEquals(300, ctrl.mDownAnimationView.getLayoutParams().width);
        assertEquals(360, ctrl.mDownAnimationView.getLayoutParams().height);
        OpFrameAnimationHelper helper = (OpFrameAnimationHelper) XposedBridge.callHooked(
                OpFrameAnimationHelper.class.getConstructor(), null);
        // The frame range 4 to 6 yields three ids, played from index 0 with all 3 counted.
        assertArrayEquals(new int[]{R.drawable.fod_icon_default_4, R.drawable.fod_icon_default_5, R.drawable.fod_icon_default_6}, helper.mFrames);
        assertEquals(0, helper.mStartFrameIndex);
        assertEquals(3, helper.mPlayFrameNum);
        assertEquals(12, helper.mAnimPostDelayTime);
        // A later delay of 40 passed through the hooks still leaves 12, so the setting holds over
        // updates.
        XposedBridge.callHooked(OpFrameAnimationHelper.class.getMethod("updateAnimPostDelayTime", long.class), helper, 40L);
        assertEquals(12, helper.mAnimPostDelayTime);

        Settings.System.putString(settings, "dkui_custom_fod_animation_info", "org.example.missing;anim;0;30");
        // Idling lets the main thread react to the changed setting before the next helper is
        // built.
        shadowOf(Looper.getMainLooper()).idle();
        OpFrameAnimationHelper stock = (OpFrameAnimationHelper) XposedBridge.callHooked(
                OpFrameAnimationHelper.class.getConstructor(), null);
        // The named package does not exist, so the helper keeps frames 101 and 102 instead of the
        // app's drawables.
        assertArrayEquals(new int[]{101, 102}, stock.mFrames);
    }
}
