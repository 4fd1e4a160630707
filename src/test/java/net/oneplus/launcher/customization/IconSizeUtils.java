/*
 * Every key gives scale 1, so icon sizes stay unchanged.
 */
package net.oneplus.launcher.customization;

/** Plays the launcher's icon size helper. */
public class IconSizeUtils {
    public float getIconSizeScale(String key) {
        return 1f;
    }
}
