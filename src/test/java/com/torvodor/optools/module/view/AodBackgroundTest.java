/*
 * Drives the module's AOD hooks in a played SystemUI and checks three things: the custom
 * background view placed in the AOD root, the clock view added to the date grid, and the hooked
 * methods of the notification light. Each test writes Settings values and idles the main looper so
 * that content observers see the change. It then asserts on view state, on broadcasts sent back to
 * the app, or on observer counts. observers counts registrations by class name, which shows
 * whether a view or controller unregistered when it was detached or replaced.
 */
package com.torvodor.optools.module.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixlalor.aod.OpAodDisplayViewManager;
import com.torvodor.optools.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import android.view.ViewGroup;

import app.aod.hook.DkuiTools;
import de.robv.android.xposed.XposedBridge;

/** The AOD custom background, with the AOD's display view manager played. */
@RunWith(RobolectricTestRunner.class)
public class AodBackgroundTest {
    @Test
    public void pickedImageGoesBehindTheAodAndTheAppHearsBack() throws Throwable {
        Context app = RuntimeEnvironment.getApplication();
        // The scale type is written before startup so the first background is built with it; 0 is
        // expected to give FIT_XY.
        Settings.System.putInt(app.getContentResolver(), "aod_bg_scale_type", 0);
        Module.startSystemUi();
        // The manager is built through its hooked constructor with no receiver; the initViews hook
        // then puts the background view first in root.
        OpAodDisplayViewManager manager = (OpAodDisplayViewManager) XposedBridge.callHooked(
                OpAodDisplayViewManager.class.getConstructor(Context.class), null, app);
        FrameLayout root = new FrameLayout(app);
        XposedBridge.callHooked(OpAodDisplayViewManager.class.getMethod("initViews", ViewGroup.class), manager, root);
        assertTrue(root.getChildAt(0) instanceof AodCustomBgView);
        AodCustomBgView background = (AodCustomBgView) root.getChildAt(0);
        assertEquals(ImageView.ScaleType.FIT_XY, background.bgView.getScaleType());
        // Attaching root to an activity window means that removing it later detaches the
        // background view, and detaching is what should drop its observers.
        org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(root);

        // The change reaches the view through an observer once the looper runs; 5 is expected to
        // map to CENTER_CROP.
        Settings.System.putInt(app.getContentResolver(), "aod_bg_scale_type", 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ImageView.ScaleType.CENTER_CROP, background.bgView.getScaleType());

        Settings.System.putInt(app.getContentResolver(), "aod_bg_custom", 1);
        Settings.System.putString(app.getContentResolver(), "aod_bg_path", "android.resource://com.torvodor.optools/drawable/aod_bg1");
        shadowOf(Looper.getMainLooper()).idle();
        // The last UPDATE_AOD_STATE broadcast is the reply to the newest change; reduce keeps the
        // last one, and get() fails the test if none was sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent reply = sent.stream().filter(i -> "action.dk.UPDATE_AOD_STATE".equals(i.getAction())).reduce((a, b) -> b).get();
        assertTrue(reply.getBooleanExtra("aod_set_state", false));
        ((ViewGroup) root.getParent()).removeView(root);
        // A count of 0 means the view's observers were unregistered when root left the window.
        assertEquals(0, observers(app, "aod_bg_path", AodCustomBgView.class));
        // An older AOD window's controller is let go when the next one is made.
        DkuiTools.backgroundController = new dkui.fod.animation.AodBackgroundController(app, new FrameLayout(app));
        DkuiTools.backgroundController = new dkui.fod.animation.AodBackgroundController(app, new FrameLayout(app));
        // Two controllers were made, yet only one observer is left, so the replaced controller's
        // registration is gone.
        assertEquals(1, observers(app, "aod_bg_path", dkui.fod.animation.AodBackgroundController.class));
    }

    static long observers(Context app, String key, Class<?> owner) {
        // An observer counts when its class name starts with owner's name plus $, so an anonymous
        // observer declared inside AodCustomBgView, named AodCustomBgView$1, is included.
        return shadowOf(app.getContentResolver()).getContentObservers(Settings.System.getUriFor(key)).stream()
                .filter(o -> o.getClass().getName().startsWith(owner.getName() + "$")).count();
    }

    @Test
    public void aodClockJoinsTheDateGridAndFollowsTheStyle() throws Throwable {
        Context app = RuntimeEnvironment.getApplication();
        // Ids for the two views the hook looks up by name; the Resources below map those two names
        // to these ids and every other name to 0.
        final int grid = 0x7f0a2001, clock = 0x7f0a2002;
        // Every view built from this context gets the overriding Resources, so the hook's
        // getIdentifier calls resolve to the ids above.
        Context aod = new android.content.ContextWrapper(app) {
            final android.content.res.Resources resources = new android.content.res.Resources(
                    app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
                @Override
                public int getIdentifier(String name, String type, String pkg) {
                    return name.equals("date_time_view") ? grid : name.equals("keyguard_clock_container") ? clock : 0;
                }
            };

            @Override
            public android.content.res.Resources getResources() {
                return resources;
            }
        };
        // Style 3 is expected to make MiuiLeftTopLargeClock the current face.
        Settings.System.putInt(app.getContentResolver(), "dkui_aod_clock_style", 3);
        Module.startSystemUi();
        FrameLayout parent = new FrameLayout(aod);
        android.widget.GridLayout dateGrid = new android.widget.GridLayout(aod);
        dateGrid.setId(grid);
        FrameLayout stockClock = new FrameLayout(aod);
        stockClock.setId(clock);
        // The stock clock sits inside the date grid, and the module's view is expected to end up
        // as the grid's second child.
        dateGrid.addView(stockClock);
        parent.addView(dateGrid);
        com.ixlalor.aod.OpClockViewCtrl ctrl = new com.ixlalor.aod.OpClockViewCtrl();
        XposedBridge.callHooked(com.ixlalor.aod.OpClockViewCtrl.class.getMethod("initViews", ViewGroup.class), ctrl, parent);
        DkuiAodDateTimeView info = (DkuiAodDateTimeView) dateGrid.getChildAt(1);
        assertTrue(info.currentClock instanceof MiuiLeftTopLargeClock);
        // refreshTime called through its hook still runs the played method exactly once, as
        // ctrl.refreshes counts.
        XposedBridge.callHooked(com.ixlalor.aod.OpClockViewCtrl.class.getMethod("refreshTime"), ctrl);
        assertEquals(1, ctrl.refreshes);
        org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(parent);
        ((ViewGroup) parent.getParent()).removeView(parent);
        // Detaching parent must leave no observer of the clock style belonging to the date view.
        assertEquals(0, observers(app, "dkui_aod_clock_style", DkuiAodDateTimeView.class));
    }

    @Test
    public void notificationLightTakesStyleRepeatAndShow() throws Throwable {
        Context app = RuntimeEnvironment.getApplication();
        Module.startSystemUi();
        XposedBridge.callHooked(OpAodDisplayViewManager.class.getConstructor(Context.class), null, app);
        // The light settings are read as the page changes them.
        Settings.System.putInt(app.getContentResolver(), "aod_notify_light_style", 1);
        Settings.System.putInt(app.getContentResolver(), "aod_notify_light_repeat", 1);
        Settings.System.putInt(app.getContentResolver(), "aod_notify_light_show", 1);
        shadowOf(Looper.getMainLooper()).idle();
        Class<com.ixlalor.aod.OpAodLightEffectContainer> type = com.ixlalor.aod.OpAodLightEffectContainer.class;
        com.ixlalor.aod.OpAodLightEffectContainer light = new com.ixlalor.aod.OpAodLightEffectContainer();
        // Under these settings, index 3 passed in is expected to be stored as 10, with exactly one
        // relayout.
        XposedBridge.callHooked(type.getMethod("setLightIndex", int.class), light, 3);
        assertEquals(10, light.mLightIndex);
        assertEquals(1, light.relayouts);
        XposedBridge.callHooked(type.getMethod("animateNotification"), light);
        // Robolectric runs an endless animator once; the count the hook asked for is kept aside.
        assertEquals(android.animation.ValueAnimator.INFINITE, shadowOf(light.mLightAnimator).getActualRepeatCount());
        // The hook reports the light as enabled once aod_notify_light_show is 1.
        assertEquals(true, XposedBridge.callHooked(com.ixlalor.aod.OpAodUtils.class.getMethod("isNotificationLightEnabled"), null));
        XposedBridge.callHooked(type.getMethod("resetNotificationAnimView"), light);
        assertEquals(null, light.mLightAnimator);
        // Style 1 decodes its own frames from the resimage package; each call uses up one slot.
        android.content.pm.PackageInfo resimage = new android.content.pm.PackageInfo();
        resimage.packageName = "com.android.resimage";
        // The package is registered with the shadow package manager so that the decode can find
        // it.
        shadowOf(app.getPackageManager()).installPackage(resimage);
        XposedBridge.callHooked(type.getMethod("decodeBitmap"), light);
        assertEquals(1, light.mDecodeIndex);
    }
}
