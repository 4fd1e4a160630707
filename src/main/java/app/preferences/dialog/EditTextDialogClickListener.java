/*
 * Opens a numeric text-entry dialog so the user can type the owning dialog's seek bar value
 * instead of dragging it. The first click creates an EditText that accepts decimal numbers, adds
 * it to an inflated container layout, and builds an AlertDialog titled after the preference,
 * storing both on the fragment. Its OK button is handled by ManualInputClickListener with the same
 * fragment. Each click then fills the field with the bar's current float progress and shows the
 * dialog with the keyboard up.
 */
package app.preferences.dialog;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.torvodor.optools.R;

public final class EditTextDialogClickListener implements View.OnClickListener {

    public final SeekBarEditPreferenceDialog fragment;

    public EditTextDialogClickListener(SeekBarEditPreferenceDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Build the input dialog lazily on the first click
        // The dialog and its edit text are built once and reused. Later clicks only refresh the
        // text and show the dialog again.
        if (fragment.alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.Dkui_AlertDialogStyle);
            fragment.editText = new EditText(fragment.getActivity());
            fragment.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            fragment.editText.setFocusable(true);
            fragment.editText.setFocusableInTouchMode(true);
            fragment.editText.requestFocus();

            View dialogLayout =
                    LayoutInflater.from(fragment.getContext()).inflate(R.layout.edittext_layout_dialog, null);

            ViewGroup container = dialogLayout.findViewById(R.id.edittext_container);

            if (container != null) {
                // -1 and -2 are the ViewGroup.LayoutParams MATCH_PARENT width and WRAP_CONTENT
                // height; if the layout has no container with this id, the field is never
                // attached.
                container.addView(fragment.editText, -1, -2);
            }

            builder.setView(dialogLayout).setTitle(fragment.getPreference().getTitle());
            builder.setPositiveButton(android.R.string.ok, new ManualInputClickListener(fragment));
            builder.setNegativeButton(android.R.string.cancel, null);
            fragment.alertDialog = builder.create();

        }

        fragment.editText.setText(String.valueOf(fragment.seekBar.getProgressFloat()));
        final EditText editText = fragment.editText;
        // The cursor goes after the prefilled text, for example position 4 for "12.5", so the user
        // edits from the end.
        editText.setSelection(editText.getText().length());
        fragment.alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        fragment.alertDialog.show();
    }

}
