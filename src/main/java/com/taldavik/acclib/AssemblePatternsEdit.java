/*
 * Search box over visible AssemblePatterns rows, sorted by Ord. Unlike the account and branch
 * boxes it reads through Global.con() rather than the synced connection, and it declares no card,
 * report or adapter of its own.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class AssemblePatternsEdit extends ArbDbSearchEdit {

	public AssemblePatternsEdit(Context context) {
		super(context);
	}

	public AssemblePatternsEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AssemblePatternsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void execute(ArbDbStyleActivity activity) {
		tableName="AssemblePatterns";
		nameField=Global.getFieldName();
		latinNameField=Global.getFieldLatinName();
		orderField="Ord";
		isShowCode=Setting.isShowCode;
		
		whereField="(IsView = 1)";
		
		// The third argument 0 matches every other search box in this package.
		execute(activity,Global.con(),0);
        
		
	}


	
	
	
	
}
