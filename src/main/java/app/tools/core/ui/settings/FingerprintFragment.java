/*
 * Presents settings for the fingerprint icon and its animation: onCreatePreferences loads current
 * values through DkuiUtils, and each change is sent back out as a broadcast. The scale and delay
 * sliders report through onPreferenceChange, which refreshes their summary and sends the new
 * number. Tapping the checked custom-icon switch opens a bottom-sheet grid fed by IconAdapter,
 * built once and kept in a field. A picked image comes back through onActivityResult, which
 * broadcasts its resolved path and updates the switch's icon, while the stored index in
 * selectedIconIndex decides which grid cell is tinted.
 */
package app.tools.core.ui.settings;

import app.ui.main.settings.listeners.ItemTintClickListener;
import app.ui.settings.FingerprintIconListener;
import app.main.core.ui.settings.FodAnimationFragment;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feedback.alerts.HookUtils;
import dkui.fod.animation.DkuiUtils;
import app.ui.widget.adapter.list.ItemClickListener;
import app.settings.preferences.BasePreferenceFragment;
import app.ui.dialog.UriPathResolver;
import com.torvodor.optools.R;
import com.torvodor.optools.ui.preferences.MasterSwitchPreference;
import com.torvodor.optools.ui.preferences.SeekBarDialogPreference;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class FingerprintFragment extends BasePreferenceFragment {
    public MasterSwitchPreference customAnimPref;
    public MasterSwitchPreference customIconPref;
    public SeekBarDialogPreference delayTimePref;
    public List<Integer> iconResIds;
    /**
     * -1 means no selection, so no grid cell gets the selected tint; onCreatePreferences replaces
     * it with the stored index.
     */
    public int selectedIconIndex = -1;
    /**
     * Null until the custom-icon switch is first tapped while checked; after that the same dialog
     * is shown again rather than rebuilt.
     */
    public BottomSheetDialog bottomSheetDialog;
    public SeekBarDialogPreference scalePref;

    /**
     * Sets the custom-icon switch's image; a null path falls back to the path DkuiUtils reports as
     * stored, so callers can refresh the preview without knowing it.
     */
    public final void updateIconPreview(String path) {
        if (path == null) {
            path = DkuiUtils.getFingerprintIconPath(context);
        }
        customIconPref.setIcon(DkuiUtils.loadDrawable(context, path));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick or a result without an Intent or its data exits here, so the success snackbar is
        // never shown for it.
        if (intent == null || resultCode != Activity.RESULT_OK || intent.getData() == null) {
            return;
        }
        Uri data = intent.getData();
        android.util.Log.d("", "imageDate = " + data.toString());
        // The content Uri is turned into a path string, because the path is what gets broadcast
        // and previewed.
        String realPath = UriPathResolver.resolvePath(context, data);
        // Request 101 returns the picked image for the fingerprint icon
        if (requestCode == 101) {
            DkuiUtils.broadcastStringValue(context, "fingerprint_icon_path", realPath);
            updateIconPreview(realPath);
            // Storing 0 marks position 0 of iconResIds (fod_icon_custom_pic) as selected, which
            // onCreatePreferences reads back into selectedIconIndex.
            prefs.ensureEditor();
            prefs.editor.putInt("fingerprint_icon_use_default", 0).apply();
        }
        // Reached for any request code with an OK result and data, so codes other than 101 also
        // show the success message.
        HookUtils.showSnackbarResLong(getActivity(), R.string.set_successful);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        TAG = "FingerprintFragment";
        setPreferencesFromResource(R.xml.fingerprint_preferences, rootKey);
        // A position in this list is the stored selection index, so inserting or reordering
        // entries changes which icon a saved index points to.
        iconResIds = new ArrayList<>();
        iconResIds.add(R.drawable.fod_icon_custom_pic);
        iconResIds.add(R.drawable.fod_icon_default);
        iconResIds.add(R.drawable.fod_icon_default_1);
        iconResIds.add(R.drawable.finger_image_normal);
        iconResIds.add(R.drawable.fod_icon_default_4);
        iconResIds.add(R.drawable.fod_icon_default_6);
        iconResIds.add(R.drawable.fingerprint_white);
        iconResIds.add(R.drawable.ic_opfinger_logo_bg);
        iconResIds.add(R.drawable.finger_face_normal);
        iconResIds.add(R.drawable.finger_normal_pd1728_26);
        iconResIds.add(R.drawable.ic_fingerprint_24dp);
        iconResIds.add(R.drawable.fod_icon_default_10);
        iconResIds.add(R.drawable.flappy_bird);
        iconResIds.add(R.drawable.fod_icon_default_8);
        iconResIds.add(R.drawable.fod_icon_pikachu);
        iconResIds.add(R.drawable.fod_icon_default_11);
        iconResIds.add(R.drawable.finger_big);
        iconResIds.add(R.drawable.fod_icon_neon_arc);
        iconResIds.add(R.drawable.fod_icon_dragon_black_flat);
        iconResIds.add(R.drawable.fod_icon_default_5);
        iconResIds.add(R.drawable.fod_icon_custom);
        iconResIds.add(R.drawable.fod_icon_empty);
        // -1 when nothing was stored, so no cell is highlighted.
        selectedIconIndex = prefs.preferences.getInt("fingerprint_icon_use_default", -1);
        PreferenceCategory category = findPreference("xposed");
        customIconPref = findPreference("fingerprint_icon_custom");
        updateIconPreview(null);
        customIconPref.setChecked(DkuiUtils.isFingerprintIconCustom(context));
        customAnimPref = findPreference("custom_fod_animation");
        customAnimPref.setChecked(DkuiUtils.isSettingEnabled(context, "custom_fod_animation", 0));
        scalePref = findPreference("dkui_custom_fod_animation_scale");
        // Defaults to 1.0 when unset; the slider is limited to 0.6–1.5, and the summary shows the
        // stored number as text, e.g. "1.0".
        float settingFloat = DkuiUtils.getSettingFloat(context, scalePref.getKey(), 1.0f);
        scalePref.value = settingFloat;
        scalePref.maxValue = 1.5f;
        scalePref.minValue = 0.6f;
        scalePref.setSummary(getString(R.string.fod_anim_scale_summary, String.valueOf(settingFloat)));
        scalePref.showValue = true;
        // The fragment handles changes itself so onPreferenceChange can update the summary and
        // broadcast.
        scalePref.setOnPreferenceChangeListener(this);
        delayTimePref = findPreference("dkui_custom_fod_animation_delay_time");
        // Defaults to 10 when unset, inside the 6–40 range set below.
        int settingInt = DkuiUtils.getSettingInt(context, delayTimePref.getKey(), 10);
        delayTimePref.persistOnChange = true;
        delayTimePref.liveUpdate = true;
        delayTimePref.value = settingInt;
        delayTimePref.maxValue = 40.0f;
        delayTimePref.minValue = 6.0f;
        delayTimePref.setSummary(String.valueOf(settingInt));
        delayTimePref.setOnPreferenceChangeListener(this);
        initListPreference("fingerprint_flash_icon_color_enabled", 0);
        initColorPreference("fingerprint_flash_icon_colorsec", -16711936, false);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Matched by identity against the fields set in onCreatePreferences; other preferences
        // skip both branches and are still accepted.
        if (preference == delayTimePref) {
            String value = String.valueOf(newValue);
            delayTimePref.setSummary(value);
            // The value goes through its string form, so a slider reporting 12 becomes "12" for
            // the summary and 12 for the broadcast; a string that is not an integer makes parseInt
            // throw.
            DkuiUtils.broadcastIntValue(context, delayTimePref.getKey(), Integer.parseInt(value));
        } else if (preference == scalePref) {
            String value = String.valueOf(newValue);
            this.scalePref.setSummary(getString(R.string.fod_anim_scale_summary, new Object[]{value}));
            DkuiUtils.broadcastFloatValue(context, this.scalePref.getKey(), "system", Float.parseFloat(value));
        }
        // Returning true lets the preference keep the new value.
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference == customIconPref) {
            if (customIconPref.isChecked()) {
                // Built only on the first tap with the switch checked; the local variable shadows
                // the field until it is stored at the end of this block.
                if (bottomSheetDialog == null) {
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
                    View inflate = LayoutInflater.from(context).inflate(R.layout.choice_fod_icon_layout, (ViewGroup) null);
                    RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.choice_fod_icon_recycle);
                    // Four columns, so the 22 icons fill six rows, the last holding two.
                    recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
                    IconAdapter adapter = new IconAdapter(context, iconResIds);
                    // Starts from the stored index; -1 leaves every cell untinted.
                    adapter.selectedPosition = selectedIconIndex;
                    adapter.notifyItemChanged(adapter.selectedPosition);
                    // The listener receives this fragment and the dialog it belongs to.
                    adapter.itemClickListener = new FingerprintIconListener(this, bottomSheetDialog);
                    recyclerView.setAdapter(adapter);
                    bottomSheetDialog.setContentView(inflate);
                    // Looks up the sheet's container by the Material bottom-sheet id; if it is not
                    // found, the default size and margins stay.
                    FrameLayout frameLayout = (FrameLayout) bottomSheetDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
                    if (frameLayout != null) {
                        ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) frameLayout.getLayoutParams();
                        int mHeight = getResources().getDisplayMetrics().heightPixels;
                        // Half the screen height, rounded up: 1920 gives 1920 - 960 = 960, and
                        // 2001 gives 2001 - 1000 = 1001. Side margins are 30 pixels each.
                        layoutParams.height = mHeight - (mHeight / 2);
                        layoutParams.setMargins(30, 0, 30, 0);
                        frameLayout.setLayoutParams(layoutParams);
                    }
                    this.bottomSheetDialog = bottomSheetDialog;
                }
                // Refers to the field here, since the local exists only inside the block above.
                bottomSheetDialog.show();
            }
        } else if (preference == customAnimPref && customAnimPref.isChecked()) {
            // Opens the animation screen only when the switch reads as checked.
            startSimpleActivity(FodAnimationFragment.class, R.string.fod_custom_anim);
        }
        // Whatever was handled above, the click still goes to the base class, and its result is
        // returned.
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Binds each drawable id to a grid cell and tints the cell at selectedPosition; clicks go to
     * ItemTintClickListener together with the adapter and holder.
     */
    public static class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {
        public Context context;
        public List<Integer> icons;
        public LayoutInflater inflater;
        public ItemClickListener itemClickListener;
        public int selectedPosition = -1;

        public class IconViewHolder extends RecyclerView.ViewHolder {
            public ImageButton icon;

            public IconViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.fod_icon);
            }
        }

        public IconAdapter(Context context, List<Integer> list) {
            this.context = context;
            icons = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            List<Integer> list = icons;
            // A null list shows an empty grid instead of throwing.
            return list != null ? list.size() : 0;
        }

        /**
         * Full bind sets both image and tint; a null tint clears a highlight left on a recycled
         * cell.
         */
        public void onBindViewHolder(IconViewHolder iconViewHolder, int position) {
            iconViewHolder.icon.setImageResource(icons.get(position).intValue());
            iconViewHolder.icon.setBackgroundTintList(selectedPosition == position ? ColorStateList.valueOf(-10700156) : null);
        }

        @Override
        public void onBindViewHolder(@NonNull IconViewHolder iconViewHolder, int position, @NonNull List list) {
            // A non-empty payload list, as sent by notifyItemChanged with a payload, refreshes
            // only the tint and keeps the bound image; an empty list falls back to the full bind.
            if (list == null || list.isEmpty()) {
                onBindViewHolder(iconViewHolder, position);
            } else {
                iconViewHolder.icon.setBackgroundTintList(selectedPosition == position ? ColorStateList.valueOf(-10700156) : null);
            }
        }

        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false so the RecyclerView adds the view itself while the parent's
            // layout params still apply.
            IconViewHolder iconViewHolder = new IconViewHolder(inflater.inflate(R.layout.choice_fod_icon_item, parent, false));
            iconViewHolder.itemView.setOnClickListener(new ItemTintClickListener(this, iconViewHolder));
            return iconViewHolder;
        }
    }
}
