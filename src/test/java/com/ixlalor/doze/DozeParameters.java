/*
 * Keeps the context it is given in a final field, and getPulseVisibleDuration returns 5000 for
 * every mode.
 */
package com.ixlalor.doze;

import android.content.Context;

/** Plays the older AOD process's doze parameters. */
public class DozeParameters {
    public final Context mContext;

    public DozeParameters(Context context) {
        mContext = context;
    }

    public int getPulseVisibleDuration(int mode) {
        return 5000;
    }
}
