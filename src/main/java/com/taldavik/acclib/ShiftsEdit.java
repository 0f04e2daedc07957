/*
 * Search field over the Shifts table, read through Global.con() and not the sync connection. The
 * where string from the caller is stored as given, and the one-argument execute passes an empty
 * one. openCard returns null in sync or distribution mode or without the card_work_shift view
 * right, and the CardShifts screen otherwise. Without a getBoxAdapter override, the base class
 * builds the pick list.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardShifts;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;

public class ShiftsEdit extends ArbDbSearchEdit {

	public ShiftsEdit(Context context) {
		super(context);
	}

	public ShiftsEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShiftsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// -----------------------------------------------------------------------------------------------------------
	// execute
	// -----------------------------------------------------------------------------------------------------------
	public void execute(ArbDbStyleActivity activity, String whereField) {

		this.tableName = "Shifts";
		this.nameField = Global.getFieldName();
		this.latinNameField = Global.getFieldLatinName();
		this.isShowCode = Setting.isShowCode;
		this.whereField = whereField;

		execute(activity, Global.con(), 0);
	}

	public void execute(ArbDbStyleActivity activity) {
		execute(activity, "");
	}
	
	@Override
	public Class<?> openCard() {
		if (Global.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
			return null;

		if (!ArbDbUser.isView("card_work_shift"))
			return null;

		return CardShifts.class;
	}

	@Override
	public String getCardText() {
		return Global.getLang(R.string.work_shift_card);
	}

}
