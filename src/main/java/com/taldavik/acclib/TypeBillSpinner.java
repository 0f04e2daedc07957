/*
 * Spinner of bill types whose items come from Const lists rather than a query. execute picks one
 * of two lists and logs any failure instead of throwing it.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TypeBillSpinner extends ArbDbSpinner {
    //**************************************************************************************************************
    public TypeBillSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeBillSpinner(Context context) {
        super(context);
    }
    //**************************************************************************************************************
    public void execute(ArbDbStyleActivity a, boolean isNone){
        try {
            // isNone true loads Const.getItemsTypeBillNone and false loads Const.getItemsTypeBill;
            // the null second argument goes unchanged to the base execute.
            if (isNone)
                execute(a, null, Const.getItemsTypeBillNone());
            else
                execute(a, null, Const.getItemsTypeBill());
        } catch (Exception er) {
            // Failures are logged as Acc229, the same code UnitySpinner uses, so a log entry alone
            // does not show which spinner failed.
            Global.addError("Acc229", er);
        }
    }

//**************************************************************************************************************
//**************************************************************************************************************
}
