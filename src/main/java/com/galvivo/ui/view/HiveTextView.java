/*
 * Gives the SDK's screens their own AppCompatTextView type to use in layouts; each constructor
 * passes its arguments unchanged to the superclass.
 */
package com.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The text view of the SDK's screens (popup titles). */
public class HiveTextView extends AppCompatTextView {
    public HiveTextView(Context context) {
        super(context);
    }

    public HiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HiveTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
