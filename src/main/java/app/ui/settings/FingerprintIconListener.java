/*
 * Handles a tap in the fingerprint icon bottom sheet. Position 0 starts an image pick with request
 * code 101, and any other position applies a built-in icon resource. The resource URI is
 * broadcast, the position is saved and the preview is refreshed, then the sheet is dismissed and a
 * success snackbar is shown.
 */
package app.ui.settings;

import app.tools.core.ui.settings.FingerprintFragment;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.torvodor.optools.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dkui.fod.animation.DkuiUtils;
import app.ui.dialog.ShortcutHelper;
import app.feedback.alerts.HookUtils;
import app.ui.widget.adapter.list.ItemClickListener;

public final class FingerprintIconListener implements ItemClickListener {
    public final FingerprintFragment fragment;
    public final BottomSheetDialog dialog;

    @Override
    public final void onItemClick(View view, int position, Object icon) {
        if (position == 0) {
            fragment.pickImage(101);
            dialog.dismiss();
        } else {
            // For non-zero positions the item object is taken as an Integer resource id and turned
            // into a URI string.
            String fingerprintIconPath = ShortcutHelper.resourceUri(fragment.context, (Integer) icon);
            DkuiUtils.broadcastStringValue(fragment.context, "fingerprint_icon_path", fingerprintIconPath);
            fragment.prefs.ensureEditor();
            // Stores the list position itself, for example 3 for the fourth item. This branch
            // never stores 0.
            fragment.prefs.editor.putInt("fingerprint_icon_use_default", position).apply();
            fragment.updateIconPreview(fingerprintIconPath);
            dialog.dismiss();
            HookUtils.showSnackbarRes(fragment.getActivity(), R.string.set_successful);
        }
    }

    public FingerprintIconListener(FingerprintFragment fragment, BottomSheetDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
