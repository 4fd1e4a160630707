/*
 * Constant holder: a fixed int table and the device SDK level, read at class initialization.
 */
package app.crash;

import android.os.Build;

public interface ThemeConstants {
    int[] themeColors = {-65536, -33024, -256, -16711936, -16711681, -16776961, -7667457};
    int sdkInt = Build.VERSION.SDK_INT;
}
