/*
 * Dismisses the list view's popup if one exists when the task runs; a popup that has become null
 * by then is skipped.
 */
package app.notice.ui;

import android.widget.PopupWindow;

import com.torvodor.optools.ui.views.IndexableListView;

public class DismissPopupTask implements Runnable{
	public final IndexableListView listView;

	public DismissPopupTask(IndexableListView listView) {
		this.listView = listView;
	}

	@Override
	public void run() {
		PopupWindow popup = listView.popup;
		if (popup != null) {
			popup.dismiss();
		}
	}
}
