package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;

public class CardSalarySystem extends ArbDbCardGeneral {

	@Override
	public void startSetting() {
		((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.calculating_salary_system));
		tableName = "SalarySystems";
		setAllowUser("card_salary_system");
		// The flags are cleared before super.startSetting() runs, so the page opens without save
		// or delete.
		isAdd = false;
		isModified = false;
		isDelete = false;
		super.startSetting();
	}
}
