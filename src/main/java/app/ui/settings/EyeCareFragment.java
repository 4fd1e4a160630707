/*
 * Settings screen for an eye-care overlay: onCreateView builds every row from the inflated layout
 * and seeds it from an EyeCareBean and EyeCareController, and all row taps go to onClick. Color
 * and opacity changes mutate the shared bean, send it in an EYECARE_UPDATE_BEAN broadcast, then
 * also push the single value by key through DkuiUtils.broadcastIntValue. The master switch is
 * borrowed from the host SwitchBarActivity in onActivityCreated, which runs after onCreateView has
 * created the bean, and its toggles come back through onChanged. A ContentObserver registered in
 * onStart and removed in onStop keeps the switch and pause box in step with Settings.System values
 * changed elsewhere.
 */
package app.ui.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.EyeCareActivity;
import com.torvodor.optools.ui.views.ExpandableLayout;
import com.torvodor.optools.ui.widget.LeCheckBox;
import com.torvodor.optools.ui.widget.switchbar.SwitchBar;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import dkui.fod.animation.DkuiUtils;
import app.feedback.alerts.HookUtils;
import app.core.ui.settings.beans.EyeCareBean;
import app.tools.core.ui.eyecare.EyeCareController;
import app.ui.dialog.PrefsHelper;
import app.ui.dialog.ShortcutHelper;
import app.account.ui.SwitchBarActivity;
import app.settings.preferences.BaseFragment;
import app.settings.preferences.BasePreferenceFragment;
import app.ui.views.widget.switchbar.CallbackSwitchListener;
import app.ui.views.widget.switchbar.SwitchBarCallbackHolder;

import java.text.DateFormat;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.TimeZone;

public class EyeCareFragment extends BaseFragment implements View.OnClickListener, SwitchBarCallbackHolder.Callback
{
 public Activity activity;
 public LeCheckBox notifyCheckBox;
 public LeCheckBox pauseCheckBox;
 public LeCheckBox timingCheckBox;
 public SwitchBar switchBar;
 public Button colorBlackButton;
 public Button colorGreenButton;
 public Button colorLengseButton;
 public Button colorNuanseButton;
 public View customColorView;
 public TextView colorSummaryView;
 public ColorPanelView colorPreviewView;
 public SeekBar opacitySeekBar;
 public TextView opacityValueView;
 /**
  * Shared mutable state: the opacity listener, setEyeCareColor and onChanged write into it and the
  * whole object is sent as the "data_bean" extra.
  */
 public EyeCareBean eyeCareBean;
 /**
  * Timing flag read once in onCreateView; it sets both the timing checkbox and whether the
  * schedule section starts expanded.
  */
 public boolean enableOnStart = false;
 public ExpandableLayout expandableLayout;
 public View notifyView;
 public View shortcutView;
 public View stateView;
 /**
  * This and turnOnTime are read once in onCreateView and serve as the initial hour and minute of
  * the time picker.
  */
 public LocalTime turnOffTime;
 public TextView turnOffTimeView;
 public View turnOffView;
 public LocalTime turnOnTime;
 public TextView turnOnTimeView;
 public View turnOnView;
 public View timingView;
 public CallbackSwitchListener switchListener;
 /**
  * Locale time format forced to UTC; formatTime builds its Calendar in the same zone, so the
  * stored hour and minute are shown without any offset shift.
  */
 public DateFormat timeFormat;
 
 /**
  * The bar's maximum is 230 and values of 2 or less are raised to 2, so stored opacity is 2..230;
  * e.g. dragging to 0 stores and broadcasts 2 while the bar itself still shows 0.
  */
 public SeekBar.OnSeekBarChangeListener opacityChangeListener = new SeekBar.OnSeekBarChangeListener(){
  @Override
  public void onProgressChanged(SeekBar seekBar, int p1, boolean p2)
  {
	// keep a minimal opacity
	if (p1 <= 2)
	 p1 = 2;

   eyeCareBean.opacity = p1;
   opacityValueView.setText("" + p1);
   // The full bean goes out on every progress step, followed by the lone opacity value under its
   // own key.
   Intent mIntent = new Intent("android.intent.action.EYECARE_UPDATE_BEAN");
   mIntent.putExtra("data_bean", eyeCareBean);
   context.sendBroadcast(mIntent);

   DkuiUtils.broadcastIntValue(activity, "dkui_eyecare_color_opacity", p1);
  }

  @Override
  public void onStartTrackingTouch(SeekBar p1)
  {
  }

  @Override
  public void onStopTrackingTouch(SeekBar p1)
  {
  }
 };

 /**
  * Callbacks are posted to a Handler bound to the thread that constructs the fragment.
  */
 public ContentObserver settingsObserver = new ContentObserver(new Handler())
 {
  @Override
  public void onChange(boolean selfChange, Uri uri)
  {
   super.onChange(selfChange, uri);
   // Only the last path segment, the Settings.System key name, selects the action; a null URI is
   // ignored.
   String tag = uri == null ? null : uri.getLastPathSegment();
   if (tag != null)
   {
    switch (tag)
    {
     case "dkui_eyecare_pause":
	  pauseCheckBox.setChecked(EyeCareController.isPaused(activity));
	  break;
	 // When the enable flag changes externally the switch follows it and the pause box is cleared.
	 case "dkui_eyecare_enable":
	  switchBar.setChecked(EyeCareController.isEnabled(activity));
	  pauseCheckBox.setChecked(false);
     default:
    }
   }
  }
 };

 /**
  * Called through CallbackSwitchListener when the master switch flips; any active pause is
  * cleared, both in the broadcast value and the checkbox, before the theme manager is told the new
  * state.
  */
 @Override
 public boolean onChanged(boolean enabled)
 {
  eyeCareBean.enabled = enabled;
  if (pauseCheckBox.isChecked())
  {
   DkuiUtils.broadcastIntValue(activity, "dkui_eyecare_pause", 0);
   pauseCheckBox.setChecked(false);
  }

  DkuiApplication.themeManager.setEnabled(enabled);

  return false;
 }

 @Override
 public void onActivityCreated(Bundle savedInstanceState)
 {
  super.onActivityCreated(savedInstanceState);

  // The host activity must be a SwitchBarActivity or this cast throws.
  SwitchBarActivity sa = (SwitchBarActivity) getActivity();
  switchBar = sa.switchBar;
  // The initial state is applied before the listener is added, so this call cannot reach onChanged
  // through it.
  switchBar.setChecked(eyeCareBean.enabled);

  switchListener = new CallbackSwitchListener(switchBar);
  switchListener.callback = this;
  switchBar.addOnSwitchChangeListener(switchListener);

  // If the shared bar is hidden it is shown and its inner switch view is wired back to the bar as
  // its change listener.
  SwitchBar listenerBar = switchListener.switchBar;
  if (!listenerBar.isShowing())
  {
   listenerBar.setVisibility(View.VISIBLE);
   listenerBar.switchView.setOnCheckedChangeListener(listenerBar);
  }
 }

 @Override
 public void onCreate(@Nullable Bundle savedInstanceState)
 {
  super.onCreate(savedInstanceState);
 }

 @Override
 public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo)
 {
  super.onCreateContextMenu(menu, v, menuInfo);
 }

 /**
  * Rows are told apart by identity against the views stored in onCreateView.
  */
 @Override
 public void onClick(View v)
 {
  if (v == customColorView)
  {
   // The picker opens on the current bean color with an alpha slider; the choice is handled by
   // VisualizerColorListener, which holds this fragment, and commitAllowingStateLoss lets the
   // dialog be added even after state is saved.
   ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
	.setDialogTitle(R.string.dkui_eyecare_color_select)
	.setShowAlphaSlider(true)
	.setColor(eyeCareBean.color).create();
   dialog.setColorPickerDialogListener(new VisualizerColorListener(this));
   getActivity().getSupportFragmentManager().beginTransaction().add(dialog, "eyecare_color_dialog").commitAllowingStateLoss();
  }
  else if (v == colorBlackButton)
  {
   // The four presets share the same top byte and differ only in the lower three.
   setEyeCareColor(0xeb000000);
  }
  else if (v == colorGreenButton)
  {
   setEyeCareColor(0xeb001c03);
  }
  else if (v == colorNuanseButton)
  {
   setEyeCareColor(0xeb0a0300);
  }
  else if (v == colorLengseButton)
  {
   setEyeCareColor(0xeb00000a);
  }
  else if (v == timingView)
  {
   // The checkbox is toggled and the section's expansion is flipped from its own current state,
   // not from the checkbox; the new box state is broadcast as 1 or 0.
   boolean state = timingCheckBox.isChecked();
   timingCheckBox.setChecked(!state);
   int check = timingCheckBox.isChecked() ? 1 : 0;
   if(expandableLayout.isExpanded())
	expandableLayout.setExpanded(false,true);
   else
	expandableLayout.setExpanded(true,true);
   DkuiUtils.broadcastIntValue(activity, "dkui_eyecare_timing", check);
  }
  else if (v == turnOnView)
  {
   // Id 0 selects the turn-on time and id 1 the turn-off time in showTimePicker.
   showTimePicker(0);
  }
  else if (v == turnOffView)
  {
   showTimePicker(1);
  }
  else if (v == stateView)
  {
   // check holds the new state: an unchecked box yields 1 (pause), a checked one 0; the box, the
   // bean and the broadcast value are all set from it.
   int check = !pauseCheckBox.isChecked() ? 1 : 0;
   pauseCheckBox.setChecked(check != 0);
   eyeCareBean.paused = (check != 0);
   DkuiUtils.broadcastIntValue(activity, "dkui_eyecare_pause", check);
   // The notification is only refreshed while the master switch is on.
   if (switchBar.isChecked())
	DkuiApplication.themeManager.showNotificationIfEnabled();
  }
  else if (v == notifyView)
  {
   boolean state = notifyCheckBox.isChecked();
   notifyCheckBox.setChecked(!state);
   boolean value = notifyCheckBox.isChecked();

   // ensureEditor must run before editor is used; the flag is written with apply.
   PrefsHelper eyecarePrefs = appSettings;
   eyecarePrefs.ensureEditor();
   eyecarePrefs.editor.putBoolean("dkui_eyecare_notify", value).apply();

   // A notification is shown only when both the switch and the new flag are on; every other
   // combination cancels it.
   if (switchBar.isChecked() && value)
   {
    DkuiApplication.themeManager.showNotificationIfEnabled();
   }
   else
	DkuiApplication.themeManager.cancelNotification(context);
  }
  else if (v == shortcutView)
  {
   ShortcutHelper.createShortcut(R.drawable.dkui_ic_eyecare, EyeCareActivity.class, getString(R.string.dkui_eyecare_title), activity, "shortcut_eyecare");
  }
 }

 @Override
 @Nullable
 public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
 {
  // Kept in a field because the listeners and helpers below use it as their Context.
  activity = getActivity();

  final View mView = inflater.inflate(R.layout.dkui_eyecare_main_view, container, false);

  timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
  timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  eyeCareBean = new EyeCareBean(activity);
  enableOnStart = EyeCareController.isTimingEnabled(activity);
  turnOnTime = EyeCareController.getAutoStartTime(activity);
  turnOffTime = EyeCareController.getAutoEndTime(activity);
  eyeCareBean.toString();
  turnOnTime.toString();
  turnOffTime.toString();
  // A disabled bean at view creation cancels any notification still showing.
  if (!eyeCareBean.enabled)
   DkuiApplication.themeManager.cancelNotification(activity);

  customColorView = mView.findViewById(R.id.eyecare_custom_color);
  customColorView.setOnClickListener(this);
  setTitleText(customColorView, R.string.dkui_eyecare_color_select);
  colorSummaryView = (TextView) customColorView.findViewById(android.R.id.summary);
  final int color = eyeCareBean.color;
  colorSummaryView.setText(HookUtils.toColorHex(color));

  // The color preview is inflated without a parent and added to the row's widget frame at a fixed
  // square size; add is false, so the frame's own margin is left alone.
  colorPreviewView = (ColorPanelView) inflater.inflate(R.layout.cpv_preference_circle, null);
  colorPreviewView.setColor(color);
  final int widgetSize = getResources().getDimensionPixelSize(R.dimen.cpv_color_preference_normal);
  final LinearLayout.LayoutParams widgetParams = new LinearLayout.LayoutParams(widgetSize, widgetSize);
  widgetParams.setMarginEnd(24);
  addWidgetToFrame(customColorView, colorPreviewView, widgetParams, false);
  BasePreferenceFragment.showProFeatureDialog(context, getParentFragmentManager());

  colorBlackButton = (Button) mView.findViewById(R.id.color_black);
  colorBlackButton.setOnClickListener(this);

  colorGreenButton = (Button) mView.findViewById(R.id.color_green);
  colorGreenButton.setOnClickListener(this);

  colorLengseButton = (Button) mView.findViewById(R.id.color_lengse);
  colorLengseButton.setOnClickListener(this);

  colorNuanseButton = (Button) mView.findViewById(R.id.color_nuanse);
  colorNuanseButton.setOnClickListener(this);

  View colorOpacityView = mView.findViewById(R.id.eyecare_color_opacity);
  setTitleText(colorOpacityView, R.string.dkui_eyecare_opacity);

  opacitySeekBar = (SeekBar) mView.findViewById(R.id.seekbar);
  // Sets the top of the 2..230 opacity range enforced together with the clamp in
  // opacityChangeListener.
  opacitySeekBar.setMax(230);
  Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.transparent_bg, null);
  opacitySeekBar.setThumb(d);
  // Progress is set before the listener is attached, so building the screen sends no broadcast.
  opacitySeekBar.setProgress(eyeCareBean.opacity);
  opacitySeekBar.setOnSeekBarChangeListener(opacityChangeListener);
  opacityValueView = (TextView) mView.findViewById(R.id.tv_seekbar);
  opacityValueView.setText("" + eyeCareBean.opacity);

  View timingTitleView = mView.findViewById(R.id.eyecare_timing_title);
  setTitleText(timingTitleView, R.string.dkui_eyecare_timing);

  timingView = (View) mView.findViewById(R.id.linear_eyecare_timing);
  timingView.setOnClickListener(this);
  setTitleText(timingView, R.string.dkui_eyecare_set_time);

  // Checkboxes are not clickable so a tap lands on the row, whose onClick toggles the box itself.
  timingCheckBox = new LeCheckBox(activity, null);
  timingCheckBox.setClickable(false);

  // The same LayoutParams object is passed to all three checkbox rows.
  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  addWidgetToFrame(timingView, timingCheckBox, params, true);
  timingCheckBox.setChecked(enableOnStart);
  expandableLayout = (ExpandableLayout) mView.findViewById(R.id.linear_eyecare_turn_enable);
  expandableLayout.setDuration(500);
  // The schedule section starts expanded only when timing was already enabled.
  expandableLayout.setState(enableOnStart); 

  turnOnView = (View) mView.findViewById(R.id.linear_eyecare_turnon);
  turnOnView.setOnClickListener(this);
  setTitleText(turnOnView, R.string.turn_on_time);
  // setSummary hides the row's widget frame and returns the summary TextView, which is kept in a
  // field.
  turnOnTimeView = setSummary(turnOnView, formatTime(turnOnTime));

  turnOffView = (View) mView.findViewById(R.id.linear_eyecare_turnoff);
  turnOffView.setOnClickListener(this);
  setTitleText(turnOffView, R.string.turn_off_time);
  turnOffTimeView = setSummary(turnOffView, formatTime(turnOffTime));

  View otherTitleView = mView.findViewById(R.id.eyecare_other);
  setTitleText(otherTitleView, R.string.dkui_eyecare_other);

  stateView = mView.findViewById(R.id.linear_eyecare_state);
  stateView.setOnClickListener(this);
  setTitleText(stateView, R.string.dkui_eyecare_switch_state);

  pauseCheckBox = new LeCheckBox(activity, null);
  pauseCheckBox.setChecked(eyeCareBean.paused);
  pauseCheckBox.setClickable(false);
  addWidgetToFrame(stateView, pauseCheckBox, params, true);

  notifyView = (View) mView.findViewById(R.id.linear_eyecare_notify);
  notifyView.setOnClickListener(this);
  setTitleText(notifyView, R.string.dkui_eyecare_notice);

  notifyCheckBox = new LeCheckBox(activity, null);
  notifyCheckBox.setClickable(false);
  // A missing key counts as notifications on.
  notifyCheckBox.setChecked(DkuiApplication.themeManager.prefsHelper.preferences.getBoolean("dkui_eyecare_notify", true));
  addWidgetToFrame(notifyView, notifyCheckBox, params, true);

  shortcutView = (View) mView.findViewById(R.id.linear_shortcut_enable);
  shortcutView.setOnClickListener(this);
  setTitleText(shortcutView, R.string.shortcut);
  setSummary(shortcutView, activity.getString(R.string.shortcut_summary));

  return mView;
 }
 /**
  * The row view must contain a TextView with android.R.id.title.
  */
 public final void setTitleText(View view, int id)
 {
  final TextView title = (TextView) view.findViewById(android.R.id.title);
  title.setText(id);
 }
 /**
  * With add true the widget frame itself first gets a 24 pixel end margin; the widget is then
  * added with the given params in every case.
  */
 public final void addWidgetToFrame(View view, View widgetView, LinearLayout.LayoutParams params, boolean add)
 {
  final LinearLayout paramsLayout = (LinearLayout) view.findViewById(android.R.id.widget_frame);
  if (add)
  {
   LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) paramsLayout.getLayoutParams();
   lp.setMarginEnd(24);
   paramsLayout.setLayoutParams(lp);
  }
  paramsLayout.addView(widgetView, params);
 }
 /**
  * Sets the summary text and hides the widget frame, so rows passed here show no trailing widget.
  */
 public final TextView setSummary(View view, String res)
 {
  TextView summary = (TextView) view.findViewById(android.R.id.summary);
  summary.setText(res);
  LinearLayout frame = (LinearLayout) view.findViewById(android.R.id.widget_frame);
  frame.setVisibility(View.GONE);
  return summary;
 }

 /**
  * Same two-step publish as opacity: the whole bean broadcast, then the color alone under its key,
  * with the round preview updated in between.
  */
 public void setEyeCareColor(int c)
 {
  eyeCareBean.color = c;
  Intent mIntent = new Intent("android.intent.action.EYECARE_UPDATE_BEAN");
  mIntent.putExtra("data_bean", eyeCareBean);
  context.sendBroadcast(mIntent);
  colorPreviewView.setColor(c);
  DkuiUtils.broadcastIntValue(activity, "dkui_eyecare_color", c);
 }

 /**
  * Pairs with onStart so the observer is only registered while the fragment is started.
  */
 @Override
 public void onStop()
 {
  super.onStop();
  getActivity().getContentResolver().unregisterContentObserver(settingsObserver);
 }

 @Override
 public void onStart()
 {
  super.onStart();
  ContentResolver resolver = getActivity().getContentResolver();
  // notifyForDescendants is false, so only these two exact URIs reach the observer.
  resolver.registerContentObserver(Settings.System.getUriFor("dkui_eyecare_enable"), false, settingsObserver);
  resolver.registerContentObserver(Settings.System.getUriFor("dkui_eyecare_pause"), false, settingsObserver);
 }

 /**
  * Builds today's date at the given hour and minute in the formatter's zone; e.g. 22:30 becomes
  * 22:30 UTC and formats back as 22:30 or 10:30 PM depending on the locale pattern.
  */
 public String formatTime(LocalTime localTime)
 {
  final Calendar calendar = Calendar.getInstance();
  calendar.setTimeZone(timeFormat.getTimeZone());
  calendar.set(Calendar.HOUR_OF_DAY, localTime.getHour());
  calendar.set(Calendar.MINUTE, localTime.getMinute());
  calendar.set(Calendar.SECOND, 0);
  calendar.set(Calendar.MILLISECOND, 0);
  return timeFormat.format(calendar.getTime());
 }

 /**
  * Id 0 opens on turnOnTime and any other id on turnOffTime; the clock style follows the system
  * 24-hour setting, and the confirm button is handled by EyeCareTimeListener with the picker and
  * the same id.
  */
 public final void showTimePicker(final int id)
 {
  final LocalTime time = (id == 0) ? turnOnTime : turnOffTime;
  final boolean is24Hour = android.text.format.DateFormat.is24HourFormat(activity);
  final MaterialTimePicker timePicker = new MaterialTimePicker.Builder()
	.setTimeFormat(is24Hour ? TimeFormat.CLOCK_24H : TimeFormat.CLOCK_12H)
	.setHour(time.getHour())
	.setMinute(time.getMinute())
	.build();
  timePicker.addOnPositiveButtonClickListener(new EyeCareTimeListener(this, timePicker, id));
  timePicker.show(getParentFragmentManager(), "TimePickerDialog");
 }
}
