/*
 * Base screen for editing a package whitelist that is stored as one pipe-joined string. Subclasses
 * call setSettingSource from initData to choose the store, either shared preferences or a setting,
 * and supply the add-button actions. initViews splits the string, loads the apps asynchronously,
 * and shows them when the handler receives message 6. launchAddWhiteApp sends the current string
 * to AddWhiteAppActivity, and onActivityResult saves and reloads what comes back. Edits made on
 * this screen are detected by a changed item count and saved on pause or before the add screen
 * opens.
 */
package app.applist.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.applist.AddWhiteAppActivity;
import com.torvodor.optools.ui.views.EmptyRecyclerView;
import com.torvodor.optools.ui.views.SpringRelativeLayout;

import java.util.ArrayList;

import app.feedback.alerts.HookUtils;
import app.settings.preferences.ToolbarActivity;
import app.ui.widget.adapter.list.AppListAdapter;
import app.crash.core.DialogMessages.applist.AppListController;
import app.ui.dialog.PrefsHelper;
import dkui.fod.animation.DkuiUtils;

public abstract class WhiteListActivity extends ToolbarActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Used as the log tag when setSettingSource reports the loaded value.
     */
    public static String logTag = WhiteListActivity.class.getSimpleName();
    public int sourceType = 0;  // 0 = shared preferences, 1 = setting read and written through DkuiUtils
    /**
     * This key is used in whichever store sourceType picks. It also selects the extra refresh in
     * saveWhiteListValue and is passed to the add screen as white_name.
     */
    public String settingKey = "";
    /**
     * Holds the last loaded or saved pipe-joined list, for example "com.a|com.b". Results equal to
     * it are neither saved nor reloaded.
     */
    public String dataValue = "";
    public EmptyRecyclerView recyclerView;
    public AppListAdapter adapter;
    public AppListController appListController;
    public AppListViewUtils actionModeHelper;
    public PackageManager packageManager;
    /**
     * Stays -1 until the first load finishes, so before then any adapter count differs from it and
     * counts as an edit. After each load it holds the count shown.
     */
    public int cachedItemCount = -1;
    /**
     * Joined names still waiting to be saved. An empty string means nothing is pending.
     */
    public String pendingValue = "";
    public PrefsHelper whiteListManager;
    public View emptyView;
    /**
     * The handler runs on the main looper, so adapter updates happen on the UI thread. Message 1
     * finishes the activity and message 6 delivers the loaded apps.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    finish();
                    break;
                case 6: {
                    // Guards against a message handled before the adapter or controller exist.
                    if (adapter != null && appListController != null) {
                        // Type 6 matches the first argument that setWhiteListItems passes to
                        // loadAppsAsync.
                        adapter.setData(appListController.getAppsByType(6));
                        // Storing the count here marks the list just shown as unedited, so onPause
                        // has nothing to save for it.
                        cachedItemCount = adapter.getItemCount();
                        recyclerView.scrollToPosition(0);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dkui_white_app_activity;
    }

    @Override
    public void initViews() {
        // Must run before initData: setSettingSource reads preferences through whiteListManager.
        whiteListManager = PrefsHelper.getInstance(context);
        packageManager = getPackageManager();
        initData();
        // The controller must exist before setWhiteListItems runs below, because that method
        // writes the package list into it.
        appListController = new AppListController(this, packageManager, "WhiteList");

        SpringRelativeLayout springRelativeLayout = (SpringRelativeLayout)findViewById(R.id.spring_relative_layout);
        recyclerView = (EmptyRecyclerView)findViewById(R.id.dkui_white_app_recycler);
        springRelativeLayout.setScrollViewId(R.id.dkui_white_app_recycler);
        recyclerView.setEdgeEffectFactory(springRelativeLayout.createEdgeEffectFactory());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findViewById(R.id.dkui_listview_empty_view);
        recyclerView.setEmptyView(emptyView);
        adapter = new AppListAdapter(context);
        recyclerView.setAdapter(adapter);
        ImageButton addButton = (ImageButton)findViewById(R.id.dkui_white_add_layout_bt);
        addButton.setOnClickListener(this);
        // Click and long click both come back to this activity, which forwards them to onAddClick
        // and onAddLongClick.
        addButton.setOnLongClickListener(this);
        // Built after the adapter and recycler view it wraps. onClick, onBackPressed and
        // dispatchTouchEvent all use it without a null check.
        actionModeHelper = new AppListViewUtils(this, recyclerView, adapter);
        // dataValue is filled by initData, through setSettingSource, before it is split here.
        setWhiteListItems(dataValue.split("\\|"));
    }

    /**
     * Walks from the end so the last copy of each name wins and the list comes out in reverse
     * order: "a|b|a" gives [a, b] and "x|y" gives [y, x]. An empty string still gives one empty
     * entry, since "".split returns [""].
     */
    public final void setWhiteListItems(String[] whiteNames) {
        ArrayList<String> whiteList = new ArrayList<>();
        int i = whiteNames.length;
        // walk backwards, dropping duplicates
        while (--i >= 0) {
            String name = whiteNames[i];
            if (!whiteList.contains(name)) {
                whiteList.add(name);
            }
        }
        // The controller's package list is replaced before the load starts, so the load uses
        // exactly these names.
        appListController.packageNames = whiteList;
        // The handler's case 6 receives the load result and pushes controller items into the
        // adapter.
        appListController.loadAppsAsync(6, handler, 6);
    }

    /**
     * titleResId goes to the add screen as title_id, and the screen's result comes back to
     * onActivityResult under request code 101.
     */
    public void launchAddWhiteApp(int titleResId) {
        Intent appIntent = new Intent(this, AddWhiteAppActivity.class);
        appIntent.putExtra("white_name", settingKey);
        appIntent.putExtra("title_id", titleResId);
        String value = dataValue;
        // A changed item count means the list was edited here, so the joined names replace
        // dataValue. pendingValue keeps them so onPause saves them even if no result comes back.
        if (adapter != null && adapter.getItemCount() != cachedItemCount) {
            // For example, after one of three apps is removed here, the count is 2 against a
            // cached 3, so the two remaining names are joined and sent.
            value = adapter.getJoinedNames();
            dataValue = value;
            pendingValue = value;
        }
        appIntent.putExtra("data_value", value);
        startActivityForResult(appIntent, 101);
    }

    /**
     * Called for the add button, after the search has been reset.
     */
    public abstract void onAddClick();

    public abstract boolean onAddLongClick();

    @Override
    public boolean onLongClick(View v) {
        // Only the add button is registered for long clicks, so every call here comes from it.
        return onAddLongClick();
    }

    @Override
    public void onClick(View v) {
        // Search is reset before the add screen opens.
        actionModeHelper.resetSearch();
        if (v.getId() == R.id.dkui_white_add_layout_bt) {
            onAddClick();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press clears the search text, and only the next one leaves.
        if (actionModeHelper.hasSearchText()) {
            actionModeHelper.clearSearchText();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 matches the request code used in launchAddWhiteApp.
        if (resultCode == RESULT_OK && requestCode == 101) {
            String value = data.getStringExtra("data_content");
            // An unchanged result is neither saved nor reloaded.
            if (!value.equals(dataValue)) {
                // dataValue is updated before the save, so later comparisons and onPause use the
                // new string. The list is then rebuilt from the returned value.
                dataValue = value;
                saveWhiteListValue(value);
                setWhiteListItems(value.split("\\|"));
            }
        }
    }

    /**
     * Writes the value to the store chosen by sourceType, then runs the follow-ups for the key.
     * For example, a preference-backed chameleon_whitelist save calls refreshList and then
     * onWhiteListChanged once, from the key switch.
     */
    public final void saveWhiteListValue(String value) {
        // Cleared first so onPause does not save the same value again.
        pendingValue = "";
        // A sourceType other than 0 or 1 stores nothing, but the key-specific refresh below still
        // runs.
        switch (sourceType) {
            case 0: {
                whiteListManager.putString(settingKey, value);
                // Only preference-backed keys that contain clean_whitelist notify subclasses here.
                // With sourceType 1, the same keys get no callback.
                if (settingKey.contains("clean_whitelist")) {
                    onWhiteListChanged(value);
                    break;
                }
                break;
            }
            case 1:
                // Setting-backed lists are sent through DkuiUtils.broadcastStringValue instead of
                // being written to preferences here.
                DkuiUtils.broadcastStringValue(context, settingKey, value);
                break;
        }
        switch (settingKey) {
            case "dkui_notify_count_visible_whitelist":
                refreshList();
                return;
            case "chameleon_whitelist":
                refreshList();
                onWhiteListChanged(value);
                return;
            default:
                return;
        }
    }

    /**
     * Subclasses choose their source here by calling setSettingSource. If they do not, dataValue
     * stays empty and the list loads with one empty name.
     */
    public abstract void initData();

    public final void refreshList() {
    }

    /**
     * Subclasses call this from initData, and it needs whiteListManager, which initViews sets
     * first. Example: sourceType 0 with an absent key and default "com.a" makes dataValue "com.a".
     */
    public void setSettingSource(int sourceType, String settingKey, String defaultValue) {
        String string = "";
        this.sourceType = sourceType;
        this.settingKey = settingKey;
        // Any other sourceType reads nothing, so dataValue falls back to defaultValue.
        switch (sourceType) {
            case 0:
                string = whiteListManager.preferences.getString(settingKey, defaultValue);
                break;
            case 1:
                string = DkuiUtils.getStringSetting(context, this.settingKey);
                break;
        }
        // Both a missing and an empty stored value fall back to defaultValue.
        if (string == null || string.isEmpty()) {
            string = defaultValue;
        }
        this.dataValue = string;
        Log.d(logTag, "setSettingSourceValue mDataValue = " + this.dataValue);
    }

    /**
     * Receives the newly saved joined string for preference-backed clean_whitelist keys and for
     * chameleon_whitelist.
     */
    public abstract void onWhiteListChanged(String whiteList);

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // In search mode, a touch outside the focused view hides the keyboard before normal
        // dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = this.getCurrentFocus();
            // hasSearchText is checked first, so clearFocusOutside runs only while a search is
            // active.
            if (actionModeHelper.hasSearchText() && HookUtils.clearFocusOutside(view, event)) {
                HookUtils.hideKeyboard(context, view);
            }
            return super.dispatchTouchEvent(event);
        }
        // For every other action this does what Activity dispatch does: the window first, then
        // onTouchEvent.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    @Override
    public void onPause() {
        // Runs on every pause, including when the add screen opens, so edits are saved whenever
        // the user leaves this screen.
        super.onPause();
        if (this.adapter != null) {
            // An unsaved value from launchAddWhiteApp wins over re-joining the adapter names.
            if (HookUtils.isNotEmpty(this.pendingValue)) {
                saveWhiteListValue(this.pendingValue);
            } else if (this.adapter.getItemCount() != this.cachedItemCount) {
                // Otherwise, a count that differs from the last load means the list was edited
                // here, so the adapter's joined names are saved.
                saveWhiteListValue(this.adapter.getJoinedNames());
            }
        }
    }

}
