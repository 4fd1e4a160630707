/*
 * Reads a command from the text field and, on a button tap, runs it through HookUtils.execShell on
 * a new background thread. It then posts the result back to the UI thread for a dialog, so the
 * shell call never blocks the main thread.
 */
package app.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvodor.optools.R;

import app.feedback.alerts.HookUtils;
import app.settings.preferences.BaseFragment;
import app.ui.startup.model.ConfigEntry;

/**
 * Runs the typed command in the root shell, off the main thread, and shows its result.
 */
public class ShellCommandFragment extends BaseFragment {
    public EditText commandInput;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shell_command_view, container, false);
        commandInput = view.findViewById(R.id.shell_command_input);
        view.findViewById(R.id.shell_command_run).setOnClickListener(v -> runCommand());
        return view;
    }

    public void runCommand() {
        // Surrounding spaces are trimmed, and an empty or blank command starts no thread.
        final String command = commandInput.getText().toString().trim();
        if (command.isEmpty()) return;
        // The activity is captured on the main thread before the worker starts, so the result
        // callback does not call getActivity() from the worker.
        final Activity activity = getActivity();
        new Thread(() -> {
            ConfigEntry result = HookUtils.execShell(new String[]{command}, true, true);
            // The dialog must be created on the UI thread, so the result is handed back through
            // runOnUiThread.
            activity.runOnUiThread(() -> HookUtils.showRootResultDialog(activity, result));
        }).start();
    }
}
