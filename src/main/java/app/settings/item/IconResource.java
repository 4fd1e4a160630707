package app.settings.item;

import android.content.Context;
import android.content.res.Resources;

public class IconResource {

    public Context context;
    public String packageName;
    public String label;
    /**
     * 资源前缀
     */
    public String resourcePrefix;
    public int startIndex;
    public int endIndex;

    public int getIconResId(Resources resources, int index) {
        // With prefix "ic" and index = 3, this looks up drawable "ic_3" in packageName. It returns 0
        // when no such drawable exists.
        return resources.getIdentifier(resourcePrefix + "_" + (index), "drawable", packageName);
    }

    @Override
    public String toString() {
        return packageName + ";" + label;
    }
}
