// Stand-in for the Xposed framework's API (de.robv.android.xposed), which no reachable registry
// serves; the framework that loads the module supplies the real one on a device.
package de.robv.android.xposed.callbacks;

import android.content.res.XResources;

/**
 * Unlike Xposed's abstract class, this stub has no handleInitPackageResources callback.
 */
public class XC_InitPackageResources {
    public static class InitPackageResourcesParam {
        public String packageName;
        public XResources res;
    }
}
