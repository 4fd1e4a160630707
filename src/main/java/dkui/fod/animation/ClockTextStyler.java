/*
 * Keeps a wrapped TextView's layout and size in line with the clock settings. The constructor
 * records the view's starting pixel size, applies the settings once and registers a receiver. On
 * each "android.dk.ACTION_UPDATE_CLOCK_DATA" broadcast the receiver re-reads every setting into
 * the fields, restyles the view, and then reflectively calls the view's own updateClock so it
 * redraws with the new values.
 */
package dkui.fod.animation;

import app.keyguard.clock.LunarDate;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.TypedValue;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.widget.TextView;

import de.robv.android.xposed.XposedHelpers;

public class ClockTextStyler {
    public Context context;
    public boolean useCustom = false;
    public int timeDetail;
    public int sizeStyle;
    public int dateDisplay = 0;
    public int dateSpace;
    public String dateFormat;
    public int position;
    public LunarDate lunarCalendar;
    public Object textView;
    public float textSize;

    public ClockTextStyler(Context context, Object o) {
        this.context = context;
        this.textView = o;
        // Captured before reloadSettings runs, so it stays the view's original size and can be
        // restored in pixel units when custom styling is off.
        this.textSize = ((TextView) o).getTextSize();
        reloadSettings();
        // Field initializers run before the constructor body, so receiver is already set here.
        this.context.registerReceiver(this.receiver, new IntentFilter("android.dk.ACTION_UPDATE_CLOCK_DATA"));
    }

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ClockTextStyler.this.reloadSettings();
            // Settings are reloaded first so that updateClock sees the new field values and
            // gravity.
            XposedHelpers.callMethod(ClockTextStyler.this.textView, "updateClock", new Object[0]);
        }
    };

    public final void reloadSettings() {
        this.useCustom = DkuiUtils.isSettingEnabled(this.context, "clock_use_custom", 0);
        this.timeDetail = DkuiUtils.getSettingInt(this.context, "clock_time_detail", 0);
        this.sizeStyle = DkuiUtils.getSettingInt(this.context, "clock_timedetail_sizestyle", 0);
        this.dateDisplay = DkuiUtils.getSettingInt(this.context, "clock_date_display", 0);
        this.dateFormat = DkuiUtils.getStringSetting(this.context, "clock_date_format");
        this.dateSpace = DkuiUtils.getSettingInt(this.context, "clock_date_space", 1);
        this.position = DkuiUtils.getSettingInt(this.context, "clock_date_position", 0);
        // The date counts as shown beside the time only for positions 2 or 3 with dateDisplay
        // nonzero; for example, position 3 with dateDisplay 1 gives multi-line, centered text.
        boolean isSb = (this.position == 3 || this.position == 2) && this.dateDisplay != 0;
        TextView tv = (TextView) this.textView;
        tv.setSingleLine(!isSb);
        tv.setGravity(isSb ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        // The plain int overload below uses scaled-pixel units; with the default 14 and the
        // two-line layout the size becomes 14 - 6 = 8.
        int size = DkuiUtils.getSettingInt(this.context, "clock_font_size", 14) - (isSb ? 6 : 0);
        XposedHelpers.setObjectField(textView, "mClockFormatString", "");
        if (this.useCustom) {
            tv.setTextSize(size);
        } else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }
    }
}
