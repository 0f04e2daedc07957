/*
 * Search field over the SalarySystems table, read through Global.con() rather than the sync
 * connection that the price and printer fields use. The caller's where string is stored unchanged,
 * and the one-argument execute passes an empty one. openCard returns null in sync or distribution
 * mode or without the card_salary_system view right, and the CardSalarySystem screen otherwise. No
 * box adapter is overridden, so the base class supplies the pick list.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardSalarySystem;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;

public class SalarySystemEdit extends ArbDbSearchEdit {

	public SalarySystemEdit(Context context) {
		super(context);
	}

	public SalarySystemEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SalarySystemEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// -----------------------------------------------------------------------------------------------------------
	// execute
	// -----------------------------------------------------------------------------------------------------------
	public void execute(ArbDbStyleActivity activity, String whereField) {

		this.tableName = "SalarySystems";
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

		if (!ArbDbUser.isView("card_salary_system"))
			return null;

		return CardSalarySystem.class;
	}

	@Override
	public String getCardText() {
		return Global.getLang(R.string.calculating_salary_system);
	}

}
