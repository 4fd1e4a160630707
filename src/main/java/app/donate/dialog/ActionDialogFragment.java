/*
 * Builds an alert dialog whose buttons, extra content and click behaviour all depend on the public
 * type field, which onCreateDialog and onClick read, so callers set it after newInstance and
 * before the dialog is shown. newInstance keeps the title and message in the fragment arguments,
 * and onCreateDialog reads them back into the fields. Type 1 adds a panel with the output of the
 * getenforce command and the HookUtils.isRooted result, and type -2 adds a DonateView. Each button
 * click goes to onClick, which acts on the same type and then always dismisses the dialog.
 */
package app.donate.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.activity.SimpleActivity;
import com.torvodor.optools.ui.widget.DonateView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import app.core.main.ui.settings.SettingsFragment;
import app.feedback.alerts.HookUtils;
import app.event.LatestAppEvent;

import org.greenrobot.eventbus.EventBus;

public class ActionDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
    public static final int ACTION_NONE = 0;

    public String title;
    public CharSequence message;
    /**
     * Defaults to -1, the restart prompt, which falls to the default branch in onCreateDialog and
     * to case -1 in onClick. The value is not stored in the arguments, so a fragment the system
     * recreates starts again at -1.
     */
    public int type = -1;

    public static ActionDialogFragment newInstance(String title, CharSequence message)
    {
        ActionDialogFragment frag = new ActionDialogFragment();

        // Sized for the two keys that onCreateDialog reads back.
        Bundle args = new Bundle(2);
        args.putString("title", title);
        args.putCharSequence("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Every button ends in dismiss; type -2 (donate) has no case, so its button only dismisses.
        getContext();
        switch (type)
        {
            // pro upgrade prompt
            case 2:
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    FragmentActivity activity = getActivity();
                    final String title = activity.getString(R.string.pro_user);
                    Intent intent = new Intent(activity, SimpleActivity.class);
                    intent.putExtra("TITLE", title);
                    intent.putExtra("FRAGMENT_CLASS", SettingsFragment.class);
                    intent.putExtra("ARGS", (Bundle) null);
                    // A negative request code makes startActivityForResult behave like a plain
                    // start, so no result comes back to this dialog.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (activity instanceof Activity)
                    {
                        ActivityCompat.startActivityForResult(activity, intent, -1, null);
                    }
                    else
                    {
                        activity.startActivity(intent);
                    }
                }
                break;

            // restart prompt: its only button is labelled exit_app, so it closes the host activity.
            case -1:
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    getActivity().finish();
                }
                break;

            // app prompt showing the SELinux state
            case 1:
                // The neutral button carries the goto_app label set in onCreateDialog, and the
                // positive button carries exit_app.
                if (which == DialogInterface.BUTTON_NEUTRAL)
                {
                    EventBus.getDefault().post(new LatestAppEvent());
                }
                else if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    getActivity().finish();
                }
                break;
        }
        // Dismissal happens for every type and button, including the cancel-labelled buttons that
        // no case handles.
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // Empty strings stand in when a key is missing, for example if the fragment was built
        // without newInstance.
        title = args.getString("title", "");
        message = args.getCharSequence("message", "");

        // Both labels start as cancel. Type -2 changes neither, so the donate dialog shows a
        // single cancel button that only dismisses.
        int posBtn = android.R.string.cancel;
        int negBtn = android.R.string.cancel;

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(title);
        switch (type)
        {
            // donate prompt
            case -2:
                break;

            case 2:
                posBtn = R.string.goto_pro;
                break;

            case 1:
                posBtn = R.string.exit_app;
                negBtn = R.string.goto_app;
                break;

            // Catches -1 and any other value not listed, giving one exit_app button that finishes
            // the activity only when type is -1.
            default:
                posBtn = R.string.exit_app;
                break;
        }

        Activity activity = getActivity();
        View v = activity.getLayoutInflater().inflate(
            R.layout.edittext_layout_dialog, null);
        TextView messageView = v.findViewById(android.R.id.message);
        messageView.setTextSize(15f);
        messageView.setText(message);
        if (type == 1)
        {
            ViewGroup parent = v.findViewById(R.id.edittext_container);

            View selinuxView = getLayoutInflater().inflate(R.layout.selinux_view, null);
            TextView state = selinuxView.findViewById(R.id.selinux_state);

            Runtime runtime = Runtime.getRuntime();
            String line = "";
            try {
                // Runs getenforce and reads its whole stdout in chunks of up to 1024 chars until
                // read returns -1. On IOException the line stays empty, so the state text shows an
                // empty mode.
                Process process = runtime.exec("getenforce");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                char[] content = new char[1024];
                int readBytes = -1;
                while ((readBytes = reader.read(content)) != -1) {
                    stringBuffer.append(content, 0, readBytes);
                }
                reader.close();
                line = stringBuffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Trimming drops the trailing newline, so output such as "Permissive\n" matches the
            // check below.
            String enforce = line.trim();
            boolean isRootedDevice = HookUtils.isRooted();
            state.setText(getString(R.string.selinux_state, enforce, String.valueOf(isRootedDevice)));
            Button ok = selinuxView.findViewById(R.id.set_enforce);
            if (!isRootedDevice)
            {
                ok.setText(R.string.root_devices);
            }
            // The button stays visible only when the device is not reported rooted and the mode is
            // not permissive, and in that case it carries the root_devices label.
            if ("permissive".equalsIgnoreCase(enforce) || isRootedDevice)
            {
                ok.setVisibility(View.GONE);
            }
            ok.setOnClickListener(new SetEnforceListener(isRootedDevice, activity));
            parent.addView(selinuxView);
        }
        else if (type == -2)
        {
            ViewGroup parent = v.findViewById(R.id.edittext_container);
            DonateView donations = (DonateView) getActivity().getLayoutInflater()
                    .inflate(R.layout.donate_view, null);
            donations.setFragmentManager(getParentFragmentManager());
            parent.addView(donations);
        }
        alert.setView(v);
        alert.setPositiveButton(posBtn, this);
        // Adds a neutral button only for types 1 and 2, since ACTION_NONE is 0. For type 2 it
        // keeps the cancel label, and onClick ignores it apart from dismissing.
        if (type > ACTION_NONE)
        {
            alert.setNeutralButton(negBtn, this);
        }

        return alert.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
