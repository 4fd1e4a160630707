// Stand-in for the Xposed framework's API (de.robv.android.xposed), which no reachable registry
// serves; the framework that loads the module supplies the real one on a device.
package de.robv.android.xposed.callbacks;

public class XC_LoadPackage {
    /**
     * Xposed's class also has processName, appInfo and isFirstApplication.
     */
    public static class LoadPackageParam {
        public String packageName;
        public ClassLoader classLoader;
    }
}
