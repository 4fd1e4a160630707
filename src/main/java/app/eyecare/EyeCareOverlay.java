/*
 * Draws a full-screen, touch-through colored window and fades it in or out as the eye-care state
 * changes. State is an EyeCareBean, created at startup and replaced whenever an update broadcast
 * carries a new one. refresh derives shouldShow, color and alpha from the bean and calls
 * updateOverlay. updateOverlay computes the tint and runs a ValueAnimator whose frames reach
 * setCurrentColor through OverlayUpdateListener. When visibility flips it also tells
 * EyeCareController, so timed alarms are rescheduled. finishAnimation hides the view after a
 * fade-out.
 */
package app.eyecare;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;

import java.time.LocalDateTime;

import app.core.ui.settings.beans.EyeCareBean;
import app.tools.core.ui.eyecare.EyeCareController;

public class EyeCareOverlay {
    public EyeCareBean state;
    public WindowManager windowManager;
    public boolean shouldShow = false;
    public WindowManager.LayoutParams params;
    public View overlayView;
    public Context context;
    public ValueAnimator colorAnimator;
    public boolean animating;

    /**
     * currentColor is the color last painted on the view. overlayColor is the last computed show
     * target, and a fade-out starts from it.
     */
    public int currentColor = 0;
    public int overlayColor = 0;

    public int color;
    public int alpha;

    public EyeCareController scheduler;

    public static EyeCareOverlay instance;

    public EyeCareOverlay(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        scheduler = new EyeCareController(context, this);
        state = new EyeCareBean(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.EYECARE_UPDATE_BEAN");
        this.context.registerReceiver(updateReceiver, filter);
        try {
            if (overlayView == null) overlayView = new View(this.context);
            // TYPE_SECURE_SYSTEM_OVERLAY, SDK 中隐藏的常量
            int type = 2015;

            // NOT_FOCUSABLE and NOT_TOUCHABLE pass all input through to the apps underneath.
            // LAYOUT_IN_SCREEN and LAYOUT_NO_LIMITS let the MATCH_PARENT window reach beyond the
            // normal content bounds.
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT
            );

            //硬件加速, 窗口可延伸至异形屏开口
            params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            windowManager.addView(overlayView, params);
        } catch (Exception e) {
            // A failed addView is only logged, and refresh still runs so that state and alarm
            // scheduling are updated.
            e.printStackTrace();
        }
        refresh();
    }

    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.EYECARE_UPDATE_BEAN".equals(intent.getAction())) {
                Parcelable parcelable = intent.getParcelableExtra("data_bean");
                // Only a bean payload replaces state. Any other extra is ignored and the current
                // state is kept.
                if (parcelable instanceof EyeCareBean) {
                    state = (EyeCareBean) parcelable;
                    refresh();
                }
            }
        }
    };

    public void refresh() {
        // The overlay shows only when enabled and not paused. For example, paused=true hides it
        // even while enabled is true.
        shouldShow = !state.paused && state.enabled;
        color = state.color;
        alpha = state.opacity;
        updateOverlay(shouldShow);
    }

    public void updateOverlay(boolean isShouldShow) {
        if (isShouldShow) {
            overlayView.setVisibility(View.VISIBLE);
            int colorWithAlpha;

            float normalizedAlpha = (float) alpha / 255f;
            //color编码为十六进制argb
            int opacity = (color & 0xFF000000) >>> 24;
            int adjustedOpacity = (int) (opacity * normalizedAlpha);
            colorWithAlpha = ((color & 0x00FFFFFF)) | (adjustedOpacity << 24);

            overlayColor = colorWithAlpha;
            // Starting from currentColor lets a change during an animation continue from the tint
            // on screen instead of jumping.
            animateColor(currentColor, colorWithAlpha, true);
        }
        else {
            animateColor(overlayColor, Color.TRANSPARENT, true);
        }

        //显示状态变化时更新定时任务
        EyeCareController eyeCareScheduler = this.scheduler;
        boolean show = shouldShow;
        Boolean lastEnabled = eyeCareScheduler.isActivated;
        // isActivated starts null, so the first update always syncs the alarm; after that, only a
        // flip of shouldShow does. Start and end times are re-read before scheduling. Nothing is
        // scheduled while timing is off or no AlarmScheduler exists.
        if (lastEnabled == null || lastEnabled.booleanValue() != show) {
            eyeCareScheduler.isActivated = show;
            EyeCareController.AlarmScheduler task = eyeCareScheduler.scheduler;
            if (task != null && eyeCareScheduler.timingEnabled) {
                task.startTime = EyeCareController.getAutoStartTime(context);
                task.endTime = EyeCareController.getAutoEndTime(context);
                task.scheduleAlarm(show, LocalDateTime.now());
            }
        }
    }

    public final void setCurrentColor(int color) {
        currentColor = color;
        overlayView.setBackgroundColor(color);
    }

    public final void animateColor(int initialColor, int targetColor, boolean animated) {
        if (overlayView == null) return;
        if (!animated) {
            setCurrentColor(targetColor);
            return;
        }
        // Cancelling fires the old animator's cancel callback, so finishAnimation runs before the
        // new animator is built.
        if (colorAnimator != null && colorAnimator.isStarted()) colorAnimator.cancel();

        //目标是透明的→关闭护眼 →更长一点动画
        boolean isDisable = targetColor == Color.TRANSPARENT;
        colorAnimator = ValueAnimator.ofArgb(initialColor, targetColor);
        colorAnimator.addUpdateListener(new OverlayUpdateListener(this));
        colorAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishAnimation(EyeCareOverlay.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finishAnimation(EyeCareOverlay.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // A fade to transparent takes 2 seconds and any other change takes 1 second.
        colorAnimator.setDuration(isDisable ? 2000L : 1000L);
        colorAnimator.start();
    }

    public static void finishAnimation(EyeCareOverlay overlay) {
        // The view is hidden only after an animation that started while the overlay should be
        // hidden, so a finished fade-in leaves it visible. animating is cleared on both end and
        // cancel.
        if (overlay.animating && !overlay.shouldShow) {
            overlay.setCurrentColor(Color.TRANSPARENT);
            overlay.overlayView.setVisibility(View.GONE);
        }
        overlay.animating = false;
    }
}
