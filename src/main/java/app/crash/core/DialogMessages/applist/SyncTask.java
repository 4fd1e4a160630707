/*
 * Runnable that, when run, ends the loading state by calling the controller's showLoading with
 * false.
 */
package app.crash.core.DialogMessages.applist;

/**
 * Loading is over: the loading dialog closes.
 */
public final class SyncTask implements Runnable {
    public final AppListController controller;

    public SyncTask(AppListController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.showLoading(false);
    }
}
