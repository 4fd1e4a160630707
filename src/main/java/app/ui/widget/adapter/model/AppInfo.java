/*
 * Plain data holder for one app row. Its fields are public and set directly, so their meaning
 * depends on the role table in the class comment.
 */
package app.ui.widget.adapter.model;

import android.graphics.drawable.Drawable;

/**
 * One app in the app lists and the cleaner: version holds the label, summary the version name,
 * title the size, packageInfo the APK path, extraInfo the class name and updateContent the index
 * letter. enabled is the row's check, or the cleaner's lock badge.
 */
public class AppInfo {
    public String packageName;
    public String version;
    public Drawable icon;
    public boolean enabled;
    public String summary;
    public String title;
    public String packageInfo;
    public String extraInfo;
    /**
     * Rows built with the four-argument constructor keep "#" as their index letter.
     */
    public String updateContent = "#";

    public AppInfo(String packageName, String label, Drawable icon, boolean enabled) {
        this.packageName = packageName;
        this.version = label;
        this.icon = icon;
        this.enabled = enabled;
    }

    public AppInfo(String packageName, String label, Drawable icon, String path, String cls, String categoryKey) {
        // Chains to the first constructor, so the row starts unchecked before path, class and
        // index letter are set.
        this(packageName, label, icon, false);
        this.packageInfo = path;
        this.extraInfo = cls;
        this.updateContent = categoryKey;
    }
}
