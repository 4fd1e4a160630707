/*
 * Keeps a view group's background in step with two system settings, a custom-background flag and
 * an image path. The constructor registers one observer for both URIs on the shared handler, and
 * each change re-runs updateSettings. updateSettings loads the image through AodSettingsUtils and
 * sets it, or falls back to a transparent drawable. Only a path change also broadcasts whether the
 * image was applied. The constructor does not apply the settings itself, so the first background
 * appears only after refresh is called or a setting changes.
 */
package app.main.settings.hook.HookState;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.ViewGroup;

import app.main.settings.hook.HandlerHolder;
import app.ui.dialog.ShortcutHelper;
import app.feedback.alerts.HookUtils;

public class AodBackground {

    public Context context;
    public ViewGroup container;

    /**
     * Holds the flag as last read from settings, not whether an image was applied; updateSettings'
     * return value reports that.
     */
    public boolean isCustomBg;
    public Handler handler = HandlerHolder.handler;

    public AodBackground(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        SettingsObserver observer = new SettingsObserver(handler);
        ContentResolver resolver = this.context.getContentResolver();
        // notifyForDescendants is false, so only these exact URIs fire the observer.
        resolver.registerContentObserver(observer.customBgUri, false, observer);
        resolver.registerContentObserver(observer.pathUri, false, observer);
    }

    public void refresh(){
        updateSettings();
    }

    /**
     * Returns true only when the flag is on, the path has text and loadDrawable gives a non-null
     * drawable. For example, a flag that is on with an image that fails to load ends with a
     * transparent background and false.
     */
    public boolean updateSettings() {
        isCustomBg = AodSettingsUtils.isCustomBg(context);
        ShortcutHelper.logInfo("DkuiAodWindowUtils +++++ updateSettings isCustomBg= " + isCustomBg);
        String path = AodSettingsUtils.getCustomBgPath(context);
        if (isCustomBg && HookUtils.hasText(path)) {
            Drawable bd = AodSettingsUtils.loadDrawable(context, path);
            if (bd != null){
                ShortcutHelper.logInfo("DkuiAodWindowUtils +++++ setCustomBg -----");
                // A null container skips the view, but the return value still reports that the
                // image loaded.
                if (container != null) container.setBackground(bd);
                return true;
            }
        }

        ShortcutHelper.logInfo("DkuiAodWindowUtils +++++ updateSettings isCustomBg = " + isCustomBg
                                             + " ; path = " + path);
        // A transparent drawable replaces any earlier image, so turning the flag off or clearing
        // the path removes it.
        final ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);

        ShortcutHelper.logInfo("DkuiAodWindowUtils +++++ setCustomBg -----");
        if (container != null) container.setBackground(background);

        return false;
    }

    public final class SettingsObserver extends ContentObserver {
        public final Uri customBgUri = Settings.System.getUriFor("aod_bg_custom");
        public final Uri pathUri = Settings.System.getUriFor("aod_bg_path");

        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // A flag change only updates the view; a path change also broadcasts the outcome.
            if (customBgUri.equals(uri)) {
                updateSettings();
            } else if (pathUri.equals(uri)) {
                boolean e = updateSettings();
                AodBackground.this.notifyAodState(e);
            }
        }
    }

    private void notifyAodState(boolean isPreview) {
        Intent intent = new Intent("action.dk.UPDATE_AOD_STATE");
        // Carries updateSettings' result under "aod_set_state": true when the custom image was
        // set.
        intent.putExtra("aod_set_state", isPreview);
        context.sendBroadcast(intent);
    }
}
