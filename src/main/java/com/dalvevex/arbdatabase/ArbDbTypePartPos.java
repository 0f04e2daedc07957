/*
 * A spinner whose choices are the ArbDbConst.itemsTypePartPos items, loaded when execute is called
 * with the hosting activity; a failure while loading is logged, not thrown.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

public class ArbDbTypePartPos extends ArbDbSpinner {

    public ArbDbTypePartPos(Context context) {
        super(context);
    }
    public ArbDbTypePartPos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void execute(ArbDbStyleActivity act) {
        try {
            super.execute(act, null, ArbDbConst.itemsTypePartPos);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB061", e);
        }
    }
}
