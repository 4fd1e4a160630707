/*
 * Shows a bottom-sheet dialog listing the apps whose package names arrive in the intent's
 * "pkglist" extra, as a grid of icons, and closes the activity whenever that sheet is dismissed,
 * hidden or left with nothing to show. showDialog builds the sheet, reads a '|'-separated
 * whitelist from preferences, resolves each package through buildAppInfo and hands the result to
 * AppListAdapter. The click and item listeners get the activity or adapter itself, so they work on
 * its public fields: whitelist, whitelistChanged, appInfos and remainsCheckBox. onPause writes the
 * whitelist back and broadcasts it only when whitelistChanged is set, and onNewIntent rebuilds the
 * sheet from the new intent.
 */
package com.torvodor.optools.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.widget.ArrowView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog.PrefsHelper;
import app.ui.dialog.ShortcutHelper;
import app.ui.widget.adapter.model.AppInfo;
import app.account.ui.ActivityHolder;
import app.account.ui.FinishOnCancelListener;
import app.account.ui.ItemClickListener;
import app.account.ui.ItemLongClickListener;
import app.account.ui.LockScreenClickListener;
import app.account.ui.WhiteListRemoveListener;
import app.feedback.alerts.HookUtils;

@SuppressWarnings("all")
public class LockScreenNotifyActivity extends AppCompatActivity {

    private static final String TAG = "LockScreenNotifyActivity";

    /**
     * Created anew on every showDialog call, so each rebuilt sheet gets its own adapter.
     */
    public AppListAdapter adapter;
    public Context context;
    public PackageManager packageManager;
    public CheckBox remainsCheckBox;
    public TextView carefulTipView;
    public PrefsHelper settingsStore;
    public BottomSheetDialog bottomSheetDialog;
    /**
     * Reused across rebuilds and cleared before refilling; the adapter is given this same list,
     * not a copy.
     */
    public List<AppInfo> appInfos = new ArrayList<>();
    /**
     * Package entries joined by '|', kept in memory until onPause saves them.
     */
    public String whitelist = "";
    public int whitelistCount = 0;
    /**
     * onPause saves and broadcasts the whitelist only while this is true.
     */
    public boolean whitelistChanged = false;

    public Handler handler = new Handler();

    public View.OnClickListener clickListener = new LockScreenClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        packageManager = getPackageManager();
        settingsStore = PrefsHelper.getInstance(this);
        // Everything the activity shows comes from the sheet built here; an empty or missing
        // package list finishes the activity at once.
        showDialog();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity it belongs to.
        super.onDestroy();
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog = null;
        }
    }

    public final void showDialog() {
        // A second call, for example from onNewIntent, replaces any open sheet instead of stacking
        // a new one on top.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog = null;
        }
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Read from the current intent, which onNewIntent replaces before it calls here.
        List<String> killList = getIntent().getStringArrayListExtra("pkglist");
        if (killList == null || killList.size() == 0) {
            finish();
            return;
        } else {
            Log.d(TAG, "init killList =" + killList.toString());
            bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setContentView(R.layout.dkui_dialog_clean_notify);

            RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.recyclerview);
            // Portrait uses 5 columns and landscape 8; with 7 packages in portrait, 7 > 5 needs a
            // second row, so the grid's height is doubled.
            int spanCount = portrait ? 5 : 8;
            if (killList.size() > spanCount && portrait) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                lp.height *= 2;
                recyclerView.setLayoutParams(lp);
            }

            recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
            ((ArrowView) bottomSheetDialog.findViewById(R.id.arrow_view)).setDefaultStopY(3);
            bottomSheetDialog.findViewById(R.id.arrow_view_layout).setOnClickListener(clickListener);
            ((LinearLayout) bottomSheetDialog.findViewById(R.id.dkui_clean_whitelist_set)).setOnClickListener(clickListener);
            ((LinearLayout) bottomSheetDialog.findViewById(R.id.clean_remains_ll)).setOnClickListener(clickListener);
            // Looked up and kept as a field because the shared click listener runs outside this
            // method.
            remainsCheckBox = bottomSheetDialog.findViewById(R.id.clean_remains_cb);
            remainsCheckBox.setChecked(true);
            TextView count = bottomSheetDialog.findViewById(R.id.dkui_clean_text_content);
            carefulTipView = bottomSheetDialog.findViewById(R.id.careful_clean_tip);
            whitelist = settingsStore.preferences.getString("lockscreen_clean_whitelist", "");
            // The count comes from splitting on '|', so "a|b|c" gives 3; an empty whitelist is
            // tested first and gives 0, not the single empty element that split would return.
            whitelistCount = HookUtils.isNullOrEmpty(whitelist) ? 0 : whitelist.split("\\|").length;
            carefulTipView.setText(getString(R.string.dkui_setting_white_name_count, whitelistCount));

            adapter = new AppListAdapter(this);
            // The adapter's click handlers can reach the activity's fields through these two
            // objects.
            adapter.itemClickListener = new WhiteListRemoveListener(this);
            adapter.activityHolder = new ActivityHolder(this);
            recyclerView.setAdapter(adapter);
            // With outside touches ignored, the sheet closes only by dragging, back or the
            // listeners.
            bottomSheetDialog.setCanceledOnTouchOutside(false);
            //设置margin
            FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
                // Margins are in pixels, 30 on each side, set on the sheet's CoordinatorLayout
                // params.
                layoutParams.setMargins(30, 0, 30, 0);
                bottomSheet.setLayoutParams(layoutParams);
                final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // Peek height is set to the sheet's own layout height and the state to expanded,
                // so the sheet opens fully.
                behavior.setPeekHeight(layoutParams.height);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View view, int newState) {
                        Log.d(TAG, "newState == " + newState);
                        // A sheet dragged down to collapsed or hidden ends the activity rather
                        // than staying on screen partly shown.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            Log.d(TAG, "newState == postDelayed");
                            finish();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View view, float v) {

                    }
                });
            }

            bottomSheetDialog.setOnCancelListener(new FinishOnCancelListener(this));
            // Shown before the package list is resolved, so the grid fills in afterwards through
            // notifyDataSetChanged.
            bottomSheetDialog.show();

            appInfos.clear();
            for (String pkg : killList) {
                try {
                    Log.d(TAG, "pkg = " + pkg);
                    // Empty names are skipped, and the try/catch keeps one bad entry from stopping
                    // the rest of the list.
                    if (!TextUtils.isEmpty(pkg)) {
                        AppInfo appInfo = buildAppInfo(pkg);
                        if (appInfo != null) {
                            appInfos.add(appInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If no package resolved, or the activity is already finishing, the sheet is cancelled
            // instead of filled.
            if (appInfos.size() > 0 && !isFinishing()) {
                count.setText(getString(R.string.dkui_lockscreen_clean_remind, appInfos.size()));
                adapter.appInfos = appInfos;
                adapter.notifyDataSetChanged();
            } else {
                if (bottomSheetDialog != null) {
                    // Cancelling runs the cancel listener, which finishes the activity.
                    bottomSheetDialog.cancel();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, showDialog would read the old "pkglist" again.
        setIntent(intent);
        Log.d(TAG, "onNewIntent intent = " + intent);
        showDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (whitelistChanged) {
            PrefsHelper store = settingsStore;
            String value = whitelist;
            store.ensureEditor();
            // The preference is saved before the broadcast, so anything that reads the preference
            // after the message arrives gets the new value.
            store.editor.putString("lockscreen_clean_whitelist", value).apply();
            Bundle args = new Bundle();
            args.putString("key", "lockscreen_clean_whitelist");
            args.putString("whitelist", whitelist);
            HookUtils.getOrCreateCache("clean_observe_receive").send(args, true, false);
        }
    }

    /**
     * Returns null when the package is not installed, and showDialog skips those entries.
     */
    public AppInfo buildAppInfo(String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            String label = (String) packageInfo.applicationInfo.loadLabel(packageManager);
            // Uses the package name when the app label is empty.
            String lpkg = TextUtils.isEmpty(label) ? packageName : label;

            // 获取该应用程序的图标
            Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
            AppInfo appInfo = new AppInfo(packageName, lpkg, drawable, false);
            return appInfo;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "pkg = " + packageName);
            HookUtils.logStackTrace();
        }
        return null;
    }

    public static class AppListAdapter extends RecyclerView.Adapter {
        public LayoutInflater inflater;
        public app.ui.widget.adapter.list.ItemClickListener itemClickListener;
        public ActivityHolder activityHolder;
        public List<AppInfo> appInfos;
        public Context context;

        public AppListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // Returns 0 until showDialog sets the list.
            return appInfos != null ? appInfos.size() : 0;
        }

        public class AppViewHolder extends RecyclerView.ViewHolder {
            public ImageView appIcon;
            public ImageView deleteView;


            public AppViewHolder(View itemView) {
                super(itemView);
                appIcon = itemView.findViewById(R.id.app_icon);
                deleteView = itemView.findViewById(R.id.delete);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            AppInfo appInfo = appInfos.get(position);
            appViewHolder.appIcon.setImageDrawable(appInfo.icon);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.lockscreen_pop_item, parent, false);
            AppViewHolder appViewHolder = new AppViewHolder(view);
            // Each holder gets its own listeners, which receive the adapter and the holder.
            appViewHolder.itemView.setOnClickListener(new ItemClickListener(this, appViewHolder));
            appViewHolder.itemView.setOnLongClickListener(new ItemLongClickListener(this, appViewHolder));
            return appViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            // An empty payload means a full bind that sets the icon; any payload at all means a
            // partial update that only changes the delete image.
            if (payloads == null || payloads.isEmpty()) {
                AppInfo appInfo = appInfos.get(position);
                appViewHolder.appIcon.setImageDrawable(appInfo.icon);
            } else {
                appViewHolder.deleteView.setImageResource(R.drawable.ic_clean_white_lock);
            }

        }

    }
}
