/*
 * Toggles a ListSwitchPreference on click, unless its bound switch is disabled. The new state goes
 * out first as an int broadcast. It is then offered to the preference's change listener, whose
 * answer decides between persisting the state and flipping it back.
 */
package app.preferences.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import com.torvodor.optools.ui.preferences.ListSwitchPreference;

import dkui.fod.animation.DkuiUtils;

/**
 * Click handler that flips the preference's checked state, broadcasts it as 1 or 0 under the
 * preference key, then persists it or reverts it.
 */
public final class ListSwitchClickListener implements View.OnClickListener {
   public final ListSwitchPreference preference;

   public ListSwitchClickListener(ListSwitchPreference preference) {
      this.preference = preference;
   }

   @Override
   public final void onClick(View v) {
      Switch switchView = this.preference.switchWidget;
      // Clicks act when no switch view is bound or the switch is enabled; a disabled switch
      // ignores them.
      if (switchView == null || switchView.isEnabled()) {
         ListSwitchPreference pref = this.preference;
         pref.setChecked(!pref.checked);
         Context context = pref.context;
         String key = pref.getKey();
         int value;
         // For example, a switch that was off and is clicked on sends 1 under the preference key.
         if (pref.checked) {
            value = 1;
         } else {
            value = 0;
         }

         // Sent before the listener is asked, so it also goes out when the toggle is then
         // reverted.
         DkuiUtils.broadcastIntValue(context, key, value);

         // Revert the toggle when the change listener rejects it
         if (!pref.callChangeListener(pref.checked)) {
            // Flipping a second time restores the state from before the click; nothing is
            // persisted on this branch.
            pref.setChecked(!pref.checked);
         } else {
            pref.persistBoolean(pref.checked);
         }
      }
   }
}
