/*
 * Holds one process-wide static switch, enabled, which starts false.
 */
package app.main.settings.hooks;

public class HookFlags {
    public static boolean enabled = false;
}
