/*
 * Keeps the fingerprint sensor icons in a host view hierarchy in step with system settings. The
 * constructor finds the normal, disabled and dim icon views by resource name in one parent, and
 * the white flash icon in the optional second parent. It then registers one observer on four
 * Settings.System keys and applies the current icon and flash tint once. Changes to the two flash
 * colour keys retint the white icon, and changes to the two icon keys reload the custom icon or
 * restore the default. The customIconShown flag carries state between calls, so the default is put
 * back only after a custom icon was set.
 */
package dkui.fod.animation;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ui.dialog.ShortcutHelper;
import app.feedback.alerts.HookUtils;

public class FingerprintIconHook {
    public Context context;
    public ImageView icon;
    public ImageView iconDisabled;
    public ImageView iconDim;
    public ImageView iconWhite;
    public Handler handler;
    /**
     * True while a custom drawable is on the icon views; when it is false and no custom icon
     * loads, updateDkuiFingerprintIcon leaves the views untouched.
     */
    public boolean customIconShown;
    /**
     * Routes setting changes: the two flash colour URIs go to updateFlashColor, and any other URI
     * it is registered for goes to updateDkuiFingerprintIcon.
     */
    public class FlashColorObserver extends ContentObserver {
        public final Uri colorSecUri;
        public final Uri colorEnabledUri;
        public FlashColorObserver(Handler handler) {
            super(handler);
            colorSecUri = Settings.System.getUriFor(
                    "fingerprint_flash_icon_colorsec");
            colorEnabledUri = Settings.System.getUriFor(
                    "fingerprint_flash_icon_color_enabled");
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (colorSecUri.equals(uri) || colorEnabledUri.equals(uri)) {
                updateFlashColor();
            } else {
                updateDkuiFingerprintIcon();
            }
        }
    }
    public FingerprintIconHook(Context context, ViewGroup fodP, ViewGroup normalP, Handler h) {
        this.context = context;
        icon = (ImageView) normalP.findViewById(getViewId(context, "op_fingerprint_icon"));
        iconDisabled = (ImageView) normalP.findViewById(getViewId(context, "op_fingerprint_icon_disable"));
        iconDim = (ImageView) normalP.findViewById(getViewId(context,"op_fingerprint_icon_dim"));
        // The flash parent may be null, which leaves iconWhite null, and updateFlashColor then
        // does nothing.
        if (fodP != null) {
            iconWhite = (ImageView)fodP.findViewById(getViewId(context, "op_fingerprint_icon_white"));
        }
        handler = h;
        FlashColorObserver observer = new FlashColorObserver(handler);
        ContentResolver resolver = this.context.getContentResolver();

        resolver.registerContentObserver(Settings.System.getUriFor
                ("fingerprint_icon_custom"), false, observer);
        resolver.registerContentObserver(Settings.System.getUriFor
                ("fingerprint_icon_path"), false, observer);
        resolver.registerContentObserver(observer.colorSecUri, false, observer);
        resolver.registerContentObserver(observer.colorEnabledUri, false, observer);
        // Running both updates once here makes the views reflect settings stored before any change
        // is observed.
        updateDkuiFingerprintIcon();
        updateFlashColor();
    }
    public void updateFlashColor() {
        if (iconWhite != null) {
            try {
                boolean enabled = DkuiUtils.isSettingEnabled(context,
                        "fingerprint_flash_icon_color_enabled", 0);
                Drawable d = iconWhite.getBackground();
                // Tint goes on the white icon's background drawable. With the enable key off, the
                // tint list is cleared so the drawable shows its own colours. Color.GREEN is used
                // when no colour has been stored.
                if (d != null) {
                    if (enabled) {
                        int colorSec = Settings.System.getInt(context.getContentResolver(),
                                "fingerprint_flash_icon_colorsec", Color.GREEN);
                        d.setTintList(ColorStateList.valueOf(colorSec));
                    } else {
                        d.setTintList(null);
                    }
                }
            } catch (Exception e) {
                // Any failure while reading settings or tinting is printed and ignored, and the
                // previous tint stays.
                e.printStackTrace();
            }
        }
    }
    /**
     * Resolves a view id by name within the context's own package; getIdentifier returns 0 when no
     * such name exists.
     */
    public final int getViewId(Context context, String viewIdName) {
        return context.getResources().getIdentifier(viewIdName, "id", context.getPackageName());
    }

    /**
     * Puts the same drawable on the normal and dim icons. The disabled icon also gets it for a
     * custom icon, but in the default case it gets the separate fp_icon_default_disable drawable.
     * Any view whose lookup returned null is skipped.
     */
    public final void setIconDrawable(Drawable d, boolean isDefault) {
        if (icon != null) {
            icon.setBackground(d);
        }
        if (iconDim != null) {
            iconDim.setBackground(d);
        }
        if (iconDisabled != null) {
            int drawableId;
            if (isDefault) {
                drawableId = HookUtils.getResourceId(context,
                        "fp_icon_default_disable", "drawable");
                d = context.getDrawable(drawableId);
            }
            iconDisabled.setBackground(d);
        }
    }
    public void updateDkuiFingerprintIcon() {
        ShortcutHelper.logInfo("+++++ updateDkuiFingerprintIcon -----");
        // A custom icon is used only if the setting is on and the drawable at the stored path
        // loads; a null drawable falls through to the default branch.
        if (DkuiUtils.isFingerprintIconCustom(context)) {
            String path = DkuiUtils.getFingerprintIconPath(context);
            Drawable d = DkuiUtils.loadDrawable(context, path);
            if (d != null) {
                customIconShown = true;
                setIconDrawable(d, false);
                return;
            }
        }
        // The default is restored only after a custom icon was shown, so a first run with no
        // custom icon keeps the host's own drawables.
        if (customIconShown) {
            // Use default icon
            ShortcutHelper.logInfo("+++++ setDefaultIcon -----");
            customIconShown = false;
            int drawableId = HookUtils.getResourceId(
                    context, "fod_icon_default", "drawable");
            Drawable d = context.getDrawable(drawableId);
            setIconDrawable(d, true);
        }
    }

}
