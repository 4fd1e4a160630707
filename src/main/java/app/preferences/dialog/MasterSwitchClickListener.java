/*
 * Click handler that toggles a MasterSwitchPreference, broadcasts the new state as 1 or 0 under
 * the preference key, and then keeps and persists the change only if the change listener accepts
 * it.
 */
package app.preferences.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import com.torvodor.optools.ui.preferences.MasterSwitchPreference;

import dkui.fod.animation.DkuiUtils;

public final class MasterSwitchClickListener implements View.OnClickListener {
   public final MasterSwitchPreference preference;

   public MasterSwitchClickListener(MasterSwitchPreference preference) {
      this.preference = preference;
   }

   @Override
   public final void onClick(View v) {
      Switch switchView = this.preference.switchWidget;
      // Clicks are ignored only when a switch widget exists and is disabled; with no widget bound
      // the toggle still proceeds.
      if (switchView == null || switchView.isEnabled()) {
         MasterSwitchPreference pref = this.preference;
         pref.setChecked(!pref.checked);
         Context context = pref.getContext();
         String key = pref.getKey();
         int value;
         if (pref.checked) {
            value = 1;
         } else {
            value = 0;
         }

         // The broadcast goes out before the listener is asked, so it carries the toggled value
         // even if the toggle is reverted below.
         DkuiUtils.broadcastIntValue(context, key, value);

         // Revert the toggle when the change listener rejects it
         if (!pref.callChangeListener(pref.checked)) {
            pref.setChecked(!pref.checked);
         } else {
            pref.persistBoolean(pref.checked);
         }
      }
   }
}
