/*
 * Shows a themed system dialog with a grid of apps. Apps whose AppInfo is enabled get a lock icon
 * and their package key, with a "|" suffix, is recorded in selectedKeys. The dialog also has
 * buttons to open a whitelist screen, close, or start a clean. show() builds a fresh view and
 * resets the selection state on each call, so appInfos and controller must be assigned before it.
 * Long presses on tiles reach the dialog through handler, which shows a toast. Pressing the clean
 * button hands selectedKeys and the protected count to a CleanController, which either cleans or
 * exits.
 */
package app.crash.core.clean.dialog;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvodor.optools.R;

import java.util.ArrayList;
import java.util.List;

import app.feedback.alerts.HookUtils;
import app.ui.widget.adapter.model.AppInfo;

public class CleanChoiceDialog extends AlertDialog {

    public static final String logTag = CleanChoiceDialog.class.getSimpleName();

    /**
     * Has no methods; the clean button casts it to CleanController, so any other implementation
     * fails there with a ClassCastException.
     */
    public interface Controller {
    }

    public List<AppInfo> appInfos;

    public Controller controller;

    public Context context;

    public Context themedContext;

    public View contentView;

    /**
     * Shares entries with the "|" suffix and is appended to while tiles are bound. Each key
     * appears at most once because of the contains check in getView.
     */
    public List<String> selectedKeys = new ArrayList<String>();

    /**
     * Counts the distinct keys added to selectedKeys, so it always equals that list's size after
     * show() resets both.
     */
    public int protectedCount = 0;

    public AppAdapter appAdapter;

    private static final int WHAT_DISMISS = 1;

    private static final int WHAT_APP_LONGCLICK = 2;

    public Toast toast;

    /**
     * Overrides dispatchMessage rather than handleMessage, so every message is routed through this
     * switch. The no-argument constructor binds the handler to the looper of the thread that
     * creates the dialog.
     */
    public Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DISMISS:
                    dismissInternal();
                    break;
                case WHAT_APP_LONGCLICK:
                    Bundle b = msg.getData();
                    String appName = b.getString("appName");
                    String pkg = b.getString("pkg");
                    String menuText = themedContext.getString(R.string.dkui_clean_recent_packname, appName,
                            pkg);

                    Context context = CleanChoiceDialog.this.context;
                    // Any toast still on screen is cancelled first, so repeated long presses
                    // replace the message rather than queueing several toasts.
                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }
                    if (toast == null) {
                        toast = Toast.makeText(context.getApplicationContext(),
                                menuText, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(menuText);
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    // Puts the toast 290 pixels below the centre of the screen.
                    int offsetY = 130 + 160;
                    toast.setGravity(Gravity.CENTER, 0, offsetY);
                    toast.show();

                    break;
            }
        }

        ;
    };

    public CleanChoiceDialog(Context context) {
        // Builds the dialog on a context from HookUtils wrapped in the clean-dialog theme.
        // getContext() then yields that themed context for strings and layouts. The caller's
        // context is kept separately for configuration, toasts and starting activities.
        super(new ContextThemeWrapper(HookUtils.getDkuiContext(context), R.style.Dkui_Clean_Dialog), R.style.Dkui_Clean_Dialog);
        this.context = context;
        this.themedContext = getContext();
    }

    /**
     * Binds each app to a grid tile and, as a side effect of binding, records locked apps in the
     * outer selectedKeys and protectedCount.
     */
    public class AppAdapter extends BaseAdapter {

        // Outer dialog, for listeners declared outside this class
        public final CleanChoiceDialog dialog = CleanChoiceDialog.this;

        public Context context;

        public List<AppInfo> items;

        public class ViewHolder {
            public ImageView iconView;

            public View addIconView;

            public ImageView deleteView;

        }

        ;

        public AppAdapter(Context context) {
            this.context = context;
            LayoutInflater inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled tile's ViewHolder when one is passed in. Lookups run only when a tile
         * is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.lockscreen_pop_item,
                        parent, false);
                holder = new ViewHolder();
                holder.addIconView = convertView.findViewById(R.id.app_icon_add);
                holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reads the outer appInfos rather than items; show() assigns both to the same list.
            if (appInfos == null || appInfos.isEmpty()) {
                return convertView;
            }
            final AppInfo appInfo = appInfos.get(position);
            holder.iconView.setImageDrawable(appInfo.icon);
            final String key = appInfo.packageName;
            if (appInfo.enabled) {
                holder.deleteView.setImageResource(R.drawable.ic_clean_white_lock);
                // getView runs again whenever a tile is redrawn, so the contains check stops the
                // count from growing on repeats. For example, three enabled apps give a count of 3
                // however often they are drawn. Only apps whose tiles have been bound are counted.
                if (!selectedKeys.contains(key + "|")) {
                    selectedKeys.add(key + "|");
                    ++protectedCount;
                }
            } else {
                holder.deleteView.setImageDrawable(null);
            }

            // New listeners are attached on every bind because a recycled holder may now show a
            // different app.
            holder.addIconView.setOnClickListener(new ItemSelectListener(this, appInfo, key, holder));
            holder.addIconView.setOnLongClickListener(new AppLongClickListener(this, appInfo, key));
            return convertView;
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        Log.d(logTag, "dismiss");
    }

    /**
     * Runs only while the dialog still has a window, so a message that arrives after teardown does
     * nothing. System.gc() is only a request to the runtime.
     */
    public void dismissInternal() {
        Log.i(logTag, "dismissInternal ; getWindow() = " + getWindow());
        if (getWindow() != null) {
            dismiss();
            Log.d(logTag, "callSuperDismiss");
            System.gc();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // TYPE_SYSTEM_DIALOG lets the window appear without an activity window behind it.
        // Animations start off here and are turned on at the end of show().
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);

        WindowManager.LayoutParams layoutParams = window.getAttributes();

        layoutParams.windowAnimations = 0;
        layoutParams.setTitle("CleanChoseDialog");
        setCanceledOnTouchOutside(false);
    }

    /**
     * Each call inflates a new layout, so views and listeners from a previous showing are not
     * reused.
     */
    public void show() {
        LayoutInflater inflater = LayoutInflater.from(themedContext);
        View view = inflater.inflate(R.layout.dkui_dialog_clean_choice, null);
        contentView = view;
        setView(view);

        // Clears keys and their count from the previous showing.
        selectedKeys.clear();
        protectedCount = 0;

        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        GridView gridView = (GridView) view.findViewById(R.id.grid_apps);
        // Any orientation other than portrait, landscape included, gets 8 columns.
        gridView.setNumColumns(isPortrait ? 5 : 8);
        appAdapter = new AppAdapter(context);
        appAdapter.items = appInfos;
        gridView.setAdapter(appAdapter);

        TextView contentView = (TextView) view.findViewById(R.id.dkui_clean_text_content);
        // This text without a count is replaced below once appInfos is known to be non-null.
        contentView.setText(themedContext.getString(R.string.dkui_clean_visible_recent_count));

        View whiteListDivider = (View) view.findViewById(R.id.dkui_clean_whitelist_divider);
        whiteListDivider.setVisibility(View.GONE);
        TextView protectText = (TextView)view.findViewById(R.id.dkui_clean_text_protect);
        protectText.setText(themedContext.getString(R.string.dkui_clean_click_addto_protect));

        LinearLayout remainsLayout = (LinearLayout) view.findViewById(R.id.clean_remains_ll);
        CheckBox cb = (CheckBox) view.findViewById(R.id.clean_remains_cb);
        cb.setChecked(true);
        cb.setText(themedContext.getString(R.string.dkui_clean_show_dialog));

        ImageView whiteListView = (ImageView) view.findViewById(R.id.white_list);
        // The whitelist, close and clean buttons share one listener that branches on view id.
        whiteListView.setOnClickListener(clickListener);
        ImageView closeView = (ImageView) view.findViewById(R.id.exit_clean);
        closeView.setOnClickListener(clickListener);
        ImageView cleanView = (ImageView) view.findViewById(R.id.ball);
        cleanView.setOnClickListener(clickListener);

        // A tap on the row around the checkbox is handled by CheckBoxClickListener, which is given
        // the checkbox.
        remainsLayout.setOnClickListener(new CheckBoxClickListener(this, cb));

        if (appInfos != null) {
            contentView.setText(themedContext.getString(R.string.dkui_clean_visible_recent_count, appInfos.size()));
        }

        super.show();
        Log.d(logTag, "show");

        // The dialog animation is applied only after super.show(), so the first appearance uses
        // the zero animations set in onCreate.
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.white_list) {
                CleanChoiceDialog.this.dismiss();
                // The activity is started by explicit component name. FLAG_ACTIVITY_NEW_TASK is
                // needed when the stored context is not an activity. Failures are logged and not
                // rethrown.
                String clsWhiteList = "com.torvodor.optools.ui.activity.applist.CleanWhiteListActivity";
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.torvodor.optools", clsWhiteList));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CleanChoiceDialog.this.context.startActivity(intent);
                } catch (Exception e) {
                    Log.e(logTag, "white_list eee !!! ", e);
                    HookUtils.logStackTrace();
                }
            } else if (id == R.id.exit_clean) {
                CleanChoiceDialog.this.dismiss();
            } else if (id == R.id.ball) {
                CleanChoiceDialog.this.dismiss();
                if (controller != null) {
                    // True when fewer apps are locked than listed. For example, 2 locked of 5
                    // gives 2 < 5 and a clean that skips the locked keys. With 5 of 5 locked there
                    // is nothing to clean, so the controller exits and is sent a message instead.
                    boolean hasProtected = protectedCount < appInfos.size();
                    List<String> protectedKeys = selectedKeys;
                    CleanController cleanController = (CleanController) controller;

                    if (hasProtected) {
                        if (cleanController.canSkipList != null) {
                            cleanController.canSkipList.clear();
                        }
                        // The controller receives this dialog's own list, not a copy, so the next
                        // show() clearing selectedKeys also empties it.
                        cleanController.canSkipList = protectedKeys;
                        cleanController.checkAndClean(true);
                    } else {
                        cleanController.exitClean();
                        // Sends what 2 with the lazy-clean string as obj to the controller's
                        // handler; that handler decides how the string is used.
                        Message msg = cleanController.handler.obtainMessage();
                        msg.what = 2;
                        msg.obj = cleanController.moduleContext.getString(R.string.dkui_clean_recent_lazy);
                        cleanController.handler.sendMessage(msg);

                    }

                }
            }

        }
    };
}
