/*
 * Fills a spinner with bill states. Passing isNone true picks Const.itemsStateNone, otherwise
 * Const.itemsState is used; either way the second argument is null and failures are logged under
 * Acc229.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class StateBillSpinner extends ArbDbSpinner {

	public StateBillSpinner(Context context) {
		super(context);
	}

	public StateBillSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity activity, boolean isNone) {
		try {
			if (isNone)
				execute(activity, null, Const.itemsStateNone);
			else
				execute(activity, null, Const.itemsState);
		} catch (Exception e) {
			Global.addError("Acc229", e);
		}
	}
}
