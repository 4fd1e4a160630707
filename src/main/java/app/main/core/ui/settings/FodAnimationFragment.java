/*
 * Lets the user pick a fingerprint animation from plugin packages and save the choice. onResume
 * finds plugins either by an "optools" metadata key or by the fingerprint settings action.
 * loadPackageItems turns each plugin's fingerprint_anim string array into IconResource items,
 * shown in a three-column grid inside a bottom sheet. The saved value from Settings.System, with
 * its first field dropped, marks which item starts selected through selectedIndex. Leaving through
 * the OK item or the unsaved-changes dialog ends in onSave, which broadcasts the chosen item and
 * finishes the activity.
 */
package app.main.core.ui.settings;

import android.animation.FloatEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;
import com.torvodor.optools.ui.views.EmptyRecyclerView;
import com.torvodor.optools.ui.views.SpringRelativeLayout;
import com.torvodor.optools.ui.widget.ArrowView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import app.ui.dialog.UnsavedChangesDialog;
import dkui.fod.animation.DkuiUtils;
import app.ui.widget.adapter.list.ItemClickListener;
import app.settings.item.IconResource;
import app.settings.preferences.BaseFragment;
import app.feedback.alerts.FrameAnimationHelper;
import app.feedback.alerts.HookUtils;
import app.ui.main.settings.listeners.BottomSheetToggleListener;
import app.ui.main.settings.listeners.ItemCheckClickListener;
import app.ui.settings.SheetItemClickListener;

/**
 * Also acts as the UnsavedChangesDialog's SaveListener, so choosing save in that dialog runs
 * onSave.
 */
public class FodAnimationFragment extends BaseFragment implements View.OnClickListener, UnsavedChangesDialog.SaveListener {

    public ImageView animationView, iconView;
    public Activity activity;
    public ArrowView arrowView;
    public EmptyRecyclerView recyclerView;
	public BottomSheetBehavior sheetBehavior;
	
	/**
	 * cachedInfo is the saved setting with its first field removed. iconPath and hasCustomIcon
	 * decide whether the custom fingerprint icon is drawn over the previews.
	 */
	public String cachedInfo, iconPath;
	public boolean hasCustomIcon;
	
    public static final int defaultIndex = 0;
	
	/**
	 * Stays null until onResume finds at least one plugin package.
	 */
	public FrameAdapter adapter;
	/**
	 * The same list instance is handed to FrameAdapter, so items added here are the adapter's
	 * items.
	 */
	public List<IconResource> animItems = new ArrayList<>();
	public UnsavedChangesDialog dialog;
	
	/**
	 * Opens the fingerprint settings activity if one is installed. Otherwise it offers a download
	 * dialog when a link is available, or falls back to the network prompt.
	 */
	public final void openFodSettings() {
		Intent intent = new Intent("com.exampledev.fingerprintui.SETTING_ACTIVITY");
		// Checks that something resolves the intent first, so startActivity is never called for an
		// action no app handles.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			startActivity(intent);
		} else if (HookUtils.isNotEmpty(DkuiApplication.emptyText)) {
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setTitle(R.string.tips);
			b.setMessage(R.string.fod_anim_download);
			b.setPositiveButton(R.string.download, new ApplyClickListener(this));
			b.setNegativeButton(android.R.string.cancel, null);
			AlertDialog alertDialog = b.create();
			alertDialog.show();
		} else {
			HookUtils.checkNetworkOrPrompt(context);
		}
	}
	
	/**
	 * Position of the item whose label matched cachedInfo, or -1 when none matched. It seeds the
	 * adapter's selection and is the baseline confirmLeave compares against.
	 */
	public int selectedIndex = -1;

    public boolean confirmLeave(boolean edited) {
        // Returns true only when the selection matches the one loaded from settings. Otherwise it
        // either asks about unsaved changes or saves directly, and returns false. The caller must
        // not finish the activity itself, because onSave already does.
        if (adapter != null && selectedIndex != adapter.selectedPosition) {
			if (edited) {
				dialog.show();
			} else {
				onSave();
			}
            return false;
        }
        return true;
    }
	
	/**
	 * Holds the frame ids as a plain array only after updateFrames found two or more of them; it
	 * is null otherwise.
	 */
	public int[] frameIdArray = null;
	
	/**
	 * Plugin packages found so far. A non-empty list also marks the scan as done for onResume and
	 * hides the tips menu item.
	 */
	public List<String> packageNames = new ArrayList<>();
	/**
	 * Only onSlide does any work; state changes are ignored.
	 */
	public BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
		public FloatEvaluator evaluator = new FloatEvaluator();
		@Override
		public void onStateChanged(@NonNull View bottomSheet, int newState) {}
		
		@Override
		public void onSlide(@NonNull View bottomSheet, float slideOffset) {
			// arrowView is null until onCreateView has found it.
			if (arrowView != null) {
				// Maps the slide offset linearly onto 1..3: offset 0 gives 1, 0.5 gives 2 and 1
				// gives 3. So the arrow's stop point runs from startY to three times startY as the
				// sheet expands.
				float a1 = evaluator.evaluate(slideOffset, 1, 3);
				arrowView.setStopY(arrowView.getStartY() * a1);
			}
		}
	};
	
	/**
	 * Reads frame ids for indices start up to end - 1 from the item's resources. For example,
	 * start 0 and end 30 asks for 30 frames; if only one of them is non-zero, no array is kept.
	 */
	public final void updateFrames(Context context, int start, int end, IconResource item) {
		try {
			Resources resources = context.getResources();

			if (frameIds == null) {
				frameIds = new ArrayList<>();
			}
			// Cleared on each call so ids from an earlier item never mix in.
			frameIds.clear();
			// The frame array is published only when at least two frame ids resolve. Ids of 0 are
			// skipped. An empty range, a single frame or an exception falls through to the reset
			// below, which also releases the helper.
			if (end > start) {
				for (int index = start; index < end; index++) {
					int frameResId = item.getIconResId(resources, index);
					if (frameResId != 0)
						frameIds.add(frameResId);
				}
				if (frameIds.size() > 1) {
					// Copies the boxed list into an int array and keeps frameIds filled for reuse.
					frameIdArray = frameIds.stream().mapToInt(Integer::intValue).toArray();
					return;
				}
			}
		} catch (Exception e) {
			Log.e("FodAnimSetFragment", "updateFrames error :", e);
		}
		if (frameIds != null) {
			frameIds.clear();
			frameIds = null;
		}
		frameIdArray = null;
		// Any failed update also tears down the running animation.
		releaseFrames();
	}
	
	/**
	 * A buffer reused by updateFrames; it is set to null whenever updateFrames resets.
	 */
	public List<Integer> frameIds;
	public FrameAnimationHelper frameHelper;

	/**
	 * Stops the helper's playback, recycles its bitmaps and shuts down its loader, leaving the
	 * helper detached from any view. With no helper it does nothing.
	 */
	public void releaseFrames() {
		if (frameHelper != null) {
			// stop the running animation first
			int[] frames = frameHelper.frameIds;
			if (frames != null && frames.length >= 1) {
				Log.d("FrameAnimationHelper", "stop");
				ImageView imageView = frameHelper.imageView;
				if (imageView != null) {
					// Resets playback state so a later start begins at the first frame with no
					// stale listener.
					frameHelper.currentFrame = 0;
					frameHelper.looping = false;
					frameHelper.listener = null;
					imageView.removeCallbacks(frameHelper.frameTicker);
					// Clears the image before the bitmaps are recycled below, so the view never
					// draws a recycled bitmap.
					frameHelper.imageView.setImageBitmap(null);
					frameHelper.imageView.setVisibility(View.INVISIBLE);
				}
			}
			// then release the decoded frames and the loader
			Log.d("FrameAnimationHelper", "resetResource");
			if (frameHelper.frames != null) {
				// Null slots are skipped. The array itself is dropped below, so nothing is
				// recycled twice.
				for (int i = 0; i < frameHelper.frames.length; i++) {
					Bitmap[] bitmaps = frameHelper.frames;
					if (bitmaps[i] != null) {
						bitmaps[i].recycle();
					}
				}
			}
			ExecutorService executor = frameHelper.load2mExecutor;
			if (executor != null) {
				// shutdown refuses new decode tasks, and shutdownNow also drops queued ones and
				// interrupts running ones.
				executor.shutdown();
				frameHelper.load2mExecutor.shutdownNow();
				frameHelper.load2mExecutor = null;
			}
			frameHelper.frames = null;
			if (frameHelper.imageView != null) {
				frameHelper.imageView.removeCallbacks(frameHelper.frameTicker);
			}
			// With imageView null, a later releaseFrames skips the stop step because the view
			// check fails.
			frameHelper.imageView = null;
		}
	}
	
	@Override
	public void onSave() {
		// Needs an adapter and a selected position inside items. A position of -1 throws here.
		IconResource item = adapter.items.get(adapter.selectedPosition);
		// Sends item.toString() under the same key that onCreateView reads from Settings.System.
		DkuiUtils.broadcastStringValue(activity, "dkui_custom_fod_animation_info", item.toString());
		getActivity().finish();
	}
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
	@Override
	public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		// The tips item (id 1) appears only while no plugin is found. Ids 1 and 2 must match the
		// cases in onOptionsItemSelected.
		if (packageNames.isEmpty()) {
			menu.add(Menu.NONE, 1, Menu.NONE, R.string.tips).setIcon(R.drawable.ic_prompt).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		menu.add(Menu.NONE, 2, Menu.NONE, android.R.string.ok).setIcon(R.drawable.ic_done_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Kept for loadPackageItems and the dialog, which need the activity outside this call.
		activity = getActivity();
        View view = inflater.inflate(R.layout.fingerprint_anim_settings_view, container, false);
		dialog = new UnsavedChangesDialog(activity);
		dialog.listener = this;
		
		// The custom icon is drawn only when the flag is set and a path exists.
		iconPath = DkuiUtils.getFingerprintIconPath(activity);
		hasCustomIcon = DkuiUtils.isFingerprintIconCustom(activity);
		iconView = view.findViewById(R.id.fingerprint_icon);
		animationView = view.findViewById(R.id.fingerprint_animation_view);
		if (hasCustomIcon && iconPath != null) {
			iconView.setImageURI(Uri.parse(iconPath));
		}
		
		SpringRelativeLayout springRelativeLayout = view.findViewById(R.id.spring_relative_layout);
		// May be null when nothing was saved; loadPackageItems then matches no label, because
		// equalsIgnoreCase(null) is false.
		cachedInfo = Settings.System.getString(activity.getContentResolver(), "dkui_custom_fod_animation_info");
		try {
            if (HookUtils.isNotEmpty(cachedInfo)) {
                // Drops the first ';'-separated field and its separator, so the rest can be
                // matched case-insensitively against the array labels in loadPackageItems. For
                // example, "a;b;0;30" becomes "b;0;30". A value with no ';' is left unchanged.
                cachedInfo = cachedInfo.substring(cachedInfo.indexOf(';') + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		// 这里是bottomSheet 布局的id
		View bottomSheet = view.findViewById(R.id.design_bottom_sheet);
		// 初始化BottomSheetBehavior
		sheetBehavior = BottomSheetBehavior.from(bottomSheet);
		// 获取到 CoordinatorLayout 的params并修改高度设置给 BottomSheet ；这样bottomsheet就能高度就能动态调整了
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
		// Makes the sheet height equal to the screen height minus 40% of it. For example, 2400 px
		// minus 960 px gives 1440 px.
		params.height = getResources().getDisplayMetrics().heightPixels - (int) (getResources().getDisplayMetrics().heightPixels / 2.50f);
		// Needed for the new height to take effect.
		bottomSheet.setLayoutParams(params);
		
		arrowView = view.findViewById(R.id.arrow_view);
		View arrowLayout = view.findViewById(R.id.arrow_view_layout);
		// Taps on the arrow area go to BottomSheetToggleListener, with this fragment as its owner.
		arrowLayout.setOnClickListener(new BottomSheetToggleListener(this));
		// Paired with the removal in onDestroy.
		sheetBehavior.addBottomSheetCallback(sheetCallback);
		
        recyclerView = view.findViewById(R.id.recyclerview);
		// Tells the spring layout which child scrolls, and gives the list that layout's edge
		// effect factory for overscroll.
		springRelativeLayout.setScrollViewId(R.id.recyclerview);
		recyclerView.setEdgeEffectFactory(springRelativeLayout.createEdgeEffectFactory());
        
		GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        View empty = view.findViewById(R.id.dkui_listview_empty_view);
        ((TextView)empty.findViewById(android.R.id.empty)).setCompoundDrawables(null, null, null, null);
        recyclerView.setEmptyView(empty);
		
		// Without this, onCreateOptionsMenu is never called and neither menu item appears.
		setHasOptionsMenu(true);
        return view;
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        // Unregisters the slide callback, which refers to this fragment's arrowView, so the
        // behavior no longer calls into it.
        if (sheetBehavior != null) {
            sheetBehavior.removeBottomSheetCallback(sheetCallback);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids come from onCreateOptionsMenu; other ids fall through to the superclass.
		switch (item.getItemId()) {
			case 2:
				// Passing false saves a changed selection immediately instead of asking.
				if (confirmLeave(false)) getActivity().finish();
				break;

			case 1:
				openFodSettings();
				break;
		}
		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}
	
    @Override
    public void onClick(View v) {}

	@Override
	public void onResume() {
		super.onResume();
		// Plugin discovery runs only while no package has been found. Once one is found, later
		// resumes keep the existing list. Until then, each resume rescans, and the items are
		// cleared first so they do not pile up.
		if (packageNames.isEmpty()) {
			animItems.clear();
			PackageManager pm = getActivity().getPackageManager();
			
			// GET_META_DATA is needed for info.metaData to be filled; without it the key check
			// never passes.
			List<ApplicationInfo> infos = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo info : infos) {
				Bundle bundle = info.metaData;
				// Packages qualify either by an "optools" metadata key or by handling the settings
				// action below.
				if (bundle != null && bundle.containsKey("optools")) {
					String packageName = info.packageName;
					loadPackageItems(packageName);
					packageNames.add(packageName);
				}
			}
			
			Intent querySettings = new Intent(Intent.ACTION_MAIN);
			querySettings.setAction("com.exampledev.fingerprintui.SETTING_ACTIVITY");
			List<ResolveInfo> plugins = pm.queryIntentActivities(querySettings, 0);
			// An exception from one plugin stops the rest of this loop. Packages already added
			// stay, and the failing one is not added.
			try {
				for (ResolveInfo plugin : plugins) {
					String packageName = plugin.activityInfo.packageName;
					// A package found by its metadata above is not loaded twice.
					if (packageNames.contains(packageName)) continue;
					loadPackageItems(packageName);
					packageNames.add(packageName);
				}
			} catch (Exception e) {
				Log.e("FodAnimSetFragment", "onCreateView eeee!!!", e);
				HookUtils.logStackTrace();
				e.printStackTrace();
			}
			
			// Without any plugin package no adapter is set, so the empty view stays visible.
			if (!packageNames.isEmpty()) {
				adapter = new FrameAdapter(activity, animItems);
				// selectedIndex is still -1 here when no label matched the saved value, which
				// leaves nothing checked.
				adapter.selectedPosition = selectedIndex;
				adapter.notifyItemChanged(selectedIndex);
				adapter.listener = new SheetItemClickListener(this);
				recyclerView.setAdapter(adapter);
				recyclerView.scrollToPosition(selectedIndex);
			}
			
			// Prompts to open or download the core fingerprint package whenever it was not among
			// the discovered plugins.
			if (!packageNames.contains("com.exampledev.fingerprintui")) {
				// Because this sits inside the scan, it can only prompt on a resume that rescans.
				openFodSettings();
			}
		}
	}

	/**
	 * Loads a plugin's fingerprint_anim string array through a context for that package, so each
	 * item later resolves drawables from the plugin's own resources. A null context or a missing
	 * array adds no items, though the caller still records the package.
	 */
	public void loadPackageItems(String packageName) {
		Context mContext = HookUtils.createPackageContext(activity, packageName);
		if (mContext == null) return;
		Resources resources = mContext.getResources();
		// getIdentifier returns 0 when the plugin has no such array.
		int arrayId = resources.getIdentifier("fingerprint_anim", "array", packageName);
		if (arrayId != 0) {
			for (String label : resources.getStringArray(arrayId)) {
				if (label.equalsIgnoreCase(cachedInfo)) {
					// Records the position this label is about to take, since the item has not
					// been added yet. If several labels match, the last one wins.
					selectedIndex = animItems.size();
				}
				// Each item keeps the plugin context and package name for resource lookups during
				// binding.
				IconResource item = new IconResource();
				item.context = mContext;
				item.label = label;
				item.packageName = packageName;
				// Labels must read "iconName;start;end". Fewer than three fields or non-numeric
				// indices throw out of this method, and only the plugin loop in onResume catches
				// that.
				String[] split = label.split("\\;");
				item.resourcePrefix = split[0];
				item.startIndex = Integer.parseInt(split[1]);
				item.endIndex = Integer.parseInt(split[2]);
				animItems.add(item);
			}
		}
	}
    
	
	/**
	 * An inner, non-static class, because binding reads the fragment's hasCustomIcon and iconPath.
	 */
	public class FrameAdapter extends RecyclerView.Adapter {
		
        public Context context;
        public LayoutInflater inflater;
		public ItemClickListener listener;

		public List<IconResource> items;
		/**
		 * The position drawn as checked; -1 leaves every box unchecked.
		 */
		public int selectedPosition = -1;
		
        public FrameAdapter(Context context, List<IconResource> items) {
            super();
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context); //得到LayoutInflater对象
        }
		
        //在这里创建ViewHolder，就不需要在getView中使用if(convertView==null)的条件判断了
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.fingerprint_anim_item, parent, false);

            ItemViewHolder holder = new ItemViewHolder(view);
            // One click listener per holder, created with both the adapter and that holder.
            holder.itemView.setOnClickListener(new ItemCheckClickListener(this, holder));
			
            return holder;

        }
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Every holder comes from onCreateViewHolder, so it is always an ItemViewHolder.
			ItemViewHolder holder1 = (ItemViewHolder) holder;
			onBindViewHolder(holder1, position);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
			ItemViewHolder holder1 = (ItemViewHolder) holder;
			// A non-empty payload means only the selection changed, so just the checkbox is
			// refreshed and the frame drawable is not reloaded.
			if (payloads == null || payloads.isEmpty()) {
				onBindViewHolder(holder1, position);
			} else {
				holder1.checkBox.setChecked(position == selectedPosition);
			}
		}
		
		/**
		 * The full bind: loads the preview frame and the custom icon, then sets the checkbox.
		 */
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			IconResource item = items.get(position);
			// Picks a preview frame about 30% of the way to endIndex, truncated. For example,
			// endIndex 33 gives frame 10.
			int index = (int) (item.endIndex / 3.3f);
			Resources res = item.context.getResources();
			int frameResId = item.getIconResId(res, index);
			if (hasCustomIcon && iconPath != null) {
				holder.iconView.setImageURI(Uri.parse(iconPath));
			}
			// Uses the plugin's context, so frameResId resolves against the plugin package and not
			// this app.
			holder.animationView.setImageDrawable(ContextCompat.getDrawable(item.context, frameResId));
			holder.checkBox.setChecked(selectedPosition == position);
		}

		@Override
		public int getItemCount() {
			// Treats a null list as empty.
			return (items != null) ? items.size() : 0;
		}
		
		public class ItemViewHolder extends RecyclerView.ViewHolder {

            public CheckBox checkBox;
            public ImageView animationView, iconView;
			
		    public ItemViewHolder(View itemView) {
                super(itemView);
                this.checkBox = itemView.findViewById(R.id.select_checkbox);
                this.iconView = itemView.findViewById(R.id.fingerprint_icon);
                this.animationView = itemView.findViewById(R.id.fingerprint_animation_view);
            }
        }
		
	}
}
