/*
 * Provides the edit card for bond patterns, whose title, visible options and stored Type depend on
 * the "Type" extra it is opened with. Its three account pickers, seventeen check boxes and two
 * colours are read from a database row in getRecordFiled and written back in
 * addAndModifiedRowFiled, following the same column order that setStartFields declares. The card
 * lists only rows whose Type equals the opening type. A save is refused when any VAT option is
 * ticked but no VAT account is chosen. Colours can be changed only while a row is being added or
 * modified.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbColorPickerDialog;

/**
 * Card screen for one pattern row of the BondsPatterns table, set up in startSetting and filled or
 * saved by the overridden row methods.
 */
public class CardBondsPatterns extends ArbDbCardGeneral {
	private CheckBox checkFieldAccount,
			checkFieldDebit,
			checkFieldCredit,
			checkFieldVATValue,
			checkFieldVATRate,
			checkFieldNotes,
			checkFieldCurrency,
			checkFieldTie,
			checkFieldEquivalent,
			checkCostCenter,
			checkCostAccBoth,
			checkShowNumberRegester,
			checkCalVAT,
			checkReadOnlyVAT,
			checkMandatoryNumberRegester,
			checkEntryEachItem,
			checkDeleteFinal;
	private AccountsEdit editDefAcc,
			editDefFace,
			editDefVatAcc;
	/**
	 * Taken from the launching intent. It picks the title and the hidden sections, filters the
	 * listed rows and is saved as the row's Type.
	 */
	private int typeBill = 0;
	/**
	 * Hold the colours in the form returned by Global.getColorDB, which is the form that is saved.
	 * startSetting replaces these starting values straight away by calling setColor1 and
	 * setColor2.
	 */
	public int colorCard1  = 16777215,
			colorCard2 = 16777215;
	private Button buttontColor1,
			buttontColor2;

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_bondspatterns);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			// Throws if the intent has no extras. The catch below then skips the rest of this
			// setup, but super.startSetting still runs.
			typeBill = getIntent().getExtras().getInt("Type");
			String s = Global.getLang(R.string.bonds_patterns);
			// Type 0 gets the smart input title and type 2 the fund movement title. Any other
			// type, such as 1 or 3, keeps the bond patterns title.
			if (typeBill == 0)
				s = Global.getLang(R.string.smart_input_patterns);
			else if (typeBill == 2)
				s = Global.getLang(R.string.movement_fund_patterns);
			((TextView) findViewById(R.id.textTitle)).setText(s);
			tableName = "BondsPatterns";
			// Currency, tie, equivalent, entry-per-item and number-register options are shown only
			// for type 1.
			if (typeBill != 1) {
				findViewById(R.id.layoutFieldCurrency).setVisibility(View.GONE);
				findViewById(R.id.layoutFieldTie).setVisibility(View.GONE);
				findViewById(R.id.layoutFieldEquivalent).setVisibility(View.GONE);
				findViewById(R.id.layoutEntryEachItem).setVisibility(View.GONE);
				findViewById(R.id.layoutMandatoryNumberRegester).setVisibility(View.GONE);
				findViewById(R.id.layoutShowNumberRegester).setVisibility(View.GONE);
			}
			// Fund movement patterns (type 2) also hide every VAT option, including the VAT
			// account picker.
			if (typeBill == 2) {
				findViewById(R.id.layoutFieldVATValue).setVisibility(View.GONE);
				findViewById(R.id.layoutFieldVATRate).setVisibility(View.GONE);
				findViewById(R.id.layoutCalVAT).setVisibility(View.GONE);
				findViewById(R.id.layoutDefVatAcc).setVisibility(View.GONE);
			}
			// Filters the listed rows by pattern type. For example, a card opened with type 2 gets
			// "Type = 2", so it lists only fund movement patterns.
			whereField = "Type = " + Integer.toString(typeBill);
			// Has exactly one slot, which holds the Bonds table linked through its
			// BondsPatternsGUID column.
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable(0,"Bonds","BondsPatternsGUID");
			setAllowUser("bills_patterns");
			isOrderCard = true;
			editDefAcc = (AccountsEdit)findViewById(R.id.editDefAcc);
			editDefAcc.textViewID = (TextView)findViewById(R.id.textDefAcc);
			editDefAcc.execute(this);
			editDefFace = (AccountsEdit)findViewById(R.id.editDefFace);
			editDefFace.textViewID = (TextView)findViewById(R.id.textDefFace);
			editDefFace.executeParent(this);
			editDefVatAcc = (AccountsEdit)findViewById(R.id.editDefVatAcc);
			editDefVatAcc.textViewID = (TextView)findViewById(R.id.textDefVatAcc);
			editDefVatAcc.execute(this);
			checkFieldAccount = (CheckBox)findViewById(R.id.checkFieldAccount);
			checkFieldDebit = (CheckBox)findViewById(R.id.checkFieldDebit);
			checkFieldCredit = (CheckBox)findViewById(R.id.checkFieldCredit);
			checkFieldVATValue = (CheckBox)findViewById(R.id.checkFieldVATValue);
			checkFieldVATRate = (CheckBox)findViewById(R.id.checkFieldVATRate);
			checkFieldNotes = (CheckBox)findViewById(R.id.checkFieldNotes);
			checkFieldCurrency = (CheckBox)findViewById(R.id.checkFieldCurrency);
			checkFieldTie = (CheckBox)findViewById(R.id.checkFieldTie);
			checkFieldEquivalent = (CheckBox)findViewById(R.id.checkFieldEquivalent);
			checkCostCenter = (CheckBox)findViewById(R.id.checkCostCenter);
			checkCostAccBoth = (CheckBox)findViewById(R.id.checkCostAccBoth);
			checkShowNumberRegester = (CheckBox)findViewById(R.id.checkShowNumberRegester);
			checkCalVAT = (CheckBox)findViewById(R.id.checkCalVAT);
			checkReadOnlyVAT = (CheckBox)findViewById(R.id.checkReadOnlyVAT);
			checkMandatoryNumberRegester = (CheckBox)findViewById(R.id.checkMandatoryNumberRegester);
			checkEntryEachItem = (CheckBox)findViewById(R.id.checkEntryEachItem);
			checkDeleteFinal = (CheckBox)findViewById(R.id.checkDeleteFinal);
			buttontColor1 = (Button)findViewById(R.id.buttontColor1);
			buttontColor1.setOnClickListener(new color1_clicker());
			setColor1(Color.WHITE);
			buttontColor2 = (Button)findViewById(R.id.buttontColor2);
			buttontColor2.setOnClickListener(new color2_clicker());
			setColor2(Color.WHITE);
			isEnableRefreshData = true;
			// Cost center options are shown only when the cost part is on in Setting.
			if(Setting.isPartCost()) {
				findViewById(R.id.layoutCostCenter).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutCostAccBoth).setVisibility(View.VISIBLE);
			}
			// In demo mode the number-register and entry-per-item boxes stay visible but cannot be
			// changed.
			if(ArbDbSecurity.isDemo()) {
				checkShowNumberRegester.setEnabled(false);
				checkMandatoryNumberRegester.setEnabled(false);
				checkEntryEachItem.setEnabled(false);
			}
			if (typeBill != 1 && typeBill != 3)
				findViewById(R.id.layoutEntryEachItem).setVisibility(View.GONE);
		} catch (Exception e) {
			Global.addError("Acc614", e);
		}
		// Runs after the widgets are bound, and runs even if the setup above threw.
		super.startSetting();
		// Centres the section headings in its own try, so a failure here does not stop the card
		// from loading.
		try {
			((TextView)findViewById(R.id.textTableFields)).setGravity(Gravity.CENTER);
			((TextView)findViewById(R.id.textBondProperties)).setGravity(Gravity.CENTER);
			((TextView)findViewById(R.id.textValidityOptions)).setGravity(Gravity.CENTER);
		} catch (Exception e) {
			Global.addError("Acc591", e);
		}
	}

	@Override
	public void setStartFields() {
		// Declares the columns in the order that addAndModifiedRowFiled binds them, so both lists
		// must be changed together.
		addField("DefAccGUID", TTypeField.Guid);
		addField("DefAccFaceGUID", TTypeField.Guid);
		addField("DefVatAccGUID", TTypeField.Guid);
		addField("IsFieldAccount", TTypeField.Boolean);
		addField("IsFieldDebit", TTypeField.Boolean);
		addField("IsFieldCredit", TTypeField.Boolean);
		addField("IsFieldVATValue", TTypeField.Boolean);
		addField("IsFieldVATRate", TTypeField.Boolean);
		addField("IsFieldNotes", TTypeField.Boolean);
		addField("IsFieldCurrency", TTypeField.Boolean);
		addField("IsFieldTie", TTypeField.Boolean);
		addField("IsFieldEquivalent", TTypeField.Boolean);
		addField("IsCostCenter", TTypeField.Boolean);
		addField("IsCostAccBoth", TTypeField.Boolean);
		addField("IsShowNumberRegester", TTypeField.Boolean);
		addField("IsCalVAT", TTypeField.Boolean);
		addField("IsReadOnlyVAT", TTypeField.Boolean);
		addField("IsMandatoryNumberRegester", TTypeField.Boolean);
		addField("IsEntryEachItem", TTypeField.Boolean);
		addField("IsDeleteFinal", TTypeField.Boolean);
		addField("Type", TTypeField.Int);
		addField("Color1", TTypeField.Int);
		addField("Color2", TTypeField.Int);
	}

	@Override
	public void clearRow(boolean isFull) {
		// The base class resets the shared fields first. The colours are then set back to white,
		// because they are held outside the declared field widgets.
		super.clearRow(isFull);
		try {
			setColor1(Color.WHITE);
			setColor2(Color.WHITE);
		} catch (Exception e) {
			Global.addError("Acc172", e);
		}
	}

	@Override
	public void clickDeleteRow() {
		// This one fixed pattern GUID can never be deleted. The comparison is upper-case, so a
		// lower-case stored GUID still matches.
		if (currentGuid.toUpperCase().equals("8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2")) {
			ArbDbGlobal.showMes(R.string.meg_record_cannot_deleted);
			return;
		}
		super.clickDeleteRow();
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			// Each widget is filled from the column of the same meaning. Type is not read back,
			// because typeBill already came from the intent.
			editDefAcc.setGUID(c.getGuid("DefAccGUID"));
			editDefFace.setGUID(c.getGuid("DefAccFaceGUID"));
			editDefVatAcc.setGUID(c.getGuid("DefVatAccGUID"));
			checkFieldAccount.setChecked(c.getBool("IsFieldAccount"));
			checkFieldDebit.setChecked(c.getBool("IsFieldDebit"));
			checkFieldCredit.setChecked(c.getBool("IsFieldCredit"));
			checkFieldVATValue.setChecked(c.getBool("IsFieldVATValue"));
			checkFieldVATRate.setChecked(c.getBool("IsFieldVATRate"));
			checkFieldNotes.setChecked(c.getBool("IsFieldNotes"));
			checkFieldCurrency.setChecked(c.getBool("IsFieldCurrency"));
			checkFieldTie.setChecked(c.getBool("IsFieldTie"));
			checkFieldEquivalent.setChecked(c.getBool("IsFieldEquivalent"));
			checkCostCenter.setChecked(c.getBool("IsCostCenter"));
			checkCostAccBoth.setChecked(c.getBool("IsCostAccBoth"));
			checkShowNumberRegester.setChecked(c.getBool("IsShowNumberRegester"));
			checkCalVAT.setChecked(c.getBool("IsCalVAT"));
			checkReadOnlyVAT.setChecked(c.getBool("IsReadOnlyVAT"));
			checkMandatoryNumberRegester.setChecked(c.getBool("IsMandatoryNumberRegester"));
			checkEntryEachItem.setChecked(c.getBool("IsEntryEachItem"));
			checkDeleteFinal.setChecked(c.getBool("IsDeleteFinal"));
			setColor1(c.getColor("Color1"));
			setColor2(c.getColor("Color2"));
		} catch (Exception e) {
			Global.addError("Acc171", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int current) {
		try {
			insert.bindGuid(++current, editDefAcc.getGUID());
			insert.bindGuid(++current, editDefFace.getGUID());
			insert.bindGuid(++current, editDefVatAcc.getGUID());
			insert.bindBool(++current, checkFieldAccount.isChecked());
			insert.bindBool(++current, checkFieldDebit.isChecked());
			insert.bindBool(++current, checkFieldCredit.isChecked());
			insert.bindBool(++current, checkFieldVATValue.isChecked());
			insert.bindBool(++current, checkFieldVATRate.isChecked());
			insert.bindBool(++current, checkFieldNotes.isChecked());
			insert.bindBool(++current, checkFieldCurrency.isChecked());
			insert.bindBool(++current, checkFieldTie.isChecked());
			insert.bindBool(++current, checkFieldEquivalent.isChecked());
			insert.bindBool(++current, checkCostCenter.isChecked());
			insert.bindBool(++current, checkCostAccBoth.isChecked());
			insert.bindBool(++current, checkShowNumberRegester.isChecked());
			insert.bindBool(++current, checkCalVAT.isChecked());
			insert.bindBool(++current, checkReadOnlyVAT.isChecked());
			insert.bindBool(++current, checkMandatoryNumberRegester.isChecked());
			insert.bindBool(++current, checkEntryEachItem.isChecked());
			insert.bindBool(++current, checkDeleteFinal.isChecked());
			// Saves the card's opening type, so a new row joins the list filtered by whereField.
			insert.bindInt (++current, typeBill);
			insert.bindInt(++current, colorCard1);
			insert.bindInt(++current, colorCard2);
		}
		catch (Exception e) {
			Global.addError("Acc174", e);
		}
		return current;
	}

	public void setColor1(int color){
		try {
			// The stored value and the button background are built from the same colour by two
			// different converters, one for the database and one for display.
			colorCard1 = Global.getColorDB(color);
			buttontColor1.setBackgroundColor(Global.getColorHex(color));
		} catch (Exception e) {
			Global.addError("Acc206", e);
		}
	}

	public void setColor2(int color){
		try {
			colorCard2 = Global.getColorDB(color);
			buttontColor2.setBackgroundColor(Global.getColorHex(color));
		} catch (Exception e) {
			Global.addError("Acc206", e);
		}
	}

	@Override
	public boolean isCheckBeforeAddModified() {
		if (!super.isCheckBeforeAddModified())
			return false;
		try {
			// Any of the three VAT options needs a VAT account. Without one the save stops and a
			// message is shown.
			if ((checkCalVAT.isChecked() || checkFieldVATRate.isChecked() || checkFieldVATValue.isChecked()) && editDefVatAcc.isClear()) {
				showMes(R.string.meg_please_sure_tax_account);
				return false;
			}
		} catch (Exception e) {
			Global.addError("Acc206", e);
		}
		return true;
	}

	/**
	 * Opens the colour picker for the first colour, starting from the current stored value, and
	 * applies the chosen colour through setColor1.
	 */
	private class color1_clicker implements View.OnClickListener{
		@Override
		public void onClick (View v) {
			try {
				// Does nothing unless the card is adding or modifying a row.
				if (!isAdd && !isModified)
					return;
				ArbColorPickerDialog d = new ArbColorPickerDialog(CardBondsPatterns.this, colorCard1,
						new ArbColorPickerDialog.OnColorSelectedListener() {
							@Override
							public void colorSelected(Integer color){
								setColor1(color);
							}
						});
				d.setTitle(getLang(R.string.pick_color));
				d.show();
			} catch (Exception e) {
				Global.addError("Acc206", e);
			}
		}
	}

	/**
	 * Same as the first colour handler, but for the second colour, and it writes through
	 * setColor2.
	 */
	private class color2_clicker implements View.OnClickListener{
		@Override
		public void onClick (View v) {
			try {
				if (!isAdd && !isModified)
					return;
				ArbColorPickerDialog d = new ArbColorPickerDialog(CardBondsPatterns.this, colorCard2,
						new ArbColorPickerDialog.OnColorSelectedListener() {
							@Override
							public void colorSelected(Integer color){
								setColor2(color);
							}
						});
				d.setTitle(getLang(R.string.pick_color));
				d.show();
			} catch (Exception e) {
				Global.addError("Acc206", e);
			}
		}
	}

}
