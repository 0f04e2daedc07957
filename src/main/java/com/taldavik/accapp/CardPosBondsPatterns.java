/*
 * Edits rows of the PosBondsPatterns table for one pattern type, taken from the launching intent's
 * "Type" extra, placed in whereField and also written into every saved row. loadCreate inflates
 * the layout and calls startSetting, which binds three account editors and eight check boxes
 * before the base card's own setup runs. setStartFields lists the columns, getRecordFiled copies a
 * row into the widgets, and addAndModifiedRowFiled binds the widgets back in that same column
 * order. isCheckBeforeAddModified runs before a save and refuses it when a VAT option is on
 * without a VAT account.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardPosBondsPatterns extends ArbDbCardGeneral {


	private AccountsEdit editDefAcc, editDefFace, editDefVatAcc;
	private CheckBox checkFieldAccount, checkFieldDebit, checkFieldCredit,
			checkFieldVATValue, checkFieldVATRate, checkFieldNotes, checkCalVAT,
			checkReadOnlyVAT;
	/**
	 * Pattern type for this card; it stays 0 if setup fails before it is read, and Bundle.getInt
	 * also returns 0 when the key is absent.
	 */
	private int typeBill = 0;

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_bondspatterns);
		startSetting();

	}

	@Override
	public void startSetting() {
		try {
			Bundle e = getIntent().getExtras();
			// If the intent carries no extras, e is null and the exception jumps to the catch,
			// skipping all remaining local setup.
			typeBill = e.getInt("Type");
			String strTitle = Global.getLang(R.string.bonds_patterns);
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(strTitle);

			tableName = "PosBondsPatterns";
			// Limits the card to rows of the current type, for example "Type = 2" when the intent
			// passed 2.
			whereField = "Type = " + Integer.toString(typeBill);

			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			// Registers one related table, PosBonds, linked through its BondsPatternsGUID column;
			// the array is sized for exactly that one entry.
			addDeleteTable(0, "PosBonds", "BondsPatternsGUID");

			findViewById(R.id.layoutDefFace).setVisibility(View.VISIBLE);
			setAllowUser("bills_patterns");
			isOrderCard = true;

			editDefAcc = ((AccountsEdit) findViewById(R.id.editDefAcc));
			editDefAcc.textViewID = ((TextView) findViewById(R.id.textDefAcc));
			editDefAcc.execute(this);
			editDefFace = ((AccountsEdit) findViewById(R.id.editDefFace));
			editDefFace.textViewID = ((TextView) findViewById(R.id.textDefFace));
			editDefFace.executeParent(this);
			editDefVatAcc = ((AccountsEdit) findViewById(R.id.editDefVatAcc));
			editDefVatAcc.textViewID = ((TextView) findViewById(R.id.textDefVatAcc));
			editDefVatAcc.execute(this);
			checkFieldAccount = ((CheckBox) findViewById(R.id.checkFieldAccount));
			checkFieldDebit = ((CheckBox) findViewById(R.id.checkFieldDebit));
			checkFieldCredit = ((CheckBox) findViewById(R.id.checkFieldCredit));
			checkFieldVATValue = ((CheckBox) findViewById(R.id.checkFieldVATValue));
			checkFieldVATRate = ((CheckBox) findViewById(R.id.checkFieldVATRate));
			checkFieldNotes = ((CheckBox) findViewById(R.id.checkFieldNotes));
			checkCalVAT = ((CheckBox) findViewById(R.id.checkCalVAT));
			checkReadOnlyVAT = ((CheckBox) findViewById(R.id.checkReadOnlyVAT));


			isEnableRefreshData = true;
			findViewById(R.id.layoutCostCenter).setVisibility(View.GONE);
			findViewById(R.id.layoutCostAccBoth).setVisibility(View.GONE);
			findViewById(R.id.layoutFieldCurrency).setVisibility(View.GONE);
			findViewById(R.id.layoutFieldTie).setVisibility(View.GONE);
			findViewById(R.id.layoutFieldEquivalent).setVisibility(View.GONE);

			findViewById(R.id.layoutColor).setVisibility(View.GONE);
			findViewById(R.id.layoutShowNumberRegester).setVisibility(View.GONE);
			findViewById(R.id.layoutEntryEachItem).setVisibility(View.GONE);
			findViewById(R.id.layoutMandatoryNumberRegester).setVisibility(View.GONE);


		} catch (Exception e) {
			Global.addError("Acc614", e);
		}
		// Sits outside the try, so the base setup still runs when the local setup above threw.
		super.startSetting();

		// Runs after super.startSetting, so the centring is applied once the base setup has
		// finished.
		try {
			((TextView) findViewById(R.id.textTableFields)).setGravity(Gravity.CENTER);
			((TextView) findViewById(R.id.textBondProperties)).setGravity(Gravity.CENTER);
		} catch (Exception e) {
			Global.addError("Acc591", e);
		}

	}

	@Override
	public void setStartFields() {

		// This column order must match the bind order in addAndModifiedRowFiled, where Type is
		// bound last from typeBill.
		addField("DefAccGUID", TTypeField.Guid);
		addField("DefAccFaceGUID", TTypeField.Guid);
		addField("DefVatAccGUID", TTypeField.Guid);
		addField("IsFieldAccount", TTypeField.Boolean);
		addField("IsFieldDebit", TTypeField.Boolean);
		addField("IsFieldCredit", TTypeField.Boolean);
		addField("IsFieldVATValue", TTypeField.Boolean);
		addField("IsFieldVATRate", TTypeField.Boolean);
		addField("IsFieldNotes", TTypeField.Boolean);
		addField("IsCalVAT", TTypeField.Boolean);
		addField("IsReadOnlyVAT", TTypeField.Boolean);
		addField("Type", TTypeField.Int);

	}

	@Override
	public void clearRow(boolean isClearGuid) {
		super.clearRow(isClearGuid);
	}

	@Override
	public void getRecordFiled(ArbDbCursor recordset) {
		try {
			// Type is not read back, so typeBill stays the value written on save. An exception
			// part-way leaves the later widgets holding their previous values.
			editDefAcc.setGUID(recordset.getGuid("DefAccGUID"));
			editDefFace.setGUID(recordset.getGuid("DefAccFaceGUID"));
			editDefVatAcc.setGUID(recordset.getGuid("DefVatAccGUID"));
			checkFieldAccount.setChecked(recordset.getBool("IsFieldAccount"));
			checkFieldDebit.setChecked(recordset.getBool("IsFieldDebit"));
			checkFieldCredit.setChecked(recordset.getBool("IsFieldCredit"));
			checkFieldVATValue.setChecked(recordset.getBool("IsFieldVATValue"));
			checkFieldVATRate.setChecked(recordset.getBool("IsFieldVATRate"));
			checkFieldNotes.setChecked(recordset.getBool("IsFieldNotes"));
			checkCalVAT.setChecked(recordset.getBool("IsCalVAT"));
			checkReadOnlyVAT.setChecked(recordset.getBool("IsReadOnlyVAT"));
		} catch (Exception e) {
			Global.addError("Acc171", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement stat, int count) {
		// Pre-increments so each value goes to the parameter after the caller's last one; with
		// count 5 on entry the twelve values land at 6 through 17, and 17 is returned.
		count++;
		try {

			stat.bindGuid(count, editDefAcc.getGUID());
			count++;
			stat.bindGuid(count, editDefFace.getGUID());
			count++;
			stat.bindGuid(count, editDefVatAcc.getGUID());
			count++;
			stat.bindBool(count, checkFieldAccount.isChecked());
			count++;
			stat.bindBool(count, checkFieldDebit.isChecked());
			count++;
			stat.bindBool(count, checkFieldCredit.isChecked());
			count++;
			stat.bindBool(count, checkFieldVATValue.isChecked());
			count++;
			stat.bindBool(count, checkFieldVATRate.isChecked());
			count++;
			stat.bindBool(count, checkFieldNotes.isChecked());
			count++;
			stat.bindBool(count, checkCalVAT.isChecked());
			count++;
			stat.bindBool(count, checkReadOnlyVAT.isChecked());
			count++;
			// Writes the type the card was opened with, so a saved row matches the whereField
			// filter.
			stat.bindInt(count, typeBill);

		} catch (Exception e) {
			Global.addError("Acc174", e);
		}
		return count;
	}

	@Override
	public boolean isCheckBeforeAddModified() {
		// Base validation runs first, and its refusal stops the save before these checks.
		if (!super.isCheckBeforeAddModified())
			return false;
		try {

			// Any of the three VAT options needs a VAT account; without one the user is told and
			// the save is refused.
			if ((checkCalVAT.isChecked() || checkFieldVATRate.isChecked() || checkFieldVATValue
					.isChecked())
					&& editDefVatAcc.isClear()) {
				showMes(R.string.meg_please_sure_tax_account);
				return false;
			}
			// Debit and credit are not kept together: credit is cleared silently and the save
			// continues.
			if (checkFieldDebit.isChecked() && checkFieldCredit.isChecked()) {
				checkFieldCredit.setChecked(false);
			}
		} catch (Exception e) {
			// An exception in these checks is only logged, so the method still returns true and
			// the save goes ahead.
			Global.addError("Acc206", e);
		}

		return true;
	}

}
