/*
 * Draws a vertical index of letters over the top 80% of the view and turns touches into letter
 * picks. dispatchTouchEvent maps the touch y to an index in currentLetters and scrolls the
 * listener's RecyclerView to the adapter's section for that letter. It also starts a haptic thread
 * when the device has a linear vibration motor and shows the letter in a centred popup. onDraw
 * chooses between the full and the sparse alphabet by comparing the current height with two thirds
 * of the height seen on first draw, and it highlights selectedIndex in the accent color.
 */
package com.torvodor.optools.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvodor.optools.R;

import app.feedback.alerts.VibratorFeatures;
import app.ui.dialog.ThemeHelper;
import app.ui.widget.adapter.list.BaseListAdapter;
import app.applist.ui.IndicatorSelectHandler;
import app.notice.ui.DismissPopupTask;
import app.notice.ui.VibrateThread;

public class IndexableListView extends View {
    /**
     * The sparse set is used on short views: every third letter with bullets between, 18 entries
     * instead of 27.
     */
    public String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public String[] sparseLetters = {"#", "A", "•", "D", "•", "G", "•", "J", "•", "M", "•", "P", "•", "S", "•", "V", "•", "Z"};
    /**
     * This is the array currently shown. onDraw swaps it, and dispatchTouchEvent maps touches
     * against the same array so a tap matches what was drawn.
     */
    public String[] currentLetters = letters;
    /**
     * Index drawn in the accent color; it is -1 until the first pick.
     */
    public int selectedIndex = -1;
    public Paint paint = new Paint();
    public int textColor;
    public int textSize;
    public int accentColor;
    public PopupWindow popup = null;
    public TextView popupText = null;
    /**
     * Stays -1 until the first draw. onConfigurationChanged stores screenHeightDp here, which also
     * stops onDraw from recomputing switchHeight.
     */
    public int screenHeight = -1;
    /**
     * Two thirds of the height seen on first draw; below it the sparse letters are used.
     */
    public int switchHeight;
    public Object lock = new Object();
    public Thread vibrateThread;
    public Vibrator vibrator;
    public OnIndicatorSelectListener indicatorListener;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        textSize = context.getResources().getDimensionPixelOffset(R.dimen.indexable_view_text_size);
        textColor = 0xff808080;
        accentColor = ThemeHelper.getAccentColor(context);
        View popupOutterView = LayoutInflater.from(context).inflate(R.layout.list_letterdialog, null);
        popupText = popupOutterView.findViewById(R.id.list_lettertext);
        popup = new PopupWindow(popupOutterView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popup.setFocusable(false);
        popup.setOutsideTouchable(true);

    }

    /**
     * Letters share only 80% of the height, so a view 1000 px tall lays them out over 800 px and
     * the bottom fifth stays empty.
     */
    private int getViewHeight() {
        return (int) (getHeight() * 0.8f);
    }

    public void setOnIndicatorSelectListener(OnIndicatorSelectListener listener) {
        this.indicatorListener = listener;
    }
    public interface OnIndicatorSelectListener {
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        final OnIndicatorSelectListener listener = indicatorListener;
        // Example with 800 px of index height and 27 letters: y = 400 gives 400 / 800 * 27 = 13.5,
        // truncated to 13, which is "M". Touches in the bottom fifth give an index past the end
        // and are dropped by the bounds check.
        final int selectedIndex = (int) (y / getViewHeight() * currentLetters.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // 4 is the value of MotionEvent.ACTION_OUTSIDE. Like up and cancel, it closes the
            // popup after 200 ms and redraws.
            case 4:
                getHandler().postDelayed(new DismissPopupTask(IndexableListView.this), 200L);
                postInvalidate();
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Work is done only when the finger enters a different valid slot, so moving
                // within one letter does not scroll or vibrate again.
                if ((oldSelectedIndex != selectedIndex) && selectedIndex >= 0 && selectedIndex < currentLetters.length) {
                    String currentLetter = currentLetters[selectedIndex];
                    if (listener != null) {
                        // The listener is used as an IndicatorSelectHandler for its adapter and
                        // recyclerView, so any other listener type fails this cast.
                        IndicatorSelectHandler handler = (IndicatorSelectHandler)listener;
                        BaseListAdapter adapter = handler.adapter;
                        RecyclerView recyclerView = handler.recyclerView;

                        // A position of -1 from the adapter means there is no section for this
                        // letter, and the list stays where it is.
                        int position = adapter.getPositionForSection(currentLetter.charAt(0));
                        if (position != -1) {
                            recyclerView.scrollToPosition(position);
                        }
                    }
                    if (VibratorFeatures.hasLinearVibrationMotor) {
                        if (vibrator == null) {
                            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        // A VibrateThread is started only while the field is null; the null check
                        // and the assignment happen together under lock.
                        synchronized (lock) {
                            if (vibrateThread == null) {
                                vibrateThread = new VibrateThread(IndexableListView.this);
                                vibrateThread.start();
                            }
                        }
                    }
                    if (popup != null) {
                        popupText.setText(currentLetter);
                        popupText.setText(currentLetter);
                        // Gravity.CENTER with zero offsets places the popup in the centre of the
                        // window this view belongs to.
                        popup.showAtLocation(IndexableListView.this, Gravity.CENTER, 0, 0);
                    }
                    // Stores the new index in the field, which the local of the same name shadows,
                    // so that onDraw highlights it.
                    this.selectedIndex = selectedIndex;
                    postInvalidate();
                }
                break;
        }
        // Returning true consumes every touch, including those outside the letter range.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        screenHeight = config.screenHeightDp;
    }

    @Override
    public void onDetachedFromWindow() {
        if (popup != null) {
            popup.dismiss();
        }
        super.onDetachedFromWindow();
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int viewHeight = getViewHeight();
        final int width = getWidth();

        if (screenHeight == -1) {
            screenHeight = getHeight();
            switchHeight = screenHeight * 2 / 3;
        }
        // Checking on every draw lets the view switch to the sparse set when it shrinks below two
        // thirds of its first-drawn height, and back when it grows again.
        if (getHeight() < switchHeight) {
            currentLetters = sparseLetters;
        } else {
            currentLetters = letters;
        }
        final int letterCount = currentLetters.length;
        // The division is done on integers, so 800 / 27 gives a 29 px slot.
        float textSlotHeight = viewHeight / letterCount;
        for (int i = 0; i < letterCount; i++) {
            paint.setColor(textColor);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT);
            if (i == selectedIndex) {
                paint.setColor(accentColor);
                paint.setFakeBoldText(true);
            }
            float startX = width / 2 - (paint.measureText(currentLetters[i])) / 2;
            // The baseline sits one tenth of a slot above the slot's bottom edge: slot 1 with 29
            // px slots has y = 29 + 29 - 2.9 = 55.1.
            float startY = i * textSlotHeight + textSlotHeight - textSlotHeight / 10;
            canvas.drawText(currentLetters[i], startX, startY, paint);
            // Resetting the paint keeps the accent color and fake bold of the selected letter from
            // carrying over to the next one.
            paint.reset();
        }
    }
}
