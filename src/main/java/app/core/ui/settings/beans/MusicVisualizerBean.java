/*
 * Gathers the music visualizer preferences from the system settings provider and carries them as a
 * Parcelable. Unlike the other values, the bar count is read as a string and then parsed. "64" is
 * used instead when HookUtils.isNullOrEmpty accepts the stored string. writeToParcel and the
 * Parcel constructor must keep the same order: enabled, count, colorAlpha, color, paintRound,
 * colorGradient.
 */
package app.core.ui.settings.beans;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import dkui.fod.animation.DkuiUtils;
import app.feedback.alerts.HookUtils;

public class MusicVisualizerBean implements Parcelable {
    /**
     * The fields have no initializers, so every value comes from one of the two constructors.
     */
    public boolean enabled;
    public int count;
    public int colorAlpha;
    public int color;
    public boolean paintRound;
    public boolean colorGradient;

    public MusicVisualizerBean(Parcel in) {
        this.enabled = in.readByte() != 0;
        this.count = in.readInt();
        this.colorAlpha = in.readInt();
        this.color = in.readInt();
        this.paintRound = in.readByte() != 0;
        this.colorGradient = in.readByte() != 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.count);
        dest.writeInt(this.colorAlpha);
        dest.writeInt(this.color);
        dest.writeByte(this.paintRound ? (byte) 1 : (byte) 0);
        dest.writeByte(this.colorGradient ? (byte) 1 : (byte) 0);
    }

    public int describeContents() {
        return 0;
    }

    public MusicVisualizerBean(Context context) {
        String strCount;
        this.enabled = DkuiUtils.isSettingEnabled(context, "music_visualizer_enabled", 0);
        String fodCount = Settings.System.getString(context.getContentResolver(), "music_visualizer_count");
        if (HookUtils.isNullOrEmpty(fodCount)) {
            strCount = "64";
        } else {
            strCount = fodCount;
        }
        // Integer.parseInt throws NumberFormatException when the stored string is not a plain
        // decimal integer, such as "64.0", and this constructor does not catch it.
        this.count = Integer.parseInt(strCount);
        this.colorAlpha = Settings.System.getInt(context.getContentResolver(), "music_visualizer_color_alpha", 140);
        // Both int lookups return the given fallback when the key is absent or its value is not an
        // integer.
        this.color = Settings.System.getInt(context.getContentResolver(), "music_visualizer_color", -1840016678);
        this.paintRound = DkuiUtils.isSettingEnabled(context, "music_visualizer_paint_round", 0);
        this.colorGradient = DkuiUtils.isSettingEnabled(context, "music_visualizer_color_gradient", 0);
    }

    public static final Creator<MusicVisualizerBean> CREATOR = new Creator<MusicVisualizerBean>() {
        @Override
        public MusicVisualizerBean createFromParcel(Parcel parcel) {
            return new MusicVisualizerBean(parcel);
        }

        @Override
        public MusicVisualizerBean[] newArray(int size) {
            return new MusicVisualizerBean[size];
        }
    };
}
