/*
 * Fills a spinner with one of two fixed price-policy lists: execute uses Const.itemsPricePolicy
 * and executeNone uses Const.itemsPricePolicyNone. Both pass null as the second argument and log
 * any load failure under Acc229 instead of throwing it.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PricePolicySpinner extends ArbDbSpinner {

	public PricePolicySpinner(Context context) {
		super(context);
	}

	public PricePolicySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity activity) {
		try {
			execute(activity, null, Const.itemsPricePolicy);
		} catch (Exception e) {
			Global.addError("Acc229", e);
		}
	}

	public void executeNone(ArbDbStyleActivity activity) {
		try {
			execute(activity, null, Const.itemsPricePolicyNone);
		} catch (Exception e) {
			Global.addError("Acc229", e);
		}
	}

}
