/*
 * Drop-down whose entries come from the fixed Const.itemsTypeOffer array; execute hands the
 * activity and that array to the base spinner, with null as the second argument.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class OfferTypeSpinner extends ArbDbSpinner
{
        public OfferTypeSpinner(Context context, AttributeSet attrs)
        {
                super(context, attrs);
        }

        public OfferTypeSpinner(Context context)
        {
                super(context);
        }

        public void execute(ArbDbStyleActivity activity)
        {
                try
                {
                        execute(activity, null, Const.itemsTypeOffer);
                }
                catch(Exception e)
                {
                        // Any exception while filling is recorded through Global.addError under
                        // Acc229 rather than thrown to the caller.
                        Global.addError("Acc229", e);              
                }
        }         
}
