/*
 * Offers only empty screen, wake and strong-auth callbacks; calling any of them changes nothing,
 * so only their presence matters.
 */
package com.android.keyguard;

/** Plays SystemUI's keyguard monitor, here without handleTimeUpdate, as on some builds. */
public class KeyguardUpdateMonitor {
    public void handleScreenTurnedOn() {
    }

    public void handleScreenTurnedOff() {
    }

    public void notifyStrongAuthStateChanged(int userId) {
    }

    public void handleStartedWakingUp() {
    }
}
