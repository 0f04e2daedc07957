/*
 * Drives a one-line bond entry screen: it reads the chosen BondsPatterns row, hides fields the
 * pattern does not use, and lets the user enter one amount on a face account against a bond
 * account, with optional VAT, cost centre, currency and exchange rate. VAT rate and VAT value
 * fields feed each other through text watchers guarded by the shared isEditVat flag, with
 * reloadTotal doing the arithmetic. Saving writes a Bonds header row and hands a single line to
 * BondsAdapter to build the entry items, while loading reads those items back through joins and
 * rebuilds amount, VAT value and rate. Printing saves pending edits inside a transaction on a
 * worker thread before printing.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Relies on BondsBase for bondsPatterns, patternsGUID, currentGuid, currentNumber, editNotes and
 * the add/modify/print plumbing; this class fills those from the pattern and supplies the
 * single-line screen.
 */
public class BondsSmart extends BondsBase {

	private CalendarEdit editDate;
	private AccountsEdit editAccounts;
	private ArbDBEditTotal editNumberRegester;
	private AccountsEdit editAccFace;
	private ArbDBEditText editAmount;
	private ArbDBEditText editVatValue;
	private ArbDBEditText editVatRate;
	
	private CurrencySpinner spinnerCurrency;
	private CostEdit editCost;
	private ArbDBEditTotal editTie;
	private ArbDBEditTotal editDebitTotal;
	private ArbDBEditTotal editCreditTotal;
	private ArbDBEditTotal editVatTotal;
	public ArbDbButton butOrigin;

	/**
	 * Entry linked to the loaded bond, set by getStateSource; clickOrigin opens it only when it
	 * differs from the zero GUID it starts with.
	 */
	private String entryGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * True when the pattern's default face account has child accounts; the face picker is then
	 * limited to those children and clearRow does not preset the face account.
	 */
	private boolean isParentAcc = false;
	
	/**
	 * Guard for the VAT watchers: they act only while it is true, and reloadTotal and serRowSmart
	 * clear it while they write into the VAT fields so their own writes do not re-trigger the
	 * watchers.
	 */
	private boolean isEditVat = false;
	/**
	 * Spinner index whose rate was last loaded into editTie, or -1 for the default currency;
	 * changeCurrency skips reloading when the same index is selected again, so a rate loaded from
	 * a record or typed by the user is kept.
	 */
	private int indexChangeCurrency = -1;
	
	/**
	 * Held false for the duration of serRowSmart and set back to true in its finally block.
	 */
	private boolean isUpdateVatAuto = true;
	// -------------------------  onCreate  -------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The base activity must be created before the layout is set and views are looked up.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bonds_smart);
		try
		{
			// The pattern GUID must come in the launching intent; if the extras are missing, the
			// exception is caught below and the screen closes through errorSettingClose.
			patternsGUID = this.getIntent().getExtras().getString("PatternsGUID"); 

			String sql = " select * from BondsPatterns where GUID = '" + patternsGUID + "' ";
			ArbDbCursor cur = null;
			try
			{
				cur = Global.conSync().rawQuery(sql);
				cur.moveToFirst();
				// A pattern GUID with no matching row closes the screen and returns before any
				// view is wired.
				if (!cur.isAfterLast())
				{
					bondsPatterns.bondName = cur.getStr(Global.getFieldName());
	
					bondsPatterns.isFieldDebit = cur.getBool("IsFieldDebit");
					bondsPatterns.isCostCenter = cur.getBool("IsCostCenter");
					bondsPatterns.isCostAccBoth = cur.getBool("IsCostAccBoth");
					bondsPatterns.accountDef = cur.getGuid("DefAccGUID");
					bondsPatterns.accFaceGUID = cur.getGuid("DefAccFaceGUID");
					bondsPatterns.isShowNumberRegester = cur.getBool("IsShowNumberRegester");
					bondsPatterns.typeBond = cur.getInt("Type");

					bondsPatterns.isFieldVATValue = cur.getBool("IsFieldVATValue");
					bondsPatterns.isFieldVATRate = cur.getBool("IsFieldVATRate");
					bondsPatterns.isCalVAT = cur.getBool("IsCalVAT");
					bondsPatterns.defVatAccGUID = cur.getGuid("DefVatAccGUID");

					bondsPatterns.isFieldCurrency = cur.getBool("IsFieldCurrency");
					bondsPatterns.isFieldTie = cur.getBool("IsFieldTie");
					bondsPatterns.isFieldEquivalent = cur.getBool("IsFieldEquivalent");

					bondsPatterns.isEntryEachItem = cur.getBool("IsEntryEachItem");
					
					bondsPatterns.isMandatoryNumberRegester = cur.getBool("IsMandatoryNumberRegester");
							
					bondsPatterns.isDeleteFinal = cur.getBool("IsDeleteFinal");
				}
				else
				{
					errorSettingClose();
					return;
				}
			}
			finally
			{
				if (cur != null)
					cur.close();
			}
			
			// Global settings override the pattern: final deletion needs
			// Setting.isDeleteFinalEntry, and demo mode always hides the register number.
			if (!Setting.isDeleteFinalEntry)
				bondsPatterns.isDeleteFinal = false;
			if (ArbDbSecurity.isDemo())
				bondsPatterns.isShowNumberRegester = false;
			
			// Counts child accounts of the pattern's default face account; any child makes
			// isParentAcc true, which startSetting uses to filter the face picker.
			if (!bondsPatterns.accFaceGUID.equals("00000000-0000-0000-0000-000000000000"))
			{
				if (Global.conSync().getCount("Accounts", "ParentGuid = '" + bondsPatterns.accFaceGUID + "'") > 0)
					isParentAcc = true;
			}
			
			// find Permission add
			isAdd = User.isAdd(patternsGUID); 
			isModified = User.isModified(patternsGUID); 
			isDelete = User.isDelete(patternsGUID); 
			isDeleteFinal = bondsPatterns.isDeleteFinal;
			
			// A locked fiscal year removes add, modify and delete rights granted by the user, but
			// isDeleteFinal keeps the pattern value.
			if (ArbDbSetting.isLockFiscalYear)
			{
				isAdd = false;
				isModified = false;
				isDelete = false;
			}
			
			titleText = bondsPatterns.bondName;

			ArbDbButton butPrint = (ArbDbButton)findViewById(R.id.butPrint);
			butPrint.setOnClickListener(new print_clicker());
			butPrint.setOnLongClickListener(new print_latin_clicker());
			butPrint.setImage(this, R.drawable.but_print);

			ArbDbButton butSave = (ArbDbButton)findViewById(R.id.butSave);
			butSave.setOnClickListener(new save_clicker());
			butSave.setImage(this, R.drawable.but_save);

			butOrigin = (ArbDbButton)findViewById(R.id.butOrigin);
			butOrigin.setOnClickListener(new origin_clicker());
			butOrigin.setImage(this, R.drawable.but_bond);

			editDebitTotal = (ArbDBEditTotal)findViewById(R.id.editDebitTotal);
			editCreditTotal = (ArbDBEditTotal)findViewById(R.id.editCreditTotal);
			editVatTotal = (ArbDBEditTotal)findViewById(R.id.editVatTotal);

			TextView textCreditTotal = (TextView)findViewById(R.id.textCreditTotal);
			textCreditTotal.setText(getLang(R.string.total));
			// Only the credit total is shown, relabelled as the plain total; the debit total stays
			// in the layout but invisible.
			findViewById(R.id.layoutDebitTotal).setVisibility(View.INVISIBLE);
			
			// startSetting assigns editAmount, editVatValue and editVatRate, so it must run before
			// the read-only check and the watchers below, which would otherwise act on null
			// fields.
			startSetting();
			startChangeCard();
			gravityLayoutView(R.id.layoutTitleMain);
			
			if (!Setting.isPartCurrency())
			{
				findViewById(R.id.textCurrency).setVisibility(View.GONE);
				findViewById(R.id.layoutCurrency).setVisibility(View.GONE);
			}

			if (!Setting.isPartCost() || !bondsPatterns.isCostCenter)
			{
				findViewById(R.id.textCost).setVisibility(View.GONE);
				findViewById(R.id.editCost).setVisibility(View.GONE);
			}
			
			if (!bondsPatterns.isShowNumberRegester)
			{
				findViewById(R.id.textNumberRegester).setVisibility(View.GONE);
				findViewById(R.id.editNumberRegester).setVisibility(View.GONE);
			}
			
			if (!bondsPatterns.isFieldVATValue)
			{
				findViewById(R.id.textVatValue).setVisibility(View.GONE);
				findViewById(R.id.editVatValue).setVisibility(View.GONE);
			}
			if (!bondsPatterns.isFieldVATRate)
			{
				findViewById(R.id.textVatRate).setVisibility(View.GONE);
				findViewById(R.id.editVatRate).setVisibility(View.GONE);
			}
			
			// The VAT total row is hidden only when the pattern has no VAT value field, no VAT
			// rate field and no VAT calculation.
			if (!bondsPatterns.isFieldVATValue && !bondsPatterns.isFieldVATRate && !bondsPatterns.isCalVAT)
				findViewById(R.id.layoutVatTotal).setVisibility(View.GONE);
			
			// With neither add nor modify rights there is nothing the save button could do, so its
			// layout is removed.
			if (!isAdd && !isModified)
				findViewById(R.id.layoutSave).setVisibility(View.GONE);

			if (bondsPatterns.isReadOnlyVAT)
			{
				editVatValue.setReadOnly();
				editVatRate.setReadOnly();
			}
			

			// Every amount change recomputes totals, and the VAT value too when a non-zero rate is
			// set.
			editAmount.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public void afterTextChanged(Editable s)
				{
					reloadTotal();
				}
			});

			// Typing a VAT value clears the rate so reloadTotal keeps the typed value instead of
			// recomputing it; e.g. entering 15 sets the rate to empty, the rate watcher sees
			// isEditVat false and returns, and reloadTotal with rate 0 leaves 15 and shows it in
			// the VAT total.
			editVatValue.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public void afterTextChanged(Editable s)
				{
					if (isEditVat)
					{
						isEditVat = false;
						editVatRate.setText("");
						reloadTotal();
						isEditVat = true;
						return;
					}
				}
			});

			// A rate change recomputes the VAT value from the amount; the flag is dropped first so
			// the value watcher does not clear the rate that was just typed.
			editVatRate.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public void afterTextChanged(Editable s)
				{
					if (isEditVat)
					{
						isEditVat = false;
						reloadTotal();
						isEditVat = true;
						return;
					}
				}
			});
			// Watchers are armed only after setup, so filling the fields during creation does not
			// trigger them.
			isEditVat = true;
		}
		catch (Exception e)
		{
			// Any failure during creation is logged and the screen is closed rather than left half
			// configured.
			Global.addError("Acc163", e);
			errorSettingClose();
		}
		
	}

	/**
	 * Copies the face account's cost centre into editCost when the pattern uses cost centres and
	 * the account's IsForceCostCenter (hold1, set up in startSetting) is true; an empty or zero
	 * CostGUID leaves the current cost unchanged.
	 */
	public void changeAccountsBund()
	{
		try
		{
			if (bondsPatterns.isCostCenter)
			{
				if (ArbConvert.StrToBool(editAccFace.getHold1()))
				{
					if (!editAccFace.getHold2().equals("00000000-0000-0000-0000-000000000000") && !editAccFace.getHold2().equals(""))
						editCost.setGUID(editAccFace.getHold2());
				}
			}
		}
		catch (Exception e)
		{
			Global.addError("Acc165", e);
		}
	}
	
	/**
	 * Loads the face account's tax and, when the pattern calculates VAT and the tax price is
	 * non-zero, writes it as the rate, negated for tax type 0; e.g. price 15 of type 0 becomes
	 * rate -15, which reloadTotal reads back as rate 15 with type 0. Setting the rate fires the
	 * rate watcher, so totals refresh. Returns true even when an error was logged.
	 */
	private boolean fullAccountVAT(String guidAcc)
	{
		try
		{
			String sql = " select Accounts.GUID, Accounts." + Global.getFieldName() + " as Name " 
					+ "   , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID " 
					+ "  , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName " 
					+ "  , Coalesce(Taxes.Price, 0) as TaxPrice " 
					+ "  , Coalesce(Taxes.Type, 0) as TaxType " 
					+ " from Accounts " 
					+ " left join Taxes on Taxes.GUID = TaxGUID " 
					+ " where Accounts.GUID = '" + guidAcc + "'";

			ArbDbCursor cur = null;
			try
			{
				cur = Global.conSync().rawQuery(sql);
				cur.moveToFirst();
				if (!cur.isAfterLast())
				{
					String taxGUID = cur.getGuid("TaxGUID");
					String textTax = cur.getStr("TaxName");
					double taxPrice = cur.getDouble("TaxPrice");
					int taxType = cur.getInt("TaxType");
					
					if (bondsPatterns.isCalVAT)
					{
						if (taxPrice != 0)
						{
							if (taxType == 0)
								editVatRate.setPrice(taxPrice * -1);
							else
								editVatRate.setPrice(taxPrice);
						}
					}
				}
			}
			finally
			{
				if (cur != null)
					cur.close();
			}
		}
		catch (Exception e)
		{
			Global.addError("Acc157", e);
		}
		return true;
	}
	
	// -------------------------  startSetting  -------------------------
	@Override
	public void startSetting()
	{
		try
		{
			// Configures the BondsBase card: records are numbered by Number and titled by Date,
			// numbering is counted per pattern, and browsing also skips rows in the recycle bin.
			codeField = "Number";
			nameField = "Date";
			latinNameField = "Date";
			whereNumberField = " (BondsPatternsGUID = '" + patternsGUID + "') ";
			whereField = " (BondsPatternsGUID = '" + patternsGUID + "') and (IsRecycleBin = 0) ";
			tableName = "Bonds";
			isLatinCard = false;
			isImageCard = false;
			isColorCard = false;
			isSearchButton = true;
			isReloadBalance = true;
			isShowCodeCard = false;

			// controls
			editDate = (CalendarEdit)findViewById(R.id.editDate);
			editDate.execute(this);

			editNumberRegester = (ArbDBEditTotal)findViewById(R.id.editNumberRegester);
				
			editAccounts = (AccountsEdit)findViewById(R.id.editAccounts);
			editAccounts.textViewID = (TextView)findViewById(R.id.textAccounts);
			editAccounts.execute(this);
			// In Pocket mode the bond account cannot be changed by the user.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket)
				editAccounts.setEnabled(false);
			
			// Bond type 3 relabels the face account caption as employee.
			if (bondsPatterns.typeBond == 3)
			{
				TextView t = (TextView)findViewById(R.id.textAccuntBund);
				t.setText(Global.getLang(R.string.employee));
			}
			
			editAccFace = (AccountsEdit)findViewById(R.id.editAccFace);
			editAccFace.textViewID = (TextView)findViewById(R.id.textAccuntBund);
			// Makes the face picker carry IsForceCostCenter and CostGUID with each chosen account;
			// changeAccountsBund reads them back as hold1 and hold2.
			editAccFace.holdField1 = "IsForceCostCenter";
			editAccFace.holdField2 = "CostGUID";
			editAccFace.execute(this);
			// For a parent default account the picker only offers its children, appended with "
			// and " to any filter the picker already has.
			if (isParentAcc)
			{
				if (!bondsPatterns.accFaceGUID.equals("00000000-0000-0000-0000-000000000000"))
				{
					if (!editAccFace.whereField.equals(""))
						editAccFace.whereField += " and ";
					
					editAccFace.whereField += "(ParentGUID = '" + bondsPatterns.accFaceGUID + "')";
				}
			}

			editAmount = (ArbDBEditText)findViewById(R.id.editAmount);

			editVatValue = (ArbDBEditText)findViewById(R.id.editVatValue);

			editVatRate = (ArbDBEditText)findViewById(R.id.editVatRate);
				
			spinnerCurrency = (CurrencySpinner)findViewById(R.id.spinnerCurrency);
			spinnerCurrency.execute(this);

			editCost = (CostEdit)findViewById(R.id.editCost);
			editCost.textViewID = (TextView)findViewById(R.id.textCost);
			editCost.execute(this);
			
			editTie = (ArbDBEditTotal)findViewById(R.id.editTie);

			// Needs spinnerCurrency and editTie both assigned, so it comes after both lookups.
			setDefCurrency();
			
			spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					changeCurrency(pos);
				}

				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});

			// Choosing a face account updates the cost centre, the shown balance and, when the
			// pattern calculates VAT, the VAT rate from the account's tax.
			editAccFace.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				
				@Override
				public void onSetGuid(String guid, String find)
				{
					changeAccountsBund();
					changeBalance(guid);
					if (bondsPatterns.isCalVAT)
						fullAccountVAT(guid);
				}
			});
		}
		catch (Exception e)
		{
			Global.addError("Acc165", e);
		}
		// The base setup runs last, after the fields and filters it depends on have been set here.
		super.startSetting();
	}
	
	/**
	 * Selects the default currency, records its index and sets the exchange rate to 1.
	 */
	private void setDefCurrency()
	{
		try
		{
			spinnerCurrency.setDefault();
			indexChangeCurrency = spinnerCurrency.getIndex();
			
			editTie.setPrice(1.0); // default first
		}
		catch (Exception e)
		{
			Global.addError("Acc1036", e);
		}
	}
	private void changeCurrency(int pos)
	{
		try
		{
			// The default currency locks the rate at 1 and resets the remembered index, so
			// switching to another currency afterwards loads its rate.
			if (spinnerCurrency.defaultIndex == pos)
			{
				editTie.setEnabled(false);
				editTie.setText("1");
				indexChangeCurrency = -1;
				return;
			}
			
			editTie.setEnabled(true);
			
			// Reselecting the currency whose rate is already loaded keeps the current rate; e.g.
			// picking index 2 loads its rate for the bond date and stores 2, and a later selection
			// of 2 leaves the field as it is.
			if (indexChangeCurrency == pos)
				return;

			indexChangeCurrency = pos;
			
			editTie.setText(ArbDbFormat.price(Global.getCurrencyTie(spinnerCurrency.getGUID(), editDate.getDate())));
		}
		catch (Exception e)
		{
			Global.addError("Acc520", e);
		}
	}
	
	// -------------------------  clearRow  -------------------------
	@Override
	public void clearRow()
	{
		// Resets the form for a new bond after the base reset, presetting accounts from the
		// pattern and settings and hiding the origin link.
		super.clearRow();
		
		try
		{
			editCost.clear();
			editNotes.setText("");
			
			editAmount.setText("");
			editVatValue.setText("");
			editVatRate.setText("");
			
			// The pattern's default bond account wins; without one the bond account falls back to
			// Setting.accBox.
			if (!bondsPatterns.accountDef.equals("00000000-0000-0000-0000-000000000000"))
				editAccounts.setGUID(bondsPatterns.accountDef);
			else
				editAccounts.setGUID(Setting.accBox);
			
			// A parent default face account is only a filter, so it is not preset as the chosen
			// account.
			if (!isParentAcc)
				editAccFace.setGUID(bondsPatterns.accFaceGUID);
			
			// The bond account is re-enabled only when the pattern has no default; it is not
			// disabled here otherwise.
			if (bondsPatterns.accountDef.equals("00000000-0000-0000-0000-000000000000"))
				editAccounts.setEnabled(true);
			
			spinnerCurrency.setDefault();
			
			editNumberRegester.clear();
			
			// Shows the balance for the zero GUID, then reapplies the cost centre rule for
			// whatever face account is now set.
			changeBalance("00000000-0000-0000-0000-000000000000");
			changeAccountsBund();
			
			findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
			startChangeCard();
		}
		catch (Exception e)
		{
			Global.addError("Acc166", e);
		}
	}

	// ------------------------- getRecord -------------------------
	@Override
	public void getRecord(final String guid)
	{
		// Rebuilds one TBondSmart from the bond header and its entry items: lines with a zero
		// ParentVatGUID give the amount and face account, other lines give the VAT. The result is
		// shown on the UI thread, then the origin link is refreshed.
		super.getRecord(guid);

		try
		{
			String sql = " select Bon.Number, Bon.Date, Bon.AccountGUID as AccBond, Bon.Notes, Bon.NumberRegester, Bon.CurrencyGUID, Bon.CurrencyVal, Bon.EntryGUID, ParentVatGUID, Bon.SecurityID, Bon.IsRecycleBin, Bon.ModifiedDate, Bon.UserGUID, "
					+ " EntryBondsItems.AccountGUID, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.CostGUID, EntryBondsItems.ParentVatGUID ";

			sql += " , Accounts.TaxGUID ";
			sql += " , Coalesce(Taxes.Price, 0) as TaxPrice ";
			sql += " , Coalesce(Taxes.Type, 0) as TaxType ";
			
			sql += " from " + tableName + " as Bon ";
			sql += " inner join EntryBondsItems on EntryBondsItems.ParentGUID = Bon.EntryGUID ";
			sql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
			sql += " left join Taxes on Taxes.GUID = Accounts.TaxGUID ";
			
			sql += " where Bon.GUID = '" + guid + "'";
			// The VAT branch below reads item.amount, item.taxGUID and item.taxType, so it relies
			// on the main line being read before its VAT line in this order.
			sql += " order by EntryBondsItems.ParentVatGUID";

			ArbDbCursor cur = null;
			ArbDbClass.TBondSmart item = new ArbDbClass.TBondSmart();
			try
			{
				cur = Global.con().rawQuery(sql);
				
				cur.moveToFirst();
				// True until the first main line is read; header fields are taken once from that
				// line.
				boolean isRead = true;
				// Stored amounts are divided by the bond's rate to show them in the bond currency;
				// e.g. a debit of 375 at rate 3.75 shows 100. A stored rate of 0 keeps the divisor
				// at 1.
				double bondCurrencyVal = 1;
					
				while (!cur.isAfterLast())
				{
					// Security data is read from every row until the first main line has been
					// read.
					if (isRead)
					{
						getRecordSecurity(cur);
					}

					String vatPGUID = cur.getGuid("ParentVatGUID");
			
					// Main lines: the first one also fills the header fields, and the line on the
					// pattern's side supplies amount, face account, cost and tax.
					if (vatPGUID.equals("00000000-0000-0000-0000-000000000000"))
					{
						if (isRead)
						{
							isRead = false;
							
							item.date = cur.getDate("Date");
							item.accGUID = cur.getGuid("AccBond");
							item.notes = cur.getStr("Notes");
							item.numberRegester = cur.getStr("NumberRegester");
							
							item.currencyGUID = cur.getGuid("CurrencyGUID");
							indexChangeCurrency = spinnerCurrency.getIndex();
							item.currencyVal = cur.getDouble("CurrencyVal");
							if (item.currencyVal != 0)
								bondCurrencyVal = item.currencyVal;
							item.isEnable = true;						
						}

						// A debit pattern takes the line with a positive debit as the face line; a
						// credit pattern takes the positive credit; lines with nothing on that
						// side are passed over.
						if (bondsPatterns.isFieldDebit)
						{
							if (cur.getDouble("Debit") > 0)
							{
								item.amount = cur.getDouble("Debit") / bondCurrencyVal;
								item.accFaceGUID = cur.getGuid("AccountGUID");
								item.costGUID = cur.getGuid("CostGUID");

								item.taxPrice = cur.getDouble("TaxPrice");
								item.taxGUID = cur.getGuid("TaxGUID");
								item.taxType = cur.getInt("TaxType");
							}
						}
						if (!bondsPatterns.isFieldDebit)
						{
							if (cur.getDouble("Credit") > 0)
							{
								item.amount = cur.getDouble("Credit") / bondCurrencyVal;
								item.accFaceGUID = cur.getGuid("AccountGUID");
								item.costGUID = cur.getGuid("CostGUID");
								
								item.taxPrice = cur.getDouble("TaxPrice");
								item.taxGUID = cur.getGuid("TaxGUID");
								item.taxType = cur.getInt("TaxType");
							}
						}
					}
					else
					{
						// VAT line: totalD and totalC hold the face amount on the pattern's side
						// so only the matching VAT side is added back.
						double totalD = 0;
						if (bondsPatterns.isFieldDebit)
							totalD = item.amount;
						double totalC = 0;
						if (!bondsPatterns.isFieldDebit)
							totalC = item.amount;
							
						double vatD = cur.getDouble("Debit") / bondCurrencyVal;
						double vatC = cur.getDouble("Credit") / bondCurrencyVal;
						
						// Without a tax on the face account, or with a tax type other than 0, the
						// VAT line is shown as the VAT value and the amount is left alone.
						if (item.taxGUID.equals("00000000-0000-0000-0000-000000000000") || item.taxType != 0)
						{
							if (vatD != 0)
								item.vatValue = vatD;
							if (vatC != 0)
								item.vatValue = vatC;
						}
						else
						{
							// For tax type 0 the VAT is added back into the amount and shown
							// negative; e.g. debit 100 with VAT debit 15 gives amount 115 and VAT
							// value -15, matching reloadTotal's negative rate for type 0.
							if (totalD != 0 && vatD != 0)
								item.amount = totalD + vatD;
								
							if (totalC != 0 && vatC != 0)
								item.amount = totalC + vatC;
		
							if (vatD != 0)
								item.vatValue = vatD * -1;
								
							if (vatC != 0)
								item.vatValue = vatC * -1;
						}
						// Recovers the rate only when the pattern calculates VAT; the addMes calls
						// report the inputs used.
						if (bondsPatterns.isCalVAT)
						{					
							Global.addMes("isCalVAT:" + "True");
							
							double vat = item.vatValue;
							double total = item.amount;
							double tax = item.taxPrice;
							
							Global.addMes("taxPrice:" + item.taxPrice );
							Global.addMes("vat:" + vat);
							Global.addMes("total:" + total);
							
							// The rate is kept only when getCalcVAT on the amount and signed tax
							// matches the stored VAT within isBalanceZero after scaling by 100;
							// otherwise the rate is 0 and the stored VAT value is shown unchanged.
							if (item.taxPrice != 0 && vat !=0 && total !=0)
							{
								if (item.taxType == 0)
									tax = tax * -1;
								if (!Global.isBalanceZero(Global.getCalcVAT(total, tax) * 100.00 - vat * 100.00))
								{
									item.vatRate = 0;
								}
								else
								{
									item.vatRate = tax;
								}
							}
						}
					}
					cur.moveToNext();
				}
			}
			finally
			{
				if (cur != null)
					cur.close();
			}
			
			// A final copy is needed for the Runnable below.
			final ArbDbClass.TBondSmart bondSmart = item;

			// getRecord is also called from the print worker thread, so the fields are filled on
			// the UI thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run()
				{
					// display object
					if (bondSmart.isEnable)
					{
						// isEnable is set only when a main line was read, so a bond without one
						// leaves the form unchanged.
						serRowSmart(bondSmart);
					}
				}
			});
			getStateSource(guid);
		}
		catch (Exception e)
		{
			Global.addError("Acc110", e);
		}
	}
	/**
	 * Fills the form from a loaded bond; the currency is set before the rate so the stored rate
	 * ends up in editTie.
	 */
	private void serRowSmart(ArbDbClass.TBondSmart bondSmart)
	{
		isUpdateVatAuto = false;
		try
		{
			editDate.setDate(bondSmart.date);
			editAccounts.setGUID(bondSmart.accGUID);
			editNotes.setText(bondSmart.notes);
			editNumberRegester.setText(bondSmart.numberRegester);
			
			// The index is recorded right after selecting the currency, so if the selection
			// listener runs for that index, changeCurrency leaves the stored rate in place.
			spinnerCurrency.setGUID(bondSmart.currencyGUID);
			indexChangeCurrency = spinnerCurrency.getIndex();
			editTie.setPrice(bondSmart.currencyVal);
			
			changeBalance(bondSmart.accGUID);

			editAmount.setPrice(bondSmart.amount);
			editAccFace.setGUID(bondSmart.accFaceGUID);
			editCost.setGUID(bondSmart.costGUID);
			
			// Writing rate and value with the watchers on would make the rate recompute the value
			// and the value clear the rate; the final reloadTotal then recomputes the value only
			// when the rate is non-zero.
			isEditVat = false;
			editVatRate.setPrice(bondSmart.vatRate);
			editVatValue.setPrice(bondSmart.vatValue); 
			isEditVat = true;
			
			reloadTotal();
			startChangeCard();
		}
		catch (Exception e)
		{
			Global.addError("Acc819", e);
		}
		finally
		{
			// Restored even when filling the form fails.
			isUpdateVatAuto = true;
		}
	}
	/**
	 * Shows the origin button with the linked entry number when the bond has an entry, and hides
	 * it otherwise; all view changes are posted to the UI thread since this runs after getRecord.
	 */
	private void getStateSource(String guid)
	{
		// The zero GUID means no saved bond, so the link is hidden without a query.
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
				}
			});
			return;
		}
		
		ArbDbCursor cur = null;
		try
		{
			String sql = " select Bonds.EntryGUID, EntryBonds.Number from Bonds " 
					+ " inner join EntryBonds on EntryBonds.Guid = Bonds.EntryGUID "
					+ " where Bonds.GUID = '" + guid + "' ";

			cur = Global.con().rawQuery(sql);
			cur.moveToFirst();
			
			if (!cur.isAfterLast())
			{
				// Kept for clickOrigin; when no row matches, entryGUID keeps its earlier value
				// while the button is hidden.
				entryGUID = cur.getGuid("EntryGUID");
				final String num = cur.getStr("Number");
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
						butOrigin.setText(Global.getLang(R.string.entry_bonds) + ": " + num);
					}
				});
			}
			else
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
					}
				});
			}
		}
		catch (Exception e)
		{
			Global.addError("Acc568", e);
		}
		finally
		{
			// Errors while closing the cursor are logged on their own so they do not replace an
			// earlier error.
			try
			{
				if (cur != null)
					cur.close();
			}
			catch (Exception e)
			{
				Global.addError("Acc568", e);
			}
		}
	}

	// ------------------------- addRow -------------------------
	@Override
	public boolean addRow(final boolean isClear, final boolean isRefresh) throws Exception
	{
		// Base checks run first; then a new bond is numbered one past the highest number in this
		// pattern, e.g. 41 gives 42.
		if (!super.addRow(isClear, isRefresh))
			return false;

		int number = Global.getMaxNumber(tableName, whereNumberField) + 1;
		String date = editDate.getDate();
		String guid = Global.newGuid();

		String notes = editNotes.getStr();
		String accBunGUID = editAccounts.getGUID();
		String accFaceGUID = editAccFace.getGUID();
		double amount = editAmount.getDouble();

		String numRegester = editNumberRegester.getStr();
		
		if (accBunGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
			ArbDbGlobal.showMes(R.string.meg_check_account);					
			return false;
		}

		if (accFaceGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
			ArbDbGlobal.showMes(R.string.meg_check_account);					
			return false;
		}
		
		if (!checkDateSave(editDate.getDateNoTime()))
			return false;
		
		// The face account and the bond account must differ; the comparison ignores case.
		if (accFaceGUID.toUpperCase().equals(accBunGUID.toUpperCase()))
		{
			ArbDbGlobal.showMes(R.string.meg_check_account);					
			return false;
		}

		// Only a zero amount is rejected; negative amounts pass.
		if (amount == 0)
		{
			ArbDbGlobal.showMes(R.string.meg_check_amount);					
			return false;
		}
		// Nothing is written unless the connection check succeeds.
		if (!Global.isCheckConnect(BondsSmart.this))
		{
			Global.showMes(R.string.meg_error_saving);
			return false;
		}
		
		// Writes the header row; the entry lines are written by saveDetails, which rethrows
		// failures, so a details error leaves addRow with an exception instead of the success
		// message.
		String sqlIns = " insert into " + tableName + "  (Number, GUID, Date, BondsPatternsGUID, Notes, AccountGUID, CurrencyGUID, CurrencyVal, NumberRegester, DeviceSave, SecurityID, ModifiedDate, UserGUID) ";
		sqlIns += " values ";
		sqlIns += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			
		ArbDbStatement stm = Global.con().compileStatement(sqlIns);
		stm.bindInt(1, number);
		stm.bindGuid(2, guid);
		stm.bindDate(3, date);
		stm.bindGuid(4, patternsGUID);
		stm.bindStr(5, notes);
		stm.bindGuid(6, accBunGUID);
		stm.bindGuid(7, getCurrencyGUID());
		stm.bindDouble(8, getCurrencyVal());
		stm.bindStr(9, numRegester);
		stm.bindInt(10, Global.getDeviceSave());
		
		stm.bindInt(11, f_SecurityID);
		stm.bindDateTime(12, Global.getDateTimeNow());
		stm.bindGuid(13, Global.userGUID);
		
		stm.executeInsert();
		
		// ----- details -----
		saveDetails(guid, accFaceGUID);
		
		Global.showMes(R.string.meg_added_successfully);
		// The new bond becomes the current record unless the form is being cleared without a
		// refresh.
		if (!isClear || isRefresh)
		{
			currentGuid = guid;
			currentNumber = number;
		}
		// The third argument is 0 here and 1 in modifiedRow.
		addStateRow(number, guid, 0, amount, 0);
		
		startChangeCard();
		return true;
	}

	/**
	 * Runs the follow-up on the UI thread: clear for a new bond when the setting asks for it, or
	 * reload the saved bond when a refresh is asked and the form is not cleared; other
	 * combinations leave the form alone.
	 */
	@Override
	public void afterAdd(final boolean isClear, final boolean isRefresh)
	{
		super.afterAdd(isClear, isRefresh);
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					if (isClear && ArbDbSetting.isNewAfterAdd) {
						clearRow();
					} else if (isRefresh && !ArbDbSetting.isNewAfterAdd) {
						getRecord(currentGuid);
						stateButton();
					}
				}
				catch (Exception e)
				{
					Global.addError("Acc822", e);
				}
			}
		});
	}

	// ------------------------- modifiedRow -------------------------
	@Override
	public boolean modifiedRow(final boolean isClear, final boolean isRefresh) throws Exception
	{
		// Same checks as addRow, except the date check comes after the account checks; the update
		// targets currentGuid and keeps currentNumber.
		if (!super.modifiedRow(isClear, isRefresh))
			return false;
		String date = editDate.getDate();
		String notes = editNotes.getStr();
		String accBunGUID = editAccounts.getGUID();
		String accFaceGUID = editAccFace.getGUID();
		String numRegester = editNumberRegester.getStr();
		double amount = editAmount.getDouble();


		if (accBunGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
			ArbDbGlobal.showMes(R.string.meg_check_account);					
			return false;
		}

		if (accFaceGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
			ArbDbGlobal.showMes(R.string.meg_check_account);					
			return false;
		}
		
		if (accFaceGUID.toUpperCase().equals(accBunGUID.toUpperCase()))
		{
			ArbDbGlobal.showMes(R.string.meg_check_account);					
			return false;
		}
		
		if (!checkDateSave(editDate.getDateNoTime()))
			return false;

		if (amount == 0)
		{
			ArbDbGlobal.showMes(R.string.meg_check_amount);					
			return false;
		}
		if (!Global.isCheckConnect(BondsSmart.this))
		{
			Global.showMes(R.string.meg_error_saving);
			return false;
		}

		// Number and GUID are not in the update, so a bond keeps its number when modified.
		String sqlUp = " update " + tableName + " set  Date = ?, BondsPatternsGUID = ?, Notes = ? , AccountGUID = ?, CurrencyGUID = ?, CurrencyVal = ?, NumberRegester = ?, DeviceSave = ?, SecurityID = ?, ModifiedDate = ?, UserGUID = ? ";
		sqlUp += " where GUID = ? ";

		ArbDbStatement stm = Global.con().compileStatement(sqlUp);

		stm.bindDate(1, date);
		stm.bindGuid(2, patternsGUID);
		stm.bindStr(3, notes);
		stm.bindGuid(4, accBunGUID);
		stm.bindGuid(5, getCurrencyGUID());
		stm.bindDouble(6, getCurrencyVal());
		stm.bindStr(7, numRegester);
		stm.bindInt(8, Global.getDeviceSave());

		stm.bindInt(9, f_SecurityID);
		stm.bindDateTime(10, Global.getDateTimeNow());
		stm.bindGuid(11, Global.userGUID);		
		stm.bindGuid(12, currentGuid);

		stm.executeUpdate();
		// ----- details -----
		saveDetails(currentGuid, accFaceGUID);
		addStateRow(currentNumber, currentGuid, 1, amount, 0);

		Global.showMes(R.string.meg_update_successfully);
		return true;
	}

	/**
	 * After a modification the form is cleared only when both isClear and the new-after-modified
	 * setting are true.
	 */
	@Override
	public void afterModified(final boolean isClear, final boolean isRefresh)
	{
		super.afterModified(isClear, isRefresh);
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if (isClear)
				{
					try
					{
						if (ArbDbSetting.isNewAfterModified)
							clearRow();
					}
					catch (Exception e)
					{
						Global.addError("Acc823", e);
					}
				}
			}
		});
	}

	// =========================
	public void saveDetails(String copyBondsGUID, String accFaceGUID)
	{
		// Builds one TAdapterBonds line from the form and lets BondsAdapter turn it into entry
		// items and save them under the given bond GUID.
		try
		{
			String currencyGUID = spinnerCurrency.getGUID();
			String currencyCode = spinnerCurrency.getCode();
			String costGUID = editCost.getGUID();
			String costName = editCost.getName();
			String notes = editNotes.getStr();
			String date = editDate.getDate();

			double currencyVal = editTie.getDouble();
			// A zero rate is saved as 1.
			if (currencyVal == 0)
				currencyVal = 1;

			// A one-element array; it is handed to the adapter before line[0] is filled, and
			// excute receives it filled.
			ArbDbClass.TAdapterBonds[] line = new ArbDbClass.TAdapterBonds[1];
			
			BondsAdapter BondsAdapter = new BondsAdapter(this, null, line, 0, "00000000-0000-0000-0000-000000000000", currentGuid, editDate.getDate(), getCurrencyGUID(), getCurrencyVal(), bondsPatterns, isEntryBonds,
					false, isConfidentialityHigh);

			line[0] = new ArbDbClass.TAdapterBonds();
			line[0].Number = 1;
			line[0].guid = Global.newGuid();
			line[0].accGUID = editAccFace.getGUID();
			line[0].accName = editAccFace.getName();

			// The amount goes to debit or credit according to the pattern's side; the other side
			// stays at its default.
			if (bondsPatterns.isFieldDebit)
				line[0].debit = editAmount.getDouble();
			else
				line[0].credit = editAmount.getDouble();
			line[0].vatValue = editVatValue.getDouble();
			line[0].vatRate = editVatRate.getDouble();

			line[0].currencyCode = currencyCode;
			line[0].currencyGUID = currencyGUID;
			line[0].currencyTie = currencyVal;
			line[0].costName = costName;
			line[0].costGUID = costGUID;
			line[0].notes = notes;
			BondsAdapter.excute(line, 1, "00000000-0000-0000-0000-000000000000", currentGuid, getCurrencyGUID(), getCurrencyVal(), false);
			
			// The adapter saves the entry lines using the bond date, the spinner currency, the
			// corrected rate and the security ID.
			BondsAdapter.saveDetailsBond(copyBondsGUID, date, currencyGUID, currencyVal, f_SecurityID);
			
		}
		catch (Exception e)
		{
			Global.addError("Acc112", e);
			// Rethrown unchecked so the callers of addRow and modifiedRow see the failure.
			throw new RuntimeException(e);
		}

	}

	
	/**
	 * With final deletion, the linked entry items and then the entry header are removed before the
	 * base deletes the bond, since the entry GUID is looked up from the bond row.
	 */
	@Override
	public void deleteRow() throws Exception
	{

		if (bondsPatterns.isDeleteFinal)
		{
			// delete EntryBonds
			String entGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + currentGuid + "'");

			String sqlDelItems = "delete from EntryBondsItems where ParentGUID = '" + entGUID + "'";
			Global.con().execSQL(sqlDelItems);

			String sqlDelEntry = "delete from EntryBonds where GUID = '" + entGUID + "'";
			Global.con().execSQL(sqlDelEntry);
		}

		super.deleteRow();
	}
	
	// -------------------------  clickSetting  -------------------------	
	public void clickSetting(View view)
	{
		Intent newIntent = new Intent(this, Setting.class);
		startActivity(newIntent);
	}
	// -------------------------  clickPrint  -------------------------	
	public void clickPrint(View view)
	{
		// Print preview follows the global setting.
		clickPrintBond(view, false, Setting.isPrintPreview);
	}

	@Override
	public void printingLatin(View view)
	{
		// Each print entry point runs the base handler, then prints with the Latin-name flag and,
		// for previews, preview forced on.
		super.printingLatin(view);
		clickPrintBond(view, true, Setting.isPrintPreview);
	}
	
	@Override
	public void previewBill(View view)
	{
		super.previewBill(view);
		clickPrintBond(view, false, true);
	}

	@Override
	public void previewLatin(View view)
	{
		super.previewLatin(view);
		clickPrintBond(view, true, true);
	}

	/**
	 * Opens the linked entry as EntryBonds with type 0; nothing happens while entryGUID is the
	 * zero GUID.
	 */
	public void clickOrigin(View view)
	{
		try
		{
			if (!entryGUID.equals("00000000-0000-0000-0000-000000000000"))
			{
				Intent inte = new Intent(this, EntryBonds.class);
				inte.putExtra("GUID", entryGUID);
				inte.putExtra("type", 0);
				startActivity(inte);
			}
		}
		catch (Exception e)
		{
			Global.addError("Acc529", e);
		}
	}
	/**
	 * Shows a wait dialog and prints on a worker thread, saving unsaved edits first.
	 */
	public void clickPrintBond(final View view, final boolean isLatinName, final boolean isPrintPreview)
	{
		try
		{
			showDialogWait(view, R.string.print_please_wait);
			(new Thread() {
				// Unsaved edits (isModifiedHold) are saved inside a transaction; printing happens
				// only if that save succeeded or nothing was pending. A failed save with no
				// exception still commits but prints nothing.
				public void run()
				{
					String copyForm = currentGuid;
					boolean isGoodSave = false;
					
					try
					{
						ArbDbGlobal.isCheckConnect(BondsSmart.this);
						ArbDbGlobal.con().transactionBegin();
						
						if (isModifiedHold)
						{
							if (addOrModified(false, false))
							{
								copyForm = currentGuid;
								isGoodSave = true;
							}
						}
						else
						{
							copyForm = currentGuid;
							isGoodSave = true;
						}
						
						ArbDbGlobal.con().transactionSuccess();
					}
					catch (Exception e)
					{
						Global.addError("Acc685", e);
						
						// On an exception the transaction is rolled back, isGoodSave stays false
						// and nothing is printed.
						ArbDbGlobal.con().transactionRollback();
						ArbDbGlobal.isCheckConnect(BondsSmart.this);
					}
					finally
					{
						// After printing the form is cleared or the bond reloaded, depending on
						// the new-after-print setting.
						if (isGoodSave)
						{
							printBond(isLatinName, Global.userGUID, isPrintPreview);
							
							if (Setting.isNewAfterPrint)
							{
								clearRowOnThread();
							}
							else
							{
								getRecord(copyForm);
							}
							
							startChangeCard();
							stateButton();
						}
						// The wait dialog is closed whether or not printing happened.
						closeDialogWait(view);
					}
				}
			}).start();
			
		}
		catch (Exception e)
		{
			Global.addError("Acc900", e);
		}
	}


	/**
	 * A zero or unreadable rate is treated as 1.
	 */
	public double getCurrencyVal()
	{
		try
		{
			double val = editTie.getDouble();
			if (val != 0)
				return val;
			else
				return 1;
		}
		catch (Exception e)
		{
			Global.addError("Acc463", e);
			return 1;
		}
	}
	/**
	 * Falls back to the database's default currency when the spinner cannot give a GUID.
	 */
	public String getCurrencyGUID()
	{
		try
		{
			return spinnerCurrency.getGUID();
		}
		catch (Exception e)
		{
			Global.addError("Acc463", e);
			return Global.infoDB.CurrencyDefGUID;
		}
			
	}
	public void clickAddItems(View view) {

	}

	/**
	 * Recomputes the VAT value from the rate when the rate is non-zero, then shows amount and VAT
	 * totals; the watchers are paused meanwhile and turned back on in finally.
	 */
	@Override
	public void reloadTotal()
	{
		isEditVat = false;
		try
		{
			double amount = editAmount.getDouble();

			double vatValue = 0;
			double vatRate = editVatRate.getDouble();
			
			// A zero rate leaves the VAT value field as typed or loaded.
			if (vatRate != 0)
			{
				int vatType = 0; // in
				// The rate's sign carries the tax type: negative means type 0 with its absolute
				// value, positive means type 1; e.g. amount -200 and rate -15 give getTax1(200,
				// 15, 0).
				if (vatRate < 0)
				{
					vatRate = vatRate * -1;
					vatType = 0;
				}
				else
					vatType = 1;
				
				// the tax is calculated on the absolute amount
				double total = amount;
				if (total < 0)
					total = -1 * total;
				
				if (total != 0 && vatRate != 0)
					vatValue = ArbDbGlobal.getTax1(total, vatRate, vatType);
				else
					vatValue = 0;
				
				editVatValue.setPrice(vatValue);
			}

			// Read back from the field so both the computed and the typed value reach the total.
			vatValue = editVatValue.getDouble();
			
			//calculate VAT
			editCreditTotal.setPrice(amount);
			editVatTotal.setPrice(vatValue);

			// Total colours follow the pattern's side.
			if (bondsPatterns.isFieldDebit)
			{
				editCreditTotal.setTextColor(Color.BLUE);
				editDebitTotal.setTextColor(-16347130);
			}
			else
			{
				editCreditTotal.setTextColor(Color.RED);
				editDebitTotal.setTextColor(Color.RED);
			}
		}
		catch (Exception e)
		{
			Global.addError("Acc570", e);
		}
		finally
		{
			// Always ends with the watchers enabled, even if they were off when called.
			isEditVat = true;
		}
	}

	
	// -------------------------  private Class  -------------------------
	private class print_latin_clicker implements View.OnLongClickListener
	{
		/**
		 * A long press opens the printer menu; returning true consumes it so no click follows.
		 */
		@Override
		public boolean onLongClick(View v)
		{
			(new AppMenuPrinterBond()).execute(BondsSmart.this, v);
			return true;
		}
	}

	/**
	 * Short press prints through clickPrint.
	 */
	public class print_clicker implements View.OnClickListener
	{
		public void onClick(View v)
		{
			clickPrint(v);
		}
	}

	public class add_items_clicker implements View.OnClickListener
	{
		public void onClick(View v)
		{
			clickAddItems(v);
		}
	}

	public class save_clicker implements View.OnClickListener
	{
		public void onClick(View v)
		{
			clickSave(v);
		}
	}

	public class origin_clicker implements View.OnClickListener
	{
		public void onClick(View v)
		{
			clickOrigin(v);
		}
	}


}
