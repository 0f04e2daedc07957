/*
 * Search box over BillsPatterns rows that are visible and whose Type is not 0, sorted by Ord. It
 * uses Global.con() like AssemblePatternsEdit and relies on the base class for everything beyond
 * setting these fields.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class BillsPatternsEdit extends ArbDbSearchEdit {

	public BillsPatternsEdit(Context context) {
		super(context);
	}

	public BillsPatternsEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BillsPatternsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void execute(ArbDbStyleActivity activity) {
		tableName="BillsPatterns";
		nameField=Global.getFieldName();
		latinNameField=Global.getFieldLatinName();
		orderField="Ord";
		isShowCode=Setting.isShowCode;
		
		// Both conditions must hold, so hidden patterns and patterns of Type 0 never appear.
		whereField="(IsView = 1) and (Type <> 0)";
		
		execute(activity,Global.con(),0);
        
		
	}


	
	
	
	
}
