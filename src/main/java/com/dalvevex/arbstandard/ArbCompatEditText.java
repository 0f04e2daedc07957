/*
 * An EditText subclass that adds nothing: its three constructors pass their arguments straight to
 * EditText, so it can be made in code or from a layout.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ArbCompatEditText extends EditText {
    public ArbCompatEditText(Context context) {
        super(context);
    }

    public ArbCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbCompatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
