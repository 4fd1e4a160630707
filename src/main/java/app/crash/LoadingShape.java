package app.crash;

import com.torvodor.optools.MainActivity;

public final class LoadingShape implements Runnable {
    /**
     * Shared instance; run only copies MainActivity.DEFAULT_MODE into a local.
     */
    public static final LoadingShape INSTANCE = new LoadingShape();
    public LoadingShape() {
    }

    @Override
    public final void run() {
        int mode = MainActivity.DEFAULT_MODE;
    }
}
