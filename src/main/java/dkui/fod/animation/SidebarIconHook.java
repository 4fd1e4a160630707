/*
 * Replaces the back-gesture sidebar's icon bitmap and curve paint colour on a target object
 * through reflective field access, driven by four Settings.System keys. The constructor registers
 * one observer on those keys with the shared main handler, then applies the icon and the colour
 * once. A change to the colour key recolours the Paint held in mBezierPaint. A change to any other
 * registered key rebuilds mBackIcon from the custom image path, scaled to the stored size, or puts
 * back the default bitmap. iconReplaced records that a custom bitmap was set, so the default is
 * restored only after one.
 */
package dkui.fod.animation;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import de.robv.android.xposed.XposedHelpers;

import app.ui.dialog.ShortcutHelper;
import app.aod.hook.DkuiTools;
import app.feedback.alerts.HookUtils;

public class SidebarIconHook {

    public Context context;
    public Handler handler;
    /**
     * Object whose mBackIcon and mBezierPaint fields are read and written by name; it must declare
     * fields with those names for the reflective calls to succeed.
     */
    public Object target;
    public boolean iconReplaced;

    /**
     * Observer callbacks are delivered through DkuiTools.mainHandler.
     */
    public SidebarIconHook(Context ctx, Object target) {
        handler = DkuiTools.mainHandler;
        context = ctx;
        this.target = target;
        SettingsObserver observer = new SettingsObserver(handler);
        ContentResolver resolver = context.getContentResolver();
        resolver.registerContentObserver(Settings.System.getUriFor("sidebar_custom_icon"),
                false, observer);
        resolver.registerContentObserver(Settings.System.getUriFor("sidebar_custom_icon_path"),
                false, observer);
        resolver.registerContentObserver(Settings.System.getUriFor("sidebar_custom_color"),
                false, observer);
        resolver.registerContentObserver(Settings.System.getUriFor("sidebar_custom_icon_size"),
                false, observer);
        updateIcon();
        updateColor();
    }

    public void updateColor() {
        Paint paint = (Paint) XposedHelpers.getObjectField(target, "mBezierPaint");
        // The paint is changed in place, so the target's next draw picks up the colour without the
        // field being replaced.
        if (paint != null) {
            // Fallback when no colour is stored: grey 133,133,133 at alpha 128, roughly half
            // opacity.
            int defaultColor = Color.argb(128, 133, 133, 133);
            int color = Settings.System.getInt(context.getContentResolver(), "sidebar_custom_color",
                    defaultColor);
            paint.setColor(color);
        }
    }

    public void updateIcon() {
        boolean enabled = DkuiUtils.isSettingEnabled(context, "sidebar_custom_icon", 0);
        ShortcutHelper.logInfo("DkuiSidebarUtils +++++ updateSettings customIcon = " + enabled);
        if (enabled) {
            ContentResolver resolver = context.getContentResolver();
            String path = Settings.System.getString(resolver, "sidebar_custom_icon_path");
            Drawable d = DkuiUtils.loadDrawable(context, path);
            if (d != null) {
                Bitmap mBackIcon = (Bitmap) XposedHelpers.getObjectField(target, "mBackIcon");
                ShortcutHelper.logInfo("DkuiSidebarUtils +++++ setCustomIcon -----");
                // 初始化自定义图标宽高

                String customIconSize = DkuiUtils.getSidebarCustomIconSize(context);
                // Size is stored as "width|height" in pixels, and the pipe is escaped because
                // split takes a regex. With no stored value the icon becomes 100 by 100; for
                // example, "120|80" gives customWidth 120 and customHeight 80.
                String[] split = {"100", "100"};
                if (customIconSize != null) {
                    split = customIconSize.split("\\|");
                }
                int customWidth = Integer.parseInt(split[0]);
                int customHeight = Integer.parseInt(split[1]);

                // 获取Drawable宽高
                int w = d.getIntrinsicWidth();
                int h = d.getIntrinsicHeight();

                Log.i("Wooo","-drawableToBitmap--"+h+"--w--"+w);

                // 创建Bitmap对象
                Bitmap bitmap = Bitmap.createBitmap(w, h,
                        d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565);

                // 将Drawable内容绘制进Bitmap中
                Canvas canvas = new Canvas(bitmap);
                // The drawable is first rendered at its intrinsic size, into ARGB_8888 unless it
                // reports itself opaque. Bounds must match the bitmap before draw, or it would
                // paint into whatever bounds it had before.
                d.setBounds(0, 0, w, h);
                d.draw(canvas);

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                //2.设置想要的大小
                int newWidth = customWidth;
                int newHeight = customHeight;
                //3.计算缩放比例
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;
                //4.新建立矩阵
                Matrix matrix = new Matrix();
                // Each axis is scaled independently onto the requested size, so aspect ratio is
                // not kept. For example, a 200x100 drawable with size "100|100" scales by 0.5 and
                // 1.0. The true filter flag in createBitmap smooths the resampling.
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap modifiedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                // Overwriting the field swaps the bitmap the target draws, and iconReplaced then
                // allows a later reset to the default.
                XposedHelpers.setObjectField(target, "mBackIcon", modifiedBitmap);
                iconReplaced = true;
                return;
            }
        }
        // Reached when the setting is off or the image failed to load.
        if (iconReplaced) {
            Resources res = context.getResources();
            int drawableId = HookUtils.getResourceId(context,
                    "op_gesture_button_side_back", "drawable");
            Drawable d = res.getDrawable(drawableId);
            if (d != null) {
                // 创建Bitmap对象
                Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                // 将Drawable内容绘制进Bitmap中
                Canvas canvas = new Canvas(bitmap);
                // The default drawable is drawn at its intrinsic size into an ARGB_8888 bitmap
                // with no scaling.
                d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                d.draw(canvas);
                Matrix m = new Matrix();
                m.postRotate(180.0F);

                XposedHelpers.setObjectField(target, "mBackIcon", bitmap);
                ShortcutHelper.logInfo("DkuiSidebarUtils+++++ setDefaultIcon  ");
            }
        }
    }

    public final class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // The colour key only needs the paint refreshed; the toggle, path and size keys all
            // rebuild the bitmap.
            if (TextUtils.equals(uri.getLastPathSegment(), "sidebar_custom_color")) {
                updateColor();
            } else {
                updateIcon();
            }
        }
    }
}
