/*
 * Static helpers shared across the app. A fixed device tag built once from the product name and
 * SDK level starts every Xposed log line. colorSpan colors one range of a string and falls back to
 * plain text on bad bounds. resourceUri names a resource by its package, type and entry.
 * createShortcut adds a launcher shortcut to an activity class: it picks the pinned-shortcut API
 * or the install broadcast by SDK level and turns any failure into an error toast.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;

import de.robv.android.xposed.XposedBridge;

import java.util.List;

import app.crash.ThemeConstants;
import app.feedback.alerts.HookUtils;

/**
 * Static helpers for Xposed logging, colored text and home-screen shortcuts.
 */
public class ShortcutHelper {

    /**
     * Built once when the class loads. For example, product "foo" on SDK 30 gives "DK:(foo/30) ".
     */
    public static final String userAgentPrefix = new StringBuilder("DK:(")
            .append(Build.PRODUCT).append("/").append(Build.VERSION.SDK_INT).append(") ").toString();


    /**
     * Names the resource by package, type and entry name instead of its numeric id. An unknown id
     * throws Resources.NotFoundException.
     */
    public static String resourceUri(final Context context, int resourceId) {
        Resources resources = context.getResources();
        return Uri.parse(
                new StringBuilder("android.resource://")
                        .append(resources.getResourcePackageName(resourceId)).append("/")
                        .append(resources.getResourceTypeName(resourceId)).append("/")
                        .append(resources.getResourceEntryName(resourceId)).toString()
        ).toString();
    }

    // Drops the last three characters; empty input yields "-1".
    public static String dropLastThree(final String text) {
        // For "12345" this returns "12"; a non-empty string shorter than three characters makes
        // substring throw.
        return !TextUtils.isEmpty(text) ? text.substring(0, text.length() - 3) : "-1";
    }

    public static void logInfo(String info) {
        // Same format as logError: the device prefix, " === ", then the text.
        XposedBridge.log(userAgentPrefix + " === " + info);
    }

    public static void logError(Throwable cause) {
        // Appending the Throwable uses its toString, the class name and message only, with no
        // stack trace.
        XposedBridge.log(new StringBuilder().append(userAgentPrefix).append(" === ").append(cause).toString());
    }

    /**
     * If setSpan fails, for example because start or end falls outside content, the failure is
     * logged and the unstyled string is returned. Callers always get a non-null result.
     */
    public static SpannableString colorSpan(String content, int color, int start, int end) {
        SpannableString msp = new SpannableString(content);
        try {
            msp.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Log.e("Utils", "getRedColorString eeee :", e);
            HookUtils.logStackTrace();
        }
        return msp;
    }


    /**
     * Pre-O path: sends the launcher install broadcast, and "duplicate" false asks the launcher
     * not to add a second copy. The success toast is shown right after sending, with no
     * confirmation from the launcher.
     */
    public static void createLegacyShortcut(int resId, Class<?> resCls, String shortcutName, Context context) {

        // The extras below carry the label, the icon and the intent the shortcut launches.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", false);

        // Holds the package and resource name of the icon rather than a bitmap, so the receiver of
        // the broadcast loads the icon itself.
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), resId);

        // Explicit intent for resCls, started when the shortcut is tapped.
        Intent target = new Intent(context, resCls);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);

        context.sendBroadcast(shortcut);

        String msg = context.getString(R.string.shortcut_successful, shortcutName);
        // Shown through the application object rather than the calling context.
        ToastUtils.showToastMessage(DkuiApplication.app, msg, Toast.LENGTH_SHORT);
    }

    /**
     * NewApi is suppressed because createShortcut only calls this on O and above. An
     * already-pinned shortcut whose id equals key is reported to the user instead of being
     * requested again.
     */
    @SuppressLint("NewApi")
    public static void createPinnedShortcut(int resId, Class<?> resCls, String shortcutName, Activity activity, String key) {

        Intent target = new Intent();
        target.setComponent(new ComponentName(activity, resCls));
        // ShortcutInfo requires its intent to have an action; setIntent throws without one.
        target.setAction(Intent.ACTION_VIEW);

        // Stays false when pinning is not supported, so control then goes to the request branch.
        boolean isShortcutExist = false;
        ShortcutManager sm = (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);
        if (sm.isRequestPinShortcutSupported()) {
            if (sm.isRequestPinShortcutSupported()) {
                List<ShortcutInfo> pinnedShortcuts = sm.getPinnedShortcuts();
                for (ShortcutInfo shortcutInfo : pinnedShortcuts) {
                    // Matching is by id only, so a pinned shortcut with this key but another label
                    // still counts as existing.
                    if (shortcutInfo.getId().equals(key)) {
                        isShortcutExist = true;
                        break;
                    }
                }
            }
        }

        if (isShortcutExist) {
            String msg = activity.getString(R.string.shortcut_is_exist, shortcutName);
            HookUtils.showSnackbarWindow(activity, msg);
        } else {

            // A second lookup, by class; if the service is null or cannot pin, nothing is
            // requested and nothing is shown.
            ShortcutManager mShortcutManager = activity.getSystemService(ShortcutManager.class);
            if (mShortcutManager != null && mShortcutManager.isRequestPinShortcutSupported()) {
                // key becomes the shortcut id, which is what the existence check above compares
                // against.
                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(activity, key)
                                .setIntent(target)
                                .setShortLabel(shortcutName)
                                .setLongLabel(shortcutName)
                                .setIcon(Icon.createWithResource(activity, resId))
                                .build();
                // This only asks the launcher to prompt the user. The null callback means no
                // notice is received when it is accepted.
                mShortcutManager.requestPinShortcut(pinShortcutInfo, null);
            }
        }
    }


    /**
     * Uses the pinned-shortcut API on O and above and the broadcast otherwise. Any exception
     * becomes an error toast naming the shortcut.
     */
    public static void createShortcut(int resId, Class<?> resCls, String shortcutName, Activity activity, String key) {
        try {

            // O (API 26) is the first level with ShortcutManager.requestPinShortcut.
            if (ThemeConstants.sdkInt >= Build.VERSION_CODES.O) {
                createPinnedShortcut(resId, resCls, shortcutName, activity, key);
            } else {
                // The activity is passed as a plain Context, and key is not used on this path.
                createLegacyShortcut(resId, resCls, shortcutName, activity);
            }

        } catch (Exception e) {
            // Failures from either path end here, including a Resources.NotFoundException from an
            // unknown icon id.
            e.printStackTrace();
            String msg = activity.getString(R.string.shortcut_error, shortcutName);
            ToastUtils.showLongToast(activity, msg);
        }
    }


}
