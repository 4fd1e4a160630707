/*
 * Single-method callback that receives the new screen state as an int.
 */
package app.tools.core.feature.screen;

/**
 * Told by the phone state monitor when the screen turns on (1) or off (0).
 */
public interface ScreenStateListener {
    void onScreenStateChanged(int state);
}
