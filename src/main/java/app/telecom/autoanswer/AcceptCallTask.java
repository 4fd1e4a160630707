/*
 * Runnable that answers the ringing call through the TelecomManager from HookUtils' app context.
 * The pending flag is reset before the call, so it is false again even if accepting then throws.
 * One shared instance is exposed.
 */
package app.telecom.autoanswer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telecom.TelecomManager;

import app.feedback.alerts.HookUtils;

/**
 * Answers the ringing call; SystemUI holds the permission to.
 */
public final class AcceptCallTask implements Runnable {
    public static final AcceptCallTask instance = new AcceptCallTask();

    @Override
    @SuppressLint("MissingPermission")
    public void run() {
        AutoAnswerState.pending = false;
        TelecomManager telecom = (TelecomManager) HookUtils.appContext.getSystemService(Context.TELECOM_SERVICE);
        telecom.acceptRingingCall();
    }
}
