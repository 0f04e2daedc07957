/*
 * Drop-down filled from the fixed Const.itemsOperation array; execute passes the activity, null
 * and that array to the base spinner's execute.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class OperationSpinner extends ArbDbSpinner
{
        public OperationSpinner(Context context, AttributeSet attrs)
        {
                super(context, attrs);
        }

        public OperationSpinner(Context context)
        {
                super(context);
        }

        public void execute(ArbDbStyleActivity activity)
        {
                try
                {
                        execute(activity, null, Const.itemsOperation);
                }
                catch(Exception e)
                {
                        // An exception raised while filling is logged via Global.addError with
                        // code Acc229 instead of reaching the caller.
                        Global.addError("Acc229", e);              
                }
        }         
}
