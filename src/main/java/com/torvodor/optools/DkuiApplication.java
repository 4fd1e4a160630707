/*
 * Sets up process-wide state on start: the static app reference, the crash handler, the preference
 * helper, the feature flag array and two notifier helpers. It then starts the cloud SDK. Other
 * classes read these statics directly, so they are valid only after onCreate has run in this
 * process. Writes to system settings go out as broadcasts through setIntSetting.
 */
package com.torvodor.optools;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.settings.item.CloudUser;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.core.AVOSCloud;
import cn.leancloud.core.AppConfiguration;
import io.reactivex.schedulers.Schedulers;

import app.crash.CrashHandler;
import app.eyecare.EyeCareNotifier;
import app.ui.dialog.PrefsHelper;
import app.ui.startup.notification.VisualizerNotification;
import dkui.fod.animation.DkuiUtils;
import dkui.fod.animation.FeatureSupportUtils;

public class DkuiApplication extends Application {
    /**
     * Null until onCreate runs, and null in processes where this class never starts, which
     * CacheEntry.context() uses to pick its context.
     */
    public static DkuiApplication app;
    public static PrefsHelper prefs;
    /**
     * Holds the same instance as prefs; both names are assigned in one statement.
     */
    public static PrefsHelper prefsHelper;
    /**
     * [0] custom fingerprint supported, [1] notification light supported, [2] the account screen
     * is to check the pro state once. Both names are the same array.
     */
    public static boolean[] featureFlags;
    /**
     * Alias of featureFlags; writing through either name changes both.
     */
    public static boolean[] feature;
    public static boolean featureEnabled;
    public static String emptyText;
    public static String packageName;
    public static VisualizerNotification settingsHolder;
    public static EyeCareNotifier themeManager;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // The previous default handler is saved before the crash handler replaces it, so the crash
        // handler keeps a reference to it.
        CrashHandler.instance.context = this;
        CrashHandler.instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance);
        // Must be set before initCloud, which reads the cloud settings from prefs.
        prefs = prefsHelper = PrefsHelper.getInstance(this);
        // The feature checks run once at start-up, and index 2 always begins false.
        featureFlags = feature = new boolean[]{
                FeatureSupportUtils.isFeatureSupported("OP_FEATURE_SUPPORT_CUSTOM_FINGERPRINT"),
                FeatureSupportUtils.isFeatureSupported("OP_FEATURE_NOTIFICATION_LIGHT"), false};
        settingsHolder = new VisualizerNotification(this);
        themeManager = new EyeCareNotifier(this, prefs);
        initCloud();
    }

    /**
     * Starts the LeanCloud SDK for the account screen. App id, key and server URL are settings;
     * the URL defaults to this machine. Results come back on the main thread, and log-in returns
     * the CloudUser subclass.
     */
    public void initCloud() {
        // Every cache category of the SDK shares this one directory under the app's files folder.
        String dir = getFilesDir().getAbsolutePath() + "/leancloud/";
        AppConfiguration.configCacheSettings(dir, dir, dir, dir, dir, dir, null);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        AppConfiguration.config(true, () -> Schedulers.from(mainHandler::post));
        // Subclass registration comes before initialize, so objects built after start-up can use
        // CloudUser.
        AVObject.registerSubclass(CloudUser.class);
        AVUser.alwaysUseSubUserClass(CloudUser.class);
        AVOSCloud.initialize(prefs.preferences.getString("leancloud_app_id", "optools-app-id"),
                prefs.preferences.getString("leancloud_app_key", "optools-app-key"),
                prefs.preferences.getString("leancloud_server_url", "http://localhost:3000"));
    }

    /** The app cannot write Settings.System itself: the module writes the value. */
    public void setIntSetting(String key, int value) {
        DkuiUtils.broadcastIntValue(this, key, value);
    }
}
