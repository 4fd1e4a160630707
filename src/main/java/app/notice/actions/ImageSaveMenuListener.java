/*
 * Handles the save entry of an image's popup menu. Item id 0 saves network images on a new
 * background thread, and the result returns through the layout's messageHandler; other URLs only
 * get a toast.
 */
package app.notice.actions;

import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.feedback.alerts.HookUtils;

import com.torvodor.optools.ui.views.GifImageView;
import com.torvodor.optools.ui.views.NoticePushLayout;

/**
 * 图片保存按钮菜单监听
 */
public class ImageSaveMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final NoticePushLayout layout;
    public final View view;

    public ImageSaveMenuListener(NoticePushLayout layout, View view) {
        this.layout = layout;
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Other item ids do nothing, yet they still count as handled because the method always
        // returns true.
        if (item.getItemId() == 0) {

            // Assumes the view given to the constructor is a GifImageView; any other view throws
            // ClassCastException.
            String url = ((GifImageView) view).getImageUrl();

            if (URLUtil.isNetworkUrl(url)) {
                Handler handler = layout.messageHandler;
                // Mode 11 selects PictureSaveTask's download branch; the worker posts its result
                // to this handler.
                new Thread(new PictureSaveTask(layout, 11, url, handler)).start();
            } else
                Toast.makeText(layout.getContext(), "本地图片不支持保存!", Toast.LENGTH_SHORT).show();

        }

        return true;
    }

}
