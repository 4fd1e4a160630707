/*
 * getPulseVisibleDuration returns 5000 for every mode, ignoring its argument.
 */
package com.android.systemui.statusbar.phone;

/** Plays SystemUI's doze parameters, which give the AOD and pulse times. */
public class DozeParameters {
    public int getPulseVisibleDuration(int mode) {
        return 5000;
    }
}
