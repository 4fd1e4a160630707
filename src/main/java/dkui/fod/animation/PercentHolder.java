/*
 * Wraps a host object that must be a View with a mBatteryPercentView field, and re-reads the
 * settings each time it refreshes. PercentObserver, an inner class bound to its holder, reapplies
 * the size on every setting change. It then calls the host's updatePercentText by reflection.
 */
package dkui.fod.animation;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import de.robv.android.xposed.XposedHelpers;

/**
 * Attached to SystemUI's battery meter view: keeps its percent text size and custom text in step
 * with the dkui_custom_battery_* settings.
 */
public class PercentHolder {
    public final Context context;
    public final Context app;
    public final Object host;
    public final View view;
    public PercentObserver observer;

    /**
     * A host that is not a View makes the cast throw ClassCastException; context and app are the
     * same object.
     */
    public PercentHolder(Context context, Object host) {
        this.context = context;
        this.app = context;
        this.host = host;
        this.view = (View) host;
    }

    /** Applies the custom size, in sp, to the percent text when the custom text is on. */
    public void refreshPercent() {
        TextView text = (TextView) XposedHelpers.getObjectField(host, "mBatteryPercentView");
        // When the custom text setting is off, the current size is left as it is rather than
        // reset.
        if (text != null && DkuiUtils.isSettingEnabled(context, "dkui_custom_battery_text", 0)) {
            // The default is 14 when the setting is unset; a stored 18 gives 18 sp.
            int size = Settings.System.getInt(context.getContentResolver(), "dkui_custom_battery_size", 14);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public class PercentObserver extends ContentObserver {
        public final PercentHolder holder = PercentHolder.this;

        public PercentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            holder.refreshPercent();
            // The size is applied first, so the rebuilt text is shown at the new size.
            XposedHelpers.callMethod(holder.view, "updatePercentText");
        }
    }
}
