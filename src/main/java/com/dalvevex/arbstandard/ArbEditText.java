/*
 * An EditText made in code, whose getStr returns its current text as a String.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.widget.EditText;

public class ArbEditText extends EditText {
    public ArbEditText(Context context) {
        super(context);
    }

    public String getStr() {
        return getText().toString();
    }
}
