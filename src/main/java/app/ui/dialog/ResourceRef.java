/*
 * Holds a Resources object and a resource id; the constructor sets neither field.
 */
package app.ui.dialog;

import android.content.res.Resources;

public class ResourceRef {

    public Resources res;
    public int resId;

    public ResourceRef(EmptyPlaceholder mResources) {
    }
}
