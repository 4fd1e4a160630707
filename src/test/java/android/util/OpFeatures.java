/*
 * Answers every feature query with true, so the code under test behaves as if every listed feature
 * is supported.
 */
package android.util;

/** Plays the phone maker's feature table, on a phone with an in-display fingerprint reader. */
public class OpFeatures {
    public static final int OP_FEATURE_SUPPORT_CUSTOM_FINGERPRINT = 1;
    public static final int OP_FEATURE_NOTIFICATION_LIGHT = 2;

    public static boolean isSupport(int[] features) {
        return true;
    }
}
