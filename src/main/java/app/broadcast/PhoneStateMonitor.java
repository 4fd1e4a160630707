/*
 * Reacts to screen, system-dialog, phone-state and unlock broadcasts by acting on shared
 * controllers held in HookUtils. The receiver turns screen and dialog events into numbered
 * messages on a main-looper handler, which forwards them to the screen listener and the clean
 * controller. Ringing starts the call flashlight and schedules a delayed auto-answer task.
 * CallFlashState.active and AutoAnswerState.pending record what was started, so any later
 * non-ringing state can undo it. On unlock, packages the clean controller recorded as removed are
 * cut down to launchable ones and handed to a notification activity.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import app.core.ui.settings.beans.AutoAnswerBean;
import app.core.ui.settings.beans.CallFlashlightBean;
import app.crash.core.clean.dialog.CleanController;
import app.feedback.alerts.HeadsetController;
import app.feedback.alerts.HookUtils;
import app.feedback.alerts.QuietHours;
import app.main.core.feedback.flash.FlashController;
import app.tools.core.feature.screen.ScreenStateListener;
import app.telecom.autoanswer.AcceptCallTask;
import app.telecom.autoanswer.AutoAnswerState;
import app.tools.core.feature.state.CallFlashState;
import dkui.fod.animation.DkuiUtils;

public class PhoneStateMonitor {
    public static PhoneStateMonitor instance;
    public boolean registered = false;
    /**
     * Starts empty, so the first phone-state broadcast that carries a real state counts as a
     * change and reaches the handler as message 304.
     */
    public String lastPhoneState = "";

    /**
     * Bound to the main looper, so controller calls run on the main thread. It also hosts the
     * delayed auto-answer task posted by the receiver.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // screen on
                case 301: {
                    ScreenStateListener listener = HookUtils.screenStateListener;
                    if (listener != null) {
                        // The listener gets 1 for screen on and 0 for screen off.
                        listener.onScreenStateChanged(1);
                    }
                    CleanController controller = HookUtils.cleanController;
                    if (controller != null) {
                        // The lock-screen alarm is cleared while the screen is on and armed again
                        // when it turns off in case 302.
                        controller.setLockscreenAlarm(false);
                    }
                    break;
                }
                // screen off
                case 302: {
                    ScreenStateListener listener = HookUtils.screenStateListener;
                    if (listener != null) {
                        listener.onScreenStateChanged(0);
                    }
                    CleanController controller = HookUtils.cleanController;
                    if (controller != null) {
                        controller.setLockscreenAlarm(true);
                    }
                    break;
                }
                // system dialogs closed
                case 303: {
                    String reason = (String) msg.obj;
                    CleanController controller = HookUtils.cleanController;
                    if (controller != null) {
                        // Cleaning ends on any dialog-close reason; the reason value does not
                        // change the outcome.
                        controller.exitClean();
                    }
                    break;
                }
                // phone state changed
                case 304: {
                    String state = (String) msg.obj;
                    CleanController controller = HookUtils.cleanController;
                    if (controller != null) {
                        // Cleaning ends on every phone-state change, whatever the new state is.
                        controller.exitClean();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read once per broadcast and used as the Runnable both when posting and when
            // removing, so removeCallbacks matches only this same task object.
            AcceptCallTask acceptTask = AcceptCallTask.instance;
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                handler.sendEmptyMessage(301);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                handler.sendEmptyMessage(302);
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                // A dialog-close broadcast without a reason extra is ignored entirely.
                if (reason == null) return;
                handler.sendMessage(handler.obtainMessage(303, reason));

            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                Log.d("CustomBroadcastReceiver", "lastPhoneState = " + lastPhoneState);
                // Only real changes reach the handler. The ringing branch below still runs on
                // every ringing broadcast, which is why it relies on its own flags to avoid
                // repeating work.
                if (!lastPhoneState.equals(state)) {
                    handler.sendMessage(handler.obtainMessage(304, state));
                    lastPhoneState = state;
                }

                // Idle, off-hook and a missing state all fall through to the else branch, which
                // undoes whatever ringing started.
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    // Once the flash has started for this ring, later duplicate ringing broadcasts
                    // skip the flashlight block.
                    final boolean inCallEnabled = !CallFlashState.active;

                    CallFlashlightBean flashlightInstance = HookUtils.callFlashlightBean;
                    if (inCallEnabled && null != flashlightInstance) {
                        // When timing is enabled, the flashlight only runs inside the configured time range
                        if (flashlightInstance.enabled
                                && (!DkuiUtils.isSettingEnabled(context, "call_flashlight_timing", 0)
                                || new QuietHours(context, "call_flashlight").isWithinQuietHours())) {
                            // The bean's speed field is passed as the second argument of setValue.
                            int levelBrightness = flashlightInstance.speed;
                            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            int ringerMode = mAudioManager.getRingerMode();
                            boolean enable = false;
                            // The current ringer mode picks which per-mode flag allows the flash.
                            // Any other mode value leaves enable false.
                            switch (ringerMode) {
                                case AudioManager.RINGER_MODE_SILENT: {
                                    enable = flashlightInstance.soundSilent;
                                    break;
                                }
                                case AudioManager.RINGER_MODE_VIBRATE: {
                                    enable = flashlightInstance.soundVibrate;
                                    break;
                                }
                                case AudioManager.RINGER_MODE_NORMAL: {
                                    enable = flashlightInstance.soundNormal;
                                    break;
                                }
                            }
                            if (enable) {
                                FlashController callback = HookUtils.flashlightCallback;
                                if (null != callback) {
                                    callback.setValue(-1, levelBrightness);
                                }
                                // Set even when no callback exists, so the non-ringing branch
                                // always clears it; it just has nothing to call.
                                CallFlashState.active = true;
                            }
                        }
                    }

                    AutoAnswerBean instance = HookUtils.callSettings;
                    if (null != instance) {
                        HeadsetController headSetMonitor = HeadsetController.instance;
                        // A workMode of 4 lets auto-answer proceed even when autoAnswerState is
                        // false; shouldAutoAnswer then makes the final decision.
                        if (null != headSetMonitor && (headSetMonitor.autoAnswerState || headSetMonitor.workMode == 4)) {
                            boolean inWorkScope = headSetMonitor.shouldAutoAnswer();
                            // pending allows one scheduling per ring. It is set below even when
                            // handler is null; in that case nothing runs until a
                            // non-ringing state clears it.
                            if (!AutoAnswerState.pending) {
                                Log.d("AutoAnswerCall", "inWorkScope nextState = " + inWorkScope);
                                if (inWorkScope
                                        && (!DkuiUtils.isSettingEnabled(context, "auto_answer_call_timing", 0)
                                        || new QuietHours(context, "auto_answer_call").isWithinQuietHours())) {
                                    int delay = instance.delay;
                                    boolean toast = instance.showTips;
                                    Handler serviceHandler = handler;
                                    if (serviceHandler != null) {
                                        serviceHandler.removeCallbacks(acceptTask);
                                        // The delay is in seconds, so a delay of 3 posts the task
                                        // 3000 ms out. The earlier removeCallbacks keeps at most
                                        // one copy of the task queued.
                                        serviceHandler.postDelayed(acceptTask, delay * 1000);
                                        // The countdown toast appears only for delays over one
                                        // second and only when tips are on. For example, a delay
                                        // of 1 answers without a toast.
                                        if (delay > 1 && toast) {
                                            String message;
                                            // Locking on HookUtils.class serializes fetching the
                                            // other context and resolving its string resource.
                                            synchronized (HookUtils.class) {
                                                Context moduleContext = HookUtils.getDkuiContext(context);
                                                int identifier = moduleContext.getResources()
                                                        .getIdentifier("auto_answer_call_toast_tips", "string",
                                                                "com.torvodor.optools");
                                                // getIdentifier returns 0 when the resource is
                                                // missing. The resulting exception leaves onReceive
                                                // without showing a toast.
                                                if (identifier == 0) {
                                                    throw new Resources.NotFoundException(
                                                            "Could not find type : string ; name = "
                                                                    + "auto_answer_call_toast_tips");
                                                }
                                                // The delay is substituted into the resource string
                                                // as its format argument.
                                                message = moduleContext.getString(identifier, delay);
                                            }
                                            Toast toastEx = Toast.makeText(context, message, Toast.LENGTH_LONG);
                                            // Let the countdown toast show over the lock screen
                                            try {
                                                // getWindowParams is looked up through reflection on
                                                // the Toast's class. If the lookup or call fails,
                                                // the toast is still shown, just without the
                                                // lock-screen flag.
                                                final Method method = toastEx.getClass().getMethod("getWindowParams");
                                                if (null != method) {
                                                    method.setAccessible(true);
                                                    final WindowManager.LayoutParams params = (WindowManager.LayoutParams) method.invoke(toastEx);
                                                    if (null != params) {
                                                        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                                                    }
                                                }
                                            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                                                Log.e("LogDebug", "AutoAnswerCall getWindowParams failed", e);
                                                HookUtils.logStackTrace();
                                            }
                                            toastEx.show();
                                        }
                                    }
                                    // Set whether or not the scope and time checks passed, so
                                    // scope is evaluated only once per ring and duplicate ringing
                                    // broadcasts cannot schedule the task again.
                                    AutoAnswerState.pending = true;
                                }
                            }
                        }
                    }
                } else {
                    if (CallFlashState.active) {
                        FlashController callback = HookUtils.flashlightCallback;
                        if (null != callback) {
                            // Leaving the ringing state notifies the flash controller through
                            // onChanged, then clears the flag so the next ring can start the flash
                            // again.
                            callback.onChanged();
                        }
                        CallFlashState.active = false;
                    }

                    if (AutoAnswerState.pending) {
                        Handler serviceHandler = handler;
                        if (serviceHandler != null) {
                            // Cancels a queued accept task, so hanging up or answering before the
                            // delay runs out stops the automatic answer.
                            serviceHandler.removeCallbacks(acceptTask);
                        }
                        AutoAnswerState.pending = false;
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                CleanController controller = HookUtils.cleanController;
                if(null != controller) {
                    // Acts only when lockState is 1 and resets it to -1, so one unlock handles the
                    // recorded packages once.
                    if(controller.lockState == 1) {
                        if (controller.lockState != -1) {
                            controller.lockState = -1;
                        }
                        if (DkuiUtils.isSettingEnabled(context, "lockscreen_clean_show_dialog", 1)) {
                            // A copy is taken first so the shared list can be cleared right away,
                            // while the copy is filtered and sent.
                            ArrayList<String> pkglist = new ArrayList<>(HookUtils.cleanController.removedPackages);
                            if (pkglist.size() < 0) {
                                return;
                            }
                            HookUtils.cleanController.removedPackages.clear();
                            PackageManager packageManager = context.getPackageManager();
                            // Keep only packages that can still be launched
                            Iterator<String> it = pkglist.iterator();
                            while (it.hasNext()) {
                                // Packages with no launch intent are dropped. For example, a list
                                // of three where one has no launcher entry leaves two to show.
                                if (packageManager.getLaunchIntentForPackage(it.next()) == null) {
                                    it.remove();
                                }
                            }
                            if (pkglist.size() > 0) {
                                try {
                                    Intent activity = new Intent();
                                    // The activity is addressed by an explicit component in
                                    // another package, so the launch can fail. Any exception is
                                    // caught and logged and does not stop the receiver.
                                    activity.setComponent(new ComponentName("com.torvodor.optools",
                                            "com.torvodor.optools.ui.activity.LockScreenNotifyActivity"));
                                    activity.putStringArrayListExtra("pkglist", pkglist);
                                    // NEW_TASK is required because the start comes from a receiver
                                    // context rather than an activity. EXCLUDE_FROM_RECENTS keeps
                                    // the notice out of the recents list.
                                    activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    context.startActivity(activity);
                                } catch (Exception e) {
                                    Log.e("CustomBroadcastReceiver", "LockScreenNotiDialog eee !!! ", e);
                                    HookUtils.logStackTrace();
                                }
                                // Emptied after the launch attempt, whether or not the start
                                // succeeded.
                                pkglist.clear();
                            }
                        } else {
                            // When the dialog setting is off, the recorded packages are dropped
                            // without notifying the user.
                            HookUtils.cleanController.removedPackages.clear();
                        }
                    }
                }
            }
        }
    };
    public Context context;

    public PhoneStateMonitor(Context context) {
        // The stored context is not used by the receiver, which relies on the context passed to
        // onReceive.
        this.context = context;
    }
}
