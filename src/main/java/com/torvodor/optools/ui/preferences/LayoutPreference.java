/*
 * Preference that shows an arbitrary view as its whole row. Each constructor ends with that view
 * in layoutView and the row layout set to layout_preference_frame, taking the view from the XML
 * layout attribute, a ready view or a layout resource id. On each bind the frame is emptied and
 * the view is moved into it, after being detached from any earlier parent.
 */
package com.torvodor.optools.ui.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.R;

public class LayoutPreference extends Preference {

    public View layoutView;

    public LayoutPreference(
            @NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context, attrs, 0);
    }

    @SuppressLint("ResourceType")
    public final void inflateLayout(
            @NonNull Context context, AttributeSet attrs, int defStyle) {
        // The layout attribute here names the content view, not the row; the row layout is
        // replaced by the frame just below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.Preference, defStyle, 0);
        int resId = typedArray.getResourceId(R.styleable.Preference_layout,
                0);

        // Without a layout attribute there is no content to show, so construction fails.
        if (resId == 0) {
            throw new IllegalArgumentException(
                    "LayoutPreference requires a layout to be defined");
        }

        typedArray.recycle();
        View view = LayoutInflater.from(context).inflate(resId, null,
                false);
        setLayoutResource(com.torvodor.optools.R.layout.layout_preference_frame);
        this.layoutView = view;
        // By default, Preference will assume all rows to be enabled
        // Here we override the default behavior and let the child know
        setShouldDisableView(false);
    }

    /**
     * @param view 要加载的新界面
     */
    public LayoutPreference(
            @NonNull Context context, View view) {
        super(context);
        setLayoutResource(com.torvodor.optools.R.layout.layout_preference_frame);
        this.layoutView = view;
        setShouldDisableView(false);
    }

    /**
     * @param layoutResId 要加载的新界面资源id
     */
    public LayoutPreference(
            @NonNull Context context, @LayoutRes int layoutResId) {
        this(context,
                LayoutInflater
                        .from(context)
                        .inflate(layoutResId, null, false));
    }

    @Override
    public void onBindViewHolder(
            @NonNull PreferenceViewHolder holder) {
        // Selectability decides whether the row itself takes focus and clicks; the content view
        // keeps its own handlers.
        boolean selectable = isSelectable();
        holder.itemView.setFocusable(selectable);
        holder.itemView.setClickable(selectable);

        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);

        // The cast requires layout_preference_frame to have a FrameLayout root; removing all views
        // first clears content left from an earlier bind of this holder.
        FrameLayout frameLayout = (FrameLayout) holder.itemView;
        frameLayout.removeAllViews();

        // 判断layoutView是否有父布局
        ViewGroup parent = (ViewGroup) layoutView.getParent();
        // 如果有父布局，则移除
        if (parent != null) {
            parent.removeView(layoutView);
        }

        // Android rejects adding a view that still has a parent, which is why the detach above
        // must run first.
        frameLayout.addView(layoutView);
    }

    public LayoutPreference(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context, attrs, defStyle);
    }
}
