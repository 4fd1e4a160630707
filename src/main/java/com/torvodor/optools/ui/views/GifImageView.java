/*
 * Shows either an animated Movie or a plain bitmap, loaded from a raw resource, from the cache
 * directory or by an ImageLoadThread. Whenever movie is non-null, onDraw plays it in a loop and
 * onMeasure sizes the view to it. setImageBitmap clears movie so ImageView drawing takes over,
 * while setImageResource decodes a fresh one. setImageURL looks for a cache file named after the
 * URL's last path segment and, on a hit, hands the decoded result to handler, which applies it on
 * its looper thread. Visibility changes drop the movie when GONE and restore the bitmap or
 * resource when VISIBLE.
 */
package com.torvodor.optools.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.feedback.alerts.HookUtils;
import app.notice.ui.ImageLoadThread;

public class GifImageView extends AppCompatImageView {

    /**
     * Uptime in milliseconds at which the current loop of movie began; 0 means not started, and
     * onDraw sets it on the next frame.
     */
    public long movieStartTime;
    public Movie movie;
    public int resId;
    public Bitmap imageBitmap;

    public String imageUrl = "";

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public String TAG = "GifImageView";

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Takes everything after the last '/', or the whole URL when there is none, so "a/b/c.gif"
     * gives "c.gif". This name is the cache file name, so URLs ending in the same segment share
     * one cache file.
     */
    public String getPictureName(){
        int index=imageUrl.lastIndexOf("/");
        String pictureName = imageUrl.substring(index+1);
        Log.e(TAG, "文件名：" + pictureName);
        return pictureName;
    }

    /**
     * Passing null attributes means no android:src is read, no movie is decoded and the software
     * layer type is not set here.
     */
    public GifImageView(Context context) {
        super(context, null);
    }

    /**
     * 保存文件到本地
     */
    public void saveStreamToCache(InputStream inputStream, String fileName) {
        // Copies inputStream into the cache file in 1 KB chunks. The output is closed in finally
        // even when a write fails, while inputStream is left open for the caller. A failure to
        // open the file also lands in the catch.
        File cacheFile = new File(getContext().getCacheDir(), fileName);
        try {
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            try {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                outputStream.close();
            }
            Log.d(TAG,"缓存成功");
        } catch (IOException e) {
            e.printStackTrace();
            // A cut-off file would be taken for a cached image on the next load.
            cacheFile.delete();
            Log.d(TAG,"缓存失败");
        }
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Disable hardware acceleration for the ImageView
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Reads the android:src resource id, which is 0 when absent, and decodes that raw resource
        // as a Movie so the view animates from its XML source.
        int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);

        if (resId != 0) {
            this.resId = resId;
            movie = Movie.decodeStream(getResources().openRawResource(resId));
        }
    }

    /**
     * Built with no Looper argument, so it runs on the thread that constructs the view. msg.what 0
     * redraws, 1 shows the Bitmap in msg.obj, and 2 and 3 show error toasts; other codes do
     * nothing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    invalidate();
                    break;
                case 1:
                    imageBitmap=(Bitmap) msg.obj;
                    setImageBitmap(imageBitmap);
                    break;
                case 2:
                    Toast.makeText(getContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getContext(), "服务器发生错误", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }

        long presentTime = SystemClock.uptimeMillis();

        if (movieStartTime == 0) {
            movieStartTime = presentTime;
        }

        int duration = movie.duration();
        // A duration of 0, as for a single-frame image, would make the modulo below divide by
        // zero.
        if (duration == 0) {
            // Make one iteration equal to one second
            duration = 1000;
        }
        // Position within the loop: with a duration of 1500 and 2000 ms elapsed, relTime is 500.
        int relTime = (int) ((presentTime - movieStartTime) % duration);
        movie.setTime(relTime);
        movie.draw(canvas, 0, 0);

        // Once a full loop has passed, clearing the start time makes the next frame restart timing
        // from its own uptime.
        if ((presentTime - movieStartTime) >= duration) {
            movieStartTime = 0;
        }

        // Requesting another draw from inside onDraw keeps the animation running for as long as
        // movie is set.
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The movie's own pixel size replaces whatever super measured, ignoring the measure specs.
        if (movie != null) {
            setMeasuredDimension(movie.width(), movie.height());
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Only GONE and VISIBLE are handled; INVISIBLE leaves the state as it is.
        if (visibility == View.GONE) {
            // No point in drawing GONE-view.
            if (movie != null) {
                movie = null;
                movieStartTime = 0;
            }
        } else if (visibility == View.VISIBLE) {
            // On becoming visible without a movie, the saved bitmap wins over resId, and
            // setImageResource decodes the movie again from resId.
            if (movie == null) {
                if(imageBitmap!=null){
                    setImageBitmap(imageBitmap);
                }
                else{
                    if (resId != 0) {
                        setImageResource(resId);
                    }
                }

            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Clearing movie makes onDraw and onMeasure fall back to ImageView behaviour for this
        // bitmap.
        if (movie != null) {
            movie = null;
            movieStartTime = 0;
        }

        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        // Each call decodes the raw resource again and remembers resId so onVisibilityChanged can
        // restore it.
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        this.resId = resId;
        super.setImageResource(resId);
    }

    /**
     * 设置图片Url
     */
    public void setImageURL(String url) {
        // The URL is stored first because getPictureName reads it from the field.
        imageUrl = url;
        if (HookUtils.isNotEmpty(url)) {
            String pictureName = getPictureName();//文件名
            File cacheFile = new File(getContext().getCacheDir(), pictureName);
            //如果有缓存。直接读取缓存文件
            if (cacheFile.length() > 0) {
                // Only the .gif suffix of the name decides between Movie and Bitmap decoding. The
                // movie is drawn once message 0 triggers invalidate.
                if(pictureName.endsWith(".gif")){
                    movie=Movie.decodeFile(cacheFile.getAbsolutePath());
                    handler.sendEmptyMessage(0);
                }
                else{
                    Bitmap bitmap = null;
                    try {
                        FileInputStream fileInputStream = new FileInputStream(cacheFile);
                        bitmap = BitmapFactory.decodeStream(fileInputStream);
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Message 1 is sent even when decoding failed, in which case setImageBitmap
                    // receives null.
                    handler.sendMessage(handler.obtainMessage(1, bitmap));
                }
                Log.d(TAG,"使用缓存图片");
            }
            else{
                // On a miss the load runs on a separate thread that is given this view.
                ImageLoadThread imageLoadThread = new ImageLoadThread(GifImageView.this);
                imageLoadThread.start();
                Log.d(TAG,"使用网络图片");
            }
        }

    }


}
