/*
 * Shows the pro account screen. The status row's title and icon depend on whether the current
 * cloud user is valid, and the description row gets a coloured message followed by a link and a
 * user note. Clicks on the status row reveal the user's object id after the third tap. The
 * description row opens a donate dialog, and the "about" row opens the About screen.
 */
package app.ui.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import cn.leancloud.AVUser;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.LayoutPreference;
import com.torvodor.optools.ui.widget.DonateView;

import app.feedback.alerts.HookUtils;
import app.settings.item.CloudUser;
import app.donate.dialog.DonateDialogFragment;
import app.settings.preferences.BasePreferenceFragment;

public class ProAccountFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    public Preference statusPreference;
    public LayoutPreference helperPreference;
    public Preference descriptionPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // TAG is a static field of the base class, so this shared value is what the error log
        // below uses.
        TAG = "MyFragment";
        setPreferencesFromResource(R.xml.info_fragment_preferences, rootKey);

        statusPreference = findPreference("status");
        if(CloudUser.isCurrentUserValid()){
            statusPreference.setTitle(R.string.pro_yes);
            statusPreference.setIcon(R.drawable.pro_on);
        }else {
            statusPreference.setTitle(R.string.pro_no);
            statusPreference.setIcon(R.drawable.pro_off);
        }
        helperPreference = findPreference("helper");
        DonateView donateView = helperPreference.layoutView.findViewById(R.id.donate_layout_view);
        donateView.setFragmentManager(getParentFragmentManager());
        descriptionPreference = findPreference("description_message");

        int colorError = HookUtils.getThemeColor(context, R.attr.colorOnError);
        // The message length is captured before anything is appended, so the colour span covers
        // only this message and not the link or note.
        String message = getString(R.string.pro_message, getString(R.string.account_pro), 15);
        // Colour the message, then append the link and the user note
        int length = message.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        try {
            Spannable linkSpannable = (Spannable) Html.fromHtml("<a href=\"www.baidu.com\">\u70b9\u51fb\u8df3\u8f6c</a> ",
                    0);
            // Drops any spans carried over from the formatted string, so the colour span is the
            // only style left on the message.
            builder.clearSpans();
            builder.setSpan(new ForegroundColorSpan(colorError), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            URLSpan[] urlSpans = linkSpannable.getSpans(0, linkSpannable.length(), URLSpan.class);
            // The link text is copied with its spans cleared, and then each URLSpan is added back
            // with the same URL and range, so only the link spans survive from the HTML result.
            SpannableStringBuilder linkBuilder = new SpannableStringBuilder(linkSpannable);
            linkBuilder.clearSpans();
            for (int i = 0; i < urlSpans.length; i++) {
                URLSpan urlSpan = urlSpans[i];
                linkBuilder.setSpan(new URLSpan(urlSpan.getURL()), linkSpannable.getSpanStart(urlSpan),
                        linkSpannable.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            String userMessage = context.getString(R.string.pro_user_message);
            builder = builder.append(linkBuilder).append("\n\n").append(userMessage);
        } catch (Exception e) {
            Log.e(TAG, "getRedColorString eeee :", e);
            HookUtils.logStackTrace();
        }
        descriptionPreference.setSummary(builder);
    }

    public int clickCount = 0;
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if(preference == statusPreference){
            // clickCount starts at 0 and is never reset: the first two taps raise it to 2, and the
            // third and later taps show the dialog, with "null" when there is no current user.
            if(clickCount >= 2){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(new StringBuilder("id : ")
                        .append(AVUser.getCurrentUser() != null ? AVUser.getCurrentUser().getObjectId() : "null")
                        .toString());
                builder.create().show();
            }else {
                clickCount = clickCount + 1;
            }
        }else if(preference == descriptionPreference){
            DonateDialogFragment.newInstance("weidian").show(getParentFragmentManager(), "donate_dialog");
        }else if("about".equals(preference.getKey())){
            startSimpleActivity(AboutFragment.class, R.string.app_about);
        }
        // Every branch, including the dialogs, still passes the click to the base class.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts every change without acting on it.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the list divider on each start.
        setDivider(null);
    }
}
