/*
 * A TextView that always takes the fixed id ID, so code that looks the view up by id finds it.
 * updateCarrierText writes a fixed label, and the attach and detach overrides only call super, so
 * both methods are declared on this class itself.
 */
package com.android.keyguard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Plays the lock screen's carrier text, under SystemUI's id keyguard_carrier_text. */
public class CarrierText extends TextView {
    public static final int ID = 0x7f0a1003;

    public CarrierText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setId(ID);
    }

    public void updateCarrierText() {
        setText("Carrier");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
