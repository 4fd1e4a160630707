// Stand-in for the Xposed framework's XResources, which no reachable registry serves; on a device
// the framework hands the hooked package's resources in as this class. It records the replacements.
package android.content.res;

import java.util.HashMap;
import java.util.Map;

public class XResources extends Resources {
    public final Map<Integer, Object> replacements = new HashMap<>();

    /** Wraps the hooked package's own resources. */
    public XResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    public void setReplacement(int id, Object replacement) {
        // Only recorded; in Xposed, later lookups of this id give the replacement.
        replacements.put(id, replacement);
    }
}
