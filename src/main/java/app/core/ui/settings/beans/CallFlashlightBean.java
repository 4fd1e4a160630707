/*
 * Gathers the five call-flashlight preferences from the system settings provider through the
 * Context constructor and carries them across processes as a Parcelable. writeToParcel and the
 * Parcel constructor share one fixed layout: enabled as a byte, speed as an int, then the normal,
 * silent and vibrate flags as bytes in that order. Reordering either side shifts every field that
 * follows.
 */
package app.core.ui.settings.beans;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import dkui.fod.animation.DkuiUtils;

import org.jetbrains.annotations.NotNull;

public class CallFlashlightBean implements Parcelable {
    public boolean enabled = false;
    /**
     * Starts at 6, the same fallback the Context constructor gives Settings.System.getInt when
     * call_flashlight_speed is absent or not an integer.
     */
    public int speed = 6;
    public boolean soundNormal = true;
    public boolean soundSilent = true;
    public boolean soundVibrate = true;

    public CallFlashlightBean(Parcel in) {
        this.enabled = in.readByte() != 0;
        this.speed = in.readInt();
        this.soundNormal = in.readByte() != 0;
        this.soundSilent = in.readByte() != 0;
        this.soundVibrate = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NotNull
    public String toString() {
        // The label is "CallBean" rather than the class name, so log searches for this object need
        // that prefix.
        StringBuilder sb = new StringBuilder("CallBean{");
        sb.append("enabled=");
        sb.append(this.enabled);
        sb.append(", speed=");
        sb.append(this.speed);
        sb.append(", sound_normal=");
        sb.append(this.soundNormal);
        sb.append(", sound_silent=");
        sb.append(this.soundSilent);
        sb.append(", sound_vibrate=");
        sb.append(this.soundVibrate);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.speed);
        // Each boolean takes one byte, and the Parcel constructor reads any nonzero byte back as
        // true.
        dest.writeByte(this.soundNormal ? (byte) 1 : 0);
        dest.writeByte(this.soundSilent ? (byte) 1 : 0);
        dest.writeByte(this.soundVibrate ? (byte) 1 : 0);
    }

    public CallFlashlightBean(Context context) {
        this.enabled = DkuiUtils.isSettingEnabled(context, "call_flashlight_enabled", 0);
        this.speed = Settings.System.getInt(context.getContentResolver(), "call_flashlight_speed", 6);
        // Each of the three sound flags is read from its own setting key, independent of the
        // others.
        this.soundNormal = DkuiUtils.isSettingEnabled(context, "call_flashlight_sound_normal", 1);
        this.soundSilent = DkuiUtils.isSettingEnabled(context, "call_flashlight_sound_silent", 1);
        this.soundVibrate = DkuiUtils.isSettingEnabled(context, "call_flashlight_sound_vibrate", 1);
    }

    public static final Creator<CallFlashlightBean> CREATOR = new Creator<CallFlashlightBean>() {
        @Override
        public CallFlashlightBean createFromParcel(Parcel parcel) {
            return new CallFlashlightBean(parcel);
        }

        @Override
        public CallFlashlightBean[] newArray(int size) {
            return new CallFlashlightBean[size];
        }
    };
}
