/*
 * Drop-down listing the fixed Const.itemsOrderReport entries; execute forwards the activity, null
 * and that array to the base spinner.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class OrderReportSpinner extends ArbDbSpinner
{
        public OrderReportSpinner(Context context, AttributeSet attrs)
        {
                super(context, attrs);
        }

        public OrderReportSpinner(Context context)
        {
                super(context);
        }

        public void execute(ArbDbStyleActivity activity)
        {
                try
                {
                        execute(activity, null, Const.itemsOrderReport);
                }
                catch(Exception e)
                {
                        // Exceptions thrown while filling are handed to Global.addError under
                        // Acc229 and are not rethrown to the caller.
                        Global.addError("Acc229", e);              
                }
        }         
}
