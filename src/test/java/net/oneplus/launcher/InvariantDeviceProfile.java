/*
 * Every instance holds the same grid, 5 rows by 4 columns with 4 hotseat icons and icon size 48,
 * and the context is ignored.
 */
package net.oneplus.launcher;

import android.content.Context;

/** Plays the launcher's device profile with its grid fields. */
public class InvariantDeviceProfile {
    public int numRows = 5;
    public int numColumns = 4;
    public int numHotseatIcons = 4;
    public int numAllAppsColumns = 4;
    public float iconSize = 48f;

    public InvariantDeviceProfile(Context context) {
    }
}
