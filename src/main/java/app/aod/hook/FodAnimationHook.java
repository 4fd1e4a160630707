/*
 * Installs Xposed hooks on SystemUI fingerprint classes, found through the given class loader, so
 * that a shared FodAnimController can substitute custom press animations and a FingerprintIconHook
 * is built for each dialog view. Nothing is hooked unless the device passes the custom-fingerprint
 * feature check. Each target class is looked up independently, and a missing one only skips its
 * own hooks, with the outcome recorded in animationHooked or dialogHooked. The
 * controller-constructor hook creates the FodAnimController that the frame-helper and
 * animation-view hooks later read from DkuiTools, so those hooks change nothing until a controller
 * has been constructed. Any exception during installation is logged and stops the hooks after it
 * from being installed.
 */
package app.aod.hook;

import static de.robv.android.xposed.XposedHelpers.findAndHookConstructor;
import static de.robv.android.xposed.XposedHelpers.findClassIfExists;
import static de.robv.android.xposed.XposedHelpers.findMethodExactIfExists;
import static de.robv.android.xposed.XposedHelpers.getObjectField;
import static de.robv.android.xposed.XposedHelpers.setIntField;
import static de.robv.android.xposed.XposedHelpers.setLongField;
import static de.robv.android.xposed.XposedHelpers.setObjectField;
import static de.robv.android.xposed.XposedHelpers.setStaticBooleanField;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.main.settings.SystemUiClassNames;
import dkui.fod.animation.FeatureSupportUtils;
import dkui.fod.animation.FingerprintIconHook;
import dkui.fod.animation.FodAnimController;
import app.ui.dialog.ShortcutHelper;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class FodAnimationHook {

    /**
     * Set by several branches, and the last one reached wins. For example, a missing controller
     * class sets it false, but a found helper class then sets it true again.
     */
    public static boolean animationHooked;
    /**
     * Becomes true only when a dialog view constructor actually runs with a Context first
     * argument, not when the hook is installed. It is false when the dialog class is missing.
     */
    public static boolean dialogHooked;

    public static void hook(ClassLoader lpparamClassLoader) {
        try {
            // When the feature is absent, both flags keep their previous values, which start as
            // false.
            if (!FeatureSupportUtils.isFeatureSupported("OP_FEATURE_SUPPORT_CUSTOM_FINGERPRINT")) {
                ShortcutHelper.logInfo("Not support custom fingerprint device, Skip !!!");
                return ;
            }

            ShortcutHelper.logInfo("SystemUIFod init !!!");

            // findClassIfExists returns null instead of throwing for an absent class, and those
            // nulls choose the branches below.
            final Class<?> animationControllerClass = findClassIfExists(SystemUiClassNames.fingerprintAnimationCtrlClass, lpparamClassLoader);
            final Class<?> animationHelperClass = findClassIfExists(SystemUiClassNames.frameAnimationHelperClass, lpparamClassLoader);
            final Class<?> fingerprintDialogViewClass = findClassIfExists(SystemUiClassNames.fingerprintDialogViewClass, lpparamClassLoader);
            
            if (animationControllerClass != null) {
                
                setStaticBooleanField(animationControllerClass, "DEBUG", true); // 所有DEBUG日志都打印
                
                // The before-step replaces DkuiTools.fodAnimController with a new FodAnimController on every
                // controller construction, so the after-step always hands the views to the
                // instance built for this controller.
                findAndHookConstructor(animationControllerClass, ViewGroup.class, Context.class, new XC_MethodHook() {
                    @Override
                    public void afterHookedMethod(MethodHookParam param) {
                        // A null Context fails this check as well, so no views are handed over and
                        // animationHooked is left as it was.
                        if (!(param.args[1] instanceof Context)) {
                            ShortcutHelper.logInfo("Couldn't find context: " + param.args[0].getClass().getName());
                            return;
                        }
                        animationHooked = true;
                        // getObjectField throws when the named field does not exist on the
                        // controller.
                        ImageView down = (ImageView) getObjectField(param.thisObject, "mDownAnimationView");
                        ImageView up = (ImageView) getObjectField(param.thisObject, "mUpAnimationView");
                        FodAnimController fodAnim = DkuiTools.fodAnimController;
                        if (fodAnim != null) {
                            // setAnimViews takes the up view first and then the down view.
                            fodAnim.setAnimViews(up, down);
                        }
                    }

                    @Override
                    public void beforeHookedMethod(MethodHookParam param) {
                        // The cast is unchecked here, unlike the after-step. This runs before the
                        // constructor body, so the new controller is already in DkuiTools while
                        // the constructor executes.
                        Context context = (Context) param.args[1];
                        DkuiTools.fodAnimController = new FodAnimController(context);
                    }
                });
                
                // Hands the current ImageViews to FodAnimController again after each layout update, so
                // it keeps the controller's current views.
                Method updateLayoutDimension = findMethodExactIfExists(animationControllerClass, "updateLayoutDimension", boolean.class);

                if (updateLayoutDimension != null) {
                    XposedBridge.hookMethod(updateLayoutDimension, new XC_MethodHook() {
                        @Override
                        public void afterHookedMethod(MethodHookParam param) {
                            ImageView down = (ImageView) getObjectField(param.thisObject, "mDownAnimationView");
                            ImageView up = (ImageView) getObjectField(param.thisObject, "mUpAnimationView");
                            FodAnimController fodAnim = DkuiTools.fodAnimController;
                            if (fodAnim != null) {
                                fodAnim.setAnimViews(up, down);
                            }
                        }
                    });
                }
            } else {
                animationHooked = false;
                ShortcutHelper.logInfo("Couldn't find classAnimationCtrl");
            }
            
            if (animationHelperClass != null) {

                // Swaps in the custom frame table only when the original table has at least one
                // frame and FodAnimController has at least one replacement id. Playback then restarts
                // at index 0, with the play count taken from frameIds.
                XposedBridge.hookAllConstructors(animationHelperClass, new XC_MethodHook() {
                    @Override
                    public void afterHookedMethod(MethodHookParam param) {
                        // The null and enabled checks use this local copy, but the lines below
                        // read DkuiTools.fodAnimController again.
                        FodAnimController fodAnim = DkuiTools.fodAnimController;
                        if (fodAnim != null && fodAnim.customAnimEnabled) {
                            int[] mFrames = (int[]) getObjectField(param.thisObject, "mFrames");
                            // An empty or missing original table is left alone, so the helper
                            // plays its own frames.
                            if (mFrames != null && mFrames.length >= 1) {
                                int[] resIds = DkuiTools.fodAnimController.frameResIds;
                                if (resIds != null && resIds.length >= 1) {
                                    setObjectField(param.thisObject, "mFrames", resIds);
                                    setIntField(param.thisObject, "mStartFrameIndex", 0);
                                    List<Integer> list = DkuiTools.fodAnimController.frameIds;
                                    // For example, with 30 replacement ids and 30 frameIds,
                                    // mFrames becomes the 30-id array and mPlayFrameNum becomes
                                    // 30. If frameIds is null the count is 0, even though mFrames
                                    // already holds the replacement ids.
                                    setIntField(param.thisObject, "mPlayFrameNum", list != null ? list.size() : 0);
                                    // updateAnimPostDelayTime can overwrite this value later,
                                    // which is why that method is hooked as well.
                                    setLongField(param.thisObject, "mAnimPostDelayTime", DkuiTools.fodAnimController.delayTime);
                                 
                                }
                            }
                        }
                    }
                });
                
                // The lookup needs an exact (long) parameter list. Without it, only the
                // constructor hook sets the delay.
                Method updateAnimPostDelayTime = findMethodExactIfExists(animationHelperClass, "updateAnimPostDelayTime", long.class);

                if (updateAnimPostDelayTime != null) {
                    XposedBridge.hookMethod(updateAnimPostDelayTime, new XC_MethodHook() {
                        @Override
                        public void afterHookedMethod(MethodHookParam param) {
                            // Runs after the original method has written its own value, so the
                            // delay ends up as the custom animation's delay.
                            FodAnimController fodAnim = DkuiTools.fodAnimController;
                            if (fodAnim != null && fodAnim.customAnimEnabled) {
                                setLongField(param.thisObject, "mAnimPostDelayTime", fodAnim.delayTime);
                            }
                        }
                    });
                }
                
                // Set whenever the helper class exists, even if updateAnimPostDelayTime was not
                // found, and it overrides a false left by the controller branch.
                animationHooked = true;
            } else {
                // This fallback is used only when the frame-helper class is absent.
                final Class<?> animationViewClass = XposedHelpers.findClassIfExists("com.android.systemui.fingerprint.FingerprintAnimationView", lpparamClassLoader);
                if (animationViewClass !=null) {
                    Method playAnimation = findMethodExactIfExists(animationViewClass, "playAnimation");
                    // If playAnimation is not found, animationHooked is not changed in this
                    // branch.
                    if (playAnimation != null) {
                        ShortcutHelper.logInfo(" use FingerprintAnimationView playAnimation");
                        XposedBridge.hookMethod(playAnimation, new XC_MethodHook() {
                            @Override
                            public void beforeHookedMethod(MethodHookParam param) {
                                // The hooked instance is cast to ImageView, so this path requires
                                // FingerprintAnimationView to be an ImageView.
                                ImageView mImageView = (ImageView) param.thisObject;
                                // getResourceEntryName throws Resources.NotFoundException when the
                                // view's id is not a resource id.
                                String string  =  mImageView.getContext().getResources().getResourceEntryName(mImageView.getId());
                                FodAnimController fodAnim = DkuiTools.fodAnimController;
                                if (fodAnim != null && fodAnim.customAnimEnabled) {
                                
                                // Only the view named op_fingerprint_animation_view_1 gets the
                                // custom drawable. Other animation views keep their own behaviour.
                                if ("op_fingerprint_animation_view_1".equals(string)) {
                                    FodAnimController animation = DkuiTools.fodAnimController;
                                    AnimationDrawable animationDrawable;
                                    // A null frameIds leaves animationDrawable null, so the view
                                    // is not changed.
                                    if (animation.frameIds == null) {
                                        animationDrawable = null;
                                    } else {
                                        // Build the looping frame animation once and reuse it
                                        if (animation.animDrawable == null) {
                                            animation.animDrawable = new AnimationDrawable();
                                            // Each frame is shown for 15 ms and the animation
                                            // loops. Because the drawable is cached on the
                                            // FodAnimController, later changes to frameIds have no
                                            // effect while animDrawable is set.
                                            animation.animDrawable.setOneShot(false);
                                            for (int i = 0; i < animation.frameIds.size(); i++) {
                                                // Frames are loaded with the controller's stored
                                                // context, not the view's context.
                                                Drawable frame = ContextCompat.getDrawable(animation.context, animation.frameIds.get(i));
                                                animation.animDrawable.addFrame(frame, 15);
                                            }
                                        }
                                        animationDrawable = animation.animDrawable;
                                    }
                                    if (animationDrawable != null) {
                                        mImageView.setBackground(animationDrawable);
                                        setObjectField(param.thisObject, "mBackground", animationDrawable);
                                        int frames = animationDrawable.getNumberOfFrames();
                                        // The total assumes every frame lasts as long as frame 0.
                                        // For example, 40 frames at 15 ms give 600.
                                        int duration = animationDrawable.getDuration(0) * frames;
                                        // setObjectField stores the duration as a boxed Integer in
                                        // mAnimationDuration.
                                        setObjectField(param.thisObject, "mAnimationDuration", duration);
                                    }
                                
                                }
                            }
                            }
                        });
                        animationHooked = true;
                    }
                } else {
                    animationHooked = false;
                    ShortcutHelper.logInfo("Couldn't find classAnimationHelper && animationView");
                }
            }

            if (fingerprintDialogViewClass != null) {
                XposedBridge.hookAllConstructors(fingerprintDialogViewClass, new XC_MethodHook() {
                    @Override
                    public void afterHookedMethod(MethodHookParam param) {
                        // Constructors whose first argument is not a Context are logged and
                        // skipped, so no FingerprintIconHook is created for them.
                        if (!(param.args[0] instanceof Context)) {
                            ShortcutHelper.logInfo("Couldn't find context: " + param.args[0].getClass().getName());
                            return;
                        }
                        dialogHooked = true;
                        Context context = (Context) param.args[0];
                        ViewGroup mLayout = (ViewGroup) getObjectField(param.thisObject, "mLayout");
                        
                        ViewGroup highlightView = null;
                        try {
                            // Both field names are tried because either one may exist. Each lookup
                            // returns null when the field is absent.
                            Field colorField = XposedHelpers.findFieldIfExists(fingerprintDialogViewClass, "mPressedLayout");
                            Field backgroundField = XposedHelpers.findFieldIfExists(fingerprintDialogViewClass, "mHighlightView");

                            if (colorField != null) {
                                highlightView = (ViewGroup) colorField.get(param.thisObject);
                            }
                            if (backgroundField != null) {
                                // When both fields exist, mHighlightView wins because it is read
                                // second. When neither exists, highlightView stays null.
                                highlightView = (ViewGroup) backgroundField.get(param.thisObject);
                            }
                        } catch (IllegalAccessException e) {
                            XposedBridge.log(e);
                        }
                        Handler mHandler = (Handler) getObjectField(param.thisObject, "mHandler");
                        // Each dialog construction replaces the shared FingerprintIconHook with a
                        // new one built from this dialog's views and handler.
                        DkuiTools.fingerprintIconHook = new FingerprintIconHook(context, highlightView, mLayout, mHandler);
                    }
                });
            } else {
                dialogHooked = false;
                ShortcutHelper.logInfo("Couldn't find classFingerprintDialogView");
            }
        } catch (Exception e) {
            // Hooks installed before the exception stay active. Only the later ones are skipped.
            e.printStackTrace();
            XposedBridge.log(e);
        }
    }
}
