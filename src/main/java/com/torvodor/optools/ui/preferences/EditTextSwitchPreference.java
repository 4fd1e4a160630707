/*
 * Preference row with a master switch as its second target that, when checked, opens a dialog to
 * edit a custom string. The checked field holds the state: setChecked and onBindViewHolder push it
 * into the switch and the dimmed frame, while taps on the widget frame go to
 * SwitchPreferenceClickListener. Tapping the row opens the editor only when checked, pre-filled
 * from the setting under customKey, and OK hands the field to PreferenceTextSaveListener. Every
 * constructor runs init because onClick needs the context and inflater it stores.
 */
package com.torvodor.optools.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceViewHolder;

import app.preferences.dialog.PreferenceTextSaveListener;
import app.preferences.dialog.SwitchPreferenceClickListener;

import com.torvodor.optools.R;

import dkui.fod.animation.DkuiUtils;

public class EditTextSwitchPreference extends TwoTargetPreference {
    /** Public, so that the row's click listener can store the state. */
    @Override
    public boolean persistBoolean(boolean value) {
        return super.persistBoolean(value);
    }

    public Switch switchWidget;

    public View frameView;
    /**
     * When true, the row's frame is disabled and drawn at half opacity while the switch is off.
     */
    public boolean dimWhenDisabled = true;

    public boolean switchEnabled = true;
    public boolean checked;

    public String enabledKey = "";
    public String customKey = "";

    public Context context;
    public LayoutInflater inflater;

    /**
     * Does nothing until onBindViewHolder has found the frame; unchecked with dimming on gives a
     * disabled frame at alpha 0.5, checked gives an enabled frame at alpha 1.
     */
    public void updateFrameState() {
        if (dimWhenDisabled && frameView != null) {
            frameView.setEnabled(checked);
            frameView.setAlpha(checked ? 1 : 0.5f);
        }
    }

    public EditTextSwitchPreference(Context context, AttributeSet attrs, int defStyle, int defResStyle) {
        super(context, attrs, defStyle, defResStyle);
        init(context);
    }

    public EditTextSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EditTextSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextSwitchPreference(Context context) {
        this(context, null);
    }

    @Override
    public int getSecondTargetLayout() {
        return R.layout.preference_widget_master_switch;
    }

    @CallSuper
    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);

        // Views are looked up again on each bind because the holder may belong to a recycled row.
        frameView = view.findViewById(R.id.preference_frame);

        final View widgetFrame = view.findViewById(android.R.id.widget_frame);
        if (widgetFrame != null) {
            widgetFrame.setOnClickListener(new SwitchPreferenceClickListener(this));
        }

        switchWidget = (Switch) view.findViewById(R.id.switchWidget);
        if (switchWidget != null) {
            switchWidget.setContentDescription(getTitle());
            // The stored field, not the switch, is the source of truth, so a setChecked made
            // before binding shows up here.
            switchWidget.setChecked(checked);
            switchWidget.setEnabled(switchEnabled);
        }

        updateFrameState();
    }

    @Override
    public void onClick() {
        if (checked) {
            // A fresh EditText is built per click and placed in the inflated layout's container;
            // if the container is absent, the field is not added.
            final EditText editText = new EditText(getContext());
            editText.setText(DkuiUtils.getStringSetting(getContext(), customKey));
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();

            final View v = inflater.inflate(R.layout.edittext_layout_dialog, null);

            final ViewGroup container = v.findViewById(R.id.edittext_container);

            if (container != null) {
                container.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT); //添加到自定义的布局
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(v).setTitle(getTitle());
            builder.setPositiveButton(android.R.string.ok,
                            new PreferenceTextSaveListener(this, editText))
                    .setNegativeButton(android.R.string.cancel, null);
            final AlertDialog dialog = builder.create();
            final Window window = dialog.getWindow();
            // Asking for the keyboard to be always visible opens it as the dialog appears, with
            // focus already requested on the field.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
        }

    }

    public void init(Context context) {
        this.context = context;
        // Keys are derived once from the key known at construction, so key "clock" gives
        // "clock_enabled" and "clock_custom"; a key set later does not change them.
        enabledKey = getKey() + "_enabled";
        customKey = getKey() + "_custom";
        inflater = LayoutInflater.from(context);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (switchWidget != null) {
            switchWidget.setChecked(checked);
        }
        updateFrameState();
    }
}
