/*
 * Defines the edit card for rows of the Accounts table, built on the generic card base.
 * startSetting names the table and the tables checked before a delete, and wires the lookup
 * widgets. setStartFields, getRecordFiled and addAndModifiedRowFiled must list the same seven
 * columns in the same order. A new account's code is taken from its chosen parent, and the
 * isChangeParent flag stops that while a stored record is loaded. A button opens the
 * reconciliation screen for the current account.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.AccountTypeSpinner;
import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.TaxesEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardAccounts extends ArbDbCardGeneral
{
	private AccountsEdit editParent;
	private AccountsEdit editFinal;
	private CostEdit editCost;
	private TaxesEdit editTaxes;
	private AccountTypeSpinner spinnerType;
	private RadioButton radioDebitCredit;
	private RadioButton radioDebit;
	private RadioButton radioCredit;

	@Override
	public void loadCreate()
	{
		setContentView(R.layout.card_accounts);
		startSetting();
	}

	@Override
	public void startSetting()
	{
		try{
			titleText = Global.getLang(R.string.card_accounts);
			tableName = "Accounts";
			// The array length matches the fourteen indexes, 0 to 13, passed below. Adding an
			// entry needs a larger array.
			deleteTable=new ArbDbSearchActivity.DeleteTables[14];
			addDeleteTable(0, "Customers");
			addDeleteTable(1, "EntryBondsItems");
			addDeleteTable(2, "Bonds");
			addDeleteTable(3, "Bills", "CustAccGUID");
			addDeleteTable(4, "Accounts", "ParentGUID");
			addDeleteTable(5, "Accounts", "FinalGUID");
			addDeleteTable(6, "BillsPatterns", "DefBillAccGUID");
			addDeleteTable(7, "BillsPatterns", "DefCashAccGUID");
			addDeleteTable(8, "BillsPatterns", "DefDiscAccGUID");
			addDeleteTable(9, "BillsPatterns", "DefExtraAccGUID");
			addDeleteTable(10, "BillsPatterns", "DefTaxAccGUID");
			addDeleteTable(11, "BondsPatterns", "DefAccGUID");
			addDeleteTable(12, "BondsPatterns", "DefAccFaceGUID");
			addDeleteTable(13, "BillsPatterns", "DefBankAccGUID");

			setAllowUser("card_accounts");

			editParent = (AccountsEdit) findViewById(R.id.editParent);
			editParent.execute(this, "");
			// Picking a parent recomputes the code field through setCodeParent.
			editParent.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String text) {
					setCodeParent(guid);
				}
			});
			editFinal = (AccountsEdit) findViewById(R.id.editFinal);
			// The final-account picker only offers rows that match the condition "Type = 2".
			editFinal.execute(this, "Type = 2");

			spinnerType = (AccountTypeSpinner) findViewById(R.id.spinnerType);
			spinnerType.execute(this);

			editCost = (CostEdit) findViewById(R.id.editCost);
			editCost.textViewID = (TextView) findViewById(R.id.textCost);
			editCost.execute(this);

			editTaxes = (TaxesEdit) findViewById(R.id.editTaxes);
			editTaxes.textViewID = (TextView) findViewById(R.id.textTax);
			editTaxes.execute(this);

			radioDebitCredit = (RadioButton)findViewById(R.id.radioDebitCredit);
			radioDebit = (RadioButton)findViewById(R.id.radioDebit);
			radioCredit = (RadioButton)findViewById(R.id.radioCredit);

			Button buttontReconciliation = (Button) findViewById(R.id.buttontReconciliation);
			buttontReconciliation.setOnClickListener(new reconciliation_clicker());

			if (Setting.isPartCost())
				findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);

			isEnableRefreshData = true;
		}
		catch (Exception e) {
			Global.addError("Acc501",e);
		}
		// The base setup runs even if the wiring above threw.
		super.startSetting();
	}

	@Override
	public void setStartFields()
	{
		// The column order here must match the bind order in addAndModifiedRowFiled.
		addField("ParentGUID", TTypeField.Guid);
		addField("FinalGUID", TTypeField.Guid);
		addField("CostGUID", TTypeField.Guid);
		addField("TaxGUID", TTypeField.Guid);
		addField("IsForceCostCenter",TTypeField.Boolean);
		addField("Type",TTypeField.Int);
		addField("TypeBalance",TTypeField.Int);
	}

	@Override
	public void clearRow(boolean refreshGuid)
	{
		super.clearRow(refreshGuid);
		try{
			spinnerType.setEnabled(true);
			// The parent picker is not cleared, so a new record gets its code from the parent
			// still selected. Balance type 0 checks radioDebitCredit.
			setCodeParent(editParent.getGUID());
			setTypeBalance(0);
		}
		catch (Exception e) {
			Global.addError("Acc172",e);
		}
	}

	private boolean isChangeParent = true;
	/**
	 * Does nothing while isChangeParent is false. Otherwise it asks Global.getCode for the next
	 * code under this parent. If that returns "1", it uses the parent's own code with "1" appended
	 * instead, e.g. parent "12" gives "121".
	 */
	private void setCodeParent(String GUIDParent){
		if(!isChangeParent)
			return;

		if (GUIDParent.equals("00000000-0000-0000-0000-000000000000"))
			return;

		String Code = Global.getCode(tableName, codeField ," ParentGUID = '" + GUIDParent + "'");
		try{
			if (Code.equals("1"))
				Code = Global.con().getValueStr(tableName,codeField, " GUID = '" + GUIDParent + "'", "") + "1";
		}
		catch (Exception e) {
			Global.addError("Acc170",e);
		}

		editCode.setText(Code);
	}

	@Override
	public void getRecord(String Guid){
		// keep the loaded code while the parent is being set
		isChangeParent = false;
		super.getRecord(Guid);
		// The flag is restored after loading, so later parent picks regenerate the code again.
		isChangeParent = true;
	}

	@Override
	public void getRecordFiled(ArbDbCursor cursor)
	{
		try{
			isChangeParent = false;
			editParent.setGUID(cursor.getStr("ParentGUID"));
			editFinal.setGUID(cursor.getStr("FinalGUID"));
			editCost.setGUID(cursor.getGuid("CostGUID"));
			editTaxes.setGUID(cursor.getGuid("TaxGUID"));
			spinnerType.setIndex(cursor.getInt("Type") - 1);
			setTypeBalance(cursor.getInt("TypeBalance"));
			spinnerType.setEnabled(false);
			isChangeParent = true;
		}
		catch (Exception e) {
			Global.addError("Acc171",e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement SQ,int i)
	{
		try{
			// i is the last bound parameter index. Each column pre-increments it, and the index
			// after these seven is returned to the caller.
			i++;SQ.bindGuid(i, editParent.getGUID());
			i++;SQ.bindGuid(i, editFinal.getGUID());
			i++;SQ.bindGuid(i, editCost.getGUID());
			i++;SQ.bindGuid(i, editTaxes.getGUID());
			// IsForceCostCenter has no control of its own: it is true exactly when editCost holds
			// a GUID other than the all-zero one.
			i++;SQ.bindBool(i, !editCost.getGUID().equals("00000000-0000-0000-0000-000000000000"));
			i++;SQ.bindInt(i,spinnerType.getIndex() + 1);
			i++;SQ.bindInt(i, getTypeBalance());

           }
		catch (Exception e) {
			Global.addError("Acc174",e);
		}
		return i;
	}

	/**
	 * Stored values 0, 1 and 2 check radioDebitCredit, radioDebit or radioCredit. Any other value
	 * leaves all three unchecked, which getTypeBalance then reads back as 0.
	 */
	public void setTypeBalance(int Type){
		radioDebitCredit.setChecked(Type == 0);
		radioDebit.setChecked(Type == 1);
		radioCredit.setChecked(Type == 2);
	}

	public int getTypeBalance(){
		// Debit is checked before credit, and neither being checked gives 0.
		if (radioDebit.isChecked())
			return 1;
		else if (radioCredit.isChecked())
			return 2;
		else
			return 0;
	}

	private class reconciliation_clicker implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				// Does nothing in a demo activity or while currentGuid is the all-zero GUID.
				// Otherwise the current GUID is passed to ReconciliationBalance as the AccountGUID
				// extra.
				if (Global.act.isDemoActivity())
					return;

				if (currentGuid.equals("00000000-0000-0000-0000-000000000000"))
					return;

				Intent intent = new Intent(CardAccounts.this,ReconciliationBalance.class);
				intent.putExtra("AccountGUID",currentGuid);
				startActivity(intent);
			}
			catch (Exception e) {
				Global.addError("Acc643",e);
			}
		}
	}

	@Override
	public boolean isCheckBeforeAddModified()
	{
		// Only spinner indexes 0 and 1, stored types 1 and 2, can be saved. A higher index shows a
		// message and blocks the save.
		if (spinnerType.getIndex() > 1)
		{
			showMes(R.string.mes_there_features_supported_android_version);
			return false;
		}

		return true;
	}

}
