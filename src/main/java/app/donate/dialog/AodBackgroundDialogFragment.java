/*
 * Shows a dialog that previews the image at the path passed as the "pic_path" argument and, if the
 * user presses the set button, broadcasts that path under the key "aod_bg_path". onCreateDialog
 * stores the path in picPath and builds the preview; onClick reads picPath later, so it relies on
 * the dialog having been created first.
 */
package app.donate.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.torvodor.optools.R;

import app.feedback.alerts.HookUtils;
import dkui.fod.animation.DkuiUtils;

public class AodBackgroundDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public String picPath;

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must be given arguments holding "pic_path"; the path is kept in the field
        // for the button handler.
        picPath = getArguments().getString("pic_path");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Activity activity = getActivity();
        View layout = activity.getLayoutInflater().inflate(R.layout.edittext_layout_dialog, null);
        LinearLayout container = layout.findViewById(R.id.edittext_container);
        ImageView previewImage = new ImageView(activity);
        RequestBuilder<Drawable> requestBuilder = null;
        Uri imageUri = HookUtils.getImageUriForPath(activity, picPath);
        // Resource paths go to Glide as a string. Other paths go through the URI lookup, and if it
        // returns null no load starts and the preview ImageView stays empty.
        if (picPath.startsWith("android.resource")) {
            requestBuilder = Glide.with(this).load(picPath);
        } else if (imageUri != null) {
            requestBuilder = Glide.with(this).load(imageUri);
        }
        if (requestBuilder != null) {
            // New images fade in over 300 milliseconds instead of appearing at once.
            requestBuilder.transition(new DrawableTransitionOptions().crossFade(300)).into(previewImage);
        }
        container.addView(previewImage);
        builder.setView(layout);
        builder.setPositiveButton(R.string.set_button, this);
        // With no listener, the cancel button only closes the dialog and nothing is broadcast.
        builder.setNeutralButton(android.R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button sends the path; other buttons leave the stored setting
        // unchanged.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            DkuiUtils.broadcastStringValue(getActivity(), "aod_bg_path", picPath);
        }
    }
}
