/*
 * Holds a fixed set of package names and answers membership questions: core system, phone, telecom
 * and settings packages plus the app's own package.
 */
package app.feedback.alerts;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages that the cleaner never stops and the app lists never offer: the system itself, its
 * phone and UI, and this app.
 */
public class ProtectedPackages {
    public static final Set<String> PACKAGES = new HashSet<>(Arrays.asList(
            "android", "com.android.systemui", "com.android.phone", "com.android.settings",
            "com.android.server.telecom", "com.android.incallui", "com.torvodor.optools"));

    /**
     * An exact, case-sensitive lookup in the set; a null name returns false.
     */
    public static boolean isProtectedPackage(String packageName) {
        return PACKAGES.contains(packageName);
    }
}
