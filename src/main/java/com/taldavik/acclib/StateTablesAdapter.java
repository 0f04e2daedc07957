/*
 * Variant of TablesAdapter whose execute only forwards to the parent. startSetting runs the
 * parent's setup first, then turns row selection off and sets the grid width from
 * Setting.tableCount. Calling super first lets these two values override whatever the parent
 * assigned.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class StateTablesAdapter extends TablesAdapter {

	// -----------------------------------------------------------------------------------------------------------
	// execute
	// -----------------------------------------------------------------------------------------------------------
	@Override
	public void execute(ArbDbStyleActivity context, Dialog dialog, ArbDbSQL con,
			String selectSQL, boolean isShowCode, String defPath,
			String textField, int boxField, boolean isShowImage) {
		super.execute(context, dialog, con, selectSQL, isShowCode, defPath, textField, boxField, isShowImage);
	}

	
	@Override
	public void startSetting() {
		super.startSetting();

		isSelectRow = false;
		columnCount = Setting.tableCount;

	}
}
