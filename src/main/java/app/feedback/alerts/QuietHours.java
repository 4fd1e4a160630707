/*
 * Decides whether the current local time falls inside a daily window whose start and end come from
 * two int settings built from a base key. The defaults are 08:00 to 23:00 when a setting is
 * absent.
 */
package app.feedback.alerts;

import android.content.Context;

import java.time.LocalDateTime;
import java.time.LocalTime;

import dkui.fod.animation.DkuiUtils;

public class QuietHours {
    public final Context context;
    public String startKey = "";
    public String endKey = "";

    public QuietHours(Context context, String settingsKey) {
        this.context = context;
        this.startKey = String.format("%s_start_time", settingsKey);
        this.endKey = String.format("%s_end_time", settingsKey);
    }

    public LocalTime getEndTime() {
        int startAt = DkuiUtils.getSettingInt(context, this.endKey, -1);
        if (startAt == -1) {
            startAt = 82800000;
        }
        // The stored value is milliseconds since midnight, so 82800000 / 1000 = 82800 s = 23:00.
        // Values other than -1 must lie in 0 to 86399999, or ofSecondOfDay throws.
        return LocalTime.ofSecondOfDay(startAt / 1000);
    }

    public LocalTime getStartTime() {
        int startAt = DkuiUtils.getSettingInt(context, this.startKey, -1);
        if (startAt == -1) {
            startAt = 28800000;
        }
        return LocalTime.ofSecondOfDay(startAt / 1000);
    }

    public boolean isWithinQuietHours() {
        LocalDateTime now = LocalDateTime.now();
        LocalTime startTime = getStartTime();
        LocalTime endTime = getEndTime();

        LocalDateTime start = LocalDateTime.of(
                now.getYear(), now.getMonth(), now.getDayOfMonth(),
                startTime.getHour(), startTime.getMinute()
        );
        // start is moved back to its latest occurrence not after now, using only hour and minute.
        // For a 22:00–07:00 window at 01:00, start becomes yesterday 22:00, and end (yesterday
        // 07:00) rolls forward to today 07:00. Since 01:00 is before 07:00, the time counts as
        // inside the window.
        if (start.isAfter(now)) {
            start = start.minusDays(1);
        }
        LocalDateTime end = LocalDateTime.of(
                start.getYear(), start.getMonth(), start.getDayOfMonth(),
                endTime.getHour(), endTime.getMinute()
        );
        if (end.isBefore(start)) end = end.plusDays(1);

        return now.isBefore(end);
    }
}
