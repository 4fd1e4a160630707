/*
 * Lets the user tick apps for a whitelist and returns the ticked package names to the caller.
 * initViews reads the title, white_name, load_app_mode and data_value extras, builds the list and
 * asks AppListController to load apps; the loader answers through the main-thread handler with
 * REFRESH_SETTINGS, which fills the adapter. The done menu item and the unsaved-changes dialog
 * both post MSG_SAVE_SETTINGS. The handler then joins every enabled row's package into a
 * "|"-separated string, sets it as the RESULT_OK extra "data_content" and finishes. Toolbar items
 * toggle hidden apps, which reloads the list, and select-all, which flips every filtered row.
 */
package com.torvodor.optools.ui.activity.applist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.views.EmptyRecyclerView;
import com.torvodor.optools.ui.views.SpringRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.dialog.UnsavedChangesDialog;
import app.applist.ui.AppListViewUtils;
import app.applist.ui.WhiteAppCheckListener;
import app.ui.widget.adapter.list.BaseListAdapter;
import app.settings.preferences.ToolbarActivity;
import app.settings.item.PreferenceRowHolder;
import app.ui.widget.adapter.model.AppInfo;
import app.crash.core.DialogMessages.applist.AppListController;
import app.ui.views.widget.ItemCheckBox;
import app.feedback.alerts.HookUtils;

public class AddWhiteAppActivity extends ToolbarActivity
        implements View.OnClickListener, UnsavedChangesDialog.SaveListener {
    public static final String TAG = com.torvodor.optools.ui.activity.applist.AddWhiteAppActivity.class.getSimpleName();
    public com.torvodor.optools.ui.activity.applist.AddWhiteAppActivity.WhiteAppAdapter appAdapter;
    public EmptyRecyclerView recyclerView;
    public View emptyView;
    public AppListViewUtils selectHelper;
    public PackageManager packageManager;
    public AppListController whiteListLoader;  //用于向AddWhiteAppActivity 加载数据的loader
    /**
     * 0 when hidden apps are shown and 1 otherwise; it defaults to 1 from the intent and is passed
     * to both the async load and getAppsByType.
     */
    public int loadMode;

    public UnsavedChangesDialog dialog;

    /**
     * Seeded from data_value in initViews and handed by reference to the loader as packageNames;
     * the save message appends enabled rows after those seeded entries.
     */
    public List<String> selectedPackages = new ArrayList<>();
    /**
     * Rebuilt by collectCheckedPositions; onBackPressed only reads its size.
     */
    public List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Set the first time select-all is toggled and never cleared here; the unsaved-changes dialog
     * is only offered once it is set.
     */
    public boolean selectAllEnabled = false;

    public boolean cleanMode;

    public MenuItem showHideItem;  //隐藏开关
    public MenuItem selectAllItem; //全选

    public boolean showHidden = false;
    public boolean selectAll = false;

    public String dataValue = "";
    public String whiteName = "";

    /**
     * Bound to the main looper, so setData, scrolling and finish run on the UI thread even when
     * the loader posts from another thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 点击确定按钮
                    StringBuilder sb = new StringBuilder();
                    // Reads the filtered rows only, so apps hidden by the current filter are not
                    // added.
                    for (int i = 0; i < appAdapter.getItemCount(); i++) {
                        if ( appAdapter.filteredItems.get(i).enabled){ //开关打开
                            selectedPackages.add(appAdapter.filteredItems.get(i).packageName);
                        }
                    }

                    // Every entry gets a trailing separator, e.g. "a" and "b" become "a|b|".
                    for (int i = 0; i < selectedPackages.size(); i++) {
                        sb.append(selectedPackages.get(i) + "|");
                    }
                    sb.toString();

                    Intent intent = new Intent();
                    intent.putExtra("data_content", sb.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 6: // 开关隐藏app触发加载数据
                    if (appAdapter != null && whiteListLoader != null) {
                        // Rows are re-fetched from the loader for the current loadMode rather than
                        // taken from the message.
                        appAdapter.setData(whiteListLoader.getAppsByType(loadMode));
                        // Jumps back to the top, since the new list can be shorter or ordered
                        // differently.
                        recyclerView.scrollToPosition(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /*收集用户单击app复选框的情况*/
    public void collectCheckedPositions(){
        selectedPositions.clear();  //用于收集用户点击的item
        for (int i = 0; i < appAdapter.getItemCount(); i++) {
            if ( appAdapter.filteredItems.get(i).enabled){
                selectedPositions.add(i);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a press can hide the keyboard; the press is then dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) { //是否为按下操作
            View v = getCurrentFocus(); //获取焦点view
            //如果搜索栏显示 并且在输入框外点击 则隐藏键盘
            if (selectHelper.hasSearchText() && HookUtils.clearFocusOutside(v, event)){
                HookUtils.hideKeyboard(context, v);
            }
            return super.dispatchTouchEvent(event);
        }
        // Other actions go to the window first and fall back to onTouchEvent when no view consumes
        // them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);

    }

    @Override
    public void onSave() {
        //清空matchtext
        selectHelper.resetSearch();
        // Takes the same delayed save path as the done menu item.
        handler.sendEmptyMessageDelayed(MSG_SAVE_SETTINGS, 200L);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBackPressed() {

        collectCheckedPositions();

        //如果有搜索栏关键字，则清空关键字
        if (selectHelper.hasSearchText()){
            selectHelper.clearSearchText();
            return;
        }
        //否则，检查是否 配置发生改变
        if (selectAllEnabled) {
            collectCheckedPositions();
            // The dialog shows only when at least one row is enabled; with no row ticked, back
            // leaves without a result.
            if (selectedPositions.size() != 0){
                //提示配置发生改变
                dialog.show();
                return;
            }
        }
        // Leaves without calling setResult, so no data_content is returned.
        super.onBackPressed();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_add_whitelist_menu, menu);
        showHideItem = menu.findItem(R.id.menu_add_more_show_hide);
        // Restores the toggle states when the menu is rebuilt.
        showHideItem.setChecked(showHidden);
        selectAllItem = menu.findItem(R.id.menu_add_more_select_all);
        selectAllItem.setChecked(selectAll);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed save so the handler cannot call setResult or finish after
        // destruction.
        handler.removeMessages(MSG_SAVE_SETTINGS);
        handler.removeMessages(1);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_done_ok) {
            selectHelper.resetSearch();
            handler.sendEmptyMessageDelayed(MSG_SAVE_SETTINGS, 200L);
        } else if (itemId == R.id.menu_add_more_show_hide) {
            boolean b = !showHidden;
            showHideItem.setChecked(b);
            showHidden = b;
            // Showing or hiding apps clears the select-all check mark but does not untick rows.
            if (selectAll) {
                selectAll = false;
                selectAllItem.setChecked(selectAll);
            }
            //showhidden时候改变mode
            loadMode = showHidden ? 0 : 1;
            //切换隐藏显示 需要重置搜索栏
            selectHelper.resetSearch();
            //调用加载器加载app
            whiteListLoader.loadAppsAsync(loadMode, handler, REFRESH_SETTINGS);
        } else if (itemId == R.id.menu_add_more_select_all) {
            boolean b = !selectAll;
            selectAllItem.setChecked(b);
            selectAll = b;
            //更改所有项目的选中状态
            for (AppInfo appItem : appAdapter.filteredItems){
                // Only the rows in filteredItems are changed; rows outside the filter keep their
                // state.
                if (appItem.enabled != b) {
                    appItem.enabled = b;
                }
            }
            appAdapter.notifyDataSetChanged();  //更新数据
            // Latches the flag that makes onBackPressed offer the unsaved-changes dialog.
            if (!selectAllEnabled) {    //第一次开关变为true
                selectAllEnabled = true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dkui_add_white_app_activity;
    }

    @Override
    public void initViews() {
        // Falls back to the default title string when no title_id extra is given.
        setToolbarTitleRes(getIntent().getIntExtra("title_id", R.string.dkui_add_white_app_text));
        //计算whiteName
        whiteName = getIntent().getStringExtra("white_name");
        //loadMode
        loadMode = getIntent().getIntExtra("load_app_mode", 1);
        dataValue = getIntent().getStringExtra("data_value");
        // Keys containing "_clean_whitelist" turn on the loader's checkProtected flag.
        cleanMode = whiteName.contains("_clean_whitelist");

        packageManager = getPackageManager();
        whiteListLoader = new AppListController(this, packageManager, "WhiteList");
        whiteListLoader.checkProtected = cleanMode;

        SpringRelativeLayout appRecyclerView = findViewById(R.id.spring_relative_layout);
        recyclerView = findViewById(R.id.dkui_white_app_recycler);
        // Lets the spring layout drive the overscroll edge effect of the recycler.
        appRecyclerView.setScrollViewId(R.id.dkui_white_app_recycler);
        recyclerView.setEdgeEffectFactory(appRecyclerView.createEdgeEffectFactory());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        appAdapter = new com.torvodor.optools.ui.activity.applist.AddWhiteAppActivity.WhiteAppAdapter(context);
        recyclerView.setAdapter(appAdapter);

        emptyView = findViewById(R.id.dkui_listview_empty_view);
        emptyView.setVisibility(View.GONE);
        // The empty view starts hidden; the recycler shows it when there are no rows.
        recyclerView.setEmptyView(emptyView);

        selectHelper = new AppListViewUtils(this, recyclerView, appAdapter);

        dialog = new UnsavedChangesDialog(this);
        dialog.listener = this;
        // In mode 0 nothing is loaded here; the list stays empty until show-hidden triggers a
        // load.
        if (loadMode != 0) {
            String data_value = dataValue;
            // The separator is escaped because split takes a regex; "a|b|" yields "a" and "b", and
            // the trailing empty piece is dropped.
            Collections.addAll(selectedPackages, data_value.split("\\|"));
            whiteListLoader.packageNames = selectedPackages;
            //加载白名单app
            whiteListLoader.loadAppsAsync(loadMode, handler, REFRESH_SETTINGS);
        }


    }

    /**
     * Each row shows icon, version and package name, with a checkbox that mirrors AppInfo.enabled.
     */
    public class WhiteAppAdapter extends BaseListAdapter {
        /**
         * Gives the row click listener access to the enclosing activity.
         */
        public AddWhiteAppActivity activity = AddWhiteAppActivity.this;

        public WhiteAppAdapter(Context context) {
            super(context);
        }
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PreferenceRowHolder vh = (PreferenceRowHolder) holder;
            Log.e("", " ---------getView name =" + position);
            AppInfo data = filteredItems.get(position);
            vh.iconView.setImageDrawable(data.icon);
            vh.titleView.setText(data.version);
            vh.summaryView.setText(data.packageName);

            //同步状态 来自filterItem的flag
            ItemCheckBox oneRadioButton;
            //加载复选框
            if (vh.widgetFrame != null && vh.widgetFrame.getChildCount() > 0) {
                oneRadioButton = (ItemCheckBox) vh.widgetFrame.getChildAt(0);
                oneRadioButton.setChecked(data.enabled);
            } else {
                //是第一次加载的时候创建一个
                oneRadioButton = new ItemCheckBox(context);
                // The checkbox does not take clicks itself; the row's click listener toggles it.
                oneRadioButton.setClickable(false);
                oneRadioButton.setFocusable(false);
                oneRadioButton.setChecked(data.enabled);
                vh.widgetFrame.addView(oneRadioButton, LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // A new listener is set on every bind so a recycled row acts on its current AppInfo.
            vh.itemView.setOnClickListener(new WhiteAppCheckListener(this, data, oneRadioButton));
        }
    }

    /**
     * Message code the loader posts when loading finishes; handled by refilling the adapter.
     */
    private static final int REFRESH_SETTINGS = 6;
    /**
     * Message code that triggers building and returning the result.
     */
    private static final int MSG_SAVE_SETTINGS = 0;

}
