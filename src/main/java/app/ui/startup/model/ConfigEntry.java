/*
 * Plain data holder pairing an integer code with a title and description.
 */
package app.ui.startup.model;

import android.annotation.SuppressLint;

@SuppressLint("SdCardPath")
public class ConfigEntry {
    public String description;
    public int code;
    public String title;

    public ConfigEntry(int code, String title, String description) {
        // These defaults are overwritten below, so null arguments are stored as-is.
        this.code = -999;
        this.title = "";
        this.description = "";
        this.code = code;
        this.title = title;
        this.description = description;
    }
}
