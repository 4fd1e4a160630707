/*
 * Plays a frame-by-frame animation in an ImageView from an array of drawable resource ids. The
 * first start() allocates a shared Bitmap array and queues one LoadFrameTask per id on a
 * two-thread pool, and those tasks decode frames into the array in the background. Meanwhile
 * frameTicker runs on the view's thread, showing frames[currentFrame] and reposting itself every
 * 33 ms. When the last frame has been shown, the end listener is notified, and the view then
 * either restarts or is hidden.
 */
package app.feedback.alerts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FrameAnimationHelper {

    public interface AnimationEndListener {
        /**
         * 动画播放完时的事件回调
         */
        void onAnimationEnd();
    }

    public ImageView imageView;
    public AnimationEndListener listener = null;
    public ExecutorService load2mExecutor;
    public int[] frameIds = null;
    public int currentFrame = 0;
    public int frameCount = 0;
    public Bitmap[] frames;
    public boolean looping;
    public Context context;

    /**
     * Each tick shows one frame and schedules the next, so 30 frames take about 50 + 30 × 33 =
     * 1040 ms from start() to the end check.
     */
    public Runnable frameTicker = new Runnable() {

        @Override
        public void run() {
            // ========== 各种非法判断
            if (currentFrame >= frameCount) {
                // 最后一帧播放完时调用回调方法；循环播放时随之停止循环
                if (currentFrame == frameCount) {
                    // The listener fires only once, because it is cleared here, and clearing it
                    // also turns off looping. A looping animation with a listener therefore plays
                    // one pass and hides, while one without a listener keeps restarting.
                    if (listener != null) {
                        listener.onAnimationEnd();
                        listener = null;
                        looping = false;
                    }
                }
                if (looping) {
                    // 循环播放时，不执行后续代码
                    start(true);
                    return;
                }
                // ## 隐藏
                if (imageView != null) {
                    imageView.setVisibility(View.INVISIBLE);
                }
                return;
            }
            // Resetting to frame 0 without reposting stops the ticker when there is no view or no
            // frame array.
            if (imageView == null) {
                currentFrame = 0;
                return;
            }
            if (frames == null) {
                currentFrame = 0;
                return;
            }
            // ========== 显示帧
            // ## 显示帧到ImageView
            imageView.setImageBitmap(frames[currentFrame]);

            // 每帧间隔 33ms
            imageView.postDelayed(frameTicker, 33);
            currentFrame++;
        }
    };

    public FrameAnimationHelper(Context context, ImageView imageView, int[] frameIds, long duration, int totalFrameSize) {
        this.imageView = imageView;
        this.context = context;
        this.frameIds = frameIds;
        // With no ids, frameCount stays 0, which makes start() return at once. totalFrameSize, not
        // frameIds.length, sets how many frames are played.
        if (frameIds == null || frameIds.length < 1) return;
        this.frameCount = totalFrameSize;
    }

    public void start(boolean looping) {
        if (frameIds == null || frameIds.length < 1) return;
        if (frameCount == 0) return;
        Log.d("FrameAnimationHelper", "start");
        if (imageView != null) {
            if (frames == null) {
                frames = new Bitmap[frameCount];
            }
            if (load2mExecutor == null) {
                load2mExecutor = Executors.newFixedThreadPool(2);
                // Tasks are queued only when the executor is first created, so a later start()
                // decodes nothing new.
                for (int i = 0; i < frameIds.length; i++) {
                    load2mExecutor.execute(new LoadFrameTask(this, i));
                }
            }
        }

        currentFrame = 0;
        this.looping = looping;
        imageView.setVisibility(View.VISIBLE);

        // The first tick runs 50 ms after start(); later ticks follow every 33 ms.
        imageView.postDelayed(frameTicker, 50);
    }

    // 在线程池中解码单帧
    public static class LoadFrameTask implements Runnable {

        public FrameAnimationHelper helper;
        public int frameIndex;

        public LoadFrameTask(FrameAnimationHelper helper, int frameIndex) {
            this.helper = helper;
            this.frameIndex = frameIndex;
        }

        @Override
        public void run() {
            // A task does nothing once the executor has been shut down, so pending tasks stop
            // decoding.
            if (helper == null || helper.imageView == null || helper.load2mExecutor == null || helper.load2mExecutor.isShutdown()) return;
            Resources res = helper.context.getResources();
            // Ids at or beyond frameCount are skipped, because the frames array holds only
            // frameCount entries.
            if (frameIndex < helper.frameCount) {
                Bitmap frame = BitmapFactory.decodeResource(res, helper.frameIds[frameIndex]);
                if (helper.frames != null) {
                    helper.frames[frameIndex] = frame;
                }
                try {
                    TimeUnit.MILLISECONDS.sleep(5);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
