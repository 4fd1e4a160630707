/*
 * Holds the module's process-wide state in static fields and fills most of them in init. Init
 * stores the application context, the hooked package name and a two-entry feature flag array. It
 * also gives the broadcast mediator its context, power manager and shared phone-state monitor.
 * broadcastMediator must be assigned before init runs: init only fills in that object and fails if
 * it is missing.
 */
package app.aod.hook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import dkui.fod.animation.AodBackgroundController;
import dkui.fod.animation.FeatureSupportUtils;
import dkui.fod.animation.FingerprintIconHook;
import dkui.fod.animation.FodAnimController;
import dkui.fod.animation.SidebarIconHook;
import dkui.fod.animation.NotifyLightController;
import app.broadcast.BroadcastMediator;
import app.broadcast.PhoneStateMonitor;
import app.feedback.alerts.HookUtils;
import app.ui.dialog.ShortcutHelper;

import java.lang.reflect.Field;
import java.util.Objects;

public class DkuiTools {
	public static Context context;
	public static Handler handler;
	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	public static FingerprintIconHook fingerprintIconHook;
	public static SidebarIconHook sidebarIconHook;
	public static AodBgHolder aodBgHolder;
	public static FodAnimController fodAnimController;
	/** What the module answers the app's handshake with: the hooked package and the module's own version. */
	public static String supportSystem;
	public static String supportVersion = "1.4.6";
	public static NotifyLightController lightController;
	public static AodBackgroundController backgroundController;
	public static BroadcastMediator broadcastMediator;
	public static String toolsVersion;
	public static String serial = "";
	public static boolean[] featureSupport;

	public static void init(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}

		// Stores the application context rather than the passed component, since this static field
		// lives as long as the process.
		DkuiTools.context = context.getApplicationContext();
		supportSystem = context.getPackageName();
		FeatureSupportUtils.loadSerial();
		boolean customFingerprintSupported = false;

		// Ask OpFeatures through reflection whether the custom fingerprint feature is supported
		try {
			// Loads the OpFeatures class and its support method only when either one is still
			// missing, so repeated init calls reuse them.
			if (FeatureSupportUtils.opFeaturesClass == null || FeatureSupportUtils.isSupportMethod == null) {
				FeatureSupportUtils.loadOpFeatures();
			}
			// Retries loadSerial when the serial field is still empty after the first attempt
			// above.
			if (HookUtils.isNullOrEmpty(serial)) {
				FeatureSupportUtils.loadSerial();
			}

			// The constant's int value is the feature id handed to the support method. Any
			// reflection failure here jumps to the catch and leaves the flag false.
			final Field support = FeatureSupportUtils.opFeaturesClass.getDeclaredField("OP_FEATURE_SUPPORT_CUSTOM_FINGERPRINT");
			FeatureSupportUtils.isSupportMethod.setAccessible(true);
			support.setAccessible(true);
			// Calls the method statically, passing the feature id wrapped in an int array.
			customFingerprintSupported = (Boolean) FeatureSupportUtils.isSupportMethod.invoke(null, new int[]{support.getInt(null)});
		} catch (Exception ignored) {
			//ignore
		}
		// Index 0 is custom fingerprint support and index 1 is notification light support.
		featureSupport = new boolean[]{customFingerprintSupported,FeatureSupportUtils.isFeatureSupported("OP_FEATURE_NOTIFICATION_LIGHT")};
		BroadcastMediator mediator = broadcastMediator;
		// Throws NullPointerException if broadcastMediator was not assigned before init.
		Objects.requireNonNull(mediator);
		mediator.context = context.getApplicationContext();
		mediator.powerManager = (PowerManager) mediator.context.getSystemService(Context.POWER_SERVICE);

		// Double-checked creation so only one monitor is built; an existing instance is reused and
		// given to the mediator.
		if (PhoneStateMonitor.instance == null) {
			synchronized (PhoneStateMonitor.class) {
				if (PhoneStateMonitor.instance == null) {
					PhoneStateMonitor.instance = new PhoneStateMonitor(context);
				}
			}
		}

		mediator.state = PhoneStateMonitor.instance;
		// Records the installed version of the companion tools package for the log line below.
		toolsVersion = HookUtils.getVersionName(context, "com.torvodor.optools");
		HookUtils.initDkuiState(context);
		ShortcutHelper.logInfo("(-+?<>!~#$%^&*()_=:) init dkui tools version : " + toolsVersion);
	}
}
