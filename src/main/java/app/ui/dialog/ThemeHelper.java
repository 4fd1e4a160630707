/*
 * Static helpers for theming and for exporting one bundled image. saveImage gets a bitmap from
 * loadAssetBitmap, writes it under external storage through HookUtils, asks the media scanner to
 * index it and reports the outcome through ToastUtils.showLongToast. getAccentColor is a thin
 * wrapper over resolveColorAttr. setNightMode and isNightMode work on different layers: the first
 * changes the app-wide AppCompat default, the second reads the resource configuration of whatever
 * context it is given. The class holds no state.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.BuildCompat;

import com.torvodor.optools.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.feedback.alerts.HookUtils;

public class ThemeHelper {

    /**
     * Copies an asset image to Pictures/Dkui on external storage, replacing a file of the same
     * name, and has the media scanner index it. tip picks which success message is shown; any
     * failure toasts the exception text.
     */
    public static void saveImage(Activity activity, String assets, boolean tip) {
        // msg is assigned on every path, by the success branch or by the catch, before the single
        // toast at the end.
        String msg;
        try {
            String root_sd = Environment.getExternalStorageDirectory().toString();
            File file = new File(root_sd + "/Pictures/Dkui");
            // A non-directory at that path is moved to the dkui_back location, or deleted if the
            // move fails, so mkdirs can create the folder.
            if (!file.isDirectory() && !file.renameTo(HookUtils.getDkuiDirectory("dkui_back"))) {
                file.delete();
            }
            if (!file.exists()) {
                // The boolean result of mkdirs is not checked; mkdirs also creates any missing
                // parent folders.
                file.mkdirs();
            }
            // Example: asset "qr.png" is saved as "dkui_qr.png".
            String fileName = "dkui_" + assets;
            File fileImage = new File(file, fileName);
            // Removed first so the JPEG is written to a fresh file.
            if (fileImage.exists()) {
                fileImage.delete();
            }

            // A null from loadAssetBitmap, meaning the asset could not be opened or decoded, is
            // passed on to saveBitmapJpeg as is.
            Bitmap bitmap = loadAssetBitmap(activity, assets);
            HookUtils.saveBitmapJpeg(activity, bitmap, fileImage);
            // Lets gallery apps see the new file without a rescan of storage.
            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            localIntent.setData(Uri.fromFile(fileImage));
            activity.sendBroadcast(localIntent);
            // With tip true the message includes the saved file's absolute path; with tip false a
            // fixed message is shown instead.
            if (tip) {
                msg = activity.getString(R.string.dkui_save_picture_successful, fileImage.getAbsolutePath());
            } else {
                msg = activity.getString(R.string.dkui_about_weixin_scaner_select);
            }

        } catch (Exception e) {
            // Because Exception is caught, runtime failures land here as well as IO errors, and
            // each one becomes the fail message with its localized text.
            e.printStackTrace();
            Log.d("", "saveImage e = ", e);
            msg = activity.getString(R.string.dkui_save_picture_fail, e.getLocalizedMessage());
        }
        ToastUtils.showLongToast(activity, msg);
    }


    @ColorInt
    public static int resolveColorAttr(@NonNull Context context, @AttrRes int colorAttr) {
        // With a null AttributeSet, obtainStyledAttributes reads the value from the context's
        // theme alone, and index 0 of ta matches attrs[0].
        int[] attrs = {colorAttr};
        TypedArray ta = context.obtainStyledAttributes(null, attrs);
        try {
            // Falls back to opaque magenta 0xffff00ff when the theme does not set the attribute.
            // The finally block recycles the array on every path.
            return ta.getColor(0, 0xffff00ff);
        } finally {
            ta.recycle();
        }
    }

    /**
     * Builds an ACTION_VIEW intent on an app-specific URI that carries a fixed QR link.
     */
    public static void openAlipayQr(Context context) {
        String scheme = "alipayqr://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=" + "https://qr.alipay.com/YOUR_QR_CODE";
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(scheme);
        intent.setData(uri);
        // Opens the app-specific scheme only if some activity handles it. Otherwise it retries
        // with the https form of the same code and shows a toast if that also fails.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            // startActivity can throw when nothing handles the https link; the catch turns that
            // into a short toast built on the application context.
            try {
                uri = Uri.parse("https://qr.alipay.com/YOUR_QR_CODE");
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context.getApplicationContext(), "跳转失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Only the explicit night-yes value counts, so an undefined night mode returns false.
     */
    public static boolean isNightMode(Context context) {
        // uiMode packs several fields; the mask keeps only the night bits.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }


    /**
     * "light" and "dark" force a mode. Any other value follows the system on Q and above, and the
     * battery saver below Q.
     */
    public static void setNightMode(@NonNull String type) {
        // Matching is exact and case-sensitive, so "Dark" falls to the default branch.
        switch (type) {
            case "light":
                AppCompatDelegate
                        .setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "dark":
                AppCompatDelegate
                        .setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                // isAtLeastQ is true on API 29 and above.
                if (BuildCompat.isAtLeastQ()) {
                    AppCompatDelegate
                            .setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else {
                    AppCompatDelegate
                            .setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                }
        }
    }

    public static int getAccentColor(Context context) {
        // When the theme has no colorAccent, this returns opaque magenta through
        // resolveColorAttr's fallback.
        return resolveColorAttr(context, android.R.attr.colorAccent);
    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public static Bitmap loadAssetBitmap(Context context, String mName) {
        Bitmap bitmap = null;
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open(mName);
            // decodeStream returns null for data it cannot decode, and that null becomes the
            // result.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException ie) {
            // Only IOException is caught, so a missing asset gives null rather than an exception.
            ie.printStackTrace();
        }
        return bitmap;
    }


}
