/*
 * Only the single-argument constructor exists, so this box can be created in code but not inflated
 * from an XML layout.
 */
package app.ui.views.widget;

import android.content.Context;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The check box of an app row. Adds no behaviour of its own; everything comes from
 * AppCompatCheckBox.
 */
public class ItemCheckBox extends AppCompatCheckBox {
    public ItemCheckBox(Context context) {
        super(context);
    }
}
