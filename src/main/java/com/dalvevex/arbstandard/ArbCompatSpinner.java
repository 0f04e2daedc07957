/*
 * A Spinner subclass with only the code constructor and the layout constructor, each passing
 * straight to Spinner.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ArbCompatSpinner extends Spinner {
    public ArbCompatSpinner(Context context) {
        super(context);
    }

    public ArbCompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
