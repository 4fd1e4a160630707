/*
 * A notice bar that fetches a remote JSON file, shows or hides itself with a height animation,
 * scrolls a one-line preview of the notice and opens a dialog with the full notice when tapped.
 * refresh starts a worker thread that calls getBuildInfo. getBuildInfo fills noticeContent,
 * picMode and picUrls, then returns a visibility code. That code reaches MessageHandler as message
 * 10, and the handler decides whether to call setNoticeVisibility. The dialog path sends one
 * handler message per notice line, and the handler inflates a view for each into messageLayout.
 * onFinishInflate must run before refresh or onClick, because it creates messageHandler and finds
 * the child views.
 */
package com.torvodor.optools.ui.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;

import java.util.ArrayList;
import java.util.List;

import app.feedback.alerts.HookUtils;
import app.ui.dialog.ToastUtils;
import app.notice.ui.HeightUpdateListener;
import app.notice.ui.NoticeAnimatorListener;
import app.notice.actions.ImageSaveMenuListener;
import app.event.LatestAppEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The view is its own click and long-click listener and also serves the close area and the dialog
 * images, so onClick and onLongClick branch on which view fired.
 */
public class NoticePushLayout extends RelativeLayout implements View.OnLongClickListener, View.OnClickListener {
    public static final int VISIBLE = View.VISIBLE;

    public TextView closeIcon;
    public MarqueeTextView noticeText;
    public View closeLayout;
    public LinearLayout messageLayout;
    /**
     * Guards against registering the network callback twice across repeated attach calls.
     */
    public boolean isNetworkRegistered = false;
    /**
     * The raw notice text from the last fetch, with one line per "\n". The dialog parser and
     * setNoticeText both read it.
     */
    public String noticeContent = "";
    /**
     * Content that message 10 last accepted, compared with noticeContent to skip redundant
     * animations.
     */
    public String lastContent = "";
    public int textColor = 0xCEF85800;
    /**
     * Set by refresh and checked by both network listeners, so a connectivity event does not start
     * a fetch while this flag is true.
     */
    public boolean isRequesting = false;
    public PopupMenu popupMenu;
    public Activity activity;
    /**
     * Extra top margin for the next view the handler adds to the dialog. A backslash line sets it,
     * and each added view consumes it and resets it to 0.
     */
    public int pendingTopMargin = 0;
    public MessageHandler messageHandler;
    /**
     * Full height of the bar in pixels, used as the animation's open height.
     */
    public int noticeHeight = -1;
    public int dividerHeight;
    public LayoutInflater layoutInflater;
    /**
     * Image addresses for the dialog, one per line of "pic_link". Only the first two are ever
     * displayed.
     */
    public List<String> picUrls = new ArrayList<>();
    /**
     * 0 means no dialog pictures. Above 1 means images from picUrls, and two side by side when at
     * least two addresses exist.
     */
    public int picMode = 1;
    /**
     * Loaded lazily by setIconText and reused for every icon view.
     */
    public Typeface iconTypeface;

    public Context context;

    public NoticePushLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        final Resources resources = getResources();
        noticeHeight = resources.getDimensionPixelSize(R.dimen.notice_view_height);
        dividerHeight = (int) resources.getDimension(R.dimen.divide_line_height);
        layoutInflater = LayoutInflater.from(context);

        setOnClickListener(this);
        setOnLongClickListener(this);

        textColor = context.getColor(R.color.notice_text_color);
        int backgroundColor = context.getColor(R.color.notice_background_color);
        int backgroundColorPress = context.getColor(R.color.notice_background_color_press);

        // A StateListDrawable uses the first entry whose states all match, so the pressed and
        // focused entries come before the plain enabled one; otherwise a pressed, enabled view
        // would match the enabled entry and never show the pressed color.
        StateListDrawable stateListDrawable = new StateListDrawable();
        ColorDrawable backgroundColorDrawable = new ColorDrawable(backgroundColor);
        ColorDrawable backgroundColorPressDrawable = new ColorDrawable(backgroundColorPress);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, backgroundColorPressDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, backgroundColorPressDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, backgroundColorDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, backgroundColorPressDrawable);
        // The empty state set matches anything, so it is the fallback for disabled views that are
        // not focused.
        stateListDrawable.addState(new int[]{}, backgroundColorDrawable);
        setBackground(stateListDrawable);
    }

    /**
     * Runs on the worker thread started by refresh, so the network and JSON work stay off the UI
     * thread. It returns View.VISIBLE only when a "notice" object exists and its "switch" is true.
     * Every other path returns View.GONE, including no connection, a null response or a
     * JSONException.
     */
    private int getBuildInfo() {
        if (!HookUtils.isNetworkConnected(getContext())) return View.GONE;
        try {
            final String url = "optools_build.json";
            // "%1s" sets a minimum width of one, so the file name is inserted unchanged. The host is
            // the setting "notice_server_url", defaulting to the project's update host.
            String buildUrlFormat = String.format(DkuiApplication.prefs.preferences.getString("notice_server_url",
                    "https://updates.example/p/RomUpdate/d/RomUpdate/git/raw/common/%1s"), url);
            String buildInfo = HookUtils.httpGet(buildUrlFormat, 2000);
            if (buildInfo == null) return View.GONE;
            JSONObject buildOb = JSON.parseObject(buildInfo);
            boolean switchOn;
            JSONObject noticeJsonObject;
            // This is assigned before the notice checks, so the shared field updates even when the
            // notice itself is switched off.
            DkuiApplication.emptyText = buildOb.getString("anim_res_url");

            // The "latest_app" block is posted as an event whether or not a notice follows. When
            // "context_url" is non-empty, the text fetched from it replaces the inline "context".
            JSONObject latestApp = buildOb.getJSONObject("latest_app");
            if (latestApp != null) {
                String context = latestApp.getString("context");
                final String context_url = latestApp.getString("context_url");
                if (HookUtils.isNotEmpty(context_url)) {
                    context = HookUtils.httpGet(context_url, 2000);
                }

                EventBus.getDefault().post(new LatestAppEvent(
                        latestApp, context
                ));
            }

            noticeJsonObject = buildOb.getJSONObject("notice");
            // Without a notice object there is nothing to show; a missing switch counts as off.
            if (noticeJsonObject == null) return View.GONE;
            switchOn = noticeJsonObject.getBooleanValue("switch");
            noticeContent = noticeJsonObject.getString("content");
            picMode = noticeJsonObject.getIntValue("pic_mode");
            // Cleared on every successful parse so that addresses from an earlier fetch do not
            // carry over.
            picUrls.clear();
            final boolean picViewOn = picMode > 1;
            if (switchOn) {
                if (picViewOn) {
                    String source = noticeJsonObject.getString("pic_link").trim();
                    if (HookUtils.isNotEmpty(source)) {
                        // The Java string is a backslash followed by a newline, which the regex
                        // reads as an escaped newline, so each line of "pic_link" becomes one
                        // trimmed address.
                        String[] urls = source.split("\\\n");
                        for (int i = 0; i < urls.length; ++i) {
                            picUrls.add(urls[i].trim());
                        }
                    }
                } else {
                    // With the switch on and pic_mode at 0 or 1, pictures are turned off. For
                    // example, pic_mode 1 becomes 0, and onClick then adds no images.
                    picMode = 0;
                }
                return View.VISIBLE;
            } else {
                return View.GONE;
            }
        } catch (JSONException e) {
            // The stack trace is printed and execution falls through to the final return, so a
            // malformed file hides the bar.
            e.printStackTrace();
        }
        return View.GONE;
    }

    public void sendMessageToHandler(int what, Handler handler) {
        // Only what 10 does the fetch and carries its visibility as the message object. Any other
        // code is sent with a null object.
        handler.sendMessage(handler.obtainMessage(what, (what == 10 ? getBuildInfo() : null)));
    }

    /**
     * A fetch starts only when the bar is hidden or the user asked for it (isHand), so an
     * automatic refresh never reloads a bar that is already showing. Each call starts a new thread
     * that posts its result back through messageHandler.
     */
    public final void refresh(boolean isHand) {
        if (getVisibility() == View.GONE || isHand) {
            isRequesting = true;
            Handler handler = messageHandler;
            new Thread(() -> sendMessageToHandler(10, handler)).start();
        }
    }

    /**
     * 网络广播
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("NoticePushLayout", "myNetReceiver action = " + action);
            // Only the connectivity-change broadcast triggers a refresh; other actions are only
            // logged.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (HookUtils.isNetworkConnected(NoticePushLayout.this.context)
                        && !isRequesting) {
                    refresh(false);
                }
            }
        }
    };
    /*
     * 默认网络可用时刷新公告
     */
    public ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            if (HookUtils.isNetworkConnected(NoticePushLayout.this.context)
                    && !isRequesting) {
                refresh(false);
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The callback is registered once per attach and unregistered in onDetachedFromWindow,
        // with the flag keeping the two calls paired.
        if (!isNetworkRegistered) {
            isNetworkRegistered = true;
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            // Each tap inflates a new dialog layout and repoints messageLayout at it. Handler
            // messages queued for an earlier dialog therefore add to whichever layout is current
            // when they run.
            final View messageDialogView = layoutInflater.inflate(R.layout.dkui_first_start_view, null);

            messageLayout = messageDialogView.findViewById(R.id.text_view_message);

            // Content with no "\n" at all is one line. For the last line with no trailing
            // newline, the end of the string is used as its break.
            if (noticeContent != null && noticeContent.length() != 0) {
                messageLayout.removeAllViews();
                int lastIndex = 0, lineBreakIndex, length = noticeContent.length();
                lineBreakIndex = noticeContent.indexOf("\n", lastIndex);
                if (lineBreakIndex == -1) lineBreakIndex = length;
                // Trace for "a\nb" (length 3): the first line is "a", the next search fails and 2
                // < 3 makes the break 3, giving "b"; then lastIndex 4 ends the loop. For "a\n" the
                // loop stops after "a", because 2 < 2 is false.
                while (lineBreakIndex != -1) {
                    String lineString = noticeContent.substring(lastIndex, lineBreakIndex);
                    // The order of the checks matters because "###" also contains "##" and "#".
                    // Each replace removes every occurrence of the marker, not just a leading one.
                    // For example, "## Title" becomes message 2 with " Title".
                    if (lineString.indexOf("###") != -1) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(3, lineString.replace("###", "")));
                    } else if (lineString.indexOf("##") != -1) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(2, lineString.replace("##", "")));
                    } else if (lineString.indexOf("#*") != -1) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(6, lineString.replace("#*", "")));
                    } else if (lineString.indexOf("#") != -1) {
                        // A line with a single "#" maps to code 1, which only resets the pending
                        // margin, so its text is not shown.
                        messageHandler.sendMessage(messageHandler.obtainMessage(1, lineString.replace("#", "")));
                    } else if (lineString.indexOf("*") != -1) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(4, lineString.replace("*", "")));
                    } else if (lineString.indexOf("\\") != -1) {
                        // The line's length, not its text, is sent. A line of two backslashes
                        // makes the next view's top margin 2 × dividerHeight.
                        messageHandler.sendMessage(messageHandler.obtainMessage(5, lineString.length()));
                    } else if (lineString.indexOf("[") != -1
                            && lineString.indexOf("]", lineString.indexOf("[")) != -1
                            && lineString.indexOf("(") != -1
                            && lineString.indexOf(")", lineString.indexOf("(")) != -1) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(7, lineString));
                    } else {
                        // Plain lines, including empty ones, become ordinary content text views.
                        messageHandler.sendMessage(messageHandler.obtainMessage(6, lineString));
                    }

                    // The handler processes these messages after onClick returns, in the order
                    // sent, so dialog rows appear in notice order.
                    lastIndex = lineBreakIndex + 1;
                    lineBreakIndex = noticeContent.indexOf("\n", lastIndex);
                    if (lineBreakIndex == -1 && lastIndex < length) {
                        lineBreakIndex = length;
                    }
                }
            }

            LinearLayout pictureLayout = messageDialogView.findViewById(R.id.image_view_linear);
            // picMode can only be above 1 here after a fetch with the switch on, because
            // getBuildInfo sets it to 0 in the other switched-on case.
            boolean dialogPicture = picMode != 0;
            Log.d("NoticePushLayout", new StringBuilder("dialog picUrlArray size = ")
                    .append(picUrls.size()).append(" ; dialogPicture = ").append(picMode).toString());

            if (dialogPicture) {
                int gifImageHeight = (int) getResources().getDimension(R.dimen.gif_iamge_view_max_height);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                GifImageView gifImageView = new GifImageView(getContext());
                gifImageView.setAdjustViewBounds(true);
                gifImageView.setMaxHeight(gifImageHeight);
                gifImageView.setOnLongClickListener(this);
                // With no addresses the image view is still added, just without an image.
                if (!picUrls.isEmpty()) {
                    gifImageView.setImageURL(picUrls.get(0));
                }
                pictureLayout.addView(gifImageView, params);

                // With two or more addresses, the single view is re-added with weight 1 and a
                // second weighted view follows, so the two share the row equally. Addresses past
                // the second are ignored.
                if (picMode > 1 && picUrls.size() > 1) {
                    pictureLayout.removeAllViews();
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1);
                    pictureLayout.addView(gifImageView, params);

                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1);
                    gifImageView = new GifImageView(getContext());
                    gifImageView.setAdjustViewBounds(true);
                    gifImageView.setMaxHeight(gifImageHeight);
                    gifImageView.setOnLongClickListener(this);
                    gifImageView.setImageURL(picUrls.get(1));
                    // The divider height doubles as the gap between the two images.
                    params.leftMargin = dividerHeight;
                    pictureLayout.addView(gifImageView, params);
                }

            }

            // The dialog is shown before the queued line messages run, so its text rows are filled
            // in right after it appears.
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setView(messageDialogView)
                    .create();
            dialog.show();
        } else if (v == closeLayout) {
            setNoticeVisibility(View.GONE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (isNetworkRegistered) {
            isNetworkRegistered = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        // Dropping the addresses means a dialog opened after reattaching shows no images until the
        // next fetch refills them.
        if (!picUrls.isEmpty()) {
            picUrls.clear();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        TextView noticeIcon = findViewById(R.id.dkui_push_notice_icon);
        setIconText(noticeIcon, "\ue6dc");
        noticeIcon.setTextSize(16);
        noticeIcon.setTextColor(textColor);

        noticeText = findViewById(R.id.dkui_push_notice_text);
        noticeText.setTextColor(textColor);
        noticeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // A marquee scrolls only while its TextView is single-line, focused and ellipsized with
        // MARQUEE, so all three are set. A repeat limit of -1 scrolls without end.
        noticeText.setFocusable(true);
        noticeText.setFocusableInTouchMode(true);
        noticeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        noticeText.setSingleLine();
        noticeText.setMarqueeRepeatLimit(-1);

        closeLayout = findViewById(R.id.dkui_push_notice_close_layout);
        closeLayout.setOnClickListener(this);
        closeIcon = findViewById(R.id.dkui_push_notice_close);
        setIconText(closeIcon, "\ue675");
        closeIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        closeIcon.setTextColor(textColor);
        // Created here, on the thread that inflates the view, so it handles messages on that
        // thread's looper. The worker thread uses it to hand results back.
        messageHandler = new MessageHandler();
    }

    @Override
    public boolean onLongClick(View v) {
        if (v instanceof GifImageView) {
            popupMenu = new PopupMenu(getContext(), v);
            popupMenu.getMenu().add(0, 0, 0, getContext().getString(R.string.save_picture));
            popupMenu.setOnMenuItemClickListener(new ImageSaveMenuListener(this, v));
            popupMenu.show();
        } else if (v == this) {
            refresh(true);
        }
        return true;
    }

    /**
     * When the view is null, the text is empty, the font fails to load or any exception is thrown,
     * the view is left unchanged.
     */
    public final void setIconText(TextView view,
                                  String tagString) {
        if (view != null && !TextUtils.isEmpty(tagString)) {
            try {
                //Font path
                if (null == iconTypeface) {
                    iconTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf");
                }

                if (iconTypeface != null) {
                    view.setTypeface(iconTypeface);
                    view.setText(tagString);
                }
            } catch (Exception e) {
            }
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Flattens the notice into one marquee line. Each kept line is joined with three leading
     * spaces, lines with a backslash or "#*" are dropped, and "[text](url)" keeps only its text.
     * Other markers such as "#" or "*" stay in the text.
     */
    public void setNoticeText(String text) {
        if (noticeText == null || TextUtils.isEmpty(text)) return;
        if (text != null && text.length() != 0) {
            int length = text.length(), lastIndex = 0, lineBreakIndex;
            String result = "";
            lineBreakIndex = text.indexOf("\n", lastIndex);
            // Text without any "\n" skips the loop, leaves result empty and is shown unchanged.
            while (lineBreakIndex != -1) {
                String lineString = text.substring(lastIndex, lineBreakIndex);
                // A line counts as a link when it contains all four brackets in any order, a
                // looser test than onClick uses.
                if (lineString.indexOf("[") == -1
                        || lineString.indexOf("]") == -1
                        || lineString.indexOf("(") == -1
                        || lineString.indexOf(")") == -1) {
                    if (lineString.indexOf("\\") != -1 || lineString.indexOf("#*") != -1) {
                        lineString = "";
                    }
                } else {
                    int contextStartIndex = lineString.indexOf('[');
                    int contextEndIndex = lineString.indexOf(']');
                    String context = lineString.substring(contextStartIndex + 1, contextEndIndex);
                    String before = lineString.substring(0, contextStartIndex);
                    String behind = "";
                    int urlEndIndex = lineString.indexOf(')');
                    if (urlEndIndex < (lineString.length() - 1)) {
                        behind = lineString.substring(urlEndIndex + 1);
                    }
                    lineString = before + context + behind;
                }

                if (lineString.length() > 0) {
                    result = result + "   " + lineString;
                }

                lastIndex = lineBreakIndex + 1;
                lineBreakIndex = text.indexOf("\n", lastIndex);
                if (lineBreakIndex == -1 && lastIndex < length) {
                    lineBreakIndex = length;
                }
            }

            // If every line was dropped, the original text is used instead of an empty string.
            if (!HookUtils.isNullOrEmpty(result)) {
                text = result;
            }
        }
        noticeText.setText(text);
    }

    /**
     * Only a request to show an already visible bar is short-circuited: it just reloads the text.
     * A hide request always animates.
     */
    public void setNoticeVisibility(int visibility) {
        boolean isVisible = visibility == VISIBLE;
        if (getVisibility() == visibility && isVisible) {
            setNoticeText(noticeContent);
            Log.d("NoticePushLayout", "setNoticeVisibility 刷新内容");
            return;
        }
        // Showing animates from 0 to noticeHeight and hiding from noticeHeight to 0. The animator
        // runs 0 to 1 over 500 ms, and the listeners receive these end heights.
        int start = isVisible ? 0 : noticeHeight, end = isVisible ? noticeHeight : 0;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f).setDuration(500);
        animator.addUpdateListener(new HeightUpdateListener(this, start, end));
        animator.addListener(new NoticeAnimatorListener(this, isVisible));
        animator.start();
    }

    public class MessageHandler extends Handler {
        /**
         * A shared template whose topMargin is set per message. Each add passes a new LayoutParams
         * built from it rather than the template itself.
         */
        public LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        @Override
        public void handleMessage(Message msg) {
            TextView textView;
            int linePadding = dividerHeight;
            switch (msg.what) {
                // Code 1 adds nothing and only cancels a pending margin.
                case 1:
                    pendingTopMargin = 0;
                    break;
                case 2:
                    textView = (TextView) layoutInflater.inflate(R.layout.dkui_text_title_level_2, null);
                    textView.setText((String) msg.obj);
                    textView.setTextIsSelectable(true);
                    layoutParams.topMargin = pendingTopMargin;
                    messageLayout.addView(textView, new LinearLayout.LayoutParams(layoutParams));
                    pendingTopMargin = 0;
                    break;
                case 3:
                    textView = (TextView) layoutInflater.inflate(R.layout.dkui_text_title_level_3, null);
                    textView.setText((String) msg.obj);
                    textView.setTextIsSelectable(true);
                    layoutParams.topMargin = pendingTopMargin;
                    messageLayout.addView(textView, new LinearLayout.LayoutParams(layoutParams));
                    pendingTopMargin = 0;
                    break;
                case 4:
                    RichTextView richTextView = (RichTextView) layoutInflater.inflate(R.layout.dkui_text_list_item, null);
                    richTextView.setText((String) msg.obj);
                    layoutParams.topMargin = pendingTopMargin;
                    messageLayout.addView(richTextView, new LinearLayout.LayoutParams(layoutParams));
                    pendingTopMargin = 0;
                    break;
                case 5:
                    // Multiplies dividerHeight by the line length carried in the message.
                    pendingTopMargin = linePadding * (Integer) msg.obj;
                    break;
                case 6:
                    textView = (TextView) layoutInflater.inflate(R.layout.dkui_text_content, null);
                    textView.setText((String) msg.obj);
                    textView.setTextIsSelectable(true);
                    layoutParams.topMargin = pendingTopMargin;
                    messageLayout.addView(textView, new LinearLayout.LayoutParams(layoutParams));
                    pendingTopMargin = 0;
                    break;
                // Turns "[text](url)" into an HTML anchor, keeping any text before the "[" and
                // after the ")". For example, "Go [here](u)!" becomes "Go <a
                // href=\"u\">here</a>!".
                case 7:
                    textView = (TextView) layoutInflater.inflate(R.layout.dkui_text_content, null);

                    String context = (String) msg.obj;

                    int startIndex = context.indexOf('[');
                    int endIndex = context.indexOf(']', startIndex);
                    String textContext = context.substring(startIndex + 1, endIndex);
                    String textBefore = context.substring(0, startIndex);

                    int startUrlIndex = context.indexOf('(');
                    int endUrlIndex = context.indexOf(')', startUrlIndex);
                    String url = context.substring(startUrlIndex + 1, endUrlIndex);
                    String textBehind = "";
                    if (endUrlIndex < context.length() - 1) {
                        textBehind = context.substring(endUrlIndex + 1);
                    }

                    textBefore = textBefore + "<a href=\"" + url + "\">" + textContext + "</a>" + textBehind;
                    Spannable spannable = (Spannable) Html.fromHtml(textBefore, Html.FROM_HTML_MODE_LEGACY);
                    URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);
                    SpannableStringBuilder builder = new SpannableStringBuilder(spannable);
                    // All spans from the HTML parse are cleared, and only the links are put back
                    // as plain URLSpans at their original ranges, so any other HTML formatting is
                    // dropped.
                    builder.clearSpans();
                    for (URLSpan urlSpan : urls) {
                        builder.setSpan(new URLSpan(urlSpan.getURL()), spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    textView.setText(builder);
                    textView.setTextIsSelectable(true);
                    // LinkMovementMethod makes the URL spans respond to taps.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());


                    layoutParams.topMargin = pendingTopMargin;
                    messageLayout.addView(textView, new LinearLayout.LayoutParams(layoutParams));
                    pendingTopMargin = 0;
                    break;
                // Handles the fetch result. When the content equals the last accepted one and the
                // bar already shows text, the bar changes only if its visibility differs. Any new
                // content is recorded, and a visibility change is always scheduled. For example, a
                // second fetch with the same content while the bar is visible schedules nothing.
                case 10:
                    int visibility = (Integer) msg.obj;
                    boolean visibilityDiffers = getVisibility() != visibility;
                    boolean changeVisibility = true;
                    if (lastContent.equals(noticeContent) && !HookUtils.isNullOrEmpty(noticeText.getText())) {
                        changeVisibility = visibilityDiffers;
                    }else {
                        lastContent = noticeContent;
                    }
                    if (changeVisibility) {
                        // The change runs 1200 ms later on this handler.
                        messageHandler.postDelayed(() -> setNoticeVisibility(visibility), 1200);
                    }
                    break;
                // Code 11 shows its string object as a long toast.
                case 11:
                    ToastUtils.showLongToast(NoticePushLayout.this.getContext(), (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
