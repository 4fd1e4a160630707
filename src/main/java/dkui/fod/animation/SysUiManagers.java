/*
 * Collects, once at construction, the package names of installed apps that lack FLAG_SYSTEM, so
 * updated system apps are also left out. The list is never refreshed afterwards.
 */
package dkui.fod.animation;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed user apps, which the Settings app's multi-app list is to offer.
 */
public class SysUiManagers {
    public final List<String> entries = new ArrayList<>();

    public SysUiManagers(Context context) {
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                entries.add(info.packageName);
            }
        }
    }
}
