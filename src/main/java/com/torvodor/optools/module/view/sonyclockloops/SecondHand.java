/*
 * Draws an arc whose sweep follows the current second. While active, a Runnable on the main looper
 * redraws it and updates the face's time text. It then reposts itself at the next whole second.
 * refresh starts the chain, and SonyClockLoops.stop ends it by clearing the flags and removing the
 * callback.
 */
package com.torvodor.optools.module.view.sonyclockloops;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * The loops face's seconds: a ring that fills as the minute goes by, ticking once a second while
 * active.
 */
public class SecondHand extends View {
    public boolean active;
    /**
     * True while a tick is posted; it is cleared at the start of each run and set again only when
     * another tick is posted.
     */
    public boolean scheduled;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF ring = new RectF();
    public SonyClockLoops loops;
    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            invalidate();
            if (active) {
                if (loops != null) {
                    loops.updateTimeDisplay(Calendar.getInstance());
                }
                scheduled = true;
                // The delay aims at the next whole second. At a clock reading ending in 234 ms it
                // waits 766 ms, so drift does not accumulate.
                handler.postDelayed(this, 1000 - System.currentTimeMillis() % 1000);
            }
        }
    };

    public SecondHand(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A stroke about 3 dp wide.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
        paint.setColor(0xFFFFFFFF);
    }

    /** Starts ticking for the view that shows this face. */
    public void refresh(String viewKey, SonyClockLoops loops) {
        this.loops = loops;
        active = true;
        // Pending ticks are removed before the immediate run, so calling refresh twice does not
        // start two chains.
        handler.removeCallbacks(tickRunnable);
        tickRunnable.run();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        // Insetting by the stroke width keeps the round-capped arc inside the view.
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        int second = Calendar.getInstance().get(Calendar.SECOND);
        // Drawing starts at 12 o'clock (-90). At second 14 the sweep is 15/60 of 360, or 90
        // degrees, and at second 59 the ring is full.
        canvas.drawArc(ring, -90, 360f * (second + 1) / 60f, false, paint);
    }
}
