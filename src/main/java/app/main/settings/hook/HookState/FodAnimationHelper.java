/*
 * Tracks the settings for a custom fod animation whose frames are drawables in another package,
 * and sizes the stock and animation image views. The constructor registers one observer for four
 * settings, then reads the frame info, delay and scale right away. updateCustomAnim parses the
 * info string, opens the other package's resources and resolves frame ids into frameArray, or
 * calls releaseFrames whenever that fails. applyScale multiplies the stock size captured by
 * updateSize, so it has no visible effect until updateSize supplies the views. The observer
 * refreshes the delay, reapplies the scale, or reloads the frames, depending on which setting
 * changed.
 */
package app.main.settings.hook.HookState;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.robv.android.xposed.XposedBridge;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog.ShortcutHelper;

public class FodAnimationHelper {

    public Context context;
    public boolean hasCustomAnim = false;
    /**
     * Exclusive bound; frames run from frameStart up to frameEnd - 1.
     */
    public int frameEnd = 0;
    public int frameStart = 0;
    public String pluginPackage = "";
    public String framePrefix = "";
    public List<Integer> frameIds;
    /**
     * Non-null only after a load that resolved at least two frames; releaseFrames resets it to
     * null.
     */
    public int[] frameArray = null;
    public AnimationDrawable animationDrawable;
    public Context pluginContext;
    public Resources resources;
    
    public int stockAnimWidth;
    public int stockAnimHeight;
    public ImageView stockView;
    public ImageView animationView;
    /**
     * Defaults to 10 when the setting is unset, and is re-read whenever the delay setting changes.
     */
    public int delayTime;

    public FodAnimationHelper(Context context) {
        this.context = context;
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, or it throws.
        FodSettingsObserver observer = new FodSettingsObserver(new Handler());
        ContentResolver resolver = this.context.getContentResolver();
        resolver.registerContentObserver(
                Settings.System.getUriFor("custom_fod_animation"), false, observer);
        resolver.registerContentObserver(
                Settings.System.getUriFor("dkui_custom_fod_animation_info"), false, observer);
        resolver.registerContentObserver(observer.delayTimeUri, false, observer);
        resolver.registerContentObserver(observer.scaleUri, false, observer);
        updateCustomAnim();
        this.delayTime = AodSettingsUtils.getInt(this.context, "dkui_custom_fod_animation_delay_time", 10);
        // At this point stockView and animationView are still null, so this call changes no view.
        applyScale();
    }

    public class FodSettingsObserver extends ContentObserver {
        public final Uri delayTimeUri = Settings.System.getUriFor("dkui_custom_fod_animation_delay_time");
        public final Uri scaleUri = Settings.System.getUriFor("dkui_custom_fod_animation_scale");

        public FodSettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (delayTimeUri.equals(uri)) {
                delayTime = AodSettingsUtils.getInt(context, "dkui_custom_fod_animation_delay_time", 10);
            } else if (scaleUri.equals(uri)) {
                applyScale();
            } else {
                updateCustomAnim();
            }
        }
    }

    public void updateSize(ImageView stockView, ImageView anim) {
        this.stockView = stockView;
        this.animationView = anim;
        if (this.stockView != null) {
            ViewGroup.LayoutParams params = stockView.getLayoutParams();
            // The captured sizes stay 0 until a non-null stock view is given.
            this.stockAnimWidth = params.width;
            this.stockAnimHeight = params.height;
        }

        ShortcutHelper.logInfo(" updateSize stockAnimWidth = " + stockAnimWidth
                                            + "  ;  stockAnimHeight = " + stockAnimHeight);
        // For example, a 200x200 stock view with scale 1.5 makes both views 300x300.
        applyScale();
    }

    public void releaseFrames() {
        if (frameIds != null) {
            frameIds.clear();
            frameIds = null;
        }
        frameArray = null;
        animationDrawable = null;
        // Writes back the same value it just read, defaulting to 0 when unset.
        int lastEffect = Settings.System.getInt(context.getContentResolver(), "op_custom_unlock_animation_style", 0);
        Settings.System.putInt(context.getContentResolver(), "op_custom_unlock_animation_style", lastEffect);
    }

    public void updateCustomAnim() {
        // Only the exact value 1 enables the custom animation; unset counts as 0.
        hasCustomAnim = Settings.System.getInt(context.getContentResolver(), "custom_fod_animation", 0) == 1;

        if (hasCustomAnim) {
            String s = Settings.System.getString(context.getContentResolver(), "dkui_custom_fod_animation_info");
            if (s == null || s.isEmpty()) {
                hasCustomAnim = false;
            } else {
                try {
                    // info format: package;prefix;startFrame;endFrame
                    String[] t = s.split("\\;");
                    pluginPackage = t[0];
                    framePrefix = t[1];
                    frameStart = Integer.parseInt(t[2]);
                    frameEnd = Integer.parseInt(t[3]);

                    String infoString = "";
                    for (String s1 : t) {
                        infoString += s1 + " ; ";
                    }
                    ShortcutHelper.logInfo("updateCustomAnim infoString = " + infoString);
                } catch (Exception e) {
                    XposedBridge.log(e);
                    hasCustomAnim = false;
                }
            }
        }

        if (hasCustomAnim) {
            try {
                // A missing package throws NameNotFoundException, which the catch below handles by
                // logging and releasing the frames.
                pluginContext = context.createPackageContext(pluginPackage,
                        Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                resources = pluginContext.getResources();
                if (frameIds == null) frameIds = new ArrayList<>();

                frameIds.clear();
                animationDrawable = null;

                // When frameEnd is not greater than frameStart, no ids are looked up and the
                // frames are released.
                if (frameEnd > frameStart) {
                    for (int i = frameStart; i < frameEnd; i++) {
                        String imgName = framePrefix + "_" + i;
                        int id = resources.getIdentifier(imgName, "drawable", pluginPackage);
                        // getIdentifier returns 0 for a name that does not exist, so missing
                        // frames are skipped and gaps in the numbering are allowed.
                        if (id != 0) {
                            frameIds.add(id);
                        }
                    }
                    // A single resolved frame counts as failure. Returning here is the only path
                    // that keeps the loaded frames, since every other path reaches releaseFrames.
                    if (frameIds.size() > 1) {
                        frameArray = frameIds.stream().mapToInt(i -> i).toArray();
                        return;
                    }
                }
            } catch (Exception e) {
                XposedBridge.log("DkuiFingerprintAnimUtils updateFrames error");
                XposedBridge.log(e);
            }
            releaseFrames();
        } else {
            releaseFrames();
        }
    }

    public void applyScale() {

        // The scale defaults to 1 when unset, so the views keep their captured size.
        final float scale_ratio = Settings.System.getFloat(context.getContentResolver(),
                "dkui_custom_fod_animation_scale", 1f);

        // The cast truncates, so 101 * 1.5 = 151.5 becomes 151.
        int newWidth = (int)(stockAnimWidth * scale_ratio);
        int newHeight = (int)(stockAnimHeight * scale_ratio);

        if (stockView != null) {
            ViewGroup.LayoutParams layoutParams = stockView.getLayoutParams();
            layoutParams.height = newHeight;
            layoutParams.width = newWidth;
            stockView.setLayoutParams(layoutParams);
        }

        if(animationView != null){
            ViewGroup.LayoutParams layoutParams = animationView.getLayoutParams();
            layoutParams.height = newHeight;
            layoutParams.width = newWidth;
            animationView.setLayoutParams(layoutParams);
        }
    }

}
