/*
 * Dialog fragment built by newInstance with a donation type as its only argument. onCreateDialog
 * reads the type back, loads the picture named after it into an ImageView and wires the buttons to
 * this fragment. Its onClick then saves the picture, or for one type opens it in that type's app.
 */
package app.donate.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torvodor.optools.R;

import app.ui.dialog.ThemeHelper;

/**
 * Shows one way to donate: the code image of its type from the assets (alipay_donate,
 * wechat_donate, qq_donate, weidian), which can be saved; Alipay's can also be opened in its app.
 */
public class DonateDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Filled in by onCreateDialog; imageAsset and onClick read it, so they rely on the dialog
     * having been created first.
     */
    public String type;

    /**
     * Passing the type through arguments rather than a field lets it survive the system recreating
     * the fragment.
     */
    public static DonateDialogFragment newInstance(String type) {
        DonateDialogFragment fragment = new DonateDialogFragment();
        Bundle args = new Bundle(1);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public String imageAsset() {
        // Example: type "qq_donate" gives asset "qq_donate.png".
        return type + ".png";
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        type = requireArguments().getString("type");
        ImageView image = new ImageView(requireContext());
        // Lets the image view resize so the picture keeps its aspect ratio.
        image.setAdjustViewBounds(true);
        image.setImageBitmap(ThemeHelper.loadAssetBitmap(requireContext(), imageAsset()));
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.donate_title)
                .setView(image)
                .setPositiveButton(R.string.save_picture, this)
                .setNegativeButton(android.R.string.cancel, null);
        // Only the alipay_donate type gets the neutral button, so the neutral branch in onClick
        // runs only for it.
        if ("alipay_donate".equals(type)) {
            builder.setNeutralButton(R.string.donate_open_alipay, this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // WeChat scans a saved picture, so its toast says how.
            ThemeHelper.saveImage(requireActivity(), imageAsset(), !"wechat_donate".equals(type));
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            // Negative clicks never reach onClick: cancel was given a null listener and only
            // closes the dialog.
            ThemeHelper.openAlipayQr(requireContext());
        }
    }
}
