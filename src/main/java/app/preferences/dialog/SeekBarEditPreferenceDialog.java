/*
 * Dialog fragment that edits a SeekBarDialogPreference through an IntervalSeekBar and a value
 * label. onBindDialogView copies the range, decimal mode, format resource and stored value from
 * the preference onto the bar. It then keeps the label in step with the bar while it is dragged.
 * Tapping the label passes this fragment to EditTextDialogClickListener. onDialogClosed writes the
 * bar's float position back only when the dialog closes with the positive button, so cancelling
 * leaves the preference value as it was.
 */
package app.preferences.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.SeekBarDialogPreference;
import com.torvodor.optools.ui.widget.IntervalSeekBar;

public class SeekBarEditPreferenceDialog extends PreferenceDialogFragmentCompat {
   public TextView valueText;
   public IntervalSeekBar seekBar;
   public AlertDialog alertDialog;
   public EditText editText;
   /**
    * formatValue uses this value: -1 gives plain String.valueOf output, and any other value is
    * treated as a string resource id.
    */
   public int formatStringResId;

   @Override
   public void onBindDialogView(View view) {
      super.onBindDialogView(view);
      this.valueText = view.findViewById(R.id.scale);
      this.valueText.setOnClickListener(new EditTextDialogClickListener(this));
      this.seekBar = view.findViewById(R.id.scale_seekbar);
      View seekbarString = view.findViewById(R.id.seekbar_string);
      // get the preference
      DialogPreference dialogPreference = this.getPreference();
      if (dialogPreference instanceof SeekBarDialogPreference) {
         SeekBarDialogPreference preference = (SeekBarDialogPreference) dialogPreference;
         // The seekbar_string view is shown only for preferences with persistOnChange set.
         seekbarString.setVisibility(preference.persistOnChange ? View.VISIBLE : View.GONE);
         // Decimal mode, minimum and maximum are applied before the stored value is set on the
         // bar.
         this.seekBar.setUseDecimal(preference.showValue);
         this.seekBar.setMinimum(preference.minValue);
         this.seekBar.setMaximum(preference.maxValue);
         // Stays at its default when the preference is not a SeekBarDialogPreference.
         this.formatStringResId = preference.formatStringResId;
         this.seekBar.setProgressFloat(preference.value);
         this.valueText.setText(this.formatValue(preference.value));
      }
      // Registered whatever the preference type, so the label always follows the bar once the
      // dialog is bound.
      this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Reads the float progress rather than the int argument so decimal values show on the
            // label.
            valueText.setText(formatValue(SeekBarEditPreferenceDialog.this.seekBar.getProgressFloat()));
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });

   }

   @Override
   public void onDialogClosed(boolean positive) {
      if (positive) {
         DialogPreference dialogPreference = this.getPreference();
         if (dialogPreference instanceof SeekBarDialogPreference) {
            SeekBarDialogPreference preference = (SeekBarDialogPreference) dialogPreference;
            // The bar's current float position is used, not a value typed elsewhere, so the label
            // and the stored value come from the same source.
            float value = this.seekBar.getProgressFloat();
            // Assigned before the listener is asked, so preference.value holds the chosen position
            // even when the change is rejected and nothing is persisted.
            preference.value = value;
            if (preference.callChangeListener(value)) {
               preference.persistFloat(value);
            }
         }
      }
   }

   // Formats with the preference's string resource, or plainly when it is -1
   public String formatValue(Object value) {
      if (this.formatStringResId != -1) {
         // getString with an argument formats the resource with that value, so the resource needs
         // a matching placeholder; "%s" with 0.5f gives "0.5".
         return this.getContext().getString(this.formatStringResId, value);
      } else {
         // String.valueOf on a boxed Float gives its Java text form, so 3.0f shows as "3.0".
         return String.valueOf(value);
      }
   }

}
