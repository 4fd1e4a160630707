/*
 * Static helpers used both inside the app and from its hooks in other processes. The hook
 * installers take a target class loader and resolve classes and methods there by name, mostly with
 * the IfExists lookups so a missing one is skipped. They attach the callback objects and wrap all
 * of it in one try that logs any failure. initDkuiState creates the shared controllers in the
 * static fields, and updateHeadsetMode reads them, so it must run after. The remaining methods are
 * standalone helpers for shell commands, files, sizes, colors, network checks, dialogs and
 * snackbars; several read DkuiApplication.app, which has to be set before they are called.
 */
package app.feedback.alerts;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;
import com.google.android.material.snackbar.Snackbar;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.crash.ThemeConstants;
import app.ui.dialog.EmptyPlaceholder;
import app.ui.dialog.ResourceRef;
import app.ui.dialog.SettingsClickListener;
import app.ui.dialog.SystemPropertiesHelper;
import app.ui.dialog.ShortcutHelper;
import app.ui.dialog.StoragePermissionListener;
import app.ui.dialog.ToastUtils;
import app.aod.lighteffect.PulseDurationHook;
import app.aod.lighteffect.AodWindowInitHook;
import app.aod.lighteffect.KillLauncherHook;
import app.aod.lighteffect.MultiAppStateHook;
import app.aod.lighteffect.SysUiManagersInitHook;
import app.aod.lighteffect.MultiAppWhiteListHook;
import app.aod.lighteffect.OverrideResultHook;
import app.aod.lighteffect.SysUiManagersResetHook;
import app.aod.lighteffect.ServiceStartHook;
import app.aod.lighteffect.ServiceStartHookInner;
import app.aod.lighteffect.SwipeUpHoldSearchHook;
import app.aod.hook.ArgOverrideHook;
import app.main.settings.hooks.VolumeGravityHook;
import app.aod.hook.BatteryPercentAttachHook;
import app.systemui.core.aod.hook.ObserverUnregisterHook;
import app.aod.hook.BatteryTextHook;
import app.aod.hook.CarrierTextHook;
import app.aod.hook.ClockUpdateFactory;
import app.aod.hook.ClockViewInitHook;
import app.aod.hook.DateViewHook;
import app.aod.hook.DreamingStateHook;
import app.aod.hook.DelayedRefreshHook;
import app.aod.hook.ViewHookCallback;
import app.aod.hook.KeyguardCarrierTextHook;
import app.aod.hook.KeyguardSettingsHook;
import app.aod.hook.KeyguardSettingsDetachHook;
import app.aod.hook.KeyguardTextUpdateHook;
import app.aod.hook.StatusBarLunarHook;
import app.aod.hook.MetadataCallbackHandler;
import app.aod.hook.PercentUtilsInitHook;
import app.aod.hook.ScreenSettingsHook;
import app.aod.hook.ObserverRemovalHook;
import app.aod.hook.QSPanelSettingsHook;
import app.aod.hook.TileDualTargetHook;
import app.aod.hook.ScreenOffHook;
import app.systemui.core.aod.hook.ScreenOnHook;
import app.aod.hook.ClockUpdateHook;
import app.aod.hook.SystemUIServiceHook;
import app.systemui.core.aod.hook.ColumnsCountHook;
import app.aod.hook.WakingUpHook;
import app.eyecare.EyeCareOverlay;
import app.main.core.feedback.flash.FlashController;
import app.tools.core.feature.screen.ScreenStateListener;
import dkui.fod.animation.LauncherGridSettings;
import dkui.fod.animation.StatusBarDateLunar;
import dkui.fod.animation.SysUiManagers;
import app.aod.hook.AodHooks;
import visualizer.overlay.VisualizerManager;
import app.crash.core.clean.dialog.CleanController;
import app.ui.startup.model.ConfigEntry;
import cache.registry.CacheRegistry;
import io.reactivex.plugins.RxJavaPlugins;
import app.core.ui.settings.beans.CallFlashlightBean;
import app.core.ui.settings.beans.AutoAnswerBean;

import static de.robv.android.xposed.XposedBridge.hookAllConstructors;
import static de.robv.android.xposed.XposedBridge.hookMethod;
import static de.robv.android.xposed.XposedHelpers.findAndHookConstructor;
import static de.robv.android.xposed.XposedHelpers.findAndHookMethod;
import static de.robv.android.xposed.XposedHelpers.findClass;
import static de.robv.android.xposed.XposedHelpers.findClassIfExists;
import static de.robv.android.xposed.XposedHelpers.findMethodExact;
import static de.robv.android.xposed.XposedHelpers.findMethodExactIfExists;

public class HookUtils {

    /**
     * Holds the most recent no-network prompt; it is null until the first prompt and is replaced,
     * not reused, on each later one.
     */
    public static AlertDialog networkDialog;

    public static EyeCareOverlay eyeCareOverlay;

    /**
     * Last AutoAnswerBean given to updateHeadsetMode.
     */
    public static AutoAnswerBean callSettings;

    /**
     * Set by initDkuiState to HeadsetController.instance; updateHeadsetMode reads it without a
     * null check.
     */
    public static HeadsetController headsetController;
    /**
     * flashlightCallback and screenStateListener are assigned the same FlashController in one
     * statement of initDkuiState.
     */
    public static FlashController flashlightCallback;
    public static ScreenStateListener screenStateListener;

    public static Context appContext;
    public static CleanController cleanController;
    public static CallFlashlightBean callFlashlightBean;
    /**
     * Cache for getDkuiContext, which is synchronized on this class and so guards it.
     */
    public static Context dkuiContext;
    public static VisualizerManager visualizerManager;
    public static SysUiManagers sysUiManagers;
    public static LauncherGridSettings launcherGridSettings;
    public static StatusBarDateLunar statusBarDateLunar;

    public static String releaseVersion;
    public static String releaseNotes;

    public static String previousVersion;
    public static String previousNotes;

    public static String olderVersion;
    public static String olderNotes;

    public static String legacyVersion;
    public static String legacyNotes;

    public static String oldestVersion;

    /**
     * Both null and a length of 0 count as empty.
     */
    public static boolean isNullOrEmpty(CharSequence charSequence) {
        return charSequence == null || TextUtils.isEmpty(charSequence);
    }

    /**
     * Formats as #aarrggbb in lowercase. Each channel is padded because Integer.toHexString(8) is
     * "8". Example: 0xFF00800A gives "#ff00800a".
     */
    public static String toColorHex(int color) {
        // Each Color channel is 0 to 255, so toHexString gives one or two digits and a single
        // leading zero is enough.
        String hexString = Integer.toHexString(Color.alpha(color));
        if (hexString.length() == 1) {
            hexString = "0" + hexString;
        }
        String hexString2 = Integer.toHexString(Color.red(color));
        if (hexString2.length() == 1) {
            hexString2 = "0" + hexString2;
        }
        String hexString3 = Integer.toHexString(Color.green(color));
        if (hexString3.length() == 1) {
            hexString3 = "0" + hexString3;
        }
        String hexString4 = Integer.toHexString(Color.blue(color));
        if (hexString4.length() == 1) {
            hexString4 = "0" + hexString4;
        }
        return "#" + hexString + hexString2 + hexString3 + hexString4;
    }
    
    /**
     * Looks only in the context's own package. getIdentifier returns 0 when there is no match.
     */
    public static int getResourceId(Context context, String name, String type) {
        // Example: name "title" with type "string" finds R.string.title only if the package of
        // this context defines it.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Expects the class loader of the launcher process; every launcher class below is resolved by
     * name through it.
     */
    public static void hookLauncherClasses(ClassLoader classloader) {
        // Runs only on SDK 29 or lower, or when the android11_launcher preference is on. Each
        // class and method is looked up with the IfExists variants, so a missing one is skipped.
        // An exception from any hook stops the ones after it.
        if (SystemPropertiesHelper.getBoolean("android11_launcher", false)
                || ThemeConstants.sdkInt <= 29) {
            try {
                // InvariantDeviceProfile gets two hooks: its (Context) constructor and its
                // initGrid(Context, String), the latter only when that exact signature exists.
                Class invariantDeviceProfileCls = findClassIfExists("net.oneplus.launcher.InvariantDeviceProfile", classloader);
                if (invariantDeviceProfileCls != null) {
                    findAndHookConstructor(invariantDeviceProfileCls, Context.class, new ServiceStartHook());
                    Method invariantMethod = findMethodExactIfExists(invariantDeviceProfileCls, "initGrid", Context.class, String.class);
                    if (invariantMethod != null) {
                        hookMethod(invariantMethod, new ServiceStartHookInner());
                    }
                }
                Class utilitiesCls = findClassIfExists("net.oneplus.launcher.Utilities", classloader);
                Class launcherAppStateCls = findClassIfExists("net.oneplus.launcher.LauncherAppState", classloader);
                // KillLauncherHook is given the Utilities class and is attached to
                // LauncherAppState.getLocalProvider(Context) only when that method is found.
                if (invariantDeviceProfileCls != null && utilitiesCls != null) {
                    Method getLocalProviderM = findMethodExactIfExists(launcherAppStateCls, "getLocalProvider", Context.class);
                    if (getLocalProviderM != null) {
                        XposedBridge.hookMethod(getLocalProviderM, new KillLauncherHook(utilitiesCls));
                    }
                }

                Class<?> IconSizeUtilsCls = XposedHelpers.findClassIfExists("net.oneplus.launcher.customization.IconSizeUtils", classloader);
                if (IconSizeUtilsCls != null) {
                    // Only the getIconSizeScale(String) overload is matched.
                    Method IconSizeUtilsM = XposedHelpers.findMethodExactIfExists(IconSizeUtilsCls, "getIconSizeScale", String.class);
                    if (IconSizeUtilsM != null) {
                        hookMethod(IconSizeUtilsM, new OverrideResultHook());
                    }
                }

                Class<?> allAppsSwipeControllerCls = findClassIfExists("net.oneplus.launcher.touch.AllAppsSwipeController", classloader);
                if (allAppsSwipeControllerCls != null) {
                    // Boolean.TYPE is the primitive boolean, so onDragStart(boolean) matches but
                    // an onDragStart(Boolean) would not.
                    Method swipeControllerM = findMethodExactIfExists(allAppsSwipeControllerCls, "onDragStart", Boolean.TYPE);
                    if (swipeControllerM != null) {
                        hookMethod(swipeControllerM, new SwipeUpHoldSearchHook());
                    }
                }
            } catch (Exception e) {
                // The exception goes both to standard error and to the Xposed log.
                e.printStackTrace();
                XposedBridge.log(e);
            }
        }
    }

    /**
     * 在NotificationMediaManager构造时注入MediaListener代理
     */
    public static void hookMediaManager(ClassLoader classLoader) {
        try {
            // Both classes are looked up in the SystemUI class loader passed in; if either is
            // missing nothing is hooked.
            Class<?> classNotificationMediaManager = findClassIfExists("com.android.systemui.statusbar.NotificationMediaManager", classLoader);
            if (classNotificationMediaManager != null) {
                Class<?> classMediaListener = findClassIfExists("com.android.systemui.statusbar.NotificationMediaManager.MediaListener", classLoader);
                if (classMediaListener != null) {
                    InvocationHandler handler = new MetadataCallbackHandler();
                    // The proxy is created with the target's class loader because MediaListener
                    // exists only there. The same proxy instance is handed to every constructor
                    // hook.
                    Object proxy = Proxy.newProxyInstance(classLoader, new Class[]{classMediaListener}, handler);
                    // Every method called on the proxy is routed to the handler's invoke,
                    // whichever listener method SystemUI calls.
                    hookAllConstructors(classNotificationMediaManager, new ViewHookCallback(proxy));
                }
            }
        } catch (Throwable e) {
            // Throwable is caught, so even a linkage error stops only this setup and is logged at
            // debug level.
            Log.d("DK:HookMusicVisualizer", "Error msg :", e);
        }
    }
    
    /**
     * Timeouts are padded: outTime = 3000 gives a 4000 ms connect timeout and a 5000 ms read
     * timeout. Returns null for any status other than 200 or on IOException. Lines are joined with
     * no separator, so newlines in the body are lost.
     */
    public static String httpGet(String strUrl, int outTime) {
        String result = null;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(outTime+1000);
            conn.setReadTimeout(outTime+2000);
            conn.setRequestMethod("GET");
            // openConnection does not connect; getResponseCode sends the request, so connect and
            // read timeouts surface here as IOException.
            int responseCode = conn.getResponseCode();
            // Any code other than 200, such as 204 or 404, leaves result null.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                BufferedReader reader = null;
                try {
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String line;
                StringBuilder sb = new StringBuilder();
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A read error part way through still returns the text read so far rather than
                // null.
                result = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Only the URL is logged here; the exception itself went to printStackTrace above.
            Log.d("CommonUtils", "getHttpResponse strUrl = " + strUrl);
        }
        return result;
    }

    /**
     * The target file is truncated and rewritten on every call. Only byteCount bytes of each read
     * are written, so a short final chunk does not add trailing garbage.
     */
    public static void copyAssetToFiles(Context context, String filename) {
        try {
            File outFile = context.getFilesDir();
            if (!outFile.exists()) {
                outFile.mkdirs();
            }
            File outFile2 = new File(outFile, filename);
            if (!outFile2.exists()) {
                outFile2.createNewFile();
            }

            InputStream is = context.getAssets().open(filename);
            FileOutputStream fos = new FileOutputStream(outFile2);
            // The asset is streamed in 1 KB chunks rather than loaded whole.
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            is.close();
            fos.close();
        } catch (IOException e) {
            // An IO failure is only printed; the caller is not told and gets no result to check.
            e.printStackTrace();
        }
    }
    
    /**
     * Shows the outcome of a shell command: the HTML from buildResultHtml goes into a text view
     * added to the message container of the first-start layout, in an alert with only an OK
     * button.
     */
    public static void showRootResultDialog(Context context, final ConfigEntry root) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the layout params of the XML root, which is why
        // explicit params are built below.
        View titleInfo = inflater.inflate(R.layout.dkui_first_start_view, null);

        // The text view is appended to whatever this container already holds in the inflated
        // layout.
        LinearLayout linearLayout = titleInfo.findViewById(R.id.text_view_message);
        TextView textView = (TextView) inflater.inflate(R.layout.dkui_text_content, null);
        // buildResultHtml returns a StringBuilder, so it is turned into a String before
        // Html.fromHtml.
        String text = buildResultHtml(root).toString();

        textView.setText(Html.fromHtml(text));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same dimension is used for the left and right margins of the message text.
        int marginSize = (int) context.getResources().getDimension(R.dimen.divide_line_height);
        params.leftMargin = params.rightMargin = marginSize;
        linearLayout.addView(textView, params);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dkui_root_command_result_title);
        builder.setView(titleInfo);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    /**
     * 应用是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Only NameNotFoundException counts as not installed.
        try {
            // Flags 0 requests no extra data; only whether the lookup throws matters.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ApkUtil", "isPackageInstalled :" + packageName + " is not available.");
            return false;
        }
    }

    /**
     * Long snackbar with the shared styling; null when view is null.
     */
    public static Snackbar showSnackbar(View view, String text) {
        return makeStyledSnackbar(view, text, Snackbar.LENGTH_LONG);
    }

    /**
     * The dialog is kept in networkDialog so other code can dismiss it. The connection state is
     * returned whether or not the prompt was shown.
     */
    public static boolean checkNetworkOrPrompt(Context context) {
        boolean isNetworkConnected = isNetworkConnected(context);
        if (!isNetworkConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.no_network);
            builder.setPositiveButton(R.string.set_network, new SettingsClickListener(context));
            // Cancel has no listener and only closes the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
            networkDialog = builder.create();
            networkDialog.show();
        }
        return isNetworkConnected;
    }

    /**
     * Mode 0 is forced when settings.instance is false. Modes 0 and 4 need no headset events and
     * unregister the receiver. Any other mode registers for wired plug and Bluetooth headset and
     * adapter broadcasts. Nothing happens unless the mode actually changes. headsetController must
     * already be set, which initDkuiState does before calling here.
     */
    public static void updateHeadsetMode(AutoAnswerBean settings) {
        // Stored before the mode check, so the latest settings are kept even when the mode is
        // unchanged.
        callSettings = settings;
        HeadsetController headsetController = HookUtils.headsetController;
        // Example: enable true with mode 2 gives 2; enable false gives 0 whatever mode is stored.
        int mode = settings.enable ? settings.mode : 0;
        Log.d("HeadsetController", "HeadsetController mode = " + mode + " ; registerReceived = " + headsetController.registerReceived + " ; workMode = " + headsetController.workMode);
        if (headsetController.workMode != mode) {
            headsetController.workMode = mode;
            if (mode == 0 || mode == 4) {
                // The registerReceived flag keeps register and unregister paired. Unregistering a
                // receiver that is not registered throws IllegalArgumentException. Both calls use
                // the application context, so the registration is not tied to an activity.
                if (headsetController.registerReceived) {
                    headsetController.context.getApplicationContext().unregisterReceiver(headsetController.headsetReceiver);
                    headsetController.registerReceived = false;
                    Log.d("HeadsetController", "unregisterReceiver ");
                }
            } else if (!headsetController.registerReceived) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.HEADSET_PLUG");
                intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
                intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                headsetController.context.getApplicationContext().registerReceiver(headsetController.headsetReceiver, intentFilter);
                headsetController.registerReceived = true;
                Log.d("HeadsetController", "registerReceiver ");
            }
            // After a change the stored headset state is refreshed at once rather than on the next
            // headset broadcast.
            headsetController.shouldAutoAnswer();
        }
    }

    /**
     * The package context is cached in a static after the first success. A failure leaves it null,
     * so the next call tries again. CONTEXT_INCLUDE_CODE gives the returned context a class loader
     * for that package's code.
     */
    public static synchronized Context getDkuiContext(Context context) {
        // The method is synchronized on the class, so two threads cannot both build and store the
        // context.
        if (dkuiContext == null) {
            try {
                // CONTEXT_IGNORE_SECURITY is paired with CONTEXT_INCLUDE_CODE so the package's
                // code can be loaded when the caller runs in another package's process.
                dkuiContext = context.createPackageContext("com.torvodor.optools", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                String message = "init mDkuiToolsContext = " + dkuiContext;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dkuiContext;
    }

   /**
 * 判断Root
 * 关键词：root
 */
public static boolean isRooted() {
    // Only checks whether an su file exists in these directories. It does not run it, and su
    // installed elsewhere is not detected.
    String[] pathDirs = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
    for (String pathDir : pathDirs) {
        File rootFile = new File(pathDir, "su");
        if (rootFile.exists()) {
            return true;
        }
    }
    return false;
}

    /**
     * Resolves the text from the activity and shows a long snackbar on its window via
     * showSnackbarWindow.
     */
    public static Snackbar showSnackbarRes(Activity activity, int stringResId) {
        String text = activity.getString(stringResId);
        return showSnackbarWindow(activity, text);
    }

    /**
     * 显示获取存储权限的提示
     */
    public static void showStoragePermissionDialog(final Context activity) {
        // saveBitmapJpeg shows this when a rationale is due; it has only a confirm button, handled
        // by StoragePermissionListener, and back simply closes it.
        new AlertDialog.Builder(activity).setTitle("提示")
                .setMessage("需要获取存储文件权限，以确保可以正常保存图片。")
                .setPositiveButton("确定", new StoragePermissionListener(activity))
                .create()
                .show();
    }

    public static void hookPercentUtils(ClassLoader classLoader) {
        int sdkInt = Build.VERSION.SDK_INT;
        // These hooks apply only up to SDK 28. A missing class is reported with a toast and its
        // hook is skipped.
        if (sdkInt > 28) {
            return;
        }
        try {
            Class classAodWindow = findClassIfExists("com.ixlalor.aod.DisplayViewManager", classLoader);
            if (classAodWindow != null) {
                // Every DisplayViewManager constructor gets the same AodWindowInitHook.
                hookAllConstructors(classAodWindow, new AodWindowInitHook());
            } else {
                // A missing class is logged and the method goes on, so the DozeParameters hook is
                // still tried.
                ShortcutHelper.logInfo(" AodWindows Couldn't find classAodWindow");
            }
            Class classDozeParameters = findClassIfExists("com.ixlalor.doze.DozeParameters", classLoader);
            if (classDozeParameters != null) {
                // Only the getPulseVisibleDuration(int) overload is hooked.
                findAndHookMethod(classDozeParameters, "getPulseVisibleDuration", int.class, new PulseDurationHook());
            } else {
                ShortcutHelper.logInfo("AodWindows Couldn't find classDozeParameters");
            }
        } catch (Exception e) {
            e.printStackTrace();
            XposedBridge.log(e);
        }
    }

    /**
     * Returns "-1" when the package is not found. versionName itself can be null.
     */
    public static String getVersionName(Context context, String packageName) {
        String name = "-1";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            name = packageInfo.versionName;
        } catch (Exception e) {
            // Any exception, not only NameNotFoundException, leaves the "-1" default.
            e.printStackTrace();
        }
        return name;
    }

    /**
     * A code of 0 is shown in gray and anything else in red. Newlines become <br> because
     * Html.fromHtml ignores plain line breaks.
     */
    public static StringBuilder buildResultHtml(ConfigEntry root) {
        int resultCode = root.code;
        String msg = root.title;
        String err = root.description;

        // Example: code 1 with stderr "Permission denied" gives a red 1, the error in red, then
        // the teal root-permission hint.
        StringBuilder stringBuilder = new StringBuilder("<p><strong>Result Code: </strong>");
        // result color
        if (resultCode == 0) stringBuilder.append("<font color='#808080");
        else stringBuilder.append("<font color='red");
        stringBuilder.append("'>");
        stringBuilder.append(resultCode);
        stringBuilder.append("</font></p>");

        // output color
        if (isNotEmpty(msg)) {
            // stdout and stderr each get their own headed block, and each block is added only when
            // that output is non-empty.
            stringBuilder.append("<p><strong>SuccessMsg:</strong></p>");
            stringBuilder.append("<p><font color='#808080'>");
            stringBuilder.append(msg.replace("\n", "<br>"));
            stringBuilder.append("</font></p>");
        }
        if (isNotEmpty(err)) {
            stringBuilder.append("<p><strong>ErrorMsg:</strong></p>");
            stringBuilder.append("<p><font color='red'>");
            stringBuilder.append(err.replaceAll("\n", "<br>"));
            stringBuilder.append("</font></p>");

            // answer stays empty when no keyword matches, so the hint block below is skipped.
            String answer = "";
            // Matching is case-insensitive. A read-only file system hint takes precedence over
            // permission denied. Hints are added only when there is error output.
            if (err.toLowerCase().contains("read-only file system")) {
                answer = "操作失败。请尝试在Magisk Manager 设置中打开“Magisk 核心功能模式”后重启设备，再来试试!!!";
            } else if (err.toLowerCase().contains("permission denied")) {
                answer = "请给予Root权限!!!";
            }

            if (isNotEmpty(answer)) {
                stringBuilder.append("<font color='");
                stringBuilder.append("#008080");
                stringBuilder.append("'>");
                stringBuilder.append(answer);
                stringBuilder.append("</font>");
            }
        }
        return stringBuilder;
    }

    /**
     * Same as toColorHex but drops alpha. Example: 0x80FF0000 gives "#ff0000".
     */
    public static String colorToRgbHex(int color) {
        String hexString = Integer.toHexString(Color.red(color));
        if (hexString.length() == 1) {
            hexString = "0" + hexString;
        }
        String hexString2 = Integer.toHexString(Color.green(color));
        if (hexString2.length() == 1) {
            hexString2 = "0" + hexString2;
        }
        String hexString3 = Integer.toHexString(Color.blue(color));
        if (hexString3.length() == 1) {
            hexString3 = "0" + hexString3;
        }
        return "#" + hexString + hexString2 + hexString3;
    }

    /**
     * Not cached. Returns null on any failure, so callers must check.
     */
    public static synchronized Context createPackageContext(Context context, String packageName) {
        // Shares the class lock with getDkuiContext, so the two never run at the same time.
        try {
            return context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. Example:
        // 10 dp at density 2.625 gives 26.25 + 0.5, truncated to 26.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 扣除已产生的数量，结果为负时报告错误并归零
     */
    public static long addClampedCas(AtomicLong requested, long n) {
        // Subtracts n from the outstanding count with a compare-and-set retry loop and returns the
        // new value. Long.MAX_VALUE means unbounded and is never decremented. Example: r = 5, n =
        // 3 stores and returns 2. With r = 2, n = 5 the error is reported and 0 is stored. If
        // another thread changes the value first, the loop retries, so the error can be reported
        // once per retry.
        for (; ; ) {
            long r = requested.get();
            if (r == Long.MAX_VALUE) {
                // An unbounded count stays unbounded however much was produced, and nothing is
                // reported.
                return Long.MAX_VALUE;
            }

            long u = r - n;

            if (u < 0) {
                RxJavaPlugins.onError(new IllegalStateException("More produced than requested: " + u));
                u = 0;
            }

            // compareAndSet fails if another thread changed the value since get, and the loop then
            // recomputes from the new value.
            if (requested.compareAndSet(r, u)) {
                return u;
            }
        }
    }

    /**
     * Only Wi-Fi, cellular and Ethernet transports count as connected. With no active network
     * there are no capabilities and the result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        // A null ConnectivityManager also gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
            if (nc != null) {
                // Example: a network whose only transport is Bluetooth gives false.
                return nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
        }
        return false;
    }

    /**
     * Only builds the path under the external storage root. The directory is not created.
     */
    public static File getDkuiDirectory(String appName) {
        // Example: appName "logs" gives the path dkui/logs under the external storage root.
        return new File(Environment.getExternalStorageDirectory(), "dkui/" + appName);
    }

    /**
     * 截取分隔符
     */
    public static String extractSeparator(String source) {
        // Derives the separator from a time pattern. Any ':' or a quoted 'h' gives ":", and that
        // check wins over "'.'". A quoted dot is returned with its quotes, as "'.'". Otherwise all
        // ASCII letters are stripped: "HH.mm" gives ".", and "HH mm" trims to "".
        String sep;
        if (source.contains(":") || source.contains("'h'")) {
            sep = ":";
        } else if (source.contains("'.'")) {
            sep = "'.'";
        } else {
            // Example: "HH-mm" gives "-" once the letters are stripped.
            sep = source.replaceAll("[a-zA-Z]", "").trim();
        }
        return sep;
    }

    public static void updateAodState(int state) {
        // Only state 1 counts as visible. Every other value hides.
        boolean visibility = (state == 1);
        // bgView and infoView are static fields of AodHooks; each is updated only when non-null.
        View hostView = AodHooks.bgView;
        if (hostView != null) {
            // Example: state 1 while the screen is interactive skips the background update,
            // whereas state 0 always reaches it.
            PowerManager powerManager = (PowerManager) hostView.getContext().getSystemService(Context.POWER_SERVICE);
            // 亮屏时不更新AOD背景状态
            if (!visibility || !powerManager.isInteractive()) {
                // callMethod finds updateAodGifBgState by name on the view's runtime class; the
                // boolean is passed boxed.
                XposedHelpers.callMethod(hostView, "updateAodGifBgState", new Object[]{visibility});
            }
        }
        View visualizerView = AodHooks.infoView;
        if (visualizerView != null) {
            // Unlike the background, the info view gets the new state whether or not the screen is
            // interactive.
            XposedHelpers.callMethod(visualizerView, "setVisibilityState", new Object[]{visibility});
        }
    }

    /**
     * 隱藏键盘
     */
    public static void hideKeyboard(Context context, View view) {
        // A null view has no window token to pass, so nothing is hidden.
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 小数修补方法
     */
    public static String concatFix(String string, String symbol) {
        // Appends ".00" before the unit only when no '.' is present, e.g. "500B" with "B" becomes
        // "500.00B". In that case symbol must occur in string; otherwise indexOf gives -1 and
        // substring throws StringIndexOutOfBoundsException.
        String returnStr = "";
        if (string.contains(".")) {
            returnStr = string;
        } else {
            int index = string.indexOf(symbol);
            returnStr = string.substring(0, index) + ".00" + symbol;
        }
        return returnStr;
    }

    /**
     * 显示Snackbar
     */
    public static Snackbar makeStyledSnackbar(View view, CharSequence text, int duration) {
        // A null view logs a warning and returns null, so callers of every snackbar helper here
        // must allow a null result.
        if (view == null) {
            Log.w("ContentValues", "showSnackBar with null view");
            return null;
        }
        Snackbar snackbar = Snackbar.make(view, text, duration);

        // A fixed opaque tint, applied whatever the theme.
        snackbar.setBackgroundTint(0xFF5CBA84);

        View snackbarLayout = snackbar.getView();
        TextView textContent = snackbarLayout.findViewById(R.id.snackbar_text);
        // Ten lines lets long messages show in full rather than being cut off at the default.
        textContent.setMaxLines(10);
        textContent.setTextSize(16F);
        textContent.setText(text);
        View parentView = (View) textContent.getParent();
        // These paddings are raw pixels, not dp, so they look smaller on denser screens.
        parentView.setPaddingRelative(38, 16, 32, 32);
        // Shown here already; callers get the snackbar back only to change or dismiss it.
        snackbar.show();
        return snackbar;
    }

    /**
     * dst is created or truncated. Both channels are closed even when the transfer throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // One transferFrom call moves the whole source, its size taken at this moment.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // Each channel is closed only if it was opened, so a failure opening dst still closes
            // src.
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * 将尺寸资源的数值按dp换算为像素
     */
    public static int dateClock(Context context, int res) {
        // A res of -1 means no resource and gives 0. Otherwise the value returned by getDimension
        // is treated as dp and scaled by the display density of DkuiApplication.app. Example: a
        // value of 10 at density 3 gives 30.
        int texSize = 0;
        if (-1 != res) {
            float texts = context.getResources().getDimension(res);
            Context dkApp = DkuiApplication.app;
            texSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, texts, dkApp.getResources().getDisplayMetrics());
        }

        return texSize;
    }

    /**
     * Any failure, including no app to handle the URI, shows a toast and returns false.
     */
    public static boolean openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uri.parse accepts any string; a bad URL, no matching app or a non-activity context
            // without FLAG_ACTIVITY_NEW_TASK all fail at startActivity and land in the catch.
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            ToastUtils.showShortToast(context, R.string.intent_tip);
            return false;
        }
    }

    /**
     * The authority is used as a package name. One path segment must be a numeric resource id. Two
     * segments are type then name, e.g. path "drawable/icon" looks up name "icon" of type
     * "drawable". Id 0 means not found, so a literal "0" segment is rejected too. Every failure
     * surfaces as FileNotFoundException.
     */
    public static ResourceRef openResourceUri(Context context, Uri uri) throws FileNotFoundException {
        String authority = uri.getAuthority();
        // A null or empty authority fails first, before any package lookup.
        if (TextUtils.isEmpty(authority)) {
            throw new FileNotFoundException("No authority: " + uri);
        }
        Resources resources;
        try {
            // Loads the other package's resources so its ids and names can be resolved.
            resources = context.getPackageManager().getResourcesForApplication(authority);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException("No package found for authority: " + uri);
        }
        List<String> path = uri.getPathSegments();
        if (path == null) {
            throw new FileNotFoundException("No path: " + uri);
        }
        int id;
        int len = path.size();
        // Example: path "/123" parses to id 123, while "/drawable/icon" takes the two-segment
        // branch.
        if (len == 1) {
            try {
                id = Integer.parseInt(path.get(0));
            } catch (NumberFormatException e) {
                throw new FileNotFoundException("Single path segment is not a resource ID: " + uri);
            }
        } else if (len == 2) {
            // getIdentifier takes name, type, package, hence the segments in reverse order.
            id = resources.getIdentifier(path.get(1), path.get(0), authority);
        } else {
            throw new FileNotFoundException("More than two path segments: " + uri);
        }
        if (id != 0) {
            // The reference wraps an EmptyPlaceholder and then gets the package's Resources and
            // the resolved id.
            ResourceRef resourceRef = new ResourceRef(new EmptyPlaceholder());
            resourceRef.res = resources;
            resourceRef.resId = id;
            return resourceRef;
        } else {
            throw new FileNotFoundException("No resource found for: " + uri);
        }
    }

    /**
     * Negation of isNullOrEmpty: true only for a non-null sequence with at least one character.
     */
    public static boolean isNotEmpty(CharSequence charSequence) {
        return !isNullOrEmpty(charSequence);
    }

    /**
     * Locking cacheHolder makes the check-and-put atomic, so concurrent callers with the same tag
     * get the same entry. Other code touching cacheHolder.cache must lock the same object.
     */
    public static CacheRegistry.CacheEntry<Object> getOrCreateCache(@NonNull String tag) {
        CacheRegistry cacheHolder = CacheRegistry.ConfigCache.cacheHolder;
        CacheRegistry.CacheEntry<Object> entry;
        synchronized (cacheHolder) {
            if (!cacheHolder.cache.containsKey(tag)) {
                // cacheHolder.new builds the inner CacheEntry bound to this holder instance.
                cacheHolder.cache.put(tag, cacheHolder.new CacheEntry<>(tag));
            }
            entry = cacheHolder.cache.get(tag);
        }
        return entry;
    }

    /**
     * Rethrows errors that must not be swallowed: VirtualMachineError such as OutOfMemoryError,
     * ThreadDeath and LinkageError. Any other throwable returns normally for the caller to handle.
     */
    public static void rethrowFatal(Throwable throwable) {
        if (throwable instanceof VirtualMachineError) {
            throw (VirtualMachineError) throwable;
        }
        if (throwable instanceof ThreadDeath) {
            throw (ThreadDeath) throwable;
        }
        if (throwable instanceof LinkageError) {
            throw (LinkageError) throwable;
        }
    }

    /**
     * 根据传入的命令执行shell命令
     */
    public static ConfigEntry execShell(String[] commandArray, boolean isRoot, boolean isNeedResultMsg) {
        // An empty or null command array returns code -1 with no output and writes no log.
        // Otherwise code is the shell's exit status, or -1 if starting or talking to the process
        // throws.
        ConfigEntry root = new ConfigEntry(-1, null, null);
        if (commandArray == null || commandArray.length == 0)
            return root;
        //result 为进程退出码，执行异常时为-1
        int result = -1;
        Process process = null;
        DataOutputStream os = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        try {
            //process为执行命令的进程，isRoot时使用su
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            //os为写入此次执行的进程process的输出流
            os = new DataOutputStream(process.getOutputStream());
            // Commands go to the shell's stdin one per line, so a single su or sh session runs
            // them all in order, sharing its working directory and environment.
            for (String command : commandArray) {
                // Null entries are not sent to the shell but still show as "null" in the log text
                // below.
                if (command != null) {
                    // A command starting with "busybox" is prefixed with a chmod of the bundled
                    // binary in the files directory. Every occurrence of "busybox" in the command
                    // is replaced by that full path, e.g. "busybox ls" becomes "chmod 777
                    // <files>/busybox" followed by "<files>/busybox ls".
                    if (command.startsWith("busybox")) {
                        String busybox = DkuiApplication.app.getFilesDir() + "/busybox";
                        command = "chmod 777 " + busybox + "\n" + command.replace("busybox", busybox);
                    }
                    //os将传入的数据输出
                    os.write(command.getBytes());
                    // The newline ends the command; getBytes above uses the platform default
                    // charset.
                    os.writeBytes("\n");
                    os.flush();
                }
            }
            //写入exit命令，退出shell
            os.writeBytes("exit\n");
            // The exit line makes the shell end after the last command, so the stream reads and
            // waitFor below can finish.
            os.flush();
            //获取命令执行后的标准输出与错误输出（先读完输出，进程才不会因管道写满而阻塞）
            if (isNeedResultMsg) {
                // Output is only collected when asked; otherwise title and description of the
                // result stay null.
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String s;
                // Each line gets a newline back, so multi-line output keeps its breaks and ends
                // with one.
                while ((s = successResult.readLine()) != null) {
                    successMsg.append(s).append("\n");
                }
                while ((s = errorResult.readLine()) != null) {
                    errorMsg.append(s).append("\n");
                }
            }
            //等待命令执行结束，再继续执行后续函数
            result = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        // The result maps stdout to title and stderr to message. buildResultHtml reads them back
        // as SuccessMsg and ErrorMsg in that order.
        root = new ConfigEntry(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
        // The log holds version and device details first, then the commands, the exit code and
        // both outputs, where a missing output prints as "null".
        StringBuffer stringBuffer = new StringBuffer();
        String packageName = DkuiApplication.app.getPackageName();
        PackageManager pm = DkuiApplication.app.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        stringBuffer.append(new StringBuilder("\nDevice Info：\n")
                .append("version Name = ").append(pi.versionName).append("  Code = ").append(pi.versionCode).append("\n")
                .toString())
                .append("Rom Version = " + Build.DISPLAY + "\n")
                .append("Model = " + Build.MODEL + "\n")
                .append("OS Version = " + Build.VERSION.RELEASE + "\n")
                .append("\n\nMsg：\n");
        String commandMsg = "";
        // Each command, null entries included, adds one line to the shell section.
        for (String cmd : commandArray) {
            commandMsg = commandMsg + cmd + "\n";
        }
        stringBuffer.append("shell = \n" + commandMsg + "\n")
                .append("result = " + root.code + "\n")
                .append("successMsg = \n" + root.title + "\n")
                .append("errorMsg = \n" + root.description + "\n");

        try {
            File cacheFile = DkuiApplication.app.getCacheDir();
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            // The log in the cache directory is deleted and rewritten on every call, so it only
            // ever holds the last command run.
            File log = new File(cacheFile, "root-logcat.log");
            if (log.exists()) {
                log.delete();
            }
            FileOutputStream out = new FileOutputStream(log);
            out.write(stringBuffer.toString().getBytes());
            out.close();
        } catch (Exception e) {
            Log.e("ShellUtils", "an error occured while writing file...", e);
        }
        // The returned entry is the same whether or not the log file could be written.
        return root;
    }

    /**
     * 点击空白取消输入焦点
     */
    public static boolean clearFocusOutside(View mEditorView, MotionEvent event) {
        // Touch coordinates are compared against getLocationInWindow, so the event must be in
        // window coordinates, as seen in the activity's dispatchTouchEvent. Comparisons are
        // strict, so a touch exactly on the edge counts as outside. Returns true only when focus
        // was dropped.
        if (mEditorView != null && mEditorView instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            mEditorView.getLocationInWindow(leftTop);
            final int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + mEditorView.getHeight();
            final int right = left + mEditorView.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            }
            //使EditText触发一次失去焦点事件
            mEditorView.setFocusable(false);
            // setFocusable(false) clears the focus. setFocusableInTouchMode(true) makes the field
            // focusable again, so the next tap can still focus it.
            mEditorView.setFocusableInTouchMode(true);
            return true;
        }
        return false;
    }

    /**
     * 显示Snackbar
     */
    public static Snackbar showSnackbarWindow(Activity activity, String text) {
        // The decor view is the window's root, so the snackbar has a parent even on screens
        // without a CoordinatorLayout.
        return makeStyledSnackbar(activity.getWindow().getDecorView(), text, Snackbar.LENGTH_LONG);
    }

    /**
     * Adds n to the outstanding count with a compare-and-set retry loop, saturating at
     * Long.MAX_VALUE. Unlike addClampedCas, it returns the value before the add. Example: r = 5, n
     * = 3 stores 8 and returns 5. With r = Long.MAX_VALUE - 1, n = 5 the sum wraps negative, so
     * Long.MAX_VALUE is stored instead. Once at Long.MAX_VALUE the count stays there.
     */
    public static long addClamped(AtomicLong requested, long n) {
        for (; ; ) {
            long r = requested.get();
            if (r == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            long u = r + n;
            if (u < 0) {
                u = Long.MAX_VALUE;
            }
            if (requested.compareAndSet(r, u)) {
                return r;
            }
        }
    }

    /**
     * 可用內存大小
     */
    public static long cachedTitle(Context context) {
        // Returns available system memory in bytes.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.availMem;
    }

    public static void hookKeyguard(ClassLoader classLoader) {
        try {
            // findClass throws when SystemUIService is missing. The catch then skips every
            // keyguard hook that follows.
            findAndHookMethod(findClass("com.android.systemui.SystemUIService", classLoader),
                    "onCreate",
                    new SystemUIServiceHook());

            // Each KeyguardUpdateMonitor method is looked up by its exact parameters and skipped
            // when absent, so one missing method does not stop the others.
            Class keyguardUpdateMonitor = findClassIfExists("com.android.keyguard.KeyguardUpdateMonitor", classLoader);
            if (keyguardUpdateMonitor != null) {
                Method notifyStrongAuthState = findMethodExactIfExists(keyguardUpdateMonitor, "notifyStrongAuthStateChanged", int.class);
                if (notifyStrongAuthState != null) {
                    hookMethod(notifyStrongAuthState, new DelayedRefreshHook());
                }

                Method handleStartedWakingUp = findMethodExactIfExists(keyguardUpdateMonitor, "handleStartedWakingUp");
                if (handleStartedWakingUp != null) {
                    hookMethod(handleStartedWakingUp, new WakingUpHook());
                }

                Method dreamingState = findMethodExactIfExists(keyguardUpdateMonitor, "handleDreamingStateChanged", int.class);
                if (dreamingState != null) {
                    hookMethod(dreamingState, new DreamingStateHook());
                }

                Method handleScreenTurnedOff = findMethodExactIfExists(keyguardUpdateMonitor, "handleScreenTurnedOff");
                if (handleScreenTurnedOff != null) {
                    hookMethod(handleScreenTurnedOff, new ScreenOffHook());
                }

                Method handleScreenTurnedOn = findMethodExactIfExists(keyguardUpdateMonitor, "handleScreenTurnedOn");
                if (handleScreenTurnedOn != null) {
                    hookMethod(handleScreenTurnedOn, new ScreenOnHook());
                }

                Method handleTimeUpdate = findMethodExactIfExists(keyguardUpdateMonitor, "handleTimeUpdate");
                if (handleTimeUpdate != null) {
                    hookMethod(handleTimeUpdate, new ClockUpdateHook());
                }
            }
        } catch (Throwable e) {
            // Logged at debug level under the DK:SystemUIService tag.
            Log.d("DK:SystemUIService", "Error msg :", e);
        }
    }

    /**
     * Logs at most six frames, indices 3 through 8. end is exclusive and capped at the trace
     * length, so a trace of 4 frames logs only index 3.
     */
    public static void logStackTrace() {
        StackTraceElement[] traceElements = new Throwable().getStackTrace();
        if (traceElements != null) {
            int startIndex = 2;
            int endIndex = startIndex + 7;
            int length = traceElements.length;
            // A length below 2 returns here; a length of 2 or 3 passes but the loop runs zero
            // times.
            if (length < startIndex) {
                return;
            }
            final int end = length > endIndex ? endIndex : length;
            for (int i = startIndex + 1; i < end; i++) {
                Log.i("LogDebug", String.format("    [%s] %s, %s(), Line:%d",
                        "LogDebug",
                        traceElements[i].getFileName(),
                        traceElements[i].getMethodName(),
                        traceElements[i].getLineNumber()));
            }
        }
    }

    public static void hookVolumeAndCarrier(ClassLoader classLoader) {
        try {
            // One hook instance is shared by both volume dialog isLandscape methods.
            VolumeGravityHook landscapeFalseHook = new VolumeGravityHook();

            Class<?> volumeDiaOpCls = XposedHelpers.findClassIfExists("com.ixlalor.volume.OpVolumeDialogImpl", classLoader);
            if (volumeDiaOpCls != null) {
                XposedBridge.hookMethod(XposedHelpers.findMethodExactIfExists(volumeDiaOpCls, "isLandscape"), landscapeFalseHook);
            }

            Class<?> volumeDiaCls = XposedHelpers.findClassIfExists("com.android.systemui.volume.VolumeDialogImpl", classLoader);
            if (volumeDiaCls != null) {
                XposedBridge.hookMethod(XposedHelpers.findMethodExactIfExists(volumeDiaCls, "isLandscape"), landscapeFalseHook);
            }

            Class<?> keyguardCarrierTextCls = XposedHelpers.findClassIfExists("com.android.keyguard.CarrierText", classLoader);
            if (keyguardCarrierTextCls != null) {
                // Only the (Context, AttributeSet) constructor of CarrierText is hooked.
                findAndHookConstructor(keyguardCarrierTextCls, Context.class, AttributeSet.class, new CarrierTextHook());
                Method attachM = findMethodExactIfExists(keyguardCarrierTextCls, "onAttachedToWindow");
                if (attachM != null) {
                    hookMethod(attachM, new KeyguardSettingsHook());
                }

                Method detachM = findMethodExactIfExists(keyguardCarrierTextCls, "onDetachedFromWindow");
                if (detachM != null) {
                    hookMethod(detachM, new KeyguardSettingsDetachHook());
                }

                Method updateCarrierTextM = findMethodExactIfExists(keyguardCarrierTextCls, "updateCarrierText");
                if (updateCarrierTextM != null) {
                    hookMethod(updateCarrierTextM, new KeyguardTextUpdateHook());
                } else {
                    // Without updateCarrierText the hook moves to updateCarrierInfo of the
                    // anonymous class CarrierText$1, whose parameter type is named by string
                    // because it resolves only in SystemUI.
                    Class<?> updateCarrierInfoCls = XposedHelpers.findClassIfExists("com.android.keyguard.CarrierText$1", classLoader);
                    if (updateCarrierInfoCls != null) {
                        findAndHookMethod(updateCarrierInfoCls, "updateCarrierInfo",
                                "com.android.keyguard.CarrierTextController.CarrierTextCallbackInfo", new KeyguardCarrierTextHook());
                    }
                }
            }

            Class<?> batterMeterViewCls = XposedHelpers.findClassIfExists("com.android.systemui.BatteryMeterView", classLoader);
            if (batterMeterViewCls != null) {
                // The constructor signature is Context, AttributeSet, int.
                findAndHookConstructor(batterMeterViewCls, new Object[]{Context.class, AttributeSet.class, Integer.TYPE, new PercentUtilsInitHook()});
                // These two use findAndHookMethod, which throws when the method is absent, unlike
                // setPercentTextAtCurrentLevel below, which is skipped.
                findAndHookMethod(batterMeterViewCls, "onAttachedToWindow", new BatteryPercentAttachHook());
                findAndHookMethod(batterMeterViewCls, "onDetachedFromWindow", new ObserverUnregisterHook());
                Method setTextM = findMethodExactIfExists(batterMeterViewCls, "setPercentTextAtCurrentLevel");
                if (setTextM != null) {
                    hookMethod(setTextM, new BatteryTextHook());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // One try wraps every hook here, so a throw from any of them skips all that follow;
            // the error goes to ShortcutHelper.logError.
            ShortcutHelper.logError(e);
        }
    }

    /**
     * 将图片保存到文件中
     */
    public static void saveBitmapJpeg(final Activity activity, final Bitmap bitmap, final File file) {
        // Nothing is saved while the permission is missing. The caller has to try again after the
        // user grants it. Request code 98 must match the one handled in the activity's
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale flag is true after an earlier denial, so the explaining dialog
            // replaces a direct request then.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //去提示用户开启权限
                showStoragePermissionDialog(activity);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        98);
            }
        } else {
            String name = file.getName();

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // JPEG at quality 90. An existing file is overwritten.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void hookQuickSettings(ClassLoader classLoader) {
        try {
            Class<?> tileLayoutCls = findClassIfExists("com.android.systemui.qs.TileLayout", classLoader);
            if (tileLayoutCls != null) {
                // Only the no-argument updateResources is hooked; findAndHookMethod throws if it
                // is missing, which ends the rest through the catch.
                findAndHookMethod(tileLayoutCls, "updateResources", new ColumnsCountHook());
            }

            // The same hook instance is attached to every QSPanel constructor.
            QSPanelSettingsHook panelInitHook = new QSPanelSettingsHook();
            Class<?> qsPanelCls = findClassIfExists("com.android.systemui.qs.QSPanel", classLoader);
            if (qsPanelCls != null) {
                hookAllConstructors(qsPanelCls, panelInitHook);
                Method attachM = findMethodExactIfExists(qsPanelCls, "onAttachedToWindow");
                if (attachM != null) {
                    hookMethod(attachM, new ScreenSettingsHook());
                }
                Method detachM = findMethodExactIfExists(qsPanelCls, "onDetachedFromWindow");
                if (detachM != null) {
                    hookMethod(detachM, new ObserverRemovalHook());
                }
            }

            Class<?> itemLocationsCls = findClassIfExists("com.android.systemui.qs.customize.ItemLocations", classLoader);
            if (itemLocationsCls != null) {
                // Only the ItemLocations constructor taking five ints is hooked.
                findAndHookConstructor(itemLocationsCls, int.class, int.class, int.class, int.class, int.class, new ArgOverrideHook());
            }

            Class<?> tileViewCls = findClassIfExists("com.android.systemui.qs.tileimpl.QSTileView", classLoader);
            if (tileViewCls != null) {
                // The parameter type is named by string because QSTile.State resolves only in the
                // SystemUI class loader.
                Method stateChangedM = findMethodExactIfExists(tileViewCls, "handleStateChanged", "com.android.systemui.plugins.qs.QSTile.State");
                if (stateChangedM != null) {
                    hookMethod(stateChangedM, new TileDualTargetHook());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // As in hookVolumeAndCarrier, one try covers all, so a throw skips the hooks after it.
            ShortcutHelper.logError(e);
        }
    }

    /**
     * Matches the DATA column exactly. A missing row or an id of 0 gives null.
     */
    public static Uri getImageUriForPath(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{path}, null);
        Uri uri = null;
        if (cursor != null) {
            // If several rows share the path, only the first is used.
            if (cursor.moveToFirst()) {
                // _ID is the only projected column, so getColumnIndex finds it.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                if (id != 0) {
                    // Example: id 42 gives the external images URI with "/42" appended.
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + "");
                }
            }
            cursor.close();
        }
        return uri;
    }

    /**
     * Each unit is used only when the value is strictly above 1. Exactly 1024 bytes therefore
     * falls through to "1024.00B", and 1536 bytes gives "1.50KB". Zero gives "0.00" with no unit,
     * because concatFix leaves strings containing '.' unchanged. With a '.' decimal separator, the
     * DecimalFormat output passes through concatFix unchanged.
     */
    public static String formatBytes(long bytes) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // Example: 3221225472 bytes is 3.0 in GB units, giving "3.00GB".
        float result = bytes / (1024f * 1024f * 1024f);
        // The test is strictly greater than 1, so exactly 1073741824 bytes falls through to the MB
        // branch as "1024.00MB".
        if (result > 1f) {
            return concatFix(df.format(result) + "GB", "GB");
        }
        result = bytes / (1024f * 1024f);
        if (result > 1f) {
            return concatFix(df.format(result) + "MB", "MB");
        }
        result = bytes / 1024f;
        if (result > 1f) {
            return concatFix(df.format(result) + "KB", "KB");
        }
        // Example: 500 gives "500B", which concatFix turns into "500.00B".
        String sizeBytes = concatFix(bytes == 0 ? "0.00" : (bytes + "B"), "B");
        return sizeBytes;
    }


    /**
     * Rounds up to a power of two for inputs from 1 to 2^30. An exact power is returned unchanged.
     * Example: 5 gives bit 4, 29 leading zeros, 1 << 3 = 8. 8 gives bit 7, also 29 leading zeros,
     * so 8. 1 gives bit 0, 32 leading zeros, 1 << 0 = 1.
     */
    public static int nextPowerOfTwo(int number) {
        int bit = number - 1;
        int zeros = Integer.numberOfLeadingZeros(bit);
        return 1 << (32 - zeros);
    }

    public static Snackbar showSnackbarResLong(Activity activity, int stringResId) {
        String text = activity.getString(stringResId);
        // Shows the resource text on the decor view with Snackbar.LENGTH_SHORT.
        return makeStyledSnackbar(activity.getWindow().getDecorView(), text, Snackbar.LENGTH_SHORT);
    }

    public static void hookMultiApp(ClassLoader classLoader) {
        try {
            // Given a class name, findMethodExactIfExists resolves it through classLoader and
            // returns null if either the class or the method is missing.
            Method multiAppPackageM = findMethodExactIfExists("com.ixlalor.settings.apploader.OPApplicationLoader", classLoader, "multiAppPackageExcludeFilter", Context.class, String.class);
            // The list-settings hooks are a fallback used only when the loader's exclude filter
            // method does not exist. onDestroy is hooked only together with onResume.
            if (multiAppPackageM != null) {
                XposedBridge.hookMethod(multiAppPackageM, new MultiAppStateHook());
            } else {
                Class<?> multiAppListSettingsCls = XposedHelpers.findClassIfExists("com.ixlalor.settings.multiapp.OPMultiAppListSettings", classLoader);
                if (multiAppListSettingsCls != null) {
                    Method resumeM = findMethodExactIfExists(multiAppListSettingsCls, "onResume");
                    if (resumeM != null) {
                        XposedBridge.hookMethod(resumeM, new SysUiManagersInitHook());
                        // onDestroy is hooked with findAndHookMethod, which throws if it is
                        // absent; the catch then skips the whitelist hook too.
                        findAndHookMethod(multiAppListSettingsCls, "onDestroy", new SysUiManagersResetHook());
                    }

                    // The whitelist hook is tried only on this fallback path, and only when
                    // OPMultiAppListSettings exists.
                    Method getMultiAppWhiteListM = findMethodExactIfExists("com.ixlalor.settings.OPOnlineConfigManager", classLoader, "getMultiAppWhiteList");
                    if (getMultiAppWhiteListM != null) {
                        XposedBridge.hookMethod(getMultiAppWhiteListM, new MultiAppWhiteListHook());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XposedBridge.log(e);
        }
    }

    /**
     * Order matters: appContext and the HeadsetController instance must exist before
     * updateHeadsetMode at the end, which reads HookUtils.headsetController. Each singleton is
     * created once and later calls reuse it, so the context passed on the first call is the one
     * they keep.
     */
    public static void initDkuiState(Context context) {
        // Overwritten on every call, even when the singletons below already exist.
        appContext = context;
        // Checking again inside the lock keeps two threads that both saw null from building two
        // controllers.
        if (HeadsetController.instance == null) {
            synchronized (HeadsetController.class) {
                if (HeadsetController.instance == null) {
                    HeadsetController.instance = new HeadsetController(context);
                }
            }
        }
        headsetController = HeadsetController.instance;
        if (EyeCareOverlay.instance == null) {
            synchronized (EyeCareOverlay.class) {
                if (EyeCareOverlay.instance == null) {
                    EyeCareOverlay.instance = new EyeCareOverlay(context);
                }
            }
        }
        eyeCareOverlay = EyeCareOverlay.instance;
        // Constructed only for its constructor's effects. The instance is not kept.
        new PowerChargeSoundPlayer(context);
        if (CleanController.instance == null) {
            synchronized (CleanController.class) {
                if (CleanController.instance == null) {
                    CleanController.instance = new CleanController(context);
                }
            }
        }
        cleanController = CleanController.instance;
        // callFlashlightBean and the FlashController are created anew on every call, unlike the
        // locked singletons above.
        callFlashlightBean = new CallFlashlightBean(appContext);
        screenStateListener = flashlightCallback = new FlashController(context);
        // workMode starts at 0, so a first call whose settings give mode 0 registers nothing and
        // skips the refresh.
        updateHeadsetMode(new AutoAnswerBean(appContext));
    }

    /**
     * Gives 0 when the theme does not define the attribute. The TypedArray must be recycled after
     * use.
     */
    public static int getThemeColor(Context context, int colorId) {
        int[] attrs = {colorId};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        // Index 0 because attrs holds one attribute; the second 0 is the fallback color.
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    /**
     * Same rule as concatFix: "12MB" with "MB" becomes "12.00MB". symbol must occur when there is
     * no '.'.
     */
    public static String concat2(String source, String symbol) {
        String returnStr = "";
        if (source.contains(".")) {
            returnStr = source;
        } else {
            int index = source.indexOf(symbol);
            returnStr = source.substring(0, index) + ".00" + symbol;
        }
        return returnStr;
    }

    /**
     * Same unit rules as formatBytes, applied to the file's length. File.length() is 0 for a
     * missing file, which gives "0.00".
     */
    public static String formatFileSize(String filePath) {
        File file = new File(filePath);
        long bytes = file.length();
        String sizeBytes = "";
        DecimalFormat df = new DecimalFormat("#0.00");
        float result = bytes / (1024f * 1024f * 1024f);
        if (result > 1f) {
            return concat2(df.format(result) + "GB", "GB");
        }
        result = bytes / (1024f * 1024f);
        if (result > 1f) {
            sizeBytes = concat2(df.format(result) + "MB", "MB");
            return sizeBytes;
        }
        result = bytes / 1024f;
        if (result > 1f) {
            sizeBytes = concat2(df.format(result) + "KB", "KB");
            return sizeBytes;
        }
        sizeBytes = concat2(bytes == 0 ? "0.00" : (bytes + "B"), "B");
        return sizeBytes;
    }

    public static void hookDateAndClock(ClassLoader classLoader) {
        try {
            Class<?> dateViewCls = XposedHelpers.findClassIfExists("com.android.systemui.statusbar.policy.DateView", classLoader);
            if (dateViewCls != null) {
                // Every DateView constructor gets the same DateViewHook; updateClock is hooked
                // only if it exists.
                XposedBridge.hookAllConstructors(dateViewCls, new DateViewHook());

                Method updateClockMethod = findMethodExactIfExists(dateViewCls, "updateClock");
                if (updateClockMethod != null) {
                    hookMethod(updateClockMethod, new StatusBarLunarHook());
                }
            }

            // The Clock constructor signature is Context, AttributeSet, int, and getSmallTime
            // takes no arguments.
            Class<?> clockCls = findClassIfExists("com.android.systemui.statusbar.policy.Clock", classLoader);
            if (clockCls != null) {
                findAndHookConstructor(clockCls, Context.class, AttributeSet.class, Integer.TYPE, new ClockViewInitHook());
                // findAndHookMethod throws when getSmallTime is absent, ending this method through
                // the catch after the constructor hook is already in place.
                findAndHookMethod(clockCls, "getSmallTime", new ClockUpdateFactory());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            XposedBridge.log(e);
        }
    }

    public static boolean isMainThread() {
        // myLooper is null on a thread without a looper, which compares unequal and gives false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
