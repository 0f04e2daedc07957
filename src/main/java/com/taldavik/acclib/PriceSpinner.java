/*
 * Fills a spinner with price entries paired with the Const.itemsPriceField list. The isCost flag
 * chooses Const.itemsPriceCost over Const.itemsPrice as the item list, and load failures are
 * logged under Acc229 and not rethrown.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PriceSpinner extends ArbDbSpinner {

	public PriceSpinner(Context context) {
		super(context);
	}

	public PriceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity activity, boolean isCost) {
		try {
			if (isCost)
				execute(activity, Const.itemsPriceField, Const.itemsPriceCost);
			else
				execute(activity, Const.itemsPriceField, Const.itemsPrice);
		} catch (Exception e) {
			Global.addError("Acc229", e);
		}
	}
}
