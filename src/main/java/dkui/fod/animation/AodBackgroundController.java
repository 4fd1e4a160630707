/*
 * Keeps an AOD container's background in step with the aod_bg_custom and aod_bg_path system
 * settings. The constructor registers a SettingsObserver on both URIs, after dropping the observer
 * of the controller held in DkuiTools.backgroundController. Each change then runs
 * applyCustomBackground, which loads the image through DkuiUtils or falls back to a transparent
 * background. Only a path change also broadcasts the outcome.
 */
package dkui.fod.animation;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.ViewGroup;

import app.aod.hook.DkuiTools;
import app.feedback.alerts.HookUtils;
import app.ui.dialog.ShortcutHelper;

public class AodBackgroundController {
    /**
     * Change callbacks for the observer are posted on this handler, DkuiTools.mainHandler.
     */
    public Handler handler = DkuiTools.mainHandler;
    public ViewGroup container;
    public Context context;
    public boolean isCustomBg;
    public SettingsObserver settings;

    public AodBackgroundController(Context ctx, ViewGroup ct){
        context = ctx;
        container = ct;
        settings = new SettingsObserver(handler);
        ContentResolver resolver = context.getContentResolver();
        // A new AOD window replaces the kept controller, whose observer is let go.
        if (DkuiTools.backgroundController != null) {
            resolver.unregisterContentObserver(DkuiTools.backgroundController.settings);
        }
        // notifyForDescendants is false, so only these two exact URIs trigger onChange.
        resolver.registerContentObserver(settings.aodBgCustomUri, false, settings);
        resolver.registerContentObserver(settings.aodBgPathUri, false, settings);
    }

    public final class SettingsObserver extends ContentObserver {
        public final Uri aodBgCustomUri = Settings.System.getUriFor("aod_bg_custom");
        public final Uri aodBgPathUri = Settings.System.getUriFor("aod_bg_path");

        public SettingsObserver(Handler h) {
            super(h);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // A change to the on/off flag only reapplies the background; no state broadcast is
            // sent for it.
            if (aodBgCustomUri.equals(uri)) {
                applyCustomBackground();
            } else if (aodBgPathUri.equals(uri)) {
                boolean result = applyCustomBackground();
                // Notify listeners whether a custom background was applied
                Intent intent = new Intent("action.dk.UPDATE_AOD_STATE");
                intent.putExtra("aod_set_state", result);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Returns true only when aod_bg_custom is 1, the path passes HookUtils.isNotEmpty and
     * DkuiUtils.loadDrawable yields a drawable. For example, flag 1 with an unreadable path gives
     * false and a transparent background. A null container skips setBackground, but the return
     * value is the same.
     */
    public boolean applyCustomBackground() {
        isCustomBg = DkuiUtils.isAodBgCustom(context);
        ShortcutHelper.logInfo("DkuiAodWindowUtils +++++ updateSettings isCustomBg= " + isCustomBg);
        String path = DkuiUtils.getAodBgPath(context);
        Drawable drawable;
        if (isCustomBg && HookUtils.isNotEmpty(path)) {
            drawable = DkuiUtils.loadDrawable(context, path);
            if (drawable != null) {
                ShortcutHelper.logInfo("DkuiAodWindowUtils +++++ setCustomBg -----");
                if (container != null) {
                    container.setBackground(drawable);
                }
                return true;
            }
        }
        ShortcutHelper.logInfo("DkuiAodWindowUtils +++++ updateSettings isCustomBg = " + isCustomBg
                + " ; path = " + path);
        // Fall back to a transparent background
        drawable = new ColorDrawable(0);
        ShortcutHelper.logInfo("DkuiAodWindowUtils +++++ setCustomBg -----");
        if (container != null) {
            container.setBackground(drawable);
        }
        return false;
    }
}
