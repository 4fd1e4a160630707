/*
 * Process-wide static flag; AcceptCallTask resets it to false when it runs.
 */
package app.telecom.autoanswer;

/**
 * True while an answer is scheduled for the ringing call.
 */
public class AutoAnswerState {
    public static boolean pending;
}
