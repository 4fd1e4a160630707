/*
 * Before-hook on an ImageView method that swaps in a custom looping frame animation. It acts only
 * on the view whose resource entry name is "op_fingerprint_animation_view_1", and only when
 * UiToolsConfig.fodAnimationHelper exists and reports hasCustomAnim. Frames are loaded from the
 * helper's pluginContext by the ids in frameIds. The built AnimationDrawable is cached on the
 * helper, so later calls reuse it. The hooked object's mBackground and mAnimationDuration fields
 * are then overwritten to match.
 */
package app.main.settings.hooks;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.main.settings.hook.HookState.FodAnimationHelper;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import support.content.drawable.DrawableLoader;

public final class FingerprintAnimationHook extends XC_MethodHook {
    @Override
    public void beforeHookedMethod(MethodHookParam param) {
        ImageView imageView = (ImageView) param.thisObject;
        Context context = imageView.getContext();
        // getResourceEntryName throws Resources.NotFoundException if the view has no resolvable
        // id.
        String resourceName = context.getResources().getResourceEntryName(imageView.getId());
        FodAnimationHelper fodAnimationHelper = UiToolsConfig.fodAnimationHelper;
        if (fodAnimationHelper != null && fodAnimationHelper.hasCustomAnim) {
            if ("op_fingerprint_animation_view_1".equals(resourceName)) {
                AnimationDrawable animationDrawable;
                // Null frameIds leaves the view and its fields untouched.
                if (fodAnimationHelper.frameIds == null) {
                    animationDrawable = null;
                } else {
                    // Frames are built once and cached on the helper
                    if (fodAnimationHelper.animationDrawable == null) {
                        fodAnimationHelper.animationDrawable = new AnimationDrawable();
                        fodAnimationHelper.animationDrawable.setOneShot(false);
                        for (int i = 0; i < fodAnimationHelper.frameIds.size(); i++) {
                            Drawable drawable = DrawableLoader.getDrawable(fodAnimationHelper.pluginContext, fodAnimationHelper.frameIds.get(i).intValue());
                            // Every frame is shown for 15 ms.
                            fodAnimationHelper.animationDrawable.addFrame(drawable, 15);
                        }
                    }
                    animationDrawable = fodAnimationHelper.animationDrawable;
                }
                if (animationDrawable != null) {
                    imageView.setBackground(animationDrawable);
                    XposedHelpers.setObjectField(param.thisObject, "mBackground", animationDrawable);
                    // Total duration is frame count times the first frame's duration, for example
                    // 40 frames × 15 ms = 600 ms.
                    XposedHelpers.setObjectField(param.thisObject, "mAnimationDuration", animationDrawable.getNumberOfFrames() * animationDrawable.getDuration(0));
                }
            }
        }
    }
}
