/*
 * Each test builds a host class through XposedBridge.callHooked after Module.startSystemUi has
 * installed the hooks. It then changes Settings.System values and idles the main looper, so
 * content observers and posted work run before the assertions. The expected clock, date, carrier
 * and battery texts come from those host classes.
 */
package app.aod.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;

import com.android.keyguard.KeyguardUpdateMonitor;
import com.android.systemui.qs.QSPanel;
import com.android.systemui.qs.TileLayout;
import com.android.systemui.statusbar.policy.Clock;
import com.android.systemui.statusbar.policy.DateView;
import com.torvodor.optools.Module;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import app.core.ui.settings.beans.CallFlashlightBean;
import app.feedback.alerts.HookUtils;
import app.keyguard.clock.LunarDate;
import de.robv.android.xposed.XposedBridge;

/** SystemUI's status bar, quick settings and keyguard hooks, each host played by a small class. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarHooksTest {
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Throwable {
        // Runs before every test so each one starts with the hooks installed.
        Module.startSystemUi();
    }

    void put(String key, int value) {
        Settings.System.putInt(app.getContentResolver(), key, value);
    }

    static Calendar day(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        // month is 1-based here and converted to Calendar's 0-based months; the time is fixed at
        // noon.
        calendar.set(year, month - 1, date, 12, 0, 0);
        return calendar;
    }

    @Test
    public void lunarDatesAcrossAMonthAndAYear() {
        // Label 0 is checked on two consecutive days and one month later, and the prefix of label
        // 1 differs between those consecutive days; isDifferentDay must be true for adjacent days.
        assertEquals("腊月三十", new LunarDate(day(2024, 2, 9)).getLunarLabel(0));
        assertEquals("正月初一", new LunarDate(day(2024, 2, 10)).getLunarLabel(0));
        assertTrue(new LunarDate(day(2024, 2, 10)).getLunarLabel(1).startsWith("甲辰"));
        assertTrue(new LunarDate(day(2024, 2, 9)).getLunarLabel(1).startsWith("癸卯"));
        assertEquals("二月初一", new LunarDate(day(2024, 3, 10)).getLunarLabel(0));
        assertTrue(new LunarDate(day(2024, 3, 10)).isDifferentDay(day(2024, 3, 11)));
    }

    @Test
    public void statusBarDateGetsTheLunarSuffix() throws Throwable {
        // The constructor gets a null receiver because the call creates the object.
        DateView date = (DateView) XposedBridge.callHooked(DateView.class.getConstructor(Context.class, AttributeSet.class), null, app, null);
        XposedBridge.callHooked(DateView.class.getMethod("updateClock"), date);
        // The expected text is the base date, a space, then label 0 for today; once the setting is
        // 0 and the looper idles, the suffix is gone, so the hook follows the setting live.
        assertEquals("Mon, Feb 10 " + new LunarDate(Calendar.getInstance()).getLunarLabel(0), date.getText().toString());
        put("statusbar_date_lunar", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mon, Feb 10", date.getText().toString());
    }

    @Test
    public void clockStyleAddsTheDateBeforeOrAfterByPosition() throws Throwable {
        put("clock_use_custom", 1);
        put("clock_date_display", 1);
        // The quoted format gives a literal D; with date display and the space on, the date comes
        // before the time as "D 10:30".
        Settings.System.putString(app.getContentResolver(), "clock_date_format", "'D'");
        put("clock_date_space", 1);
        Clock clock = (Clock) XposedBridge.callHooked(Clock.class.getConstructor(Context.class, AttributeSet.class, int.class), null, app, null, 0);
        assertEquals("D 10:30", XposedBridge.callHooked(Clock.class.getMethod("getSmallTime"), clock).toString());
        // Position 3 moves the date after the time on a new line, but only after the update
        // broadcast is handled by the idle.
        put("clock_date_position", 3);
        app.sendBroadcast(new android.content.Intent("android.dk.ACTION_UPDATE_CLOCK_DATA"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10:30\nD", XposedBridge.callHooked(Clock.class.getMethod("getSmallTime"), clock).toString());
        // With the custom clock off, the time stands alone.
        put("clock_use_custom", 0);
        app.sendBroadcast(new android.content.Intent("android.dk.ACTION_UPDATE_CLOCK_DATA"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10:30", XposedBridge.callHooked(Clock.class.getMethod("getSmallTime"), clock).toString());
    }

    @Test
    public void quickSettingsColumnsFollowTheSetting() throws Throwable {
        // Set before the panel is built, so the observer reads 5 when it registers, and the hooked
        // updateResources writes it into mColumns.
        put("qs_columns_num", 5);
        QSPanel panel = (QSPanel) XposedBridge.callHooked(QSPanel.class.getConstructor(Context.class, AttributeSet.class), null, app, null);
        TileLayout tiles = new TileLayout(app);
        assertEquals(true, XposedBridge.callHooked(TileLayout.class.getMethod("updateResources"), tiles));
        assertEquals(5, tiles.mColumns);
        // Idling lets the observer read 6, so the next updateResources applies it.
        put("qs_columns_num", 6);
        shadowOf(Looper.getMainLooper()).idle();
        XposedBridge.callHooked(TileLayout.class.getMethod("updateResources"), tiles);
        assertEquals(6, tiles.mColumns);
    }

    @Test
    public void strongAuthChangeReloadsTheSettingsAfterADelay() throws Throwable {
        // Lets work posted during startup finish before the reference bean is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CallFlashlightBean before = HookUtils.callFlashlightBean;
        XposedBridge.callHooked(KeyguardUpdateMonitor.class.getMethod("notifyStrongAuthStateChanged", int.class), new KeyguardUpdateMonitor(), 0);
        // The bean is still the same object after 1000 ms and replaced after a further 600 ms, so
        // the reload delay is over 1 s and at most 1.6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(before == HookUtils.callFlashlightBean);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotSame(before, HookUtils.callFlashlightBean);
    }

    @Test
    public void wakingUpShowsTheEyeCareTintAgain() throws Throwable {
        app.eyecare.EyeCareOverlay overlay = HookUtils.eyeCareOverlay;
        // Eye care is enabled and the overlay hidden by hand; handleStartedWakingUp must make it
        // visible again.
        put("dkui_eyecare_enable", 1);
        shadowOf(Looper.getMainLooper()).idle();
        overlay.overlayView.setVisibility(android.view.View.GONE);
        XposedBridge.callHooked(KeyguardUpdateMonitor.class.getMethod("handleStartedWakingUp"), new KeyguardUpdateMonitor());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, overlay.overlayView.getVisibility());
    }

    @Test
    public void batteryPercentTakesTheCustomText() throws Throwable {
        com.android.systemui.BatteryMeterView meter = (com.android.systemui.BatteryMeterView) XposedBridge.callHooked(
                com.android.systemui.BatteryMeterView.class.getConstructor(Context.class, AttributeSet.class, int.class), null, app, null, 0);
        java.lang.reflect.Method setText = com.android.systemui.BatteryMeterView.class.getMethod("setPercentTextAtCurrentLevel");
        XposedBridge.callHooked(setText, meter);
        // The stock text is "57%"; with left and right text set it becomes "<57>", without the
        // percent sign.
        assertEquals("57%", meter.mBatteryPercentView.getText().toString());
        put("dkui_custom_battery_text", 1);
        Settings.System.putString(app.getContentResolver(), "dkui_custom_battery_text_left", "<");
        Settings.System.putString(app.getContentResolver(), "dkui_custom_battery_text_right", ">");
        XposedBridge.callHooked(setText, meter);
        assertEquals("<57>", meter.mBatteryPercentView.getText().toString());
    }

    @Test
    public void lockScreenGetsTheModuleClockAfterTheStockOne() throws Throwable {
        // These resources return the host's constants for the two container names and 0 for every
        // other name, so the hook can find the containers by name.
        Context systemUi = new android.content.ContextWrapper(app) {
            final android.content.res.Resources resources = new android.content.res.Resources(
                    app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
                @Override
                public int getIdentifier(String name, String type, String pkg) {
                    if (name.equals("status_view_container")) return com.android.keyguard.KeyguardStatusView.STATUS_VIEW_CONTAINER;
                    if (name.equals("keyguard_clock_container")) return com.android.keyguard.KeyguardStatusView.KEYGUARD_CLOCK_CONTAINER;
                    return 0;
                }
            };

            @Override
            public android.content.res.Resources getResources() {
                return resources;
            }
        };
        // With style 2, the module's date and time view must be the second child, after the stock
        // clock, and its current clock must be the class chosen for that style.
        put("keyguard_clock_style", 2);
        com.android.keyguard.KeyguardStatusView status = (com.android.keyguard.KeyguardStatusView) XposedBridge.callHooked(
                com.android.keyguard.KeyguardStatusView.class.getConstructor(Context.class, AttributeSet.class, int.class), null, systemUi, null, 0);
        XposedBridge.callHooked(com.android.keyguard.KeyguardStatusView.class.getMethod("onFinishInflate"), status);
        assertTrue(status.container.getChildAt(1) instanceof com.torvodor.optools.module.view.DkuiKeyguardDateTimeView);
        com.torvodor.optools.module.view.DkuiKeyguardDateTimeView clock =
                (com.torvodor.optools.module.view.DkuiKeyguardDateTimeView) status.container.getChildAt(1);
        assertTrue(clock.currentClock instanceof com.torvodor.optools.module.view.OPPOLeftTopClock);
    }

    @Test
    public void carrierTextFollowsItsEnabledAndCustomKeys() throws Throwable {
        // These resources map the host's ID to the name keyguard_carrier_text, so the hook
        // recognises the view.
        Context systemUi = new android.content.ContextWrapper(app) {
            final android.content.res.Resources resources = new android.content.res.Resources(
                    app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
                @Override
                public String getResourceEntryName(int id) {
                    return id == com.android.keyguard.CarrierText.ID ? "keyguard_carrier_text" : super.getResourceEntryName(id);
                }
            };

            @Override
            public android.content.res.Resources getResources() {
                return resources;
            }
        };
        Class<com.android.keyguard.CarrierText> type = com.android.keyguard.CarrierText.class;
        com.android.keyguard.CarrierText carrier = (com.android.keyguard.CarrierText) XposedBridge.callHooked(
                type.getConstructor(Context.class, AttributeSet.class), null, systemUi, null);
        XposedBridge.callHooked(type.getMethod("onAttachedToWindow"), carrier);
        XposedBridge.callHooked(type.getMethod("updateCarrierText"), carrier);
        // Before any carrier settings, the stock text is shown.
        assertEquals("Carrier", carrier.getText().toString());

        Settings.System.putString(app.getContentResolver(), "keyguard_carrier_text_custom", "Hello");
        put("keyguard_carrier_text_enabled", 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Enabling the setting applies the custom text at once, and a later stock
        // updateCarrierText keeps it.
        assertEquals("Hello", carrier.getText().toString());
        XposedBridge.callHooked(type.getMethod("updateCarrierText"), carrier);
        assertEquals("Hello", carrier.getText().toString());

        // Turning the setting off brings the stock text back.
        put("keyguard_carrier_text_enabled", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Carrier", carrier.getText().toString());
    }

    @Test
    public void sideGestureTakesTheCurveColourAndTheSizedIcon() throws Throwable {
        // The colour is stored as an int; the size "20|30" is read as width then height, and the
        // back icon bitmap is scaled to 20 by 30.
        put("sidebar_custom_color", 0xFF00FF00);
        put("sidebar_custom_icon", 1);
        Settings.System.putString(app.getContentResolver(), "sidebar_custom_icon_path", "android.resource://com.torvodor.optools/drawable/aod_bg1");
        Settings.System.putString(app.getContentResolver(), "sidebar_custom_icon_size", "20|30");
        com.ixlalor.phone.OpSideGestureNavView side = (com.ixlalor.phone.OpSideGestureNavView) XposedBridge.callHooked(
                com.ixlalor.phone.OpSideGestureNavView.class.getConstructor(Context.class), null, app);
        assertEquals(0xFF00FF00, side.mBezierPaint.getColor());
        assertEquals(20, side.mBackIcon.getWidth());
        assertEquals(30, side.mBackIcon.getHeight());
    }
}
