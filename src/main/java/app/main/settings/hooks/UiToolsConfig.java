/*
 * Static holder for state shared across hooks. It holds the helpers that hooks set and read, such
 * as aodWindowHelper written by ContextAfterHook and fodAnimationHelper read by
 * FingerprintAnimationHook, plus flags and a version name. init takes a non-null Context, reads
 * enabled from Settings and stores the context in contextHolder. It then initializes DkuiUtils and
 * records another package's installed version name.
 */
package app.main.settings.hooks;

import android.content.Context;
import android.os.Handler;

import app.main.settings.hooks.helpers.AnimationHelper;
import app.main.settings.hook.HookState.AodBackground;
import dkui.fod.animation.DkuiUtils;
import app.main.settings.hook.HookState.AodWindowController;
import app.main.settings.hooks.helpers.AodWindowHelper;
import app.main.settings.hooks.helpers.ContextHolder;
import app.main.settings.hook.HookState.FodAnimationHelper;
import app.main.settings.hooks.helpers.Settings;
import app.ui.dialog.ShortcutHelper;

public class UiToolsConfig {
    public static boolean enabled = false;
    public static String hookVersion = "";
    public static AnimationHelper animationHelper;
    public static FodAnimationHelper fodAnimationHelper;
    public static AodBackground aodBackground;
    public static AodWindowHelper aodWindowHelper;
    public static AodWindowController aodWindowController;
    public  static ContextHolder contextHolder;
    public  static Handler handler;
    public static String versionName;


    public static void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Context cannot be null");
        enabled = Settings.isEnabled();
        // contextHolder has to be assigned before init runs, since init writes into its field.
        contextHolder.context = context;
        DkuiUtils.init(context);

        // This local shadows the static field; "-1" remains if the package lookup throws, for
        // example when it is not installed.
        String versionName = "-1";
        try {
            versionName = context.getPackageManager().getPackageInfo("com.example.optools", 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        UiToolsConfig.versionName = versionName;
        ShortcutHelper.logInfo("(-+?<>!~#$%^&*()_=:) init dkui tools version : " + versionName);
    }


}
