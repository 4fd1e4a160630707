/*
 * Runnable that recomputes the bottom sheet's height from the dialog and writes it into the layout
 * params the sheet already uses.
 */
package app.donate.app.ui.dialog;

import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Runs once the update notes are laid out and sizes the sheet again for their number of lines.
 */
public final class SheetResizeTask implements Runnable {
    public final UpdateAppDialog dialog;
    public final CoordinatorLayout.LayoutParams layoutParams;
    public final FrameLayout bottomSheet;

    public SheetResizeTask(UpdateAppDialog dialog, CoordinatorLayout.LayoutParams layoutParams, FrameLayout bottomSheet) {
        this.dialog = dialog;
        this.layoutParams = layoutParams;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public void run() {
        // With a null contentLayout the resize is skipped and the sheet keeps its current height.
        if (dialog.contentLayout == null) return;
        layoutParams.height = dialog.computeSheetHeight();
        // Setting the params object again is what makes the sheet lay out with the new height;
        // changing the field alone does not.
        bottomSheet.setLayoutParams(layoutParams);
    }
}
