/*
 * Dialog preference that keeps its text value and display flags in public fields and uses a custom
 * edit-text dialog layout. The XML default is read as an integer and kept as a string in value,
 * which formatSummary fills into a format resource.
 */
package com.torvodor.optools.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.preference.DialogPreference;

import com.torvodor.optools.R;

public class EditTextDialogPreference extends DialogPreference {
    /** Public, so that the dialog and the pages can store the value. */
    @Override
    public boolean persistString(String value) {
        return super.persistString(value);
    }


    public boolean hidden = false;

    public boolean enabled = true;

    public String value;

    public int summaryResId = 0;

    public boolean passwordMode = false;

    /**
     * Returns null when no summary resource is set; otherwise value fills the format's
     * placeholder, so value "5" with a format like "%s items" gives "5 items".
     */
    public CharSequence formatSummary() {
        if (summaryResId != 0) {
            return getContext().getString(summaryResId, value);
        } else {
            return null;
        }
    }

    public EditTextDialogPreference(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EditTextDialogPreference(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditTextDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextDialogPreference(Context context) {
        super(context);
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.edittext_layout_dialog;
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // An absent attribute yields 0, so the default handed on is an Integer.
        return a.getInt(index, 0);
    }

    @Override
    public void onSetInitialValue(@Nullable Object defaultValue) {
        // A null default leaves value unchanged; an Integer default of 5 becomes the string "5".
        if (defaultValue != null) {
            value = String.valueOf(defaultValue);
        }
    }
}
