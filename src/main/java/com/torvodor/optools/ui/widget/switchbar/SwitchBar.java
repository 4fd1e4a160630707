/*
 * Builds its label and switch in code, pads itself by 16 dp, and lets the label take all the width
 * the switch leaves. setChecked restyles the label text and background before changing the switch.
 * onCheckedChanged forwards each change to every registered listener. A SwitchBarLabelListener is
 * always the first listener, added in the constructor.
 */
package com.torvodor.optools.ui.widget.switchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvodor.optools.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.views.widget.switchbar.SwitchBarLabelListener;

/**
 * The master switch at the top of a tool's page: a label that says on or off and a switch. Every
 * change goes to the listeners added with addOnSwitchChangeListener.
 */
public class SwitchBar extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    public final List<OnSwitchChangeListener> switchChangeListeners = new ArrayList<>();
    public final TextView labelView;
    public final Switch switchView;

    public interface OnSwitchChangeListener {
        void onSwitchChanged(Switch switchView, boolean isChecked);
    }

    public SwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16 dp to pixels; for example, a density of 2.75 gives 44 px on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        labelView = new TextView(context);
        // Width 0 with weight 1 gives the label every pixel the switch does not need.
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView = new Switch(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addOnSwitchChangeListener(new SwitchBarLabelListener(this));
        // Starts in the off look before any state is set.
        setTextViewLabelAndBackground(false);
    }

    public void setChecked(boolean checked) {
        setTextViewLabelAndBackground(checked);
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void addOnSwitchChangeListener(OnSwitchChangeListener listener) {
        // Adding the same listener twice is ignored, so each listener hears a change once.
        if (!switchChangeListeners.contains(listener)) {
            switchChangeListeners.add(listener);
        }
    }

    public void setTextViewLabelAndBackground(boolean isChecked) {
        labelView.setText(isChecked ? R.string.switch_on_text : R.string.switch_off_text);
        setBackgroundColor(ContextCompat.getColor(getContext(), isChecked ? R.color.switchbar_background_on : R.color.switchbar_background_off));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Iterates over a copy, so a listener may add listeners during the callback without a
        // ConcurrentModificationException; listeners added this way are first called on the next
        // change.
        for (OnSwitchChangeListener listener : new ArrayList<>(switchChangeListeners)) {
            listener.onSwitchChanged(switchView, isChecked);
        }
    }
}
