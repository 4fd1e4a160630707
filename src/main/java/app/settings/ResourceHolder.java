/*
 * Holds an int and a Resources reference; the constructor ignores its argument and sets neither
 * field.
 */
package app.settings;

import android.content.res.Resources;

import app.notice.ui.AnimatedDrawable;

public class ResourceHolder {

    public int value;
    public Resources resources;


    public ResourceHolder(AnimatedDrawable drawable) {
    }
}
