/*
 * A Button subclass that adds nothing: its three constructors pass their arguments straight to
 * Button, so it can be made in code or from a layout.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ArbCompatButton extends Button {
    public ArbCompatButton(Context context) {
        super(context);
    }

    public ArbCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbCompatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
