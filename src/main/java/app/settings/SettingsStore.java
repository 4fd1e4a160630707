/*
 * Wraps the default SharedPreferences using the application context, so the passed context is not
 * kept. It creates one Editor lazily, which putInt and outside callers share.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsStore {

    public Context context;

    public SharedPreferences preferences;
    /**
     * Null until first needed; UpdateCheckCallback also fills and reuses this field.
     */
    public SharedPreferences.Editor editor;


    public SettingsStore(Context context) {

        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public void ensureEditor() {
        if (editor == null)
            editor = preferences.edit();
    }

    public void putInt(String key, int value) {
        if (editor == null)
            editor = preferences.edit();

        // apply commits in memory at once and writes to disk asynchronously.
        editor.putInt(key, value).apply();
    }
}
