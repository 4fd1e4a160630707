/*
 * Preference whose row is drawn from a fixed about layout instead of the default preference
 * layout. Both constructors call initLayout right after the superclass constructor, so the layout
 * is set before the preference is ever bound; onBindViewHolder adds nothing to the superclass
 * binding.
 */
package com.torvodor.optools.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.torvodor.optools.R;

public class AboutLayoutPreference extends Preference {
    public AboutLayoutPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public final void initLayout() {
        setLayoutResource(R.layout.dkui_preference_about_layout);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }

    public AboutLayoutPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }
}
