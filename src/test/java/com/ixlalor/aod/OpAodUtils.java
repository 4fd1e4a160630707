/*
 * isNotificationLightEnabled always returns false, so the notification light counts as off.
 */
package com.ixlalor.aod;

/** Plays the AOD's utilities. */
public class OpAodUtils {
    public static boolean isNotificationLightEnabled() {
        return false;
    }
}
