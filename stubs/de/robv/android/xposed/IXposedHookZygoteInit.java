// Stand-in for the Xposed framework's API (de.robv.android.xposed), which no reachable registry
// serves; the framework that loads the module supplies the real one on a device.
package de.robv.android.xposed;

public interface IXposedHookZygoteInit {
    void initZygote(StartupParam startupParam) throws Throwable;

    class StartupParam {
        /**
         * Xposed's StartupParam also has startsSystemServer, which this stub lacks.
         */
        public String modulePath;
    }
}
