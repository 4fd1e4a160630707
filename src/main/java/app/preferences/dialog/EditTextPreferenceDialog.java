/*
 * Dialog for an EditTextDialogPreference that adds its own EditText to the layout's container when
 * the view is bound, filled from the preference's value. onBindDialogView also copies two
 * preference flags into fields. The reset flag decides in onPrepareDialogBuilder whether a neutral
 * reset button is added, and the persist flag decides in onDialogClosed whether accepted text is
 * stored. On a positive close the typed text goes to the change listener first.
 */
package app.preferences.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.EditTextDialogPreference;

public class EditTextPreferenceDialog extends PreferenceDialogFragmentCompat {
   public EditText editText;
   public boolean showResetButton;
   public boolean persistable;

   @Override
   public void onBindDialogView(View v) {
      super.onBindDialogView(v);
      Context context = getContext();
      EditTextDialogPreference preference = getEditPreference();
      ViewGroup container = v.findViewById(R.id.edittext_container);
      this.editText = new EditText(context);
      this.editText.setText(preference.value);
      // Places the cursor after the existing text, e.g. at index 5 for "hello", so typing appends.
      this.editText.setSelection(this.editText.getText().length());
      // passwordMode only switches the keyboard to numeric input here.
      if (preference.passwordMode) {
         this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
      }
      this.editText.setFocusable(true);
      this.editText.setFocusableInTouchMode(true);
      this.editText.requestFocus();
      // Both flags are read after binding: showResetButton when the buttons are built and
      // persistable when the dialog closes.
      this.showResetButton = preference.hidden;
      this.persistable = preference.enabled;
      // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the 52 margin is in pixels.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
      params.topMargin = 52;
      container.addView(this.editText, params);
   }

   @Override
   public void onDialogClosed(boolean positive) {
      if(positive) {
         EditTextDialogPreference preference = this.getEditPreference();
         String value = this.editText.getText().toString();
         // Text is stored only if the listener accepts it and persistable is true; otherwise the
         // edit is dropped and the preference keeps its old value.
         if (preference.callChangeListener(value)) {
            if (this.persistable) {
               preference.value = value;
               preference.persistString(value);
            }
         }
      }
   }

   @Override
   public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
      super.onPrepareDialogBuilder(builder);
      if (this.showResetButton) {
         builder.setNeutralButton(R.string.dialog_reset, new ResetButtonListener(this));
      }

   }

   public final EditTextDialogPreference getEditPreference() {
      return (EditTextDialogPreference)this.getPreference();
   }

   /**
    * Returning true asks the dialog to show the soft keyboard for the EditText.
    */
   @Override
   public boolean needInputMethod() {
      return true;
   }
}
