/*
 * Fills a drop-down with the fixed list Const.itemsTypeAccount, using the base spinner's execute
 * with a null second argument. Any exception is logged under the code "Acc229", the same code the
 * other spinners in this package use.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class AccountTypeSpinner extends ArbDbSpinner {

    public AccountTypeSpinner(Context context) {
        super(context);
    }

    public AccountTypeSpinner(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void execute(ArbDbStyleActivity activity)
    {
        try
        {
            execute(activity, null, Const.itemsTypeAccount);

        }
        catch (Exception e)
        {
            Global.addError("Acc229", e);
        }
    }

}
