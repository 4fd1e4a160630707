/*
 * Strips every character other than ASCII letters and digits from the dialog's input field as the
 * user types, so "ab-1 c" becomes "ab1c".
 */
package app.donate.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Pattern;

public class AlphanumericTextWatcher implements TextWatcher {
    public final AccountEditDialog holder;

    public AlphanumericTextWatcher(AccountEditDialog accountEditDialog) {
        this.holder = accountEditDialog;
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String text = this.holder.inputField.getText().toString();
        String trim = Pattern.compile("[^a-zA-Z0-9]").matcher(text).replaceAll("").trim();
        // Returning when nothing was stripped ends the loop: setText below fires this method
        // again, and that pass sees clean text.
        if (text.equals(trim)) {
            return;
        }
        this.holder.inputField.setText(trim);
        // Setting the text moves the caret, so it is put back at the end.
        this.holder.inputField.setSelection(trim.length());
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
    }
}
