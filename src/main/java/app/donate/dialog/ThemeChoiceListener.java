/*
 * Saves the picked theme name under "themePref" and then applies the matching night mode at once.
 */
package app.donate.dialog;

import android.content.DialogInterface;

import app.ui.dialog.PrefsHelper;
import app.ui.dialog.ThemeHelper;

public final class ThemeChoiceListener implements DialogInterface.OnClickListener {
    public final String[] items;
    public final PrefsHelper prefsHelper;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String theme = items[which];
        // The editor field is used directly on the next line, so it must exist before putString is
        // called.
        prefsHelper.ensureEditor();
        prefsHelper.editor.putString("themePref", theme).apply();
        ThemeHelper.setNightMode(theme);
    }

    public ThemeChoiceListener(String[] themes, PrefsHelper prefsHelper) {
        this.items = themes;
        this.prefsHelper = prefsHelper;
    }
}
