/*
 * Fills a drop-down with the fixed list Const.itemsCompanyPrinter through the base spinner. It
 * follows the same pattern as AccountTypeSpinner and BillTypeSpinner, catching any exception and
 * logging it under "Acc229".
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class CompanyPrinterSpinner extends ArbDbSpinner {

	    public CompanyPrinterSpinner(Context context) {
	        super(context);
	    }
	    
	    public CompanyPrinterSpinner(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

        public void execute(ArbDbStyleActivity activity)
        {
    		try 
			{
    			execute(activity, null, Const.itemsCompanyPrinter);
			}
			catch (Exception e)
	        {
	            Global.addError("Acc229", e);
	        }
        }

}
