package app.core.ui.settings.beans;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import dkui.fod.animation.DkuiUtils;

/**
 * Holds the eye-care scrim settings. The Context constructor uses the same fallbacks for
 * color (-352321536) and opacity (130) as the field initializers.
 */
public class EyeCareBean implements Parcelable {
    public boolean enabled = false;
    public boolean paused = false;
    public int color = -352321536;
    public int opacity = 130;

    /**
     * The Parcel order differs from the declaration order because paused is written last. Reads
     * must follow writeToParcel, not the field list.
     */
    public EyeCareBean(Parcel in) {
        this.enabled = in.readByte() != 0;
        this.color = in.readInt();
        this.opacity = in.readInt();
        this.paused = in.readByte() != 0;
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("EyeCareBean{");
        sb.append("enabled=");
        sb.append(this.enabled);
        sb.append(", paused=");
        sb.append(this.paused);
        sb.append(", color=");
        sb.append(this.color);
        sb.append(", opacity=");
        sb.append(this.opacity);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.color);
        dest.writeInt(this.opacity);
        dest.writeByte(this.paused ? (byte) 1 : (byte) 0);
    }

    public EyeCareBean(Context context) {
        this.enabled = DkuiUtils.isSettingEnabled(context, "dkui_eyecare_enable", 0);
        this.color = Settings.System.getInt(context.getContentResolver(), "dkui_eyecare_color", -352321536);
        this.opacity = Settings.System.getInt(context.getContentResolver(), "dkui_eyecare_color_opacity", 130);
        // paused comes from its own setting, separate from enabled, so it falls back to false
        // even when eye care is on.
        this.paused = DkuiUtils.isSettingEnabled(context, "dkui_eyecare_pause", 0);
    }

    public static final Creator<EyeCareBean> CREATOR = new Creator<EyeCareBean>() {
        @Override
        public EyeCareBean createFromParcel(Parcel parcel) {
            return new EyeCareBean(parcel);
        }

        @Override
        public EyeCareBean[] newArray(int size) {
            return new EyeCareBean[size];
        }
    };
}
