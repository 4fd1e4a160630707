/*
 * Process-wide static flag with no synchronization; false until something sets it.
 */
package app.tools.core.feature.state;

/**
 * True while the call flashlight runs for the ringing call.
 */
public class CallFlashState {
    public static boolean active;
}
