// Stand-in for the Xposed framework's XModuleResources, which no reachable registry serves; on a
// device it opens the module's APK at the given path. Here the module's resources are the ones the
// hooked package was given, which under the app's host hold the module's own resources.
package android.content.res;

public class XModuleResources extends Resources {
    private XModuleResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    public static XModuleResources createInstance(String path, XResources origRes) {
        return new XModuleResources(origRes);
    }

    public XResForwarder fwd(int id) {
        return new XResForwarder(this, id);
    }
}
