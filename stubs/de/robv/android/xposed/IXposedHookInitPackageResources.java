// Stand-in for the Xposed framework's API (de.robv.android.xposed), which no reachable registry
// serves; the framework that loads the module supplies the real one on a device.
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_InitPackageResources;

public interface IXposedHookInitPackageResources {
    void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam) throws Throwable;
}
