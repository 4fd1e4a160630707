/*
 * Handles the confirm button of an activation-code dialog. Blank input clears the field and shows
 * an error toast. Any other input shows a progress message and starts SettingsService with type
 * "reg" and the entered key.
 */
package app.ui.main.settings.listeners;

import app.core.main.ui.settings.SettingsFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.views.SettingsService;

import app.ui.dialog.ToastUtils;

public class RegisterClickListener implements DialogInterface.OnClickListener {

    public final SettingsFragment fragment;
    public final EditText editText;

    public RegisterClickListener(SettingsFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Input made only of spaces counts as empty, since "   " becomes "" once spaces are
        // removed. Tabs and other whitespace are not removed here.
        if (editText.getText().toString().isEmpty()
                || editText.getText().toString().replaceAll(" ", "").isEmpty()) {
            editText.getText().clear();
            ToastUtils.cancelToast();
            ToastUtils.showShortToast(fragment.context, R.string.activation_code_error);
        } else {
            // The key is sent exactly as typed, with no trimming.
            String key = editText.getText().toString();
            fragment.showProgress(R.string.reging);
            Intent intent = new Intent(fragment.context, SettingsService.class);
            intent.putExtra("type", "reg");
            intent.putExtra("key", key);
            fragment.context.startService(intent);
        }
    }
}
