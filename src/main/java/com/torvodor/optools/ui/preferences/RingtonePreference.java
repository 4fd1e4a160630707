/*
 * A preference that opens the system ringtone picker. The constructor sets its intent to the
 * RingtoneManager picker action, so a tap launches the picker through the standard preference
 * intent handling. The default value is read from XML as a string. When no stored value is being
 * restored, that default is written to storage as a ringtone URI string.
 */
package com.torvodor.optools.ui.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import java.lang.reflect.Field;

public class RingtonePreference extends Preference {

    public RingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // Reads the platform's internal RingtonePreference styleable by reflection. If any
            // step throws, the picker intent is set without it.
            Class<?> ringtonePreferenceClass = Class.forName("com.android.internal.R$styleable");
            Field field = ringtonePreferenceClass.getDeclaredField("RingtonePreference");
            field.setAccessible(true);
            int[] styleables = (int[]) field.get(null);
            TypedArray a = context.obtainStyledAttributes(attrs, styleables, 0, 0);
            a.getInt(0, RingtoneManager.TYPE_RINGTONE);
            a.getBoolean(1, true);
            a.getBoolean(2, true);
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            setIntent(intent);
            a.recycle();
        } catch (Exception e) {
            // internal styleable not accessible; the picker still opens
            setIntent(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER));
        }
    }

    @Override
    public void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default stays a string here; onSetInitialValue parses it.
        return a.getString(index);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String value = (String) defaultValue;
        // Nothing is written when a stored value is being restored, nor when the default is null
        // or empty.
        if (restoreValue) {
            return;
        } else if (!TextUtils.isEmpty(value)) {
            // The default is parsed as a Uri and stored in its string form.
            Uri ringtoneUri = Uri.parse(value);
            persistString(ringtoneUri != null ? ringtoneUri.toString() : "");
        }
    }
}
