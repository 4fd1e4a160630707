/*
 * Shows a two-column grid of bundled background images taken from an array resource, and lets the
 * user pick their own image through the system content picker. A picked image's path is passed to
 * a dialog fragment under the "pic_path" key. A receiver registered in onCreate and unregistered
 * in onDestroy listens for a state broadcast and shows a success or failure snackbar. While a
 * stored flag is still true, it also opens the image attribute dialog once and then clears that
 * flag. The attribute dialog is built once and reused, and its spinner broadcasts the chosen scale
 * type index.
 */
package app.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;
import com.torvodor.optools.ui.views.SpringRelativeLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dkui.fod.animation.DkuiUtils;
import app.feedback.alerts.HookUtils;
import app.donate.dialog.AodBackgroundDialogFragment;
import app.settings.preferences.BaseFragment;
import app.ui.dialog.UriPathResolver;

/**
 * Grid taps are wired through BgAdapter, which hands each image's resource id to
 * BgItemClickListener. The floating button and the options menu drive the picker, the attribute
 * dialog and the tips dialog.
 */
public class AodSetBgFragment extends BaseFragment implements View.OnClickListener {
    public FloatingActionButton fab;
    public boolean showAttribute;
    public Activity activity;
    /**
     * The receiver acts only on intents that carry the "aod_set_state" extra; anything else is
     * ignored.
     */
    public BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("aod_set_state")) {
                // If the boolean cannot be read, it defaults to false, so the failure message is
                // shown.
                boolean success = intent.getBooleanExtra("aod_set_state", false);
                if (showAttribute) {
                    showBgAttributeDialog();
                    // Clearing the flag both here and in preferences means later results only show
                    // the snackbar and no longer reopen the dialog.
                    updateAttributeVisibility(false);
                }
                HookUtils.showSnackbarRes(getActivity(),
                        success ? R.string.set_successful : R.string.set_fail);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("action.dk.UPDATE_AOD_STATE");
        // The receiver is registered on the hosting activity, so onDestroy must unregister it from
        // that same activity. getActivity() must not be null at this point.
        getActivity().registerReceiver(stateReceiver, intentFilter);
        // Loads the stored flag, which defaults to true when the key was never written, so the
        // first state result opens the attribute dialog.
        updateAttributeVisibility(true);
    }

    public void updateAttributeVisibility(boolean enable) {
        if (enable) {
            showAttribute = DkuiApplication.prefsHelper.preferences.getBoolean(
                    "show_aod_bg_attribute", true);
        } else {
            showAttribute = false;
            DkuiApplication.prefsHelper.ensureEditor();
            // Persisting false keeps the automatic dialog off across future creations of this
            // fragment.
            DkuiApplication.prefsHelper.editor.putBoolean("show_aod_bg_attribute", false).apply();
        }
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v,
                                    @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Item ids 1 and 2 are the values onOptionsItemSelected switches on, so changing an id
        // here requires changing it there too.
        menu.add(0, 1, 0, R.string.image_attribute_button)
                .setIcon(R.drawable.ic_baseline_wallpaper_24)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, 2, 0, R.string.tips)
                .setIcon(R.drawable.ic_baseline_info_24).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View contentView = inflater.inflate(R.layout.aod_background_main_view,
                container, false);

        SpringRelativeLayout appRoot = contentView.findViewById(R.id.spring_relative_layout);
        fab = contentView.findViewById(R.id.floatButton);
        fab.setOnClickListener(this);

        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerview);
        int spanCount = 2;

        // The spring root is told which child scrolls, and its edge effect factory replaces the
        // list's default overscroll effect.
        appRoot.setScrollViewId(R.id.recyclerview);
        recyclerView.setEdgeEffectFactory(appRoot.createEdgeEffectFactory());

        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, spanCount);

        BgAdapter bgAdapter = new BgAdapter(activity, R.array.aod_bg);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(bgAdapter);
        // Without this call, onCreateOptionsMenu would not be invoked and the attribute and tips
        // items would never appear.
        setHasOptionsMenu(true);
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data or its Uri are ignored.
        if (data != null && resultCode == Activity.RESULT_OK && data.getData() != null) {
            Uri imageDate = data.getData();
            Log.d("AodSetBgFragment", new StringBuilder("imageDate = ")
                    .append(imageDate.toString()).toString());

            // The content Uri is resolved to a path string, which goes straight into the dialog
            // arguments.
            String realPath = UriPathResolver.resolvePath(context, imageDate);
            switch (requestCode) {
                // Only request code 101, which is the one the floating button's picker uses, leads
                // to a dialog; other codes fall through and do nothing.
                case 101:
                    showPicDialog(realPath);
                    break;
            }
        }
    }

    public void showPicDialog(String path) {
        AodBackgroundDialogFragment aodBackgroundDialogFragment = new AodBackgroundDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pic_path", path);
        aodBackgroundDialogFragment.setArguments(bundle);
        aodBackgroundDialogFragment.show(getParentFragmentManager(), "aod_dialog");
    }

    @Override
    public void onClick(View view) {
        if (view == fab) {
            // When read permission is missing, only a toast is shown and no picker opens.
            if (permissionHelper.isPermissionNotGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(context, R.string.external_storage_denied, Toast.LENGTH_LONG).show();
            } else {
                Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                getImage.setType("*/*");
                getImage.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                        "image/jpeg", "image/png", "image/webp", "image/gif"});
                startActivityForResult(getImage, 101);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate; skipping it would leave the receiver
        // attached to the activity.
        getActivity().unregisterReceiver(stateReceiver);
    }

    /**
     * This is built lazily on the first call to showBgAttributeDialog and kept for reuse, so the
     * spinner and its listener are created only once.
     */
    public AlertDialog dialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                showBgAttributeDialog();
                break;
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.tips)
                        .setMessage(R.string.aod_custom_bg_message);
                builder.setNegativeButton(android.R.string.ok, null);
                builder.create().show();
                break;
        }
        // Both handled ids still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    public Spinner scaleSpinner;
    public void showBgAttributeDialog() {
        // The dialog is built only on the first call; later calls skip straight to syncing the
        // spinner and showing the dialog.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View root = getActivity().getLayoutInflater().inflate(
                    R.layout.dkui_aod_custom_bg_attribute, null);
            scaleSpinner = root.findViewById(R.id.image_scale_type_spinner);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    activity, R.array.image_scale_type, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(androidx.appcompat.R.layout.select_dialog_singlechoice_material);
            scaleSpinner.setAdapter(adapter);
            scaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner position is broadcast as an index into R.array.image_scale_type,
                    // so reordering that array changes the meaning of stored values.
                    DkuiUtils.broadcastIntValue(activity, "aod_bg_scale_type", position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            builder.setTitle(R.string.image_attribute_button);
            builder.setView(root);
            // Because the dialog is not cancelable, only its single button dismisses it.
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.cancel, null);
            dialog = builder.create();
        }
        if (null != scaleSpinner) {
            // The spinner is re-synced on every show from the stored setting, falling back to
            // index 2 when no value is stored. Passing false for the animate argument makes the
            // jump happen without animation.
            scaleSpinner.setSelection(DkuiUtils.getSettingInt(activity, "aod_bg_scale_type",
                    2), false);
        }
        dialog.show();
    }

    /**
     * The adapter's item count and its contents both come from one TypedArray of drawable
     * resources.
     */
    public class BgAdapter extends RecyclerView.Adapter {
        public TypedArray bgArray;
        public Context context;

        public BgAdapter(Context context, int arrayId) {
            this.context = context;
            bgArray = context.getResources().obtainTypedArray(arrayId);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View contentView = layoutInflater.inflate(R.layout.aod_background_item_view,
                    parent, false);
            return new BgViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BgViewHolder viewHolder = (BgViewHolder) holder;
            // An entry that is not a resource yields 0, which is then passed on to Glide and to
            // the click listener.
            final int resourceId = bgArray.getResourceId(position, 0);
            Glide.with(context).load(resourceId).into(viewHolder.imageView);
            // A new listener is made on every bind, so a recycled holder's image always carries
            // the resource id of its current position.
            viewHolder.imageView.setOnClickListener(new BgItemClickListener(this, resourceId));
        }

        @Override
        public int getItemCount() {
            return bgArray.length();
        }

        /**
         * This gives listeners that only hold the adapter access to the enclosing fragment.
         */
        public AodSetBgFragment owner() {
            return AodSetBgFragment.this;
        }

        public class BgViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public BgViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.aod_bg_imageview);
            }
        }
    }

}
