/*
 * A preference row with two targets: tapping the row opens a single-choice list dialog of entries,
 * while the separate switch area hands its clicks to a ListSwitchClickListener built around this
 * preference. Every constructor runs initAttributes, which reads the entries, entryValues and
 * dialog title from the standard androidx ListPreference and DialogPreference attributes. The
 * chosen value is kept as a string in value and matched against entryValues by getValueIndex,
 * which the summary, setValue and the dialog's preselection all rely on. The checked flag gates
 * the dialog and, through updateFrameEnabled, dims the row frame; it reaches the views on each
 * bind and on every setChecked call.
 */
package com.torvodor.optools.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceViewHolder;

import com.torvodor.optools.R;

import app.preferences.dialog.ListSwitchClickListener;
import app.preferences.dialog.ListPreferenceClickListener;
import dkui.fod.animation.DkuiUtils;

public class ListSwitchPreference extends TwoTargetPreference {
    /** Public, so that the row's click listener can store the state. */
    @Override
    public boolean persistBoolean(boolean value) {
        return super.persistBoolean(value);
    }


    /**
     * onBindViewHolder pushes these fields into the views on every bind: switchEnabled controls
     * whether the switch reacts, and checked sets its position.
     */
    public boolean switchEnabled = true;
    public boolean dimWhenUnchecked = true;
    public Context context;
    public CharSequence[] entries;
    public CharSequence[] entryValues;
    public CharSequence dialogTitle;
    public Switch switchWidget;
    public String value;
    /**
     * Format string for getSummary; setSummary stores each non-null summary here, so a summary
     * containing %s gets the current entry substituted into it.
     */
    public String summaryTemplate;
    public String key ="";
    public boolean checked;
    /**
     * Index preselected in the dialog, recomputed from value each time onClick opens it; it is -1
     * when value matches no entry.
     */
    public int selectedIndex;
    public View preferenceFrame;

    public ListSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public ListSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    public ListSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    /**
     * Chains to the two-argument constructor, so initAttributes still runs exactly once.
     */
    public ListSwitchPreference(Context context) {
        this(context, null);
    }

    @Override
    public int getSecondTargetLayout() {
        return R.layout.preference_widget_master_switch;
    }

    /**
     * A stored value that is not in entryValues leaves the summary as it is.
     */
    public void setValue(String key, int otherValue){
        this.key = key;
        // Reads the setting stored under key as an int, falling back to otherValue, and keeps it
        // as a decimal string so it can be compared with entryValues; a stored 2 becomes "2". This
        // relies on context, which initAttributes set during construction.
        value = String.valueOf(DkuiUtils.getSettingInt(context, key, otherValue));
        int index = getValueIndex();
        // setSummary also makes this entry text the new summaryTemplate.
        if (index >= 0) setSummary(entries[index]);
    }

    public void updateFrameEnabled(){
        // When dimWhenUnchecked is set, an unchecked row gets a disabled frame at half opacity and
        // a checked row gets full opacity. Before the first bind preferenceFrame is null and
        // nothing happens; onBindViewHolder calls this again once the frame exists.
        if (dimWhenUnchecked){
            if (preferenceFrame!=null){
                preferenceFrame.setEnabled(checked);
                preferenceFrame.setAlpha(checked?1:0.5f);
            }
        }
    }

    @Override
    public CharSequence getSummary() {
        final int entryIndex = getValueIndex();
        CharSequence entry = null;
        if ((entryIndex >= 0) && (entries != null)) {
            entry = entries[entryIndex];
        }
        // Without a template, the plain stored summary is returned. With a template, the entry
        // fills its format argument: template "Mode: %s", entries {"Off","Auto"} and a value
        // matching entryValues[1] give "Mode: Auto", and an unmatched value gives "Mode: ".
        if (summaryTemplate == null)
            return super.getSummary();
        else
            return String.format(summaryTemplate, entry == null ? "" : entry);
    }

    public final int getValueIndex() {
        if (value != null && entryValues != null) {
            // Scans from the last element down, so when entry values are duplicated the highest
            // index wins: entryValues {"0","1","1"} with value "1" returns 2.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Views are looked up again on every bind because the recycled row views can change. The
        // switch area gets its own listener, while taps elsewhere on the row go through the normal
        // preference click to onClick.
        preferenceFrame = holder.findViewById(R.id.preference_frame);
        View clickable = holder.findViewById(android.R.id.widget_frame);
        if (clickable!=null) {
            clickable.setOnClickListener(new ListSwitchClickListener(this));
        }
        switchWidget = (Switch) holder.findViewById(R.id.switchWidget);
        if (switchWidget != null) {
            switchWidget.setContentDescription(getTitle());
            switchWidget.setChecked(checked);
            switchWidget.setEnabled(switchEnabled);
        }
        updateFrameEnabled();
    }


    @Override
    public void onClick() {
        // Taps on an unchecked row do nothing; the list dialog opens only while checked.
        if (checked) {
            if (entries == null || entryValues == null) {
                throw new IllegalStateException(
                        "ListSwitchPreference requires an entries array and an entryValues array.");
            }

            selectedIndex = getValueIndex();
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(dialogTitle);
            ListPreferenceClickListener listener = new ListPreferenceClickListener(this);
            // A selectedIndex of -1 shows the list with nothing preselected; choosing an item goes
            // to ListPreferenceClickListener.
            builder.setSingleChoiceItems(entries, selectedIndex, listener);
            // The only button carries the platform cancel label and has no listener, so it just
            // dismisses the dialog.
            builder.setPositiveButton(android.R.string.cancel, null);
            builder.create().show();
        }
    }


    public void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
        // Stored because setValue and onClick need a context later.
        this.context = context;
        // Runs after the superclass constructor, so getTitle already holds the XML title used as
        // the fallback below. Each TypedArray is recycled right after it is read, as the framework
        // requires.
        TypedArray typedArray1 = context.obtainStyledAttributes(attrs, androidx.preference.R.styleable.ListPreference, defStyle, defStyleRes);
        // app:entries and app:entryValues
        entries = typedArray1.getTextArray(androidx.preference.R.styleable.ListPreference_entries);
        entryValues = typedArray1.getTextArray(androidx.preference.R.styleable.ListPreference_entryValues);
        typedArray1.recycle();
        TypedArray typedArray2 = context.obtainStyledAttributes(attrs, androidx.preference.R.styleable.DialogPreference, defStyle, defStyleRes);
        // app:dialogTitle, falling back to the preference title
        dialogTitle = typedArray2.getString(androidx.preference.R.styleable.DialogPreference_dialogTitle);
        if (dialogTitle==null) dialogTitle = getTitle();
        typedArray2.recycle();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (switchWidget != null) {
            switchWidget.setChecked(checked);
        }
        updateFrameEnabled();
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        // A null summary drops the template, so getSummary returns the plain summary. A non-null
        // summary replaces the template unless it already equals it.
        if (summary == null && summaryTemplate != null) {
            summaryTemplate = null;
        } else if (summary != null && !summary.equals(summaryTemplate)) {
            summaryTemplate = summary.toString();
        }
    }

}
