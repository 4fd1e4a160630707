/*
 * Builds an AlertDialog that either edits one account field (mode 1) or shows or activates pro
 * status (mode 11). Title and mode come from the fragment arguments, while position,
 * originalValue, listener and disableNeutral are public fields set before the dialog is shown.
 * This fragment also handles all three buttons. Positive passes the trimmed input to the
 * listener's handleDialogInput and, when that reports a change, saves the user in the background
 * through an EmailObserver. Neutral either opens a pro-account screen or, for field 3, requests
 * e-mail verification. Every use of listener casts it to AccountActivity.UserInfoFragment, so any
 * other Callback would fail with a ClassCastException.
 */
package app.donate.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import cn.leancloud.AVUser;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.AccountActivity;
import com.torvodor.optools.ui.activity.SimpleActivity;

import app.account.ui.EmailObserver;
import app.account.ui.VerificationObserver;
import app.feedback.alerts.HookUtils;
import app.ui.settings.ProAccountFragment;

/**
 * Dialog for editing account info through an AlertDialog.
 */
public class AccountEditDialog extends DialogFragment
        implements DialogInterface.OnClickListener {

    /**
     * Index of the edited field. 3 and 4 add a verification button, and 3 is the only one whose
     * verification sends a request. It is also passed to handleDialogInput and EmailObserver.
     */
    public int position = 0;
    /**
     * Value shown in the input and compared with the trimmed entry on click; in mode 11 a null or
     * empty value means pro is not yet active, which changes the positive label and neutral
     * button.
     */
    public String originalValue;
    public String title;
    public int mode;
    public Callback listener;
    public EditText inputField;
    /**
     * Read in onStart, once the dialog's buttons exist, to grey out the neutral button.
     */
    public boolean disableNeutral;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface Callback {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments must be present; missing keys give an empty title and mode 0, where no input
        // field is added and only OK, Cancel and, for positions 3 and 4, verification appear.
        Bundle arg = getArguments();
        title = arg.getString("title", "");
        mode = arg.getInt("mode", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        View v = getActivity().getLayoutInflater().inflate(R.layout.edittext_layout_dialog, null);
        TextView textView = (TextView) v.findViewById(android.R.id.message);
        // Only mode 11 sets this text; in mode 1 the message stays as inflated.
        textView.setTextSize(15);

        // mode 1: edit an account field, mode 11: pro account
        if (mode == 1 || mode == 11) {
            // The field is built in code and added to edittext_container below; if that container
            // is missing the field still exists and is read on click, but it is not on screen.
            inputField = new EditText(getContext());
            inputField.setText(originalValue);

            if (mode == 11) {
                // A non-empty original value means pro is already active, so the field is locked
                // and the message says so.
                if (HookUtils.isNotEmpty(originalValue)) {
                    inputField.setEnabled(false);
                    textView.setText(R.string.pro_yes);
                } else {
                    textView.setText(R.string.prouser_msg);
                    inputField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    inputField.addTextChangedListener(new AlphanumericTextWatcher(this));
                }
            }

            inputField.setFocusable(true);
            inputField.setFocusableInTouchMode(true);
            // Focus is requested so the field is active as soon as the dialog opens.
            inputField.requestFocus();

            final ViewGroup vg = (ViewGroup) v.findViewById(R.id.edittext_container);
            if (vg != null) {
                vg.addView(inputField, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        builder.setView(v);

        int textOK = android.R.string.ok;
        // Example: mode 11 with originalValue "" gives activation true, so the positive label
        // becomes activation and the neutral button becomes prouser_bt.
        boolean activation = HookUtils.isNullOrEmpty(originalValue);
        if (mode == 1) {
            textOK = R.string.account_change;
        } else if (mode == 11 && activation) {
            textOK = R.string.activation;
        }
        builder.setPositiveButton(textOK, this);
        builder.setNegativeButton(android.R.string.cancel, this);

        // fields that offer a verification action
        if (position == 3 || position == 4) {
            builder.setNeutralButton(R.string.account_verification, this);
        }

        // This call comes after the verification button, and the builder keeps only one neutral
        // button, so in this case prouser_bt replaces it.
        if (mode == 11 && activation) {
            builder.setNeutralButton(R.string.prouser_bt, this);
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs in onStart and not onCreateDialog because getButton reads the buttons of the
        // created dialog; the null check covers a dialog where getButton returns no neutral
        // button.
        if (disableNeutral) {
            AlertDialog d = (AlertDialog) getDialog();
            Button neutral = d.getButton(Dialog.BUTTON_NEUTRAL);
            if (neutral != null) {
                neutral.setEnabled(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context c = getContext();
        switch (which) {

            case Dialog.BUTTON_POSITIVE:

                if ((mode == 1 || mode == 11) && (inputField != null)) {
                    /**
                     * Prepare new account data and call back AccountActivity to perform update
                     */
                    final String newEntry = inputField.getText().toString().trim();
                    if (!newEntry.equals(originalValue)) {

                        if (listener != null) {
                            /**
                             * Triggers {@link AccountActivity.UserInfoFragment#handleDialogInput(int, String)}
                             */
                            final boolean thereWasSomethingToReplicate = ((AccountActivity.UserInfoFragment) listener).handleDialogInput(position, newEntry);
                            // The user is saved only when handleDialogInput reports a change.
                            // EmailObserver gets the old value, presumably to restore it on
                            // failure.
                            if (thereWasSomethingToReplicate) {
                                ((AccountActivity.UserInfoFragment) listener).activity.showProgressDialog(R.string.account_changing);

                                ((AccountActivity.UserInfoFragment) listener).user.saveInBackground()
                                        .subscribe(new EmailObserver((AccountActivity.UserInfoFragment) listener, position, originalValue));
                            }
                        }
                    }
                }
                break;
            // Cancel does nothing here beyond the dialog's own dismissal.
            case Dialog.BUTTON_NEGATIVE:
                break;
            case Dialog.BUTTON_NEUTRAL:

                if (mode == 11) {
                    // In mode 11 the neutral button opens SimpleActivity hosting
                    // ProAccountFragment with the pro title and null args.
                    final Intent i = new Intent(c, SimpleActivity.class);
                    final String title = c.getString(R.string.account_pro);
                    i.putExtra("TITLE", title);
                    i.putExtra("FRAGMENT_CLASS", ProAccountFragment.class);
                    i.putExtra("ARGS", (Bundle) null);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // A negative request code means no result is delivered back; the new-task flag
                    // lets the non-activity branch start it too.
                    if (c instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) c, i, -1, null);
                    } else {
                        c.startActivity(i);
                    }

                } else {

                    // In mode 1 only position 3 acts here; position 4 shows the verification
                    // button but its click changes nothing.
                    if (mode == 1 && (inputField != null)) {
                        /**
                         * Prepare new account data and call back AccountActivity to perform update
                         */
                        final String value = inputField.getText().toString().trim();
                        // The trimmed value must differ from originalValue. Only position 3
                        // sends a request, so only it shows the progress dialog.
                        if (!value.equals(originalValue)) {

                            if (listener != null) {
                                // position 3 is the e-mail field
                                if (position == 3) {
                                    ((AccountActivity.UserInfoFragment) listener).activity.showProgressDialog(R.string.account_changing);
                                    AVUser.requestEmailVerifyInBackground(value)
                                            .subscribe(new VerificationObserver((AccountActivity.UserInfoFragment) listener, value));
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
