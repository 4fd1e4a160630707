/*
 * After the hooked method, registers a receiver once per hook instance, using the application
 * context of the first argument. When the restart broadcast arrives, the receiver kills the
 * process it runs in.
 */
package app.aod.lighteffect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import de.robv.android.xposed.XC_MethodHook;

/**
 * When the launcher first asks for its local provider, registers in the launcher's process the
 * receiver of android.dk.ACTION_RESTART_LAUNCHER, which ends the process so that the launcher
 * starts again with the new grid.
 */
public final class KillLauncherHook extends XC_MethodHook {
    public final Class<?> utilities;
    /**
     * The first call sets this flag, so later calls of the hooked method do not register a second
     * receiver.
     */
    public boolean registered;

    public KillLauncherHook(Class<?> utilities) {
        this.utilities = utilities;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        if (registered) {
            return;
        }
        // Using the application context keeps the receiver tied to the process, not to the object
        // passed in.
        Context context = ((Context) param.args[0]).getApplicationContext();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Kills the current process by its own pid, which is the process that registered
                // the receiver.
                Process.killProcess(Process.myPid());
            }
        }, new IntentFilter("android.dk.ACTION_RESTART_LAUNCHER"));
        registered = true;
    }
}
