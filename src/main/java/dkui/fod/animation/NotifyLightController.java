/*
 * Keeps the notification light's style, tint and repeat and show flags in step with
 * Settings.System values, and applies the tint to up to two icon views. The constructor derives
 * the show default from DkuiTools.featureSupport and registers a LightObserver on five keys. Each
 * change is routed by key name to reloadStyle, loadColorSettings or loadRepeatAndShow. Icons and
 * the animator are plain public fields, so tinting and the animator reset reach them only once
 * they are set.
 */
package dkui.fod.animation;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;

import app.aod.hook.DkuiTools;
import de.robv.android.xposed.XposedHelpers;

public class NotifyLightController {
    /**
     * The field initializer runs before the constructor body, so the observer is created with this
     * shared handler.
     */
    public Handler handler = DkuiTools.handler;

    public Context hostContext;
    public Context context;
    public boolean colorEnabled;
    public int colorValue = 0;
    public int style = 0;
    public boolean repeatEnabled;
    public boolean showEnabled;
    public int defaultShow = 0;
    public int horizonAnimStyle;
    public ImageView primaryIcon;
    public ImageView secondaryIcon;
    public Object lightAnimator;
    public int lightIndex;
    public Context resContext;

    public final class LightObserver extends ContentObserver {

        public LightObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean bl, Uri uri) {
            super.onChange(bl, uri);

            // getUriFor builds URIs that end in the key name, so the last path segment identifies
            // the changed setting; the repeat and show keys fall to the else branch.
            String path = uri.getLastPathSegment();

            if (TextUtils.equals("aod_notify_light_style", path)) {
                reloadStyle(true);
            } else if (TextUtils.equals("aod_notify_light_color_value", path)
                    || TextUtils.equals("aod_notify_light_color_enabled", path)) {
                loadColorSettings();
            } else {
                loadRepeatAndShow();
            }

        }
    }

    public boolean isBlinkStyle(){
        return this.style == 2;
    }

    public void loadColorSettings() {
        colorEnabled = DkuiUtils.getSettingInt(hostContext, "aod_notify_light_color_enabled", 0) == 1;
        colorValue = DkuiUtils.getSettingInt(hostContext, "aod_notify_light_color_value", -14575885);
        // A null tint list removes the tint from the icons, so turning color off undoes an earlier
        // tint.
        ColorStateList tintList = colorEnabled ? ColorStateList.valueOf(colorValue) : null;
        if (primaryIcon != null) {
            primaryIcon.setImageTintList(tintList);
        }

        if (secondaryIcon != null) {
            secondaryIcon.setImageTintList(tintList);
        }
    }

    public void loadRepeatAndShow() {
        repeatEnabled = DkuiUtils.getSettingInt(hostContext, "aod_notify_light_repeat", 0) == 1;
        // Only a stored value of 1 counts as enabled; when the show key is unset, defaultShow from
        // the constructor decides.
        showEnabled = DkuiUtils.getSettingInt(hostContext, "aod_notify_light_show", defaultShow) == 1;
    }

    public void reloadStyle(boolean isNotify) {
        style = DkuiUtils.getSettingInt(hostContext, "aod_notify_light_style", 0);
        int cur = DkuiUtils.getSettingInt(hostContext, "op_custom_horizon_light_animation_style", 0);
        if (horizonAnimStyle != cur) {
            horizonAnimStyle = cur;
        }
        // Sets mLightIndex to -1 first, so setLightIndex(0) starts from an index other than 0;
        // both steps go through reflection and fail at runtime if the animator lacks that field or
        // method.
        if (lightAnimator != null ) {
            XposedHelpers.setIntField(lightAnimator, "mLightIndex", -1);
            XposedHelpers.callMethod(lightAnimator, "setLightIndex", new Object[]{0});
        }
        // The tint is reapplied only on notify calls with color on; with color off, any existing
        // tint is left as it is.
        if (colorEnabled && isNotify) {
            ColorStateList tintList = ColorStateList.valueOf(colorValue);
            if (primaryIcon != null) {
                primaryIcon.setImageTintList(tintList);
            }

            if (secondaryIcon != null) {
                secondaryIcon.setImageTintList(tintList);
            }
        }


    }

    public NotifyLightController(Context hostContext) {
        this.hostContext = hostContext;

        boolean[] flags = DkuiTools.featureSupport;
        if (flags != null) {
            // defaultShow stays 0 when featureSupport is null.
            defaultShow = flags[1] ? 1 : 0;
        }

        LightObserver observer = new LightObserver(handler);
        ContentResolver resolver = this.hostContext.getContentResolver();
        resolver.registerContentObserver(Settings.System.getUriFor("aod_notify_light_style"), false, observer);
        resolver.registerContentObserver(Settings.System.getUriFor("aod_notify_light_color_enabled"), false, observer);
        resolver.registerContentObserver(Settings.System.getUriFor("aod_notify_light_color_value"), false, observer);
        resolver.registerContentObserver(Settings.System.getUriFor("aod_notify_light_repeat"), false, observer);
        resolver.registerContentObserver(Settings.System.getUriFor("aod_notify_light_show"), false, observer);

    }
}
