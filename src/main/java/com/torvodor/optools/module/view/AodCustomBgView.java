/*
 * Shows a user-chosen always-on-display background using two child views found at inflate: a
 * GifImageView for GIFs and an ImageView that Glide fills for still images. updateVisibility reads
 * the custom flag into backgroundEnabled, and that flag gates background reloads, GIF play and
 * stop calls, and show-state changes. updateBackground picks which child shows the stored path, or
 * falls back to a transparent drawable, and records in gifDisplayed whether an animated GIF is
 * loaded. A nested ContentObserver, registered only while attached, re-runs the visibility,
 * background or scale-type update when the matching Settings.System key changes.
 */
package com.torvodor.optools.module.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.torvodor.optools.R;

import app.feedback.alerts.HookUtils;
import dkui.fod.animation.DkuiUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AodCustomBgView extends RelativeLayout {
    private static final String TAG = "AodCustomBgView";
    public static final int DEFAULT_VALUE = 0;
    public GifImageView gifView;
    public Context context;
    /**
     * True only after setImageUriPic left a GifDrawable in gifView; both other image setters clear
     * it, and updateAodGifBgState relies on it before casting.
     */
    public boolean gifDisplayed;
    /**
     * Last play state applied through updateAodGifBgState, used to skip repeated start or stop
     * calls.
     */
    public boolean gifPlaying;
    public Handler handler = new Handler();
    public ImageView bgView;
    public AodSettingsObserver settingsObserver;
    public boolean backgroundEnabled;
    /**
     * Last value applied by updateAodShowState; it starts at 0, which equals VISIBLE, so a first
     * call with 0 is skipped.
     */
    public int showState;
    // -1 until the first update, so any stored scale type, 0 included, is applied.
    public int scaleType = -1;

    /**
     * Creates the observer of the custom flag, scale type and path keys. The no-argument Handler
     * binds callbacks to the looper of the thread that builds this view.
     */
    public AodCustomBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        if (settingsObserver == null) {
            settingsObserver = new AodSettingsObserver(handler);
        }
    }

    /** The keys are observed while the view is attached, so a discarded view is let go. */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ContentResolver resolver = this.context.getContentResolver();
        AodSettingsObserver observer = settingsObserver;
        resolver.registerContentObserver(observer.customUri,
                false, observer);
        resolver.registerContentObserver(observer.scaleTypeUri,
                false, observer);
        resolver.registerContentObserver(observer.pathUri,
                false, observer);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // One observer was registered for all three keys, so this single call removes every
        // registration.
        context.getContentResolver().unregisterContentObserver(settingsObserver);
    }

    /**
     * Used for the transparent fallback; bgView's visibility is left as it was.
     */
    private void setImageDrawablePic(final Drawable drawable) {
        gifView.setImageDrawable(drawable);
        gifDisplayed = false;
    }

    private void setImageGlideUri(final Uri sourcePath) {
        // Recycling a GIF still held by gifView frees its native frame memory before that view is
        // hidden.
        Drawable gifDrawable = gifView.getDrawable();
        if (gifDrawable != null && gifDrawable instanceof GifDrawable) {
            ((GifDrawable) gifDrawable).recycle();
        }
        gifView.setVisibility(GONE);
        bgView.setVisibility(VISIBLE);
        // Glide loads asynchronously, so bgView can keep its old content until the load completes.
        Glide.with(context).load(sourcePath).into(bgView);
        gifDisplayed = false;
    }

    private void setImageUriPic(final Uri sourcePath) {
        bgView.setVisibility(GONE);
        gifView.setVisibility(VISIBLE);
        gifView.setImageURI(sourcePath);
        // setImageURI decodes at once, and only content the GIF library decodes as a GIF yields a
        // GifDrawable, so a non-GIF file leaves gifDisplayed false.
        gifDisplayed = gifView.getDrawable() instanceof GifDrawable;
    }

    /**
     * Maps the stored ordinal (default 2) to a scale type, with 2 and any value outside 0 to 6
     * falling to FIT_CENTER; for example 5 gives CENTER_CROP on both children. Comparing with the
     * cached scaleType skips the work when the stored value is unchanged.
     */
    public final void updateScaleType() {
        int scaleTypeOrdinal = DkuiUtils.getSettingInt(context, "aod_bg_scale_type", 2);
        if (this.scaleType != scaleTypeOrdinal) {
            this.scaleType = scaleTypeOrdinal;
            ImageView.ScaleType viewScaleType = ImageView.ScaleType.FIT_CENTER;
            switch (scaleTypeOrdinal) {
                case 0:
                    viewScaleType = ImageView.ScaleType.FIT_XY;
                    break;
                case 1:
                    viewScaleType = ImageView.ScaleType.FIT_START;
                    break;
                case 3:
                    viewScaleType = ImageView.ScaleType.FIT_END;
                    break;
                case 4:
                    viewScaleType = ImageView.ScaleType.CENTER;
                    break;
                case 5:
                    viewScaleType = ImageView.ScaleType.CENTER_CROP;
                    break;
                case 6:
                    viewScaleType = ImageView.ScaleType.CENTER_INSIDE;
                    break;
                default:
                    break;
            }
            // Each child is checked on its own, since this public method can run before the
            // children are looked up.
            if (gifView != null) {
                Log.d(TAG, " mGifImageView.getScaleType() = " + gifView.getScaleType());
                gifView.setScaleType(viewScaleType);
            }
            if (bgView != null) {
                Log.d(TAG, " mBgView.getScaleType() = " + bgView.getScaleType());
                bgView.setScaleType(viewScaleType);
            }
        }
    }

    /**
     * Returns true only when a non-empty path resolved to a URI and one of the two image setters
     * ran; the observer broadcasts this result. Without both children nothing changes and false is
     * returned.
     */
    public boolean updateBackground() {
        boolean backgroundSet = false;
        if (gifView != null && bgView != null) {
            try {
                String path = DkuiUtils.getAodBgPath(context);
                // The path is read even when the flag is off, but only used while
                // backgroundEnabled is true.
                if (backgroundEnabled && HookUtils.isNotEmpty(path)) {
                    Uri uri = DkuiUtils.resolveUri(context, path);
                    if (uri != null) {
                        // Bundled resources choose by number and other paths by extension: ".gif"
                        // goes to the GIF view, anything else to Glide.
                        if (path.startsWith("android.resource")) {
                            // Bundled backgrounds end in "bg" followed by their number
                            int bgNumber = Integer.parseInt(path.substring(path.lastIndexOf("bg") + 2));
                            // For example a path ending "bg7" gives "7" after the last "bg", and 7
                            // < 30 loads through Glide, while "bg30" or above goes to the GIF
                            // view.
                            if (bgNumber < 30) {
                                setImageGlideUri(uri);
                            } else {
                                setImageUriPic(uri);
                            }
                        } else if (path.endsWith(".gif")) {
                            setImageUriPic(uri);
                        } else {
                            setImageGlideUri(uri);
                        }
                        backgroundSet = true;
                    }
                }
            } catch (Exception e) {
                Log.e("LogDebug", "AodCustomBgView +++++ updateBackground eeeeee ====== ", e);
                HookUtils.logStackTrace();
            }
            if (!backgroundSet) {
                // ColorDrawable(0) is fully transparent, so gifView shows nothing when no
                // background could be set.
                setImageDrawablePic(new ColorDrawable(0));
            }
        }
        return backgroundSet;
    }

    @Override
    public void onFinishInflate() {
        // Children are looked up before the updates because updateBackground does nothing while
        // either is null; both start hidden until a setter picks one.
        super.onFinishInflate();
        gifView = findViewById(R.id.aod_bg_gifview);
        gifView.setVisibility(GONE);
        bgView = findViewById(R.id.aod_bg_imageview);
        bgView.setVisibility(GONE);
        updateScaleType();
        updateVisibility();
    }

    /**
     * Posted rather than run inline, so the reload runs later on the UI thread; skipped while the
     * custom background is off.
     */
    public void onStrongAuthStateChanged() {
        if (backgroundEnabled) {
            post(this::updateBackground);
        }
    }

    /**
     * Re-reads the custom flag on every call and reloads the background only when it is on;
     * turning it off hides the whole layout but leaves the last image in its child.
     */
    public void updateVisibility() {
        int visibility;
        backgroundEnabled = DkuiUtils.isAodBgCustom(context);
        if (backgroundEnabled) {
            visibility = VISIBLE;
        } else {
            visibility = GONE;
        }
        setVisibility(visibility);
        if (backgroundEnabled) {
            updateBackground();
        }
    }

    /**
     * Starts or stops the loaded GIF only when the request differs from gifPlaying and an animated
     * GIF is shown. If gifView is hidden the call returns before gifPlaying changes, so the same
     * request can take effect later.
     */
    public void updateAodGifBgState(boolean gifState) {
        if (backgroundEnabled) {
            if (gifDisplayed && gifPlaying != gifState && gifView != null) {
                int visibility = gifView.getVisibility();
                if (visibility == GONE) return;
                gifPlaying = gifState;
                GifDrawable gifDrawable = (GifDrawable) gifView.getDrawable();
                if (gifState) {
                    gifDrawable.start();
                } else {
                    gifDrawable.stop();
                }
            }
        }
    }

    /**
     * newState is used directly as a visibility constant such as VISIBLE or GONE; it is cached at
     * once and applied in a posted task, so repeats of the cached state are dropped.
     */
    public void updateAodShowState(int newState) {
        if (backgroundEnabled && showState != newState) {
            showState = newState;
            post(() -> setVisibility(newState));
        }
    }

    /**
     * Each change is matched against the three keys and runs the matching update on the handler it
     * was built with, which is the view's own.
     */
    public final class AodSettingsObserver extends ContentObserver {
        public final Uri customUri = Settings.System.getUriFor("aod_bg_custom");
        public final Uri pathUri = Settings.System.getUriFor("aod_bg_path");
        public final Uri scaleTypeUri = Settings.System.getUriFor("aod_bg_scale_type");

        public AodSettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (customUri.equals(uri)) {
                updateVisibility();
            } else if (pathUri.equals(uri)) {
                // A path change also broadcasts, under the extra "aod_set_state", whether a
                // background was actually applied.
                boolean backgroundSet = updateBackground();
                Intent intent = new Intent("action.dk.UPDATE_AOD_STATE");
                intent.putExtra("aod_set_state", backgroundSet);
                AodCustomBgView.this.context.sendBroadcast(intent);
            } else if (scaleTypeUri.equals(uri)) {
                updateScaleType();
            }
        }
    }
}
