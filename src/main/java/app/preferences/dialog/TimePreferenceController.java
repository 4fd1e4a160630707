/*
 * Holds the start and end times of one QuietHours entry for a settings screen. It turns those
 * times into preference summaries and opens a MaterialTimePicker to change either one. The
 * constructor loads both times once and builds a locale time format pinned to UTC. bindSummaries
 * stores the two preferences in fields and fills their summaries. showTimePicker gives the confirm
 * listener this controller, the picker and the clockView index.
 */
package app.preferences.dialog;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import com.google.android.material.timepicker.MaterialTimePicker;

import app.feedback.alerts.QuietHours;

import java.text.DateFormat;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.TimeZone;

public class TimePreferenceController {
   public Context context;
   public DateFormat timeFormat;
   public QuietHours timePreference;
   public LocalTime startTime;
   public LocalTime endTime;
   public Preference startPreference;
   public Preference endPreference;

   public TimePreferenceController(Context context, String preferenceKey) {
      this.context = context;
      // The format is pinned to UTC and formatTime gives the Calendar the same zone, so the stored
      // hour and minute print unchanged whatever the device zone or daylight saving.
      this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);
      this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      this.timePreference = new QuietHours(context, preferenceKey);
      // Read once here; later changes to the stored quiet hours are not seen by this holder.
      this.startTime = this.timePreference.getStartTime();
      this.endTime = this.timePreference.getEndTime();
   }
   /**
    * Only hour and minute are kept; for example 22:30 prints as "22:30" or "10:30 PM" depending on
    * the locale format.
    */
   public String formatTime(LocalTime t) {
      // getInstance starts from the current date and time; only the time fields are overwritten,
      // and the time-only format never prints the date part.
      Calendar cal = Calendar.getInstance();
      cal.setTimeZone(this.timeFormat.getTimeZone());
      cal.set(Calendar.HOUR_OF_DAY, t.getHour());
      cal.set(Calendar.MINUTE, t.getMinute());
      // Seconds and milliseconds are zeroed so that leftovers from the current time cannot appear
      // in a format that shows seconds.
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      return this.timeFormat.format(cal.getTime());
   }

   /**
    * Each summary shows the time held at construction.
    */
   public void bindSummaries(Preference startPreference, Preference endPreference) {
      this.startPreference = startPreference;
      this.endPreference = endPreference;
      this.startPreference.setSummary(this.formatTime(this.startTime));
      this.endPreference.setSummary(this.formatTime(this.endTime));
   }

   // clockView 0 picks the start time, any other value the end time
   public void showTimePicker(FragmentManager fragmentManager, int clockView) {
      LocalTime time;
      if (clockView == 0) {
         time = this.startTime;
      } else {
         time = this.endTime;
      }

      // Matches MaterialTimePicker's TimeFormat values, where 0 is the 12-hour clock and 1 the
      // 24-hour clock.
      int is24Hour = android.text.format.DateFormat.is24HourFormat(context) ? 1 : 0;
      MaterialTimePicker.Builder timePickerBuilder = new MaterialTimePicker.Builder();
      timePickerBuilder.setTimeFormat(is24Hour);
      // The picker opens on the currently held start or end time.
      timePickerBuilder.setHour(time.getHour());
      timePickerBuilder.setMinute(time.getMinute());
      MaterialTimePicker timePicker = timePickerBuilder.build();
      timePicker.addOnPositiveButtonClickListener(new TimePickerConfirmListener(this, timePicker, clockView));
      // The tag names the picker's fragment inside the given FragmentManager.
      timePicker.show(fragmentManager,"TimePickerDialog");
   }
}
