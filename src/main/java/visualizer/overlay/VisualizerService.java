/*
 * levels holds one value from 0 to 1 per bar, and each animation starts from it. refresh is the
 * only place that opens or releases the Visualizer on audio session 0, based on running, playing
 * and paused. FFT captures map bins to bars and animate toward new levels. onDraw draws each bar
 * up from the bottom edge to at most a quarter of the view's height. bean must be set before setup
 * runs.
 */
package visualizer.overlay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.audiofx.Visualizer;
import android.view.View;

import app.core.ui.settings.beans.MusicVisualizerBean;

/**
 * The music visualizer's bars along the bottom edge of the screen. The levels come from the FFT
 * of what the device plays (android.media.audiofx.Visualizer on the output mix) and follow it
 * while music plays, the view runs and it is not paused.
 */
public class VisualizerService extends View implements Visualizer.OnDataCaptureListener {
    public float[] levels = new float[0];
    /**
     * No method here sets running; setPlaying and setPause call refresh, so a change to running
     * takes effect at the next refresh.
     */
    public boolean running;
    public boolean playing;
    public boolean paused;
    public MusicVisualizerBean bean;
    public Visualizer visualizer;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VisualizerService(Context context) {
        super(context);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        refresh();
    }

    public void setPause(boolean paused) {
        this.paused = paused;
        refresh();
    }

    /** Takes the bar count, colour and shape from the bean. */
    public void setup() {
        // Math.max keeps at least one bar when count is 0 or negative.
        levels = new float[Math.max(1, bean.count)];
        paint.setColor(bean.color);
        paint.setAlpha(bean.colorAlpha);
        paint.setStrokeCap(bean.paintRound ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setShader(null);
    }

    /** Captures while running, playing and not paused; otherwise the bars fall to zero. */
    public void refresh() {
        // The array is rebuilt only when the count changes; setup also clears any gradient shader
        // that onSizeChanged set.
        if (bean != null && levels.length != Math.max(1, bean.count)) {
            setup();
        }
        boolean capture = running && playing && !paused;
        if (capture && visualizer == null) {
            try {
                // Creation can throw RuntimeException, for example without audio permission;
                // visualizer then stays null and a later refresh tries again.
                visualizer = new Visualizer(0);
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
                // Captures at half the maximum rate and asks for FFT data only, not waveform data.
                visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, false, true);
                visualizer.setEnabled(true);
            } catch (RuntimeException e) {
                visualizer = null;
            }
        } else if (!capture && visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        if (!capture) {
            for (int i = 0; i < levels.length; i++) {
                animateLevel(i, 0f);
            }
        }
        postInvalidate();
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // The first two bytes hold the DC and Nyquist real parts, then real and imaginary pairs
        // follow. A capture of 128 bytes gives 63 bins; with 32 bars, bar 0 reads bin 1 and bar 31
        // reads bin 1 + 31×63/32 = 62, at bytes 124 and 125.
        int bins = fft.length / 2 - 1;
        for (int i = 0; i < levels.length && bins > 0; i++) {
            int k = 1 + i * bins / levels.length;
            // Signed byte pairs reach a magnitude of about 181, so dividing by 128 and clamping at
            // 1 saturates loud bins.
            float magnitude = (float) Math.hypot(fft[2 * k], fft[2 * k + 1]);
            animateLevel(i, Math.min(1f, magnitude / 128f));
        }
    }

    public void animateLevel(int index, float target) {
        // Each call starts a new animator from the current level, so several animators for one bar
        // can run at the same time.
        ValueAnimator animator = ValueAnimator.ofFloat(levels[index], target);
        animator.setDuration(100);
        animator.addUpdateListener(new LevelUpdateListener(this, index));
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bean != null && bean.colorGradient) {
            // The gradient runs from full colour at the bottom to transparent at three quarters of
            // the height, the highest a bar reaches.
            paint.setShader(new LinearGradient(0, h, 0, h * 3 / 4f, bean.color, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: 1080 px across 32 bars gives 33.75 px slots, a 20.25 px stroke, and bar 0
        // centred at 16.875 px.
        float width = getWidth() / (float) Math.max(1, levels.length);
        paint.setStrokeWidth(width * 0.6f);
        for (int i = 0; i < levels.length; i++) {
            float x = width * i + width / 2;
            // A level of 1 on a 400 px tall view puts the top at 300 px.
            float top = getHeight() - levels[i] * getHeight() / 4f;
            canvas.drawLine(x, getHeight(), x, top, paint);
        }
    }
}
