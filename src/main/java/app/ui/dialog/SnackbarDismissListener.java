/*
 * View click handler that dismisses the Snackbar passed at construction, whichever view was
 * clicked.
 */
package app.ui.dialog;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarDismissListener implements View.OnClickListener{

    public final Snackbar snackbar;

    public SnackbarDismissListener(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View view) {
        snackbar.dismiss();
    }

}
