/*
 * Wraps a SharedPreferences store, using either the default file or a named one, and reuses one
 * lazily made editor for its writes. getInstance holds a single shared helper that is bound to the
 * app whitelist file.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PrefsHelper {
    public Context context;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public static PrefsHelper instance;

    /**
     * An empty or null name gives the default preferences; any other name opens that private file.
     */
    public static PrefsHelper getNamedInstance(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return new PrefsHelper(context);
        } else {
            return new PrefsHelper(context, name);
        }
    }

    public PrefsHelper(Context context) {
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public PrefsHelper(Context context, String name) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked lock: only the first call builds the instance, so any context passed in later
     * is ignored. Since the application context is stored, no activity is kept alive.
     */
    public static PrefsHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = getNamedInstance(context.getApplicationContext(), "com.torvodor.optools_whitelist_app");
                }
            }
        }
        return instance;
    }

    public void putString(String key, String def) {
        ensureEditor();
        // apply() writes to disk in the background and does not report failure.
        editor.putString(key, def).apply();        // 提交修改

    }

    /**
     * Every put method calls this first, so the editor exists before use and one editor is shared
     * by all writes.
     */
    public final void ensureEditor() {
        if (editor == null) {
            editor = preferences.edit();                // 得到编辑器
        }
    }

    public void putInt(String key, int def) {
        ensureEditor();
        editor.putInt(key, def).apply();
    }

    /**
     * Returns def when the key is absent.
     */
    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

}
