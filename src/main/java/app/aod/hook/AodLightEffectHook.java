/*
 * Installs Xposed hooks on a screen-off notification light effect container and its two inner
 * classes, so that a shared NotifyLightController read from DkuiTools.lightController can override
 * how the effect behaves. Each hook first reads that controller and leaves the host method
 * untouched when it is null, so nothing changes until the controller exists. The
 * isNotificationLightEnabled and setLightIndex hooks take their values from the controller. The
 * animateNotification and resetNotificationAnimView hooks make the light animator loop or stop.
 * The decodeBitmap, $1 run and $2 handleMessage hooks replace frame decoding and playback with
 * drawables from the com.android.resimage package, working through the container's mBitmapLeft,
 * mBitmapRight, mDecodeIndex and mAnimateIndex fields.
 */
package app.aod.hook;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import app.crash.ThemeConstants;
import dkui.fod.animation.NotifyLightController;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import java.io.IOException;
import java.io.InputStream;

import static app.feedback.alerts.HookUtils.createPackageContext;
import static de.robv.android.xposed.XposedBridge.log;
import static de.robv.android.xposed.XposedHelpers.callMethod;
import static de.robv.android.xposed.XposedHelpers.findAndHookMethod;
import static de.robv.android.xposed.XposedHelpers.findClassIfExists;
import static de.robv.android.xposed.XposedHelpers.getIntField;
import static de.robv.android.xposed.XposedHelpers.getObjectField;
import static de.robv.android.xposed.XposedHelpers.setIntField;
import static de.robv.android.xposed.XposedHelpers.setObjectField;

/**
 * 息屏通知光效（OpAodLightEffectContainer）相关的 Hook
 */
public class AodLightEffectHook {
    /**
     * Set to true the first time setLightIndex runs while a controller exists; it is not cleared
     * anywhere in this class.
     */
    public static boolean lightIndexSeen;

    /**
     * Expects the host app's class loader. Every Throwable from lookup or hooking is caught at the
     * end, so a failure stops the remaining hooks from being installed but does not propagate to
     * the caller.
     */
    public static void installHooks(final ClassLoader classLoader) {
        try {
            // When ThemeConstants.sdkInt is 28 or lower, no hooks are installed at all.
            if (ThemeConstants.sdkInt <= 28) {
                return;
            }
            // findClassIfExists returns null instead of throwing, so a host without the container
            // class also gets no isNotificationLightEnabled hook.
            Class OpAodLightEffectContainer = findClassIfExists("com.ixlalor.aod.OpAodLightEffectContainer", classLoader);
            if (OpAodLightEffectContainer == null) {
                return;
            }
            // After the original runs, its return value is replaced with controller.showEnabled,
            // so the host's own answer is ignored whenever a controller is present.
            findAndHookMethod("com.ixlalor.aod.OpAodUtils", classLoader, "isNotificationLightEnabled", new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) {
                    NotifyLightController controller = DkuiTools.lightController;
                    if (controller != null) {
                        param.setResult(controller.showEnabled);
                    }
                }
            });
            findAndHookMethod(OpAodLightEffectContainer, "setLightIndex", int.class, new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) {
                    NotifyLightController controller = DkuiTools.lightController;
                    if (controller != null) {
                        if (!lightIndexSeen) lightIndexSeen = true;
                        // The host's requested index is copied into controller.lightIndex, so the
                        // controller can read it later.
                        int index = (Integer) param.args[0];
                        if (controller.lightIndex != index) {
                            controller.lightIndex = index;
                        }
                        final int result;
                        // Style 0 keeps the host's index, and any other style forces 10. For
                        // example, style 1 with index 3 writes 10 into mLightIndex, and
                        // relayoutViews is then called so the views follow the overwritten field.
                        result = controller.style == 0 ? index : 10;
                        setIntField(param.thisObject, "mLightIndex", result);
                        callMethod(param.thisObject, "relayoutViews");
                    }
                }
            });
            // After the host method, a non-null mLightAnimator is set to repeat without end from
            // the start when repeatEnabled is set.
            findAndHookMethod(OpAodLightEffectContainer, "animateNotification", new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) {
                    NotifyLightController controller = DkuiTools.lightController;
                    if (controller != null && controller.repeatEnabled) {
                        ValueAnimator lightAnimator = (ValueAnimator) getObjectField(param.thisObject, "mLightAnimator");
                        if (lightAnimator != null) {
                            lightAnimator.setRepeatCount(ValueAnimator.INFINITE);
                            lightAnimator.setRepeatMode(ValueAnimator.RESTART);
                        }
                    }
                }
            });
            findAndHookMethod(OpAodLightEffectContainer, "resetNotificationAnimView", new XC_MethodHook() {//仅循环时取消动画
                @Override
                protected void afterHookedMethod(MethodHookParam param) {
                    NotifyLightController controller = DkuiTools.lightController;
                    if (controller != null && controller.repeatEnabled) {
                        // The field is cleared after cancel, so the container keeps no reference
                        // to the stopped looping animator.
                        ValueAnimator lightAnimator = (ValueAnimator) getObjectField(param.thisObject, "mLightAnimator");
                        if (lightAnimator != null) {
                            lightAnimator.cancel();
                            setObjectField(param.thisObject, "mLightAnimator", null);
                        }
                    }
                }
            });
            // For style 1 only, each call decodes a single frame at mDecodeIndex into both arrays
            // and advances the index; setResult(null) then keeps the host's decodeBitmap from
            // running.
            findAndHookMethod(OpAodLightEffectContainer, "decodeBitmap", new XC_MethodHook() {
                @Override
                protected void beforeHookedMethod(MethodHookParam param) {
                    NotifyLightController controller = DkuiTools.lightController;
                    if (controller == null || (controller.style != 1)) return;
                    Object thisObject = param.thisObject;
                    //drawable 取自 com.android.resimage 包的 Context
                    if (controller.resContext == null) {
                        // The package context is created once and cached on the controller, and
                        // the handleMessage hook below shares the same cache.
                        controller.resContext = createPackageContext(controller.hostContext, "com.android.resimage");
                    }
                    Context resContext = controller.resContext;
                    Bitmap[] bitmapLeft = (Bitmap[]) getObjectField(thisObject, "mBitmapLeft");
                    Bitmap[] bitmapRight = (Bitmap[]) getObjectField(thisObject, "mBitmapRight");
                    int mDecodeIndex = getIntField(thisObject, "mDecodeIndex");

                    if (!(bitmapLeft == null || bitmapRight == null || resContext == null)) {
                        Resources resources = resContext.getResources();
                        // Frame names use a two-digit index, so an mDecodeIndex of 7 looks up the
                        // drawable aod_light_my_07 in the resource package.
                        int resId = resources.getIdentifier("aod_light_my_" + String.format("%02d", mDecodeIndex), "drawable", resContext.getPackageName());
                        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
                        // A recycled bitmap leaves both array slots unchanged, but mDecodeIndex
                        // still advances below.
                        if (bitmap != null && bitmap.isRecycled()) {
                            Log.w("DkuiAodLightEffectUtils", "decodeBitmap but recycled");
                        } else {
                            if (bitmap == null) {
                                Log.d("DkuiAodLightEffectUtils", "decode bitmap null");
                            }
                            // The decoded image goes to the right side as it is, and the left side
                            // gets a horizontally mirrored copy.
                            bitmapRight[mDecodeIndex] = bitmap;
                            Bitmap dest = null;
                            if (bitmap != null) {
                                try {
                                    Matrix matrix = new Matrix();
                                    // A scale of -1 on x mirrors the image left to right.
                                    matrix.preScale(-1.0f, 1.0f);
                                    if (bitmap.isRecycled()) {
                                        Log.w("DkuiAodLightEffectUtils", "src is recycled");
                                    } else {
                                        dest = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                                    }
                                } catch (RuntimeException e) {
                                    Log.w("DkuiAodLightEffectUtils", "flip error: " + e.getMessage());
                                }
                            }
                            // If the flip threw or the source was recycled, dest is still null, so
                            // the left slot is cleared while the right slot keeps the frame.
                            bitmapLeft[mDecodeIndex] = dest;
                        }
                        // The index advances on every call that finds both arrays and the context,
                        // even when the frame came back null, so one missing drawable costs a
                        // single frame and not the rest of the sequence.
                        setIntField(thisObject, "mDecodeIndex", mDecodeIndex + 1);
                    } else {
                        Log.d("DkuiAodLightEffectUtils", "Failed to decodeBitmap. mBitmapLeft=" + bitmapLeft + " mBitmapRight=" + bitmapRight);
                    }
                    // The host's method is skipped even when the arrays or the context were
                    // missing, so in that case nothing is decoded for that call.
                    param.setResult(null);
                }
            });
            // The $1 inner class is a Runnable, since it is posted to mHandler below. Its run
            // draws one frame, and the hook takes it over for blink style and for style 1.
            Class OpAodLightEffectContainer_1 = findClassIfExists("com.ixlalor.aod.OpAodLightEffectContainer$1", classLoader);
            if (OpAodLightEffectContainer_1 != null) {
                findAndHookMethod(OpAodLightEffectContainer_1, "run", new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) {
                        NotifyLightController controller = DkuiTools.lightController;
                        if (controller == null) return;
                        if (controller.isBlinkStyle() || (controller.style == 1)) {
                            // The runnable belongs to an inner class, so the container's fields
                            // are read from its enclosing instance.
                            Object thisObject = XposedHelpers.getSurroundingThis(param.thisObject);
                            int mAnimateIndex = getIntField(thisObject, "mAnimateIndex");
                            try {
                                Bitmap[] bitmapLeft = (Bitmap[]) getObjectField(thisObject, "mBitmapLeft");
                                Bitmap[] bitmapRight = (Bitmap[]) getObjectField(thisObject, "mBitmapRight");
                                ImageView mLeftView = (ImageView) getObjectField(thisObject, "mLeftView");
                                ImageView mRightView = (ImageView) getObjectField(thisObject, "mRightView");
                                //循环模式下到达第100帧后从第0帧重新开始
                                mAnimateIndex = controller.repeatEnabled && mAnimateIndex >= 100 ? 0 : mAnimateIndex;

                                // Bounds are checked for each array on its own, so an index
                                // outside one array only skips drawing that side.
                                if (mAnimateIndex >= 0 && bitmapLeft != null && mAnimateIndex < bitmapLeft.length) {
                                    if (bitmapLeft[mAnimateIndex] == null || bitmapLeft[mAnimateIndex].isRecycled()) {
                                        Log.d("mFrameRunnable", "mBitmapLeft is recycled");
                                    } else {
                                        mLeftView.setImageBitmap(bitmapLeft[mAnimateIndex]);
                                    }
                                }
                                if (mAnimateIndex >= 0 && bitmapRight != null && mAnimateIndex < bitmapRight.length) {
                                    if (bitmapRight[mAnimateIndex] == null || bitmapRight[mAnimateIndex].isRecycled()) {
                                        Log.d("mFrameRunnable", "mBitmapRight is recycled");
                                    } else {
                                        mRightView.setImageBitmap(bitmapRight[mAnimateIndex]);
                                    }
                                }
                                // Frames below 100 post this same runnable again, with 40 ms per
                                // frame for blink style and 16 ms otherwise, so 100 frames last
                                // about 4 s or 1.6 s. At 100 without repeat, both views are
                                // cleared and nothing more is posted.
                                if (mAnimateIndex < 100) {
                                    Handler mHandler = (Handler) getObjectField(thisObject, "mHandler");
                                    long frames_delay = DkuiTools.lightController.isBlinkStyle() ? 40 : 16;
                                    mHandler.postDelayed((Runnable) param.thisObject, frames_delay);
                                } else {
                                    mLeftView.setImageBitmap(null);
                                    mRightView.setImageBitmap(null);
                                }
                            } catch (Exception e2) {
                                Log.w("OpAodLightEffectContainer$1", "mFrameRunnable error: " + e2.getMessage());
                            }
                            // The stored value is the possibly reset index plus one. For example,
                            // with repeat an index of 100 becomes 0, frame 0 is shown and posted,
                            // and 1 is stored.
                            setIntField(thisObject, "mAnimateIndex", mAnimateIndex + 1);
                            // The host's run is skipped, so only this hook draws and schedules
                            // frames for these styles.
                            param.setResult(null);
                        }
                    }
                });
            }
            // For blink style only, the $2 handler's handleMessage is made to load left and right
            // frame pairs from the resource package into the container's arrays, replacing the
            // host's logic.
            Class OpAodLightEffectContainer_2 = findClassIfExists("com.ixlalor.aod.OpAodLightEffectContainer$2", classLoader);
            if (OpAodLightEffectContainer_2 != null) {
                findAndHookMethod(OpAodLightEffectContainer_2, "handleMessage", Message.class, new XC_MethodHook() {
                    protected void beforeHookedMethod(MethodHookParam param) {
                        NotifyLightController controller = DkuiTools.lightController;
                        if (controller == null || !controller.isBlinkStyle()) return;
                        Object surroundingThis = XposedHelpers.getSurroundingThis(param.thisObject);
                        Bitmap[] bitmapLeft = (Bitmap[]) getObjectField(surroundingThis, "mBitmapLeft");
                        Bitmap[] bitmapRight = (Bitmap[]) getObjectField(surroundingThis, "mBitmapRight");
                        NotifyLightController controller2 = DkuiTools.lightController;
                        // This is the same static controller and the same resContext cache used by
                        // the decodeBitmap hook.
                        if (controller2.resContext == null) {
                            controller2.resContext = createPackageContext(controller2.hostContext, "com.android.resimage");
                        }
                        Context context = controller2.resContext;
                        if (!(bitmapLeft == null || bitmapRight == null || context == null)) {
                            Resources resources = context.getResources();
                            InputStream inputStream2 = null;
                            // Loading starts at 1 and stores each pair at its own index, so i = 5
                            // loads aod_light_cy_l_05 and aod_light_cy_r_05 into slot 5 of the
                            // left and right arrays.
                            for (int i = 1; ; i++) {
                                if (i >= 100) {
                                    //全部帧解码完成后关闭最后打开的流
                                    if (inputStream2 != null) {
                                        try {
                                            inputStream2.close();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                    break;
                                }
                                String identifierStr_l = String.format("aod_light_cy_l_%02d", i);
                                String identifierStr_r = String.format("aod_light_cy_r_%02d", i);
                                int id_l = resources.getIdentifier(identifierStr_l, "drawable", context.getPackageName());
                                int id_r = resources.getIdentifier(identifierStr_r, "drawable", context.getPackageName());
                                // getIdentifier returns 0 for an unknown name, so the first
                                // missing name on either side ends loading; a set of 40 pairs
                                // fills slots 1 to 40.
                                if (id_l == 0 || id_r == 0) {
                                    Log.d("DkuiAodLightEffectUtils", "id_l or id_r 0, end");
                                    break;
                                }
                                // Each stream is closed right after it is decoded, and a failed
                                // close is ignored.
                                InputStream inputStream_l = resources.openRawResource(id_l);
                                Bitmap bitmap_l = BitmapFactory.decodeStream(inputStream_l);
                                try {
                                    inputStream_l.close();
                                } catch (IOException ignored) {
                                }
                                // A recycled bitmap stops the loop, and the slots filled earlier
                                // are kept.
                                if (bitmap_l != null && bitmap_l.isRecycled()) {
                                    Log.w("DkuiAodLightEffectUtils", "decodeBitmapL but recycled");
                                    break;
                                }
                                if (bitmap_l == null) {
                                    Log.d("DkuiAodLightEffectUtils", "decode bitmap_l null");
                                }
                                // A null result is still stored, which clears that slot.
                                bitmapLeft[i] = bitmap_l;

                                // The right-hand stream is kept in inputStream2, which the exit
                                // branch at i = 100 closes as well.
                                inputStream2 = resources.openRawResource(id_r);
                                Bitmap bitmap_r = BitmapFactory.decodeStream(inputStream2);
                                try {
                                    inputStream2.close();
                                } catch (IOException ignored) {
                                }
                                if (bitmap_r != null && bitmap_r.isRecycled()) {
                                    Log.w("DkuiAodLightEffectUtils", "decodeBitmapR but recycled");
                                    break;
                                }
                                if (bitmap_r == null) {
                                    Log.d("DkuiAodLightEffectUtils", "decode bitmap_r null");
                                }
                                bitmapRight[i] = bitmap_r;
                            }
                        } else {
                            Log.d("DkuiAodLightEffectUtils", "Failed to decodeCyBitmap. mBitmapLeft=" + bitmapLeft + " mBitmapRight=" + bitmapRight);
                        }
                        // The host's handleMessage is skipped whether or not loading succeeded.
                        param.setResult(null);
                    }
                });
            }
        } catch (Throwable e) {
            // The error is printed and sent to the Xposed log, and hooks installed before the
            // failure stay active.
            e.printStackTrace();
            log(e);
        }
    }
}
