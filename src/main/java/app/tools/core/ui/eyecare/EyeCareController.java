/*
 * Drives an eye-care overlay from system settings and from a daily on/off schedule. The controller
 * watches five Settings.System keys. Enable and pause changes go into the overlay's state, while
 * the start time, end time and timing switch feed the inner AlarmScheduler. With timing on, the
 * scheduler decides whether now lies inside the latest start-to-end window and hands the result to
 * putInt under the enable key. It then sets one exact alarm for the next boundary, and it
 * recomputes when that alarm fires or when the clock or time zone changes. A last-activated time
 * that falls after the latest scheduled start can make the current enable setting win over the
 * window.
 */
package app.tools.core.ui.eyecare;

import static app.feedback.alerts.HookUtils.getDkuiContext;
import static dkui.fod.animation.DkuiUtils.broadcastStringValue;
import static dkui.fod.animation.DkuiUtils.getStringSetting;
import static dkui.fod.animation.DkuiUtils.isSettingEnabled;
import static dkui.fod.animation.DkuiUtils.putInt;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.torvodor.optools.R;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

import app.feedback.alerts.HookUtils;
import app.core.ui.settings.beans.EyeCareBean;
import app.eyecare.EyeCareOverlay;

/**
 * Owns the overlay, the scheduler and the settings observer; the constructor both loads the timing
 * state and starts observing, so one instance is meant to live as long as the feature.
 */
public class EyeCareController {
    private static final String TAG = "DkuiEyeCareController";
    private static final String KEY_EYECARE_ENABLE = "dkui_eyecare_enable";
    private static final String KEY_EYECARE_PAUSE = "dkui_eyecare_pause";
    private static final String KEY_EYECARE_TIMING_ENABLED = "dkui_eyecare_timing";
    private static final String KEY_EYECARE_AUTO_START_TIME = "eyecare_auto_start_time";
    private static final String KEY_EYECARE_AUTO_END_TIME = "eyecare_auto_end_time";
    // Defaults in milliseconds of the day: start at 23:00, end at 07:00
    private static final int DEFAULT_AUTO_START_TIME = 82800000;
    private static final int DEFAULT_AUTO_END_TIME = 25200000;
    public EyeCareOverlay overlay;

    public Context context;
    
    // Unknown until the first schedule update, which then writes its state in any case.
    public Boolean isActivated;

    /**
     * Gates the start and end time cases in the observer, so edited times are ignored while timing
     * is off.
     */
    public boolean timingEnabled;

    /**
     * Holds the only toast this class shows, so showToast can cancel it before showing another.
     */
    public Toast toast;

    public AlarmScheduler scheduler;

    public final ContentObserver observer;

    public EyeCareController(Context context, EyeCareOverlay overlay) {
        this.context = context;
        this.overlay = overlay;
        scheduler = new AlarmScheduler(context);
        // Runs before the observer exists, so the initial timing setup cannot be triggered twice
        // by its own setting reads.
        setTimingEnabled(isTimingEnabled(context));

        // The no-argument Handler binds to the constructing thread's looper, so every onChange
        // below runs on that thread.
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // For a Settings.System URI the last path segment is the setting name, which is
                // why it can be switched on directly.
                String key = uri == null ? null : uri.getLastPathSegment();
                if (key == null) {
                    return;
                }
                switch (key) {
                    case KEY_EYECARE_AUTO_START_TIME:
                        if (!timingEnabled) {
                            return;
                        }
                        if (scheduler != null) {
                            scheduler.startTime = getAutoStartTime(EyeCareController.this.context);
                            // Dropping the last-activated time removes the manual-override branch
                            // in updateAlarm, so the new window alone decides the state.
                            scheduler.lastActivatedTime = null;
                            scheduler.updateAlarm();
                        }
                        break;
                    case KEY_EYECARE_AUTO_END_TIME:
                        if (!timingEnabled) {
                            return;
                        }
                        if (scheduler != null) {
                            scheduler.endTime = getAutoEndTime(EyeCareController.this.context);
                            scheduler.lastActivatedTime = null;
                            scheduler.updateAlarm();
                        }
                        break;
                    case KEY_EYECARE_TIMING_ENABLED:
                        setTimingEnabled(isTimingEnabled(EyeCareController.this.context));
                        break;
                    case KEY_EYECARE_ENABLE: {
                        boolean enabled = isEnabled(EyeCareController.this.context);
                        Log.d(TAG, "setEyeCare status = " + enabled);
                        // Stores now under the same key that getLastActivatedTime reads, so a
                        // later timing setup can tell this toggle came after the latest scheduled
                        // start.
                        broadcastStringValue(EyeCareController.this.context, "eyecare_last_activated_time",
                                LocalDateTime.now().toString());
                        EyeCareBean state = EyeCareController.this.overlay.state;
                        state.enabled = enabled;
                        // Any enable or disable also clears a pause.
                        state.paused = false;
                        EyeCareController.this.overlay.shouldShow = enabled;
                        EyeCareController.this.overlay.updateOverlay(enabled);
                        // Turning the feature off also removes its notification, tag "eyecare" and
                        // id 1000.
                        if (!enabled) {
                            ((NotificationManager) EyeCareController.this.context
                                    .getSystemService(Context.NOTIFICATION_SERVICE))
                                    .cancel("eyecare", 1000);
                        }
                        break;
                    }
                    case KEY_EYECARE_PAUSE: {
                        boolean paused = isPaused(EyeCareController.this.context);
                        EyeCareBean state = EyeCareController.this.overlay.state;
                        state.paused = paused;
                        // While disabled, a pause change is only recorded; the overlay is left as
                        // it is.
                        if (state.enabled) {
                            EyeCareController.this.overlay.shouldShow = !paused && state.enabled;
                            EyeCareController.this.overlay.updateOverlay(!paused && state.enabled);
                        }
                        break;
                    }
                }
            }
        };
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.registerContentObserver(Settings.System.getUriFor(KEY_EYECARE_AUTO_START_TIME), false, observer);
        contentResolver.registerContentObserver(Settings.System.getUriFor(KEY_EYECARE_AUTO_END_TIME), false, observer);
        contentResolver.registerContentObserver(Settings.System.getUriFor(KEY_EYECARE_TIMING_ENABLED), false, observer);
        contentResolver.registerContentObserver(Settings.System.getUriFor(KEY_EYECARE_ENABLE), false, observer);
        contentResolver.registerContentObserver(Settings.System.getUriFor(KEY_EYECARE_PAUSE), false, observer);
    }

    public static boolean isPaused(Context context) {
        return isSettingEnabled(context, KEY_EYECARE_PAUSE, 0);
    }

    /**
     * 将时间转换为使用日期的时间
     */
    @VisibleForTesting
    public static LocalDateTime resolveTime(LocalTime localTime, LocalDateTime now) {
        // Seconds and smaller fields are dropped. A result strictly before now moves to the next
        // day, and one equal to now stays. Example: 07:00 against 23:00 on day D gives D 07:00,
        // which is earlier, so D+1 07:00.
        LocalDateTime dateTime = LocalDateTime.of(now.getYear(), now.getMonth(), now.getDayOfMonth(),
                localTime.getHour(), localTime.getMinute());
        if (dateTime.isBefore(now)) {
            return dateTime.plusDays(1);
        }
        return dateTime;
    }

    public static boolean isEnabled(Context context) {
        return isSettingEnabled(context, KEY_EYECARE_ENABLE, 0);
    }

    public static boolean isTimingEnabled(Context context) {
        return isSettingEnabled(context, KEY_EYECARE_TIMING_ENABLED, 0);
    }

    public static LocalDateTime getLastActivatedTime(EyeCareController controller) {
        // Accepts either an ISO local date-time or a string of epoch milliseconds. Anything else,
        // or no value, yields LocalDateTime.MIN, which is never after a start, so no override
        // applies.
        String lastActivated = getStringSetting(controller.context,"eyecare_last_activated_time");
        if (lastActivated != null) {
            try {
                return LocalDateTime.parse(lastActivated);
            } catch (DateTimeParseException e) {
                try {
                    return LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(lastActivated)),
                            ZoneId.systemDefault());
                } catch (DateTimeException | NumberFormatException ignored) {
                }
            }
        }
        return LocalDateTime.MIN;
    }

    @NonNull
    public static LocalTime getAutoEndTime(Context context) {
        // Values are milliseconds since midnight, and -1 marks an unset key. Example: the default
        // 25200000 / 1000 = 25200 s = 07:00. A stored value outside one day makes ofSecondOfDay
        // throw.
        int stored = Settings.System.getInt(context.getContentResolver(),
                KEY_EYECARE_AUTO_END_TIME, -1);
        if (stored == -1) {
            stored = DEFAULT_AUTO_END_TIME;
        }
        return LocalTime.ofSecondOfDay(stored / 1000);
    }

    @NonNull
    public static LocalTime getAutoStartTime(Context context) {
        int stored = Settings.System.getInt(context.getContentResolver(),
                KEY_EYECARE_AUTO_START_TIME, -1);
        if (stored == -1) {
            stored = DEFAULT_AUTO_START_TIME;
        }
        return LocalTime.ofSecondOfDay(stored / 1000);
    }

    public void setTimingEnabled(boolean enabled) {
        timingEnabled = enabled;
        if (scheduler == null) {
            scheduler = new AlarmScheduler(context);
        }
        if (enabled) {
            IntentFilter timeChangedFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
            timeChangedFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // The flag keeps the receiver from being registered twice or unregistered when absent,
            // which would throw IllegalArgumentException.
            if (!scheduler.receiverRegistered) {
                scheduler.context.registerReceiver(scheduler.timeChangeReceiver, timeChangedFilter);
                scheduler.receiverRegistered = true;
            }

            scheduler.startTime = getAutoStartTime(scheduler.context);
            scheduler.endTime = getAutoEndTime(scheduler.context);
            // Reloads the last manual toggle so updateAlarm can respect a change made inside the
            // current window.
            scheduler.lastActivatedTime = getLastActivatedTime(this);
            scheduler.updateAlarm();
        } else {
            // Cancels the pending alarm, which is this AlarmScheduler as its own listener, and stops
            // listening for time changes until timing is turned on again.
            scheduler.alarmManager.cancel(scheduler);
            if (scheduler.receiverRegistered) {
                scheduler.context.unregisterReceiver(scheduler.timeChangeReceiver);
                scheduler.receiverRegistered = false;
            }
            // The toast appears only while a last-activated time is held, and clearing it keeps a
            // repeated disable silent.
            if (scheduler.lastActivatedTime != null) {
                scheduler.lastActivatedTime = null;
                String text;
                synchronized (HookUtils.class) {
                    text = getDkuiContext(scheduler.context).getString(R.string.dkui_eyecare_timing_close);
                }
                showToast(text);
            }
        }
    }

    public void showToast(String text) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    public class AlarmScheduler implements AlarmManager.OnAlarmListener {
        public LocalTime startTime;
        public LocalTime endTime;

        public final AlarmManager alarmManager;

        public final BroadcastReceiver timeChangeReceiver;
        public boolean receiverRegistered;
        /**
         * Time of the last enable toggle. Null means no override is considered. It is cleared when
         * the start or end time changes and when timing is turned off.
         */
        public LocalDateTime lastActivatedTime;
        public Context context;

        public AlarmScheduler(Context context) {
            this.context = context;
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            timeChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A time-changed broadcast that carries the 24-hour-format extra is skipped.
                    // Every other time or zone change recomputes the state and the alarm against
                    // the new clock.
                    if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
                        if (intent.hasExtra("android.intent.extra.TIME_PREF_24_HOUR_FORMAT")) {
                            return;
                        }
                    }
                    updateAlarm();
                }
            };
        }

        public final void updateAlarm() {
            LocalDateTime localDateTime = LocalDateTime.now();
            // Start becomes the most recent start at or before now. Example with 23:00 to 07:00:
            // at 02:00 on day D, D 23:00 is later, so start is D-1 23:00 and end is D 07:00, and
            // now is before it, giving on. At 12:00 the same start and end give off.
            LocalDateTime start = LocalDateTime.of(localDateTime.getYear(), localDateTime.getMonth(),
                    localDateTime.getDayOfMonth(), startTime.getHour(), startTime.getMinute());
            if (start.isAfter(localDateTime)) {
                // 起始时间偏移一天
                start = start.minusDays(1);
            }
            LocalDateTime end = resolveTime(endTime, start);
            boolean activate = localDateTime.isBefore(end);

            String endMessage = "updateActivated end = " + end + " ; activate = " + activate;
            // start = [next start - 1] , last activated time < start(next)
            if (lastActivatedTime != null && lastActivatedTime.isBefore(localDateTime)
                    && lastActivatedTime.isAfter(start)) {
                // The override applies when the toggle came after the window ended, or when the
                // window is still open; inside the latest cycle the current setting wins.
                if (lastActivatedTime.isAfter(end) || (localDateTime.isBefore(end))) {
                    // user manual set inactivate
                    activate = isEnabled(context);
                }
            }
            String activateMessage = "updateActivated activate = " + activate + " ; mIsActivated = " + isActivated;
            // The enable key is only written on the first run or on a real change. A null field
            // must be checked before the unboxed comparison.
            if (isActivated == null || isActivated != activate) {
                isActivated = activate;
                Log.d(TAG, "setActivated  " + activate);
                putInt(EyeCareController.this.context, KEY_EYECARE_ENABLE, activate ? 1 : 0);
            }
            // Passes the field, which is non-null by now, and reschedules on every call so the
            // alarm chain never stops.
            scheduleAlarm(isActivated, localDateTime);
        }

        public final void scheduleAlarm(@Nullable Boolean isActivated, @NonNull LocalDateTime now) {
            if (isActivated == null) return;
            // While on, the next event is the end, otherwise the next start.
            LocalDateTime target = resolveTime(isActivated ? endTime : startTime, now);
            long time = target.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

            // Setting an alarm with a listener that is already scheduled replaces the earlier
            // alarm, so only one boundary alarm is pending.
            alarmManager.setExact(AlarmManager.RTC, time, TAG, this, null);

            Context dkuiContext = getDkuiContext(context);
            // Remaining time is truncated, not rounded. Example: 29 min 50 s left gives minutes 29
            // and hours 0.
            long mills = time - System.currentTimeMillis();
            long hours = mills / (1000 * 3600);
            long minutes = mills / (1000 * 60) % 60;
            long days = hours / 24;
            hours = hours % 24;
            final String dayText;
            if (days == 0) {
                dayText = "";
            } else if (days == 1) {
                dayText = dkuiContext.getString(R.string.day);
            } else {
                dayText = dkuiContext.getString(R.string.days, Long.toString(days));
            }
            final String minText;
            if (minutes == 0) {
                minText = "";
            } else if (minutes == 1) {
                minText = dkuiContext.getString(R.string.minute);
            } else {
                minText = dkuiContext.getString(R.string.minutes, Long.toString(minutes));
            }
            final String hourText;
            if (hours == 0) {
                hourText = "";
            } else if (hours == 1) {
                hourText = dkuiContext.getString(R.string.hour);
            } else {
                hourText = dkuiContext.getString(R.string.hours, Long.toString(hours));
            }

            // Bits pick one of eight message patterns: 1 for days, 2 for hours, 4 for minutes.
            // Example: 9 h 30 min gives 2|4 = 6. Less than a minute gives 0. Empty strings fill
            // the unused slots.
            int arrayIdx = (days > 0 ? 1 : 0) | (hours > 0 ? 2 : 0) | (minutes > 0 ? 4 : 0);

            String msg = String.format(
                    dkuiContext.getResources().getStringArray(
                            isActivated ? R.array.eyecare_alarm_set_off : R.array.eyecare_alarm_set)[arrayIdx],
                    dayText, hourText, minText);
            showToast(msg);
        }

        @Override
        public void onAlarm() {
            // Each alarm recomputes the state, and updateAlarm sets the next one.
            updateAlarm();
        }
    }

}
