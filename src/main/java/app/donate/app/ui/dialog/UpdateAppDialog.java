/*
 * Shows an app update notice as a bottom sheet. The version goes into a heading, a button gets a
 * download click listener, and the update text from the fragment arguments becomes a stack of text
 * views. onCreateDialog splits that text into lines, picks a kind for each line by its marker
 * characters, and posts one message per line to MessageHandler. The handler inflates the matching
 * view on its own thread and appends it to contentLayout in posting order. Spacing passes between
 * messages through pendingTopMargin, and onStart sizes the sheet from the screen height and the
 * number of views added so far.
 */
package app.donate.app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.views.RichTextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class UpdateAppDialog extends BottomSheetDialogFragment {
    /**
     * Top margin in pixels for the next view the handler adds. A backslash line sets it, and it
     * goes back to 0 after each use and on a single-# line.
     */
    public int pendingTopMargin = 0;
    public LinearLayout contentLayout;
    public LayoutInflater inflater;
    /**
     * Created along with the fragment, so it is bound to the looper of the thread that builds the
     * fragment, and every line view is added from its handleMessage.
     */
    public MessageHandler handler = new MessageHandler();
    public int dividerHeight;
    public String updateContext;
    public String downloadUrl;
    public String version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dividerHeight = (int) getResources().getDimension(R.dimen.divide_line_height);
        inflater = getActivity().getLayoutInflater();

        // The arguments bundle must be present, and each missing key falls back to an empty
        // string.
        Bundle bundle = getArguments();
        updateContext = bundle.getString("update_context", "");
        version = bundle.getString("version", "");
        downloadUrl = bundle.getString("download", "");

        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        FragmentActivity activity = getActivity();

        View v = inflater.inflate(R.layout.update_app_view_dialog, null);

        contentLayout = v.findViewById(R.id.text_view_message);

        TextView label = v.findViewById(android.R.id.text1);
        label.setText(getString(R.string.latest_app_version, version));

        Button okButton = v.findViewById(android.R.id.button1);
        okButton.setOnClickListener(new DownloadClickListener(this, activity));

        // The text is split on "\n". Text with no newline at all is one line, handled once.
        if (null != updateContext && 0 != updateContext.length()) {
            // The view is only cleared when there is text, so with empty text the layout's own
            // children here stay in place.
            contentLayout.removeAllViews();
            // Trace for "a\n\nb" (len 4). End 1 gives "a", and end 2 gives an empty line that is
            // sent as plain text. Then no newline is left and start 3 < 4, so end becomes 4 and
            // gives "b". A trailing newline adds no empty last line, because start then equals
            // len.
            int len = updateContext.length(), start = 0;

            int end = updateContext.indexOf("\n", start);
            if (-1 == end)
                end = len;

            while (-1 != end) {

                String line = updateContext.substring(start, end);

                // 三级标题
                if (-1 != line.indexOf("###")) {

                    // The checks run from the longest '#' marker down, because each later '#' test
                    // would also match these lines. replace strips every copy of the marker
                    // anywhere in the line, not just at the start.
                    handler.sendMessage(handler.obtainMessage(MessageHandler.THREE_LEVELS_TITLE, line.replace("###", "")));

                }// 二级标题
                else if (-1 != line.indexOf("##")) {

                    handler.sendMessage(handler.obtainMessage(MessageHandler.TWO_LEVELS_TITLE, line.replace("##", "")));

                }// 段落
                else if (-1 != line.indexOf("#*")) {

                    handler.sendMessage(handler.obtainMessage(MessageHandler.NORMAL_TEXT, line.replace("#*", "")));

                }// 一级标题，只重置间距
                else if (-1 != line.indexOf("#")) {

                    handler.sendMessage(handler.obtainMessage(MessageHandler.WIDE_TITLE, line.replace("#", "")));

                }// 列表项
                else if (-1 != line.indexOf("*")) {

                    // Any '*' in a line without '#' makes it a list item, and every '*' in it is
                    // removed.
                    handler.sendMessage(handler.obtainMessage(MessageHandler.LIST_ITEM, line.replace("*", "")));

                }// 换行符
                else if (-1 != line.indexOf("\\")) {

                    // The margin count is the whole line length, so a line of two backslashes
                    // gives two divider heights, and any other characters on the line count too.
                    handler.sendMessage(handler.obtainMessage(MessageHandler.EXTRA_LINE, Integer.valueOf(line.length())));

                }// 链接标签
                else if (-1 != line.indexOf("[") && -1 != line.indexOf("]", line.indexOf("[")) && -1 != line.indexOf("(") && -1 != line.indexOf(")", line.indexOf("("))) {

                    // Lines holding '#', '*' or a backslash were taken by the branches above, so a
                    // link line, its URL included, contains none of them.
                    handler.sendMessage(handler.obtainMessage(MessageHandler.LINK_TITLE, line));

                } else {
                    handler.sendMessage(handler.obtainMessage(MessageHandler.NORMAL_TEXT, line));
                }


                // Steps past the newline. When end was len, this makes start len + 1, indexOf
                // returns -1, and the loop stops.
                start = end + 1;

                end = updateContext.indexOf("\n", start);

                if (-1 == end && start < len)
                    end = len;
            }
        }

        dialog.setContentView(v);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        // The container comes from the Material bottom sheet layout, and its height is set
        // directly in pixels.
        FrameLayout bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
        int sheetHeight = computeSheetHeight();
        layoutParams.height = sheetHeight;
        bottomSheet.setLayoutParams(layoutParams);
        // The same layout params and sheet view go to a task posted on the handler, which runs it
        // about 200 ms later on its thread.
        handler.postDelayed(new SheetResizeTask(this,layoutParams,bottomSheet), 200L);
    }
    /**
     * Subtracts heightPixels divided by the ratio from the screen height. With 2000 px, 1 to 5
     * views give 2000 - 1250 = 750, while no views or more than 5 give 2000 - 930 = 1070, because
     * (int)(2000 / 2.15) is 930.
     */
    public int computeSheetHeight(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int sheetHeight = metrics.heightPixels;
        int childCount = contentLayout.getChildCount();
        float ratio;
        if (0 == childCount || childCount > 5) {
            ratio = 2.15f;
        } else {
            ratio = 1.6f;
        }
        sheetHeight -= (int) (sheetHeight / ratio);
        return sheetHeight;
    }

    public class MessageHandler extends Handler {
        static final int WIDE_TITLE = 1;
        static final int TWO_LEVELS_TITLE = 2;
        static final int THREE_LEVELS_TITLE = 3;
        static final int LIST_ITEM = 4;
        static final int EXTRA_LINE = 5;
        static final int NORMAL_TEXT = 6;
        static final int LINK_TITLE = 7;

        /**
         * This is a shared template for every added view. Each addView gets its own copy, so later
         * changes to topMargin here do not move views already added.
         */
        public LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        @Override
        public void handleMessage(Message msg) {

            View v = null;

            // Each case that adds a view uses pendingTopMargin and then sets it back to 0, so a
            // spacing line affects only the next view.
            switch (msg.what) {
                case TWO_LEVELS_TITLE:
                    v = inflater.inflate(R.layout.dkui_text_title_level_2, null);
                    ((TextView) v).setText((String) msg.obj);
                    ((TextView) v).setTextIsSelectable(true);
                    layoutParams.topMargin = pendingTopMargin;
                    contentLayout.addView(v, new LinearLayout.LayoutParams(layoutParams));
                    pendingTopMargin = 0;
                    break;
                case WIDE_TITLE:
                    pendingTopMargin = 0;
                    break;
                case THREE_LEVELS_TITLE:
                    v = inflater.inflate(R.layout.dkui_text_title_level_3, null);
                    ((TextView) v).setText((String) msg.obj);
                    ((TextView) v).setTextIsSelectable(true);
                    layoutParams.topMargin = pendingTopMargin;

                    contentLayout.addView(v, new LinearLayout.LayoutParams(layoutParams));
                    pendingTopMargin = 0;
                    break;
                case LIST_ITEM:
                    v = inflater.inflate(R.layout.dkui_text_list_item, null);
                    ((RichTextView) v).setText((String) msg.obj);

                    layoutParams.topMargin = pendingTopMargin;
                    contentLayout.addView(v, new LinearLayout.LayoutParams(layoutParams));
                    pendingTopMargin = 0;
                    break;
                case NORMAL_TEXT:
                    v = inflater.inflate(R.layout.dkui_text_content, null);
                    ((TextView) v).setText((String) msg.obj);
                    ((TextView) v).setTextIsSelectable(true);
                    layoutParams.topMargin = pendingTopMargin;
                    contentLayout.addView(v, new LinearLayout.LayoutParams(layoutParams));
                    pendingTopMargin = 0;
                    break;
                case LINK_TITLE:
                    TextView tv = (TextView) inflater.inflate(R.layout.dkui_text_content, null);
                    String line = (String) msg.obj;
                    int idx = line.indexOf('[');
                    String title = line.substring(idx + 1, line.indexOf(']', idx));


                    String origin = line.substring(0, idx);
                    int begin = line.indexOf('(');
                    int end = line.indexOf(')', begin);


                    String url = line.substring(begin + 1, end);

                    String link = "<a href=\"" + url + "\">" + title + "</a>";
                    // Only the first '[' and '(' and the first ']' and ')' after them are used. Text before '[' stays ahead
                    // of the link, and text after ')' follows it.
                    String pendingText = end < line.length() - 1 ? line.substring(end + 1) : "";
                    // origin and pendingText are parsed as HTML together with the anchor, so any
                    // tags or entities in them are interpreted too.
                    Spannable spanned = (Spannable) Html.fromHtml(origin + link + pendingText, Html.FROM_HTML_MODE_LEGACY);
                    URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);

                    SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
                    // All spans from the HTML parse are dropped and only the link spans are put
                    // back at their offsets, so any other HTML styling is lost while the links
                    // remain.
                    builder.clearSpans();

                    for (URLSpan urlSpan : urls) {
                        builder.setSpan(new URLSpan(urlSpan.getURL()), spanned.getSpanStart(urlSpan), spanned.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv.setText(builder);

                    //超链接
                    tv.setTextIsSelectable(true);
                    // LinkMovementMethod makes the URL spans respond to taps.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());

                    layoutParams.topMargin = pendingTopMargin;
                    contentLayout.addView(tv, new LinearLayout.LayoutParams(layoutParams));
                    pendingTopMargin = 0;
                    break;
                case EXTRA_LINE:
                    // This overwrites rather than adds, so of several spacing lines in a row only
                    // the last one counts.
                    pendingTopMargin = dividerHeight * ((Integer) msg.obj).intValue();
                    break;
            }
        }
    }
}
