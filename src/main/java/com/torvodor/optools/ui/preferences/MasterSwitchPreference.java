/*
 * A two-target preference row whose second target is an on/off switch: clicks on the switch area
 * go to a MasterSwitchClickListener built around this preference, while a tap on the row itself
 * counts only while checked. The checked flag, the dependency state and the dimming option are
 * held in fields. They are pushed into the switch and row frame on each bind, and again by
 * setChecked and onDependencyChanged when the views already exist.
 */
package com.torvodor.optools.ui.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.torvodor.optools.R;

import app.preferences.dialog.MasterSwitchClickListener;

public class MasterSwitchPreference extends TwoTargetPreference {
    /** Public, so that the row's click listener can store the state. */
    @Override
    public boolean persistBoolean(boolean value) {
        return super.persistBoolean(value);
    }

    public boolean checked;
    public boolean dependencyEnabled = true;
    public boolean dimWhenUnchecked = true;
    public Switch switchWidget;
    public View preferenceFrame;

    public MasterSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MasterSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MasterSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MasterSwitchPreference(Context context) {
        super(context);
    }

    @Override
    public int getSecondTargetLayout() {
        return R.layout.preference_widget_master_switch;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Views are fetched again on every bind. The listener is attached to the widget frame,
        // which makes the switch area a tap target separate from the row.
        preferenceFrame = holder.findViewById(R.id.preference_frame);
        View clickable = holder.findViewById(android.R.id.widget_frame);
        if (clickable!=null) {
            clickable.setOnClickListener(new MasterSwitchClickListener(this));
        }
        switchWidget = (Switch) holder.findViewById(R.id.switchWidget);
        if (switchWidget != null) {
            switchWidget.setContentDescription(getTitle());
            switchWidget.setChecked(checked);
            // dependencyEnabled comes from onDependencyChanged, so a dependency disabled before
            // the row was bound still greys out the switch.
            switchWidget.setEnabled(dependencyEnabled);
        }
        updateFrameEnabled();
    }

    public boolean isChecked() {
        // Before the first bind, or whenever switchWidget is null, this reports false even if
        // checked was set.
        return (switchWidget != null) ? checked : false;
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);
        boolean enabled = !disableDependent;
        // The flag is stored as well as applied because switchWidget may not exist yet;
        // onBindViewHolder reuses it.
        this.dependencyEnabled = enabled;
        if (switchWidget != null) {
            switchWidget.setEnabled(enabled);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void performClick() {
        // A row tap goes through the normal preference click only while checked; while unchecked
        // it does nothing.
        if(checked){
            super.performClick();
        }
    }


    public void updateFrameEnabled(){
        // When dimWhenUnchecked is set, an unchecked row is disabled and drawn at half opacity. If
        // the frame is still null before binding, this does nothing.
        if (dimWhenUnchecked){
            if (preferenceFrame!=null){
                preferenceFrame.setEnabled(checked);
                preferenceFrame.setAlpha(checked?1:0.5f);
            }
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (switchWidget != null) {
            switchWidget.setChecked(checked);
        }
        updateFrameEnabled();
    }
}
