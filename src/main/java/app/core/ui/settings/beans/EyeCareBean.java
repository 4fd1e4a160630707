package app.core.ui.settings.beans;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import dkui.fod.animation.DkuiUtils;
import util.text.TextHelpers;

/**
 * Holds the eye-care scrim settings. The Context constructor uses the same fallbacks for
 * scrimColor (-352321536) and scrimOpacity (130) as the field initializers.
 */
public class EyeCareBean implements Parcelable {
    public boolean enabled = false;
    public boolean isPause = false;
    public int scrimColor = -352321536;
    public int scrimOpacity = 130;

    /**
     * The Parcel order differs from the declaration order because isPause is written last. Reads
     * must follow writeToParcel, not the field list.
     */
    public EyeCareBean(Parcel in) {
        this.enabled = in.readByte() != 0;
        this.scrimColor = in.readInt();
        this.scrimOpacity = in.readInt();
        this.isPause = in.readByte() != 0;
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        StringBuilder sb = TextHelpers.newBuilderOf("EyeCareBean{");
        sb.append("enabled=");
        sb.append(this.enabled);
        sb.append(", isPause=");
        sb.append(this.isPause);
        sb.append(", scrimColor=");
        sb.append(this.scrimColor);
        sb.append(", scrimOpacity=");
        sb.append(this.scrimOpacity);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.scrimColor);
        dest.writeInt(this.scrimOpacity);
        dest.writeByte(this.isPause ? (byte) 1 : (byte) 0);
    }

    public EyeCareBean(Context context) {
        this.enabled = DkuiUtils.isSettingEnabled(context, "dkui_eyecare_enable", 0);
        this.scrimColor = Settings.System.getInt(context.getContentResolver(), "dkui_eyecare_color", -352321536);
        this.scrimOpacity = Settings.System.getInt(context.getContentResolver(), "dkui_eyecare_color_opacity", 130);
        // isPause comes from its own setting, separate from enabled, so it falls back to false
        // even when eye care is on.
        this.isPause = DkuiUtils.isSettingEnabled(context, "dkui_eyecare_pause", 0);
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
