/*
 * Shows the app's activation status and lets the user submit an activation key, with a
 * `SettingsService` doing the actual checks and registrations and reporting back by broadcast.
 * `onCreatePreferences` registers two receivers and posts handler message 0, which runs `doCheck`.
 * `doCheck` shows a progress dialog and starts the service. `actionReceiver` takes the service's
 * result actions, posts message 1 to dismiss the progress, records `registerState` and updates the
 * status and registration preferences. `onDestroy` undoes the registrations and pending messages
 * that `onCreatePreferences` set up.
 */
package app.core.main.ui.settings;

import app.ui.main.settings.listeners.RegisterClickListener;
import app.ui.main.settings.listeners.AlphanumericTextWatcher;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.LayoutPreference;
import com.torvodor.optools.ui.views.GifImageView;
import com.torvodor.optools.ui.views.SettingsService;
import com.torvodor.optools.ui.widget.DonateView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.ui.dialog.ToastUtils;
import app.donate.dialog.DonateDialogFragment;
import app.settings.preferences.BasePreferenceFragment;
import app.ui.views.widget.LoadingDialog;
import app.feedback.alerts.HookUtils;

public class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * The constants chain upward from zero: IDLE 0, RED 1, ON 2, OFF 3.
     */
    public static final int STATE_IDLE = 0;
    private static final int STATE_RED = STATE_IDLE + 1;
    private static final int STATE_ON = STATE_RED + 1;
    private static final int STATE_OFF = STATE_ON + 1;

    public Preference statusPreference;
    public Preference regPreference;
    public LayoutPreference helperPreference;
    public Preference descriptionPreference;

    /**
     * Only `actionReceiver` writes this, one value per action, and it starts at 0 (`STATE_IDLE`);
     * the status debug dialog prints the raw number.
     */
    public int registerState;

    /**
     * This is read once in `onCreatePreferences` and never updated afterwards, so
     * `networkReceiver` always compares against that first reading.
     */
    public boolean networkConnected = false;
    public int clickCount = 0;

    public AlertDialog editDialog;
    public LoadingDialog loadingDialog;

    /**
     * Passes `doLocal` 0 when connected and 1 otherwise. The progress is non-cancelable and closes
     * only through handler message 1, which `actionReceiver` posts on each of its four actions.
     */
    public static void doCheck(SettingsFragment fragment, boolean networkConnected) {
        fragment.showProgress(R.string.docheck);
        Intent i = new Intent(fragment.context, SettingsService.class);
        i.putExtra("type", "check");
        i.putExtra("doLocal", networkConnected ? 0 : 1);
        fragment.context.startService(i);
    }

    /**
     * Message 0 starts a check with the current `networkConnected` flag, message 1 closes the
     * shared loading dialog, and any other code is ignored.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            int arg = message.what;
            switch (arg) {
                case 0: {
                    doCheck(SettingsFragment.this, networkConnected);
                    break;
                }
                case 1: {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    break;
                }
            }
        }
    };

    public void showProgress(@StringRes int res) {
        // One `LoadingDialog` is created lazily and reused, so each call only swaps its text and
        // shows it again.
        if (loadingDialog == null) loadingDialog = new LoadingDialog(context);
        loadingDialog.setCancelable(false);
        loadingDialog.messageView.setText(res);
        loadingDialog.show();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        TAG = "MyFragment";
        setPreferencesFromResource(R.xml.fragment_preferences, rootKey);
        statusPreference = findPreference("status");
        statusPreference.setIcon(R.drawable.pro_off);
        regPreference = findPreference("reg");
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CHECK_SUCCESS");
        filter.addAction("ACTION_CHECK_ABORT");
        filter.addAction("ACTION_REGISTER_ABORT");
        filter.addAction("ACTION_REGISTER_SUCCESS");
        // `RECEIVER_NOT_EXPORTED` keeps broadcasts from other apps out of the result receiver.
        context.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, intentFilter);
        networkConnected = HookUtils.isNetworkConnected(context);
        // The first check waits 323 ms and uses the network flag read just above.
        messageHandler.sendEmptyMessageDelayed(0, 323);
        helperPreference = findPreference("helper");
        DonateView donateView = helperPreference.layoutView.findViewById(R.id.donate_layout_view);
        donateView.setFragmentManager(getParentFragmentManager());
        descriptionPreference = findPreference("description_message");
        int color = HookUtils.getThemeColor(context, R.attr.colorOnError);
        String message = getString(R.string.pro_message, getString(R.string.pro_user), 8);
        SpannableStringBuilder rawSummarySpanBuilder = new SpannableStringBuilder(message);
        // `newSpan` is the same builder object, so the span edits below land in the summary.
        SpannableStringBuilder newSpan = rawSummarySpanBuilder;
        try {
            Spannable summaryImgSpan = (Spannable) Html.fromHtml("<a href=\"www.baidu.com\">点击跳转</a> ", Html.FROM_HTML_MODE_LEGACY);
            newSpan.clearSpans();
            // `EXCLUSIVE_EXCLUSIVE` keeps the color on the message text only, so the link appended
            // later stays uncolored.
            newSpan.setSpan(new ForegroundColorSpan(color), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            URLSpan[] urlSpans = summaryImgSpan.getSpans(0, summaryImgSpan.length(), URLSpan.class);
            // The parsed HTML is copied and stripped of all spans, then given fresh `URLSpan`s
            // over the same ranges, so only the links survive into the appended text.
            SpannableStringBuilder urlString = new SpannableStringBuilder(summaryImgSpan);
            urlString.clearSpans();
            for (URLSpan span : urlSpans)
                urlString.setSpan(new URLSpan(span.getURL()), summaryImgSpan.getSpanStart(span), summaryImgSpan.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rawSummarySpanBuilder.append(urlString);
        } catch (Exception eeee) {
            Log.e(TAG, "getRedColorString eeee :", eeee);
            HookUtils.logStackTrace();
        }
        descriptionPreference.setSummary(rawSummarySpanBuilder);
    }

    public void onDestroy() {
        // Both unregister calls rely on `onCreatePreferences` having registered the receivers;
        // removing messages 0 and 1 stops a delayed check or dismiss from running after teardown.
        context.unregisterReceiver(actionReceiver);
        context.unregisterReceiver(networkReceiver);
        messageHandler.removeMessages(0);
        messageHandler.removeMessages(1);
        if (loadingDialog != null) loadingDialog.dismiss();
        if (editDialog != null) editDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The dialog is kept in `editDialog` so `onDestroy` can dismiss it. The watcher and the
        // positive-button listener both get this fragment and the same `EditText`.
        if (preference == regPreference) {
            //用户注册
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            EditText editText = new EditText(context);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            editText.addTextChangedListener(new AlphanumericTextWatcher(this, editText));
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogLayout = inflater.inflate(R.layout.edittext_layout_dialog, null);
            ViewGroup container = dialogLayout.findViewById(R.id.edittext_container);
            // If the layout has no container, the dialog opens without any input field.
            if (container != null) {
                container.addView(
                        editText,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            builder.setTitle(R.string.activation_title).setView(dialogLayout);
            builder.setPositiveButton(R.string.activation, new RegisterClickListener(this, editText));
            editDialog = builder.create();
            editDialog.show();
        } else if (preference == statusPreference) {
            // debug info shows up after repeated taps
            if (clickCount >= 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(new StringBuilder("cd : ").append(DkuiApplication.packageName).append("\nrt : ").append(registerState).toString());
                builder.create().show();
            } else clickCount++;
        } else if (preference == descriptionPreference) {
            //点击进入捐赠界面
            DonateDialogFragment.newInstance("weidian").show(getParentFragmentManager(), "donate_dialog");
        }
        // Every click, handled here or not, still goes to the base class.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the dividers are cleared again each time the fragment returns.
        setDivider(null);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // Accepts every change without checking it.
        return true;
    }

    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean networkConnected = HookUtils.isNetworkConnected(context);
                // Acts only when the fragment started offline and the network is now up. For
                // example, created with the flag false, a connected broadcast runs `doCheck` with
                // `doLocal` 0. Because the field stays false, each later connected broadcast runs
                // another check.
                if (SettingsFragment.this.networkConnected || !networkConnected)
                    return;
                doCheck(SettingsFragment.this, networkConnected);
            }
        }
    };

    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The dismiss is posted before any branch, so it fires 233 ms later for every action.
            messageHandler.sendEmptyMessageDelayed(1, 233);
            if (action.equals("ACTION_CHECK_ABORT")) {
                registerState = STATE_IDLE;
                // This shows the shared progress again with `doLocal` 1, and the dismiss posted
                // just above targets that same dialog.
                doCheck(SettingsFragment.this, false);
            } else if (action.equals("ACTION_REGISTER_ABORT")) {
                registerState = STATE_RED;
                ToastUtils.showShortToast(SettingsFragment.this.context, R.string.bro_abort);
            } else if (action.equals("ACTION_CHECK_SUCCESS")) {
                registerState = STATE_ON;
                // A missing `status` extra counts as false, giving the not-activated look.
                if (intent.getBooleanExtra("status", false)) {
                    statusPreference.setTitle(R.string.pro_yes);
                    statusPreference.setIcon(R.drawable.pro_on);
                    regPreference.setEnabled(false);
                    // The summary shows the service's `key` extra, and the preference is disabled
                    // so no second registration can start.
                    regPreference.setSummary(intent.getStringExtra("key"));
                } else {
                    statusPreference.setTitle(R.string.pro_no);
                    statusPreference.setIcon(R.drawable.pro_off);
                    regPreference.setEnabled(true);
                    regPreference.setSummary(R.string.reg_summary);
                }
            } else if (action.equals("ACTION_REGISTER_SUCCESS")) {
                registerState = STATE_OFF;
                // A successful registration starts a follow-up check directly, with no progress
                // dialog and no `doLocal` extra.
                if (intent.getBooleanExtra("status", false)) {
                    Intent i = new Intent(context, SettingsService.class);
                    i.putExtra("type", "check");
                    context.startService(i);
                }
                String msg = intent.getStringExtra("msg");
                // Success is detected by comparing `msg` with the localized success string. Any
                // other non-empty message becomes a toast, and an empty one shows nothing.
                if (getString(R.string.activation_successful).equals(msg)) {
                    // 设置布局
                    LayoutInflater inflater = LayoutInflater.from(SettingsFragment.this.context);
                    View upgradeDialogView = inflater.inflate(R.layout.update_app_view_dialog, null);
                    LinearLayout titleView = (LinearLayout) (upgradeDialogView.findViewById(R.id.title_layout));
                    TextView textView = (TextView) titleView.findViewById(android.R.id.title);
                    textView.setText(R.string.activation_successful);
                    // The subtitle and `button1` of the reused layout are hidden, leaving only the
                    // title.
                    View subView = titleView.findViewById(android.R.id.text1);
                    subView.setVisibility(View.GONE);
                    View nextView = upgradeDialogView.findViewById(android.R.id.button1);
                    nextView.setVisibility(View.GONE);


                    Resources resources = SettingsFragment.this.getResources();
                    // With `adjustViewBounds` on, capping the height at this dimension scales the
                    // GIF while keeping its aspect ratio.
                    int maxHeight = (int) resources.getDimension(R.dimen.gif_iamge_view_max_height);
                    LinearLayout.LayoutParams gifImageLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    gifImageLayout.gravity = Gravity.CENTER;
                    GifImageView imageView = new GifImageView(getContext());
                    imageView.setImageResource(R.drawable.ic_gif_pic);
                    imageView.setAdjustViewBounds(true);
                    imageView.setMaxHeight(maxHeight);

                    LinearLayout messageBox = upgradeDialogView.findViewById(R.id.text_view_message);
                    TextView alertView = new TextView(SettingsFragment.this.context);
                    alertView.setTextSize(15f);
                    alertView.setText(R.string.prouser_activation_successful_msg);
                    messageBox.addView(alertView, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The image is added after the text, so it follows the message in the box.
                    messageBox.addView(imageView, gifImageLayout);

                    BottomSheetDialog dialog = new BottomSheetDialog(SettingsFragment.this.context);
                    dialog.setContentView(upgradeDialogView);
                    dialog.show();
                } else if (HookUtils.isNotEmpty(msg)) {
                    // The application context is used for the toast, with 0 as the duration
                    // argument.
                    ToastUtils.showToastMessage(DkuiApplication.app, msg, 0);
                }
            }
        }
    };
}
