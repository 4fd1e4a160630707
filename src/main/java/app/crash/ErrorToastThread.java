/*
 * Shows a toast with the app's error tip from a separate thread, using the CrashHandler's context.
 */
package app.crash;

import android.os.Looper;
import android.widget.Toast;

import com.torvodor.optools.R;

public class ErrorToastThread extends Thread {
    public final CrashHandler handler;

    @Override
    public void run() {
        // A Toast needs a Looper on its thread; loop() then runs the queue so the toast is shown.
        Looper.prepare();
        Toast.makeText(this.handler.context, R.string.app_error_tip, 1).show();
        Looper.loop();
    }

    public ErrorToastThread(CrashHandler handler) {
        this.handler = handler;
    }
}
