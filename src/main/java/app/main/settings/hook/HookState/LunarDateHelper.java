/*
 * Adds a lunar date to a status bar text view whenever either lunar setting changes. The
 * constructor registers one observer on the shared handler for the enable flag and the style. On a
 * change, the observer reads the view's mLastText field by reflection and sets the text to it, a
 * space and LunarCalendar's text for today; when disabled, it shows mLastText alone. textView is
 * held as an Object but must be a TextView that has an mLastText field. Otherwise getObjectField
 * or the cast throws.
 */
package app.main.settings.hook.HookState;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;

import app.main.settings.hook.HandlerHolder;

import de.robv.android.xposed.XposedHelpers;

import java.util.Calendar;

public class LunarDateHelper {

    public Context context;
    public Object textView;
    
    public String lastText;

    public LunarDateHelper(Context context, Object textView) {
        this.context = context;
        this.textView = textView;
        
        LunarSettingObserver observer = new LunarSettingObserver(HandlerHolder.handler);
        ContentResolver resolver = this.context.getContentResolver();
        resolver.registerContentObserver(
                Settings.System.getUriFor("statusbar_date_lunar"), false, observer);
        resolver.registerContentObserver(
                Settings.System.getUriFor("date_lunar_style"), false, observer);
    }

    public boolean isLunarEnabled() {
        // A missing setting defaults to 1, so the lunar date is shown unless the setting is turned
        // off.
        return Settings.System.getInt(context.getContentResolver(), "statusbar_date_lunar", 1) == 1;
    }

    public String getLunarText() {
        Calendar calendar = Calendar.getInstance();
        // Sets the date fields to their current values and leaves the time-of-day fields as
        // Calendar.getInstance read them.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        LunarCalendar lunarDate = new LunarCalendar(calendar);
        // The style defaults to 0 when unset and is passed through to LunarCalendar unchanged.
        return lunarDate.getDateText(context,
                Settings.System.getInt(context.getContentResolver(), "date_lunar_style", 0));
    }

    public class LunarSettingObserver extends ContentObserver {
        public LunarSettingObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
        	// Each change builds from mLastText rather than the view's shown text, so repeated
        	// changes do not stack lunar suffixes as long as that field holds the plain date.
        	lastText = (String) XposedHelpers.getObjectField(textView, "mLastText");
            if (isLunarEnabled()) {
                ((TextView) textView).setText(lastText + " " + getLunarText());
            } else {
                ((TextView) textView).setText(lastText);
            }
            
        }
    }
}
