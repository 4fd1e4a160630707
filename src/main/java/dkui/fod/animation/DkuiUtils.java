/*
 * Thin helpers for Settings.System reads and writes, broadcasts of the android.dk.ACTION_SET_VALUE
 * intent, and loading an image from a stored path. loadDrawable first turns a path into a Uri with
 * resolveUri, then picks a loader by the Uri scheme. Any load failure is logged and gives null
 * rather than an exception. The broadcast helpers share one action and a set_key extra and differ
 * in the value extra, so a receiver can tell the value type by the extra's name.
 */
package dkui.fod.animation;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import app.feedback.alerts.HookUtils;
import app.ui.dialog.ResourceRef;

public class DkuiUtils {
    private static final String TAG = "DkuiUtils";

    /**
     * Returns null for a null or empty path, an unresolvable path, or any load failure.
     * android.resource Uris are opened through HookUtils.openResourceUri and drawn with the
     * context theme. content and file Uris are streamed through the ContentResolver and decoded.
     * Any other scheme is handed to createFromPath as the Uri string.
     */
    public static Drawable loadDrawable(Context context, String path) {
        Drawable drawable = null;
        Uri uri = resolveUri(context, path);

        if (uri != null) {
            String scheme = uri.getScheme();

            if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
                try {
                    ResourceRef ref = HookUtils.openResourceUri(context, uri);
                    drawable = ref.res.getDrawable(ref.resId, context.getTheme());
                } catch (Exception e) {
                    Log.w(TAG, "Unable to open content: " + uri, e);
                }
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
                InputStream stream = null;
                try {
                    stream = context.getContentResolver().openInputStream(uri);
                    drawable = Drawable.createFromResourceStream(context.getResources(), null, stream, null);
                } catch (Exception e) {
                    Log.w(TAG, "Unable to open content: " + uri, e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Log.w(TAG, "Unable to close content: " + uri, e);
                        }
                    }
                }
            } else {
                drawable = Drawable.createFromPath(uri.toString());
            }
        }

        return drawable;
    }

    /**
     * Sends the value as an int extra, set_ivalue; this method writes nothing to Settings.System.
     */
    public static void broadcastIntValue(Context context, String key, int value) {
        Intent intent = new Intent("android.dk.ACTION_SET_VALUE");
        intent.putExtra("set_key", key);
        intent.putExtra("set_ivalue", value);
        context.sendBroadcast(intent);
    }

    // Enabled maps to tools mode 0, disabled to mode 3
    public static void setToolsUserMode(Context context, boolean enable) {
        DkuiUtils.broadcastIntValue(context, "tools_user", enable ? 0 : 3);
    }

    public static String getAodBgPath(Context context) {
        return Settings.System.getString(context.getContentResolver(), "aod_bg_path");
    }

    public static String getFingerprintIconPath(Context context) {
        return Settings.System.getString(context.getContentResolver(), "fingerprint_icon_path");
    }

    /**
     * True only for a stored value of exactly 1; for example, 2 or the default 0 both give false.
     */
    public static boolean isSettingEnabled(Context context, String key, int def) {
        return Settings.System.getInt(context.getContentResolver(), key, def) == 1;
    }

    /** For the hooked process, which may write Settings.System itself. */
    public static void putInt(Context context, String key, int value) {
        Settings.System.putInt(context.getContentResolver(), key, value);
    }

    public static int getSettingInt(Context context, String key, int def) {
        return Settings.System.getInt(context.getContentResolver(), key, def);
    }

    public static String getSidebarCustomIconSize(Context context) {
        return Settings.System.getString(context.getContentResolver(), "sidebar_custom_icon_size");
    }

    /**
     * Returns -1 when the chosen key was never set.
     */
    public static int getClockStyle(Context context, boolean keyguard) {
        String key = keyguard ? "keyguard_clock_style" : "dkui_aod_clock_style";
        return Settings.System.getInt(context.getContentResolver(), key, -1);
    }

    public static boolean isToolsUser(Context context) {
        // True only for mode 3, the value setToolsUserMode(context, false) broadcasts; the default
        // 0 matches the enabled mode.
        return Settings.System.getInt(context.getContentResolver(), "tools_user", 0) == 3;
    }

    public static float getSettingFloat(Context context, String key, float def) {
        return Settings.System.getFloat(context.getContentResolver(), key, def);
    }

    /**
     * Calls StatusBarManager.collapsePanels by reflection. Any failure, such as the method being
     * absent or access being denied, is ignored and nothing happens.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object sbservice = context.getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapsePanels = statusbarManager.getMethod("collapsePanels");
            collapsePanels.setAccessible(true);
            collapsePanels.invoke(sbservice);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the int and string variants, this also sends a set_mode extra alongside the float in
     * set_fvalue.
     */
    public static void broadcastFloatValue(Context context, String key, String mode, float value) {
        Intent intent = new Intent("android.dk.ACTION_SET_VALUE");
        intent.putExtra("set_mode", mode);
        intent.putExtra("set_key", key);
        intent.putExtra("set_fvalue", value);
        context.sendBroadcast(intent);
    }

    public static boolean isAodBgCustom(Context context) {
        return DkuiUtils.isSettingEnabled(context, "aod_bg_custom", 0);
    }

    public static boolean isFingerprintIconCustom(Context context) {
        return DkuiUtils.isSettingEnabled(context, "fingerprint_icon_custom", 0);
    }

    public static void broadcastStringValue(Context context, String key, String value) {
        Intent intent = new Intent("android.dk.ACTION_SET_VALUE");
        intent.putExtra("set_key", key);
        intent.putExtra("set_svalue", value);
        context.sendBroadcast(intent);
    }

    public static String getStringSetting(Context context, String key) {
        return Settings.System.getString(context.getContentResolver(), key);
    }

    /**
     * Paths that begin with the android.resource scheme text are parsed as they stand; every other
     * path goes through HookUtils.getImageUriForPath. A null or empty path gives null, which
     * loadDrawable treats as nothing to load.
     */
    public static Uri resolveUri(Context context, String path) {
        if (path == null || path.isEmpty()) return null;
        return path.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE)
                ? Uri.parse(path)
                : HookUtils.getImageUriForPath(context, path);
    }
}
