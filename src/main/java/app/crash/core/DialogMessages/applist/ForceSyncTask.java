/*
 * Runnable that, when run, sets the controller's dismissScheduled flag, records the current time
 * in startTime and then shows the loading state.
 */
package app.crash.core.DialogMessages.applist;

/**
 * Loading takes longer than 200 ms: the loading dialog shows, from now.
 */
public final class ForceSyncTask implements Runnable {
    public final AppListController controller;

    public ForceSyncTask(AppListController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.dismissScheduled = true;
        controller.startTime = System.currentTimeMillis();
        controller.showLoading(true);
    }
}
