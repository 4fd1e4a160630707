/*
 * Keeps the given context in mContext and always reports portrait, since isLandscape returns
 * false.
 */
package com.android.systemui.volume;

import android.content.Context;

/** Plays SystemUI's volume dialog. */
public class VolumeDialogImpl {
    public Context mContext;

    public VolumeDialogImpl(Context context) {
        mContext = context;
    }

    public boolean isLandscape() {
        return false;
    }
}
