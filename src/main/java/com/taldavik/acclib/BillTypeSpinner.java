/*
 * Fills a drop-down with the fixed list Const.itemsBillsPatterns through the base spinner.
 * Exceptions are logged under "Acc229" instead of being thrown to the caller.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class BillTypeSpinner extends ArbDbSpinner {

	public BillTypeSpinner(Context context) {
		super(context);
	}
	
	public BillTypeSpinner(Context context, AttributeSet attrs){
		super(context, attrs);
	}

    public void execute(ArbDbStyleActivity activity)
    {
		try 
		{
			execute(activity, null, Const.itemsBillsPatterns);
	
		}
		catch (Exception e)
        {
            Global.addError("Acc229", e);
        }
    }
	
}
