/*
 * A two-target preference row whose second target is an image the user taps to play a ringtone;
 * that tap is handed to a RingtonePlayClickListener built around this preference. The playing flag
 * and ringtoneKey are public state kept between binds. The icon's enabled state and opacity follow
 * the preference's own enabled state on bind, and the dependency's state in onDependencyChanged.
 */
package com.torvodor.optools.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.torvodor.optools.R;

import app.preferences.dialog.RingtonePlayClickListener;

public class PlayRingtonePreference extends TwoTargetPreference {

    public boolean playing = false;
    public String ringtoneKey ="";
    public ImageView iconView;

    public PlayRingtonePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PlayRingtonePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayRingtonePreference(Context context) {
        super(context);
    }

    @Override
    public int getSecondTargetLayout() {
        return R.layout.preference_widget_iamge;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.findViewById(R.id.preference_frame);
        View clickable = holder.findViewById(android.R.id.widget_frame);
        if (clickable!=null) {
            clickable.setOnClickListener(new RingtonePlayClickListener(this));
        }
        iconView = (ImageView)  holder.findViewById(R.id.imageWidget);
        // A disabled row shows the icon at 30% opacity and makes it untappable; an enabled row
        // shows it at full opacity.
        boolean enabled = isEnabled();
        if (iconView != null) {
            iconView.setEnabled(enabled);
            iconView.setAlpha(enabled?1:0.3f);
        }
        // Reapplies the stored playing flag to the newly bound icon.
        setPlaying(playing);
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);
        // Any dependency change resets playing to false, whether the dependency enables or
        // disables this row.
        playing = false;
        boolean enabled = !disableDependent;
        if (iconView != null) {
            iconView.setEnabled(enabled);
            iconView.setAlpha(enabled?1:0.3f);
        }
    }

    /**
     * Stores the flag and sets the play-circle drawable if the icon has been bound; before
     * binding, only the flag changes.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        if (iconView != null) {
            iconView.setImageResource(R.drawable.ic_baseline_play_circle_outline_24);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
