/*
 * Base class for preference rows split into a main area and a second target. Every constructor
 * applies the two-target row layout, plus the subclass's widget layout when getSecondTargetLayout
 * returns one. On each bind, the divider and widget frame are shown when a second-target layout
 * exists and hidden when it is 0.
 */
package com.torvodor.optools.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.torvodor.optools.R;

public class TwoTargetPreference extends Preference {
    public TwoTargetPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }
    public TwoTargetPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }
    public TwoTargetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }
    public TwoTargetPreference(Context context) {
        super(context);
        initLayout();
    }
    /**
     * Called from the constructors, so a subclass's getSecondTargetLayout runs before that
     * subclass's own fields are initialized; it must return a value that does not depend on them.
     */
    public final void initLayout() {
        setLayoutResource(R.layout.preference_two_target);
        int widgetLayout = getSecondTargetLayout();
        if (widgetLayout != 0) {
            setWidgetLayoutResource(widgetLayout);
        }
    }
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View divider = holder.findViewById(R.id.two_target_divider);
        View widgetFrame = holder.findViewById(android.R.id.widget_frame);
        // True when there is no second-target layout, in which case both the divider and the
        // widget frame are hidden.
        boolean needInflateWidget = getSecondTargetLayout() == 0;
        if (divider!=null) {
            divider.setVisibility(needInflateWidget ? View.GONE : View.VISIBLE);
        }
        if (widgetFrame != null) widgetFrame.setVisibility(needInflateWidget ? View.GONE : View.VISIBLE);
    }

    // Layout of the second (widget) target; 0 means none.
    public int getSecondTargetLayout() {
        return 0;
    }
}
