/*
 * Removes every character that is not an ASCII letter or digit from the watched EditText as the
 * user types, and writes the filtered text back only when something was removed.
 */
package app.ui.main.settings.listeners;

import app.core.main.ui.settings.SettingsFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

public class AlphanumericTextWatcher implements TextWatcher {

    public final SettingsFragment fragment;
    public final EditText editText;

    public AlphanumericTextWatcher(SettingsFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        var input = editText.getText().toString();
        // Keep only ASCII letters and digits
        var text = Pattern.compile("[^a-zA-Z0-9]").matcher(input.toString()).replaceAll("").trim();
        // setText fires onTextChanged again, but on that pass nothing is left to strip, so this
        // check ends the loop. For example, "ab-c 1" becomes "abc1".
        if (!input.equals(text)) {
            editText.setText(text);
            // The cursor is placed at the end of the new text.
            editText.setSelection(text.length());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
}
