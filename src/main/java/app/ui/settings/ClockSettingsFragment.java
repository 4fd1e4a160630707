/*
 * Clock settings screen. Each edit is stored through a DkuiUtils broadcast keyed by the preference
 * key, then notifyClockChanged tells the clock to reload. onCreatePreferences loads the stored
 * values into the preferences and builds the date-format list, whose entry labels show today's
 * date in each pattern through formatDate. currentDate and logger are fixed when the screen is
 * created, so every sample date and lunar label reflects the day it was opened. Picking the custom
 * date entry opens a text dialog; its OK button goes to ClockTextSaveListener, which saves the
 * pattern and calls back into notifyClockChanged and updateDateSummary.
 */
package app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import app.keyguard.clock.LunarDate;
import dkui.fod.animation.DkuiUtils;
import app.feedback.alerts.HookUtils;
import app.settings.preferences.BasePreferenceFragment;
import app.settings.preferences.SwitchBarFragment;
import app.ui.main.settings.listeners.ClockTextSaveListener;

import com.torvodor.optools.R;

import java.util.Calendar;
import java.util.Date;

public class ClockSettingsFragment extends SwitchBarFragment {
	public CheckBoxPreference dateSpacePreference;
	public ListPreference dateFormatPreference;
	public Preference time24HourPreference;
	public SeekBarPreference fontSizePreference;
	/**
	 * Lunar date helper built for today in onCreatePreferences. Its label replaces lunarMarker in
	 * formatted dates.
	 */
	public LunarDate logger;
	public Calendar calendar;
	/**
	 * currentDate is the single instant from which all sample dates on this screen are formatted.
	 */
	public Date currentDate;
	/**
	 * Holds the most recent custom-pattern dialog; opening a new one replaces the reference.
	 */
	public AlertDialog dialog;
	// Marker in a date format that is replaced by the lunar date label
	public String lunarMarker = "农历";

	@Override
	public boolean isSwitchChecked() {
		// The custom clock counts as off (0) until it has been set.
		final boolean enable = DkuiUtils.isSettingEnabled(context, "clock_use_custom", 0);
		return enable;
	}

	@Override
	public void setSwitchChecked(boolean enable) {
		// The setting is stored first, then the clock is told to reload, so the reload reads the
		// new value.
		DkuiUtils.broadcastIntValue(context, "clock_use_custom", (enable ? 1 : 0));
		notifyClockChanged();
	}

	@Override
	public boolean isLocked() {
		return true;
	}

	@Override
	public ListPreference initListPreference(String KEY, int defaultValue) {
		ListPreference listPreference = (ListPreference) findPreference(KEY);
		if (listPreference != null) {
			// The stored value is an int, but setValue needs its string form. If no entry matches
			// that value, getEntry returns null and the summary comes out empty.
			int value = DkuiUtils.getSettingInt(context, KEY, defaultValue);
			listPreference.setValue(String.valueOf(value));
			// The summary shows the entry matching the stored value.
			listPreference.setSummary(listPreference.getEntry());
			listPreference.setOnPreferenceChangeListener(this);
		}
		return listPreference;
	}

	public final void notifyClockChanged() {
		// The broadcast carries no data; it only signals that something changed.
		context.sendBroadcast(new Intent("android.dk.ACTION_UPDATE_CLOCK_DATA"));
	}

	public final void updateDateSummary(String date) {
		// For example, a pattern of "yyyy" renders as the current year.
		CharSequence summary = getString(R.string.status_bar_date_format_custom);
		// Only the custom label is shown as is. Any other string is treated as a pattern and
		// rendered against today's date.
		if (!date.equals(summary)) {
			summary = formatDate(date);
		}
		dateFormatPreference.setSummary(summary);
	}

	public final CharSequence formatDate(String date) {
		// The replacement below works only because the marker passes through format unchanged into
		// the output.
		CharSequence result = DateFormat.format(date, currentDate);
		// The marker is checked in the pattern, but the replacement happens on the formatted text.
		if (date.contains(lunarMarker)) {
			result = result.toString().replace(lunarMarker, logger.getLunarLabel(0));
		}
		return result;
	}

	// =========================== Override ===========================
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		BasePreferenceFragment.TAG = "ClockFragment";
		setPreferencesFromResource(R.xml.clock_preference, rootKey);

		// Init logger
		currentDate = new Date();
		calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(year, month, day);
		// set(year, month, day) leaves the time-of-day fields as they were, so calendar still
		// holds the current moment when it is passed to LunarDate.
		logger = new LunarDate(calendar);

		// Init list preferences
		initListPreference("clock_time_detail", 0);
		initListPreference("clock_timedetail_sizestyle", 0);
		initListPreference("clock_date_display", 0);
		// This list does not go through initListPreference because its values are pattern strings,
		// not ints, and would fail the parseInt in onPreferenceChange.
		dateFormatPreference = (ListPreference) findPreference("clock_date_format");
		// The stored custom pattern is read apart from the list value. Null or empty falls back to
		// "EEE".
		String mDateCustomFormat = DkuiUtils.getStringSetting(context, dateFormatPreference.getKey());
		dateFormatPreference.setOnPreferenceChangeListener(this);
		dateFormatPreference.setSummary(dateFormatPreference.getEntry());
		// With nothing stored, "EEE" is selected so the list has a valid value.
		if (dateFormatPreference.getValue() == null) {
			dateFormatPreference.setValue("EEE");
		}
		Log.d(BasePreferenceFragment.TAG, "mDateCustomFormat = " + mDateCustomFormat);
		if (HookUtils.isNullOrEmpty(mDateCustomFormat)) {
			mDateCustomFormat = "EEE";
		}
		// This replaces the entry summary set above with a rendered sample of the stored custom
		// pattern.
		updateDateSummary(mDateCustomFormat);
		// Add dynamic entries of format
		String[] dateFormats = getResources().getStringArray(R.array.status_bar_date_format_entries_values);
		CharSequence[] formattedDates = new String[dateFormats.length];
		// The last entry is the custom one. It keeps its literal label, and every other entry
		// shows today's date in its pattern.
		int cPos = dateFormats.length - 1;
		for (int i = 0; i < dateFormats.length; i++) {
			// Don't format the custom format entry
			if (i == cPos) {
				formattedDates[i] = dateFormats[i];
				continue;
			}
			// Example: the pattern "EEE" becomes today's short weekday name.
			formattedDates[i] = formatDate(dateFormats[i]);
		}
		// Only the display labels change. The values stay the raw patterns, so findIndexOfValue
		// still matches them.
		dateFormatPreference.setEntries(formattedDates);
		initListPreference("clock_date_position", 0);

		time24HourPreference = findPreference("clock_time_24hour");
		fontSizePreference = (SeekBarPreference) findPreference("clock_font_size");
		// A font size of 14 is used when nothing is stored.
		int font_size = DkuiUtils.getSettingInt(context, "clock_font_size", 14);
		fontSizePreference.setValue(font_size);
		fontSizePreference.setOnPreferenceChangeListener(this);
		dateSpacePreference = (CheckBoxPreference) findPreference("clock_date_space");
		// Date spacing is on (1) when nothing is stored.
		boolean check = DkuiUtils.isSettingEnabled(context, "clock_date_space", 1);
		dateSpacePreference.setChecked(check);
	}

	@Override
	public boolean onPreferenceChange(Preference p, Object newValue) {
		if (p == dateFormatPreference) {
			String value = (String) newValue;
			// findIndexOfValue returns -1 when value is not in the list.
			int index = dateFormatPreference.findIndexOfValue(value);
			// Index 18 is the "Custom" entry. This branch stores nothing itself; the typed pattern
			// goes to the OK listener along with the preference.
			if (index == 18) {
				// it is the dynamic format "Custom"
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setTitle(R.string.status_bar_date_string_edittext_title);
				// The help text shows each token rendered for today, and the last example combines
				// a pattern with the lunar marker, so the user can see what each piece produces.
				String message = getString(R.string.status_bar_date_string_edittext_summary,
						formatDate("yyyy"),
						formatDate("MM"),
						formatDate("MMM"),
						formatDate("dd"),
						formatDate("EEE"),
						formatDate("EEEE"),
						logger.getLunarLabel(0),
						formatDate("MM月dd日 EEE 农历"));
				EditText edittext = new EditText(getActivity());
				// Try to retrieve previous style if present
				String previousValue = DkuiUtils.getStringSetting(context, p.getKey());
				// Prefills the last saved pattern so it can be edited rather than retyped.
				if (previousValue != null) {
					edittext.setText(previousValue);
				}
				// Inflate summary and edittext in dialog
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View layout = inflater.inflate(R.layout.edittext_layout_dialog, null);
				TextView messageTV = (TextView) layout.findViewById(android.R.id.message);
				messageTV.setText(message);
				ViewGroup container = (ViewGroup) layout.findViewById(R.id.edittext_container);
				// If the layout has no container, the field is never added and the dialog has no
				// input.
				if (container != null) {
					container.addView(edittext, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				// Add AlertDialog elements
				alert.setView(layout);
				alert.setPositiveButton(android.R.string.ok, new ClockTextSaveListener(ClockSettingsFragment.this, edittext, p));
				// Cancel stores nothing and leaves the summary at the custom label that is set
				// below.
				alert.setNegativeButton(android.R.string.cancel, null);
				// Show dialog
				dialog = alert.create();
				dialog.show();
			} else {
				// Unlike the int-valued lists, this value is a pattern string and is stored as is.
				newValue = String.valueOf(newValue);
				// Save the new date format
				DkuiUtils.broadcastStringValue(context, p.getKey(), (String) newValue);
				notifyClockChanged();
			}
			// Runs for both branches. In the custom case it gets the list value, not the typed
			// pattern, so the summary shows the custom label.
			updateDateSummary(value);
		} else if (p instanceof ListPreference) {
			// This branch covers the int-valued lists set up through initListPreference.
			// dateFormatPreference is matched earlier, so it never reaches the parseInt here.
			ListPreference lp = (ListPreference) p;
			newValue = newValue.toString();
			lp.setValue((String) newValue);
			lp.setSummary(lp.getEntry());
			// List values must be integer strings; anything else makes parseInt throw
			// NumberFormatException.
			DkuiUtils.broadcastIntValue(context, p.getKey(), Integer.parseInt((String) newValue));
			notifyClockChanged();
		} else if (p == fontSizePreference) {
			// The seek bar reports an Integer; going through String.valueOf also accepts a numeric
			// String.
			int value = Integer.parseInt(String.valueOf(newValue));
			DkuiUtils.broadcastIntValue(context, fontSizePreference.getKey(), value);
			notifyClockChanged();
		}
		// Returning true lets the preference keep newValue as well as the broadcast setting.
		return true;
	}

	@Override
	public boolean onPreferenceTreeClick(Preference p) {
		if (p == time24HourPreference) {
			// If no activity can show the date settings screen, the exception is dropped and
			// nothing is shown.
			try {
				// The 24-hour choice is left to the system date settings screen.
				Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
			}
		} else if (p == dateSpacePreference) {
			// The checkbox has already toggled by the time this runs, so isChecked gives the new
			// state.
			boolean checked = dateSpacePreference.isChecked();
			DkuiUtils.broadcastIntValue(context, dateSpacePreference.getKey(), (checked ? 1 : 0));
			notifyClockChanged();
		}
		// The superclass handler runs for every preference, whether or not it was matched above.
		return super.onPreferenceTreeClick(p);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
