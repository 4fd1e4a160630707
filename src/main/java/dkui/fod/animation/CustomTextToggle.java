/*
 * Switches a TextView between a text stored in settings and a saved default text. Both setting
 * keys come from one base key: "clock" gives "clock_custom" and "clock_enabled". reload reads both
 * keys and then calls applyText, and the nested observer's onChange calls reload on the outer
 * instance.
 */
package dkui.fod.animation;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.widget.TextView;

import app.aod.hook.DkuiTools;

public class CustomTextToggle {
    public boolean enabled;
    public Context context;
    public TextView textView;
    public String enabledKey;
    public String customKey;
    public String customText;
    public CharSequence defaultText;
    public Handler handler = DkuiTools.handler;
    public SettingObserver observer;
    public final class SettingObserver extends ContentObserver
    {

        public SettingObserver(Handler handler)
        {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            // Runs on the shared DkuiTools handler given to the constructor.
            reload();
        }
    }

    public CustomTextToggle(Context context, String key, Object textView) {
        this.context = context;
        this.customKey = key + "_custom";
        this.enabledKey = key + "_enabled";
        this.textView = (TextView)textView;
        observer = new SettingObserver(handler);
    }

    public void reload() {
        this.enabled = DkuiUtils.isSettingEnabled(context, enabledKey, 0);
        this.customText = DkuiUtils.getStringSetting(context, customKey);
        applyText();
    }

    public boolean applyText() {
        if (textView != null) {
            if (enabled) {
                textView.setText(customText);
            } else if (defaultText != null) {
                textView.setText(defaultText);
            }
        }
        // Returns the flag even when textView is null and nothing was changed.
        return enabled;
    }
}
