/*
 * Stateless Runnable shared through one INSTANCE; run reads AppManageActivity.TAG into a local
 * variable.
 */
package app.applist.ui;

import com.torvodor.optools.ui.activity.applist.AppManageActivity;

public final class TagRunnable implements Runnable {
	public static final TagRunnable INSTANCE = new TagRunnable();

	@Override
	public final void run() {
		String s = AppManageActivity.TAG;
	}
}
