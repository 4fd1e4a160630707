/*
 * Adds a lunar date to a status bar TextView when either of two settings changes. The constructor
 * registers one observer for "statusbar_date_lunar" and "date_lunar_style". On each change the
 * observer reads the view's mLastText field, keeps it in lastText, and sets the view to that text
 * alone or followed by a space and the lunar date in the chosen style.
 */
package dkui.fod.animation;

import app.keyguard.clock.LunarDate;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;

import app.aod.hook.DkuiTools;
import de.robv.android.xposed.XposedHelpers;

import java.util.Calendar;

public class StatusBarDateLunar {
    public Context context;
    public Object textView;
    public String lastText;

    public StatusBarDateLunar(Context context, Object o) {
        this.context = context;
        textView = o;
        DateSettingObserver dateSettingObserver = new DateSettingObserver(DkuiTools.handler);
        ContentResolver resolver = this.context.getContentResolver();
        // With notifyForDescendants false, only changes to this exact settings URI are reported.
        resolver.registerContentObserver(Settings.System.getUriFor("statusbar_date_lunar"), false, dateSettingObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("date_lunar_style"), false, dateSettingObserver);
    }

    public String getLunarDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.set with year, month and day leaves the hour and smaller fields at their
        // current values.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        LunarDate logger = new LunarDate(calendar);
        int stype = DkuiUtils.getSettingInt(context, "date_lunar_style", 0);
        // The style number comes from the same "date_lunar_style" setting that triggers the
        // observer.
        String calendarInLastType = logger.format(context, stype);
        return calendarInLastType;
    }

    public class DateSettingObserver extends ContentObserver {
        public DateSettingObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            lastText = (String) XposedHelpers.getObjectField(textView, "mLastText");
            // For example, with mLastText "Mon 5" and the switch on, the view shows "Mon 5 "
            // followed by the formatted lunar date.
            if (DkuiUtils.isSettingEnabled(context, "statusbar_date_lunar", 1)) {
                ((TextView)textView).setText(lastText + " " + getLunarDate());
            } else {
                ((TextView)textView).setText(lastText);
            }
        }
    }
}
