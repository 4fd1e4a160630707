package app.settings;

import android.content.res.Resources;

public class ResourceHolder {

    public int value;
    public Resources resources;


    public ResourceHolder(AnimatedDrawable drawable) {
    }
}
