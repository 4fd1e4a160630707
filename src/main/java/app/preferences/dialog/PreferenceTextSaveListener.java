/*
 * On a dialog click, reads the edit field's text, broadcasts it under the preference's custom key,
 * and shows it as the preference summary, or a default summary string when it is empty.
 */
package app.preferences.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.EditTextSwitchPreference;

import dkui.fod.animation.DkuiUtils;

public final class PreferenceTextSaveListener implements DialogInterface.OnClickListener {
    public final EditTextSwitchPreference preference;
    public final EditText editText;

    public PreferenceTextSaveListener(EditTextSwitchPreference preference, EditText editText) {
        this.preference = preference;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String text = editText.getText().toString();
        // The broadcast runs before the empty check, so an empty string is still sent.
        DkuiUtils.broadcastStringValue(preference.context, preference.customKey, text);
        // An empty text falls back to the default summary
        preference.setSummary(text.length() <= 0
                ? preference.context.getString(R.string.custom_text_summary) : text);
    }
}
