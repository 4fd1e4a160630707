/*
 * A dialog preference that holds a float value, a minimum, a maximum and display options in public
 * fields, with a seek-bar dialog layout set by every constructor. persistInt and persistFloat are
 * made public so that code outside the class can save the result. formatValue turns a value into
 * display text, optionally through a string resource. The initial value comes only from the XML
 * default: onGetDefaultValue reads it as a float and onSetInitialValue copies it into value.
 */
package com.torvodor.optools.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.torvodor.optools.R;

public class SeekBarDialogPreference extends DialogPreference {
    /** Public, so that the dialogs can store the chosen value. */
    @Override
    public boolean persistInt(int value) {
        return super.persistInt(value);
    }

    @Override
    public boolean persistFloat(float value) {
        return super.persistFloat(value);
    }


    public int dialogLayoutResource;

    /**
     * value starts at 1.0 and stays there unless a non-null default is supplied; minValue and
     * maxValue start at 1 and 100.
     */
    public float value =1.0f;
    public float minValue =1.0f;
    public float maxValue =100;
    /**
     * -1 means no format resource is set, so formatValue falls back to String.valueOf.
     */
    public int formatStringResId =-1;
    public boolean showValue=false;
    public boolean liveUpdate = false;
    public boolean persistOnChange = false;

    public SeekBarDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        dialogLayoutResource = R.layout.dkui_preference_dialog_animation_scale;
    }

    public SeekBarDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dialogLayoutResource = R.layout.dkui_preference_dialog_animation_scale;
    }

    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialogLayoutResource = R.layout.dkui_preference_dialog_animation_scale;
    }

    public SeekBarDialogPreference(Context context) {
        super(context);
        dialogLayoutResource = R.layout.dkui_preference_dialog_animation_scale;
    }

    /**
     * Returns this class's field rather than the superclass's, so the constructor's assignment
     * decides the layout unless setDialogLayoutResource is called later.
     */
    @Override
    public int getDialogLayoutResource() {
        return dialogLayoutResource;
    }

    @Override
    public void setDialogLayoutResource(int dialogLayoutResource) {
        this.dialogLayoutResource = dialogLayoutResource;
    }

    public String formatValue(Object valueObject) {
        // With a resource set, the value fills its format argument, so a resource "%1$sx" and 1.5f
        // give "1.5x"; without one, 1.5f becomes "1.5".
        if (formatStringResId != -1) {
            return getContext().getString(formatStringResId, valueObject);
        }
        return String.valueOf(valueObject);
    }


    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a float, so whole and fractional values both work; 0 when
        // it is missing.
        return a.getFloat(index, 0);
    }

    @Override
    public void onSetInitialValue(Object defaultValue) {
        // A null default leaves value at its starting 1.0; no persisted value is read here.
        if (defaultValue != null) {
            // the default value arrives as a Float from onGetDefaultValue
            value = ((Number) defaultValue).floatValue();
        }
    }



}
