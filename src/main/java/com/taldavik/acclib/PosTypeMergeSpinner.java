/*
 * Fills a spinner with the fixed Const.itemsTypeMerge entries; execute passes null as the second
 * argument, and any failure while loading is logged under Acc229 rather than thrown.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PosTypeMergeSpinner extends ArbDbSpinner {

	public PosTypeMergeSpinner(Context context) {
		super(context);
	}

	public PosTypeMergeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity activity) {
		try {
			execute(activity, null, Const.itemsTypeMerge);
		} catch (Exception e) {
			Global.addError("Acc229", e);
		}
	}
}
