/*
 * Loads a custom fingerprint animation from another package's drawables and keeps two image views
 * sized to a user scale, all driven by Settings.System values. The constructor registers a
 * SettingsObserver on four keys and does a first load. Later changes to the delay key reread
 * delayTime, scale changes resize the views, and the other two keys rerun loadSettings.
 * loadSettings parses the info string, resolves numbered frame drawables into frameResIds, and
 * falls back to resetAnimation when anything is missing. setAnimViews must run before scaling has
 * any effect, because it records the base size that applyScale multiplies.
 */
package dkui.fod.animation;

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

import app.ui.dialog.ShortcutHelper;
import de.robv.android.xposed.XposedBridge;

import java.util.ArrayList;
import java.util.List;

public class FodAnimController
{
    /**
     * Set true only after the info string parses; loadSettings clears it first on every run.
     */
    public boolean customAnimEnabled = false;

    public ImageView animView;
    public ImageView mirrorView;

    public AnimationDrawable animDrawable;
    public int stockAnimWidth;
    public int stockAnimHeight;

    public int delayTime;

    public Context context;
    public Resources animResources;
    public Context animContext;
    public int frameEnd = 0;
    public int frameStart = 0;
    public String packageName = "";
    public String namePrefix = "";
    /**
     * Frame drawable ids in frame order, non-null only when at least two frames resolved.
     */
    public int[] frameResIds = null;
    public List<Integer> frameIds;


     /**
      * Records the anim view's current layout size as the base before applyScale changes it, so
      * the mirror view is scaled to the anim view's size rather than its own. With a null animView
      * the previous base size is kept.
      */
     public void setAnimViews(ImageView animV, ImageView mirro) {
         animView = animV;
         mirrorView = mirro;
         if (animView != null) {
            ViewGroup.LayoutParams layoutParams = animView.getLayoutParams();
            stockAnimWidth = layoutParams.width;
            stockAnimHeight = layoutParams.height;
         }

         ShortcutHelper.logInfo(" fod Anim updateSize stockAnimWidth = " + stockAnimWidth + "  ;  stockAnimHeight = " + stockAnimHeight );

         applyScale();
    }

    /**
     * Non-static inner class, so onChange writes the controller's fields directly; any URI other
     * than delay or scale, meaning the enable and info keys, triggers a full reload.
     */
    public class SettingsObserver extends ContentObserver {

        public final Uri delayTimeUri = Settings.System.getUriFor("dkui_custom_fod_animation_delay_time");
        public final Uri scaleUri = Settings.System.getUriFor("dkui_custom_fod_animation_scale");

        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            if (delayTimeUri.equals(uri)) {
                delayTime = DkuiUtils.getSettingInt(context, "dkui_custom_fod_animation_delay_time", 10);

            }else if (scaleUri.equals(uri)) {
                applyScale();
            }
            else {
                loadSettings();
            }
        }
    }

    public FodAnimController(Context context) {

        this.context = context;

        // new Handler() binds to the calling thread's Looper, so onChange runs on that thread, and
        // constructing on a thread without a Looper throws.
        SettingsObserver settingsObserver = new SettingsObserver(new Handler());
        final ContentResolver resolver = context.getContentResolver();


        resolver.registerContentObserver(Settings.System.getUriFor("custom_fod_animation"), false, settingsObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("dkui_custom_fod_animation_info"), false, settingsObserver);
        resolver.registerContentObserver(settingsObserver.delayTimeUri, false, settingsObserver);
        resolver.registerContentObserver(settingsObserver.scaleUri, false, settingsObserver);

        loadSettings();
        delayTime = DkuiUtils.getSettingInt(context, "dkui_custom_fod_animation_delay_time", 10);

        // No views are set yet, so this only takes effect for views that setAnimViews supplies
        // later.
        applyScale();
    }



    public void resetAnimation() {
        if (frameIds != null) {
            frameIds.clear();
            frameIds = null;
        }

        this.frameResIds = null;
        this.animDrawable = null;

        // Write back the current stock unlock animation style
        int cur = Settings.System.getInt(context.getContentResolver(), "op_custom_unlock_animation_style", 0);
        // If the key is unset, the 0 default is written, so the key exists afterward.
        Settings.System.putInt(context.getContentResolver(), "op_custom_unlock_animation_style", cur);
    }

    public void loadSettings() {
        boolean enabled = DkuiUtils.isSettingEnabled(this.context, "custom_fod_animation", 0);
        customAnimEnabled = false;

        if (enabled) {
            String infoString = Settings.System.getString(context.getContentResolver(), "dkui_custom_fod_animation_info");
            if (infoString != null && !infoString.isEmpty()) {
                try {
                    // Info format: package;drawable prefix;first frame;last frame
                    String[] splitArr = infoString.split("\\;");
                    // Fewer than four fields throws ArrayIndexOutOfBoundsException and a
                    // non-numeric frame throws NumberFormatException; both are caught below,
                    // leaving customAnimEnabled false, though earlier fields may already be
                    // assigned.
                    packageName = splitArr[0];
                    namePrefix = splitArr[1];
                    frameStart = Integer.parseInt(splitArr[2]);
                    frameEnd = Integer.parseInt(splitArr[3]);
                    String a = "";
                    for (String string : splitArr) {
                        a = a + string + " ; ";
                    }
                    ShortcutHelper.logInfo("updateCustomAnim infoString = " + a);
                    customAnimEnabled = true;
                } catch (Exception e) {
                    XposedBridge.log(e);
                }
            }
        }

        if (customAnimEnabled) {
            try {

                // A missing package throws NameNotFoundException, which is caught below and leads
                // to resetAnimation.
                animContext = this.context.createPackageContext(packageName,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                animResources = animContext.getResources();
                if (frameIds == null) {
                    frameIds = new ArrayList<>();
                }
                frameIds.clear();
                animDrawable = null;

                // Needs frameEnd strictly above frameStart, so equal bounds go straight to reset.
                // Example: prefix anim with frames 3 to 5 looks up anim_3, anim_4, anim_5 in that
                // order.
                if (frameEnd > frameStart) {
                    for (int i = frameStart; i <= frameEnd; i++) {
                        String name = namePrefix + "_" + i;
                        int frameId = animResources.getIdentifier(name, "drawable", packageName);
                        // getIdentifier returns 0 for names it can't find; those gaps are skipped
                        // rather than failing.
                        if (frameId != 0) {
                            frameIds.add(frameId);
                        }
                    }
                    // One resolved frame is not enough: if only anim_4 exists, the size is 1 and
                    // the method resets. The return skips the reset on success.
                    if (frameIds.size() > 1) {
                        frameResIds = frameIds.stream().mapToInt(i -> i).toArray();
                        return;
                    }
                }
            } catch (Exception e) {
                XposedBridge.log("DkuiFingerprintAnimUtils updateFrames error");
                XposedBridge.log(e);
            }
        }

        // Disabled, invalid or too few frames
        resetAnimation();
    }

    /**
     * Multiplies the stored base size, not the current layout size, so repeated calls don't
     * compound. Example: a base of 200 by 180 with scale 1.25 gives 250 by 225, and the int cast
     * truncates, so 201 times 1.25 = 251.25 becomes 251.
     */
    public void applyScale() {

        float scale = DkuiUtils.getSettingFloat(context, "dkui_custom_fod_animation_scale", 1.0f);
        int animW = (int) (stockAnimWidth  * scale);
        int animH = (int) (stockAnimHeight * scale);

        if (animView != null) {
            ViewGroup.LayoutParams layoutParams = animView.getLayoutParams();
            layoutParams.height = animH;
            layoutParams.width = animW;
            animView.setLayoutParams(layoutParams);
        }
        if (mirrorView != null) {
            ViewGroup.LayoutParams layoutParams = mirrorView.getLayoutParams();
            layoutParams.height = animH;
            layoutParams.width = animW;
            mirrorView.setLayoutParams(layoutParams);
        }
    }

}
