/*
 * Runs on a worker thread and reports back through a Handler message whose what is the mode and
 * whose obj is a text result. In mode 11 it makes sure a Pictures folder exists on external
 * storage and downloads the URL there, unless a file with that name already exists. It then asks
 * the media scanner to index the file and builds a localized success or failure string. Any
 * failure, from a bad URL to a failed write, becomes the failure string instead of escaping the
 * thread.
 */
package app.notice.actions;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import app.feedback.alerts.HookUtils;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.views.NoticePushLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 保存图片
 * 分为保存大图（mode 10）和从网络上下载保存（mode 11），结果交给 handler
 */
public class PictureSaveTask implements Runnable {

    public final NoticePushLayout layout;
    public final int mode;
    public final String url;
    public final Handler handler;


    public PictureSaveTask(NoticePushLayout layout, int mode, String url, Handler handler) {
        this.layout = layout;
        this.mode = mode;
        this.url = url;
        this.handler = handler;
    }


    @Override
    public void run() {

        // Stays null unless the mode 11 branch runs.
        Object msg = null;

        // Only mode 11 has a branch, so any other mode sends a message with a null obj.
        switch (mode) {
            case 11:

                try {
                    String SDPath = Environment.getExternalStorageDirectory().toString();
                    File ImageFile = new File(SDPath + "/Pictures");
                    // isDirectory is also false when nothing exists at the path; then the rename
                    // and delete simply fail and the exists check below creates the folder.
                    if (!ImageFile.isDirectory()) {
                        if (!ImageFile.renameTo(HookUtils.getDkuiDirectory(Environment.DIRECTORY_PICTURES + "_back")))
                            ImageFile.delete();
                    }
                    //如果 Pictures 目录不存在，则创建目录
                    if (!ImageFile.exists()) {
                        Log.d("NoticePushLayout", "/Pictures is no found");
                        // The mkdirs result is unchecked; if it fails, the FileOutputStream below
                        // throws and the failure message is sent.
                        ImageFile.mkdirs();
                    }

                    String tempFileName = url.substring(url.lastIndexOf("/") + 1, url.length());

                    // An existing file with this name is reused without downloading, but it still
                    // gets scanned and reported as saved.
                    File imageFile = new File(ImageFile, tempFileName);

                    //具体的保存逻辑
                    if (!imageFile.exists()) {

                        //请求链接
                        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                        httpURLConnection.setRequestMethod("GET");
                        // The 20000 ms limit applies to connecting only; no read timeout is set
                        // here.
                        httpURLConnection.setConnectTimeout(20000);

                        //响应码200为请求成功
                        InputStream inputStream = httpURLConnection.getResponseCode() == 200
                                ? httpURLConnection.getInputStream() : null;
                        // 其他响应码不创建文件，按失败处理
                        if (inputStream == null) {
                            // Routes a non-200 status to the outer catch, so the failure message
                            // reads e.g. "HTTP 404".
                            throw new IOException("HTTP " + httpURLConnection.getResponseCode());
                        }

                        // read returns the number of bytes filled, or -1 at end of stream, and
                        // write copies only that many.
                        byte[] buf = new byte[1024];
                        int i;

                        //保存为文件
                        FileOutputStream fileOutputStream
                                = new FileOutputStream(imageFile);

                        // 读取图片；中途失败时删除不完整的文件，下次重新下载
                        try {
                            while ((i = inputStream.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, i);
                            }
                        } catch (IOException e) {
                            imageFile.delete();
                            // Rethrown so the outer catch still builds the failure message.
                            throw e;
                        } finally {
                            fileOutputStream.close();
                            inputStream.close();
                            httpURLConnection.disconnect();
                        }
                    }

                    //更新媒体数据库
                    Intent intr = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intr.setData(Uri.fromFile(imageFile));
                    layout.context.sendBroadcast(intr);

                    // The success string is formatted with the file's absolute path.
                    msg = layout.getContext().getString(R.string.save_picture_successful, imageFile.getAbsolutePath());
                } catch (Exception exception) {
                    // getLocalizedMessage may be null, in which case the string formats that null.
                    msg = layout.getContext().getString(R.string.save_picture_fail, exception.getLocalizedMessage());
                }
                break;

        }

        //交给 handler 处理
        handler.sendMessage(handler.obtainMessage(mode, msg));
    }
}
