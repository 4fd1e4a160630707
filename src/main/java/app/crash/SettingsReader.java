/*
 * Runnable whose run reads MainActivity.DEFAULT_MODE into a local and does nothing else; having no
 * state, one shared INSTANCE serves every caller.
 */
package app.crash;

import com.torvodor.optools.MainActivity;

public final class SettingsReader implements Runnable {
    /**
     * Shared instance; run only copies MainActivity.DEFAULT_MODE into a local.
     */
    public static final SettingsReader INSTANCE = new SettingsReader();
    public SettingsReader() {
    }

    @Override
    public final void run() {
        int mode = MainActivity.DEFAULT_MODE;
    }
}
