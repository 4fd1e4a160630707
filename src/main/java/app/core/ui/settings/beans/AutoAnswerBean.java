/*
 * Gathers the four auto-answer preferences, either from the system settings provider through the
 * Context constructor or from a Parcel filled by writeToParcel, so the values can move between
 * Android components. The Parcel constructor and writeToParcel must keep the same order: enable as
 * a byte, mode as an int, delay as an int, then showTips as a byte.
 */
package app.core.ui.settings.beans;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import dkui.fod.animation.DkuiUtils;

import org.jetbrains.annotations.NotNull;

public class AutoAnswerBean implements Parcelable {
    /**
     * The initializers 3 and 6 match the fallbacks the Context constructor passes to
     * Settings.System.getInt, so both construction paths agree when nothing is stored.
     */
    public boolean enable = false;
    public int mode = 3;
    public int delay = 6;
    public boolean showTips = true;

    public AutoAnswerBean(Parcel in) {
        // Each boolean is written as one byte, 1 or 0, and any nonzero byte reads back as true.
        this.enable = in.readByte() != 0;
        this.mode = in.readInt();
        this.delay = in.readInt();
        this.showTips = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NotNull
    public String toString() {
        StringBuilder sb = new StringBuilder("AutoAnswerBean{");
        sb.append("enabled=");
        sb.append(this.enable);
        sb.append(", answerMode=");
        sb.append(this.mode);
        sb.append(", delayTime=");
        sb.append(this.delay);
        sb.append(", showTips=");
        sb.append(this.showTips);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mode);
        dest.writeInt(this.delay);
        dest.writeByte(this.showTips ? (byte) 1 : 0);
    }

    public AutoAnswerBean(Context context) {
        this.enable = DkuiUtils.isSettingEnabled(context, "auto_answer_call_enabled", 0);
        // Settings.System.getInt returns the fallback when the key is absent or its value does not
        // parse as an integer.
        this.mode = Settings.System.getInt(context.getContentResolver(), "auto_answer_call_mode", 3);
        this.delay = Settings.System.getInt(context.getContentResolver(), "auto_answer_call_delay", 6);
        this.showTips = DkuiUtils.isSettingEnabled(context, "auto_answer_call_show_tips", 1);
    }

    public static final Creator<AutoAnswerBean> CREATOR = new Creator<AutoAnswerBean>() {
        @Override
        public AutoAnswerBean createFromParcel(Parcel parcel) {
            return new AutoAnswerBean(parcel);
        }

        @Override
        public AutoAnswerBean[] newArray(int size) {
            return new AutoAnswerBean[size];
        }
    };
}
