/*
 * Shows and edits the detail lines of a bond or entry in a ListView, and writes them back to the
 * EntryBondsItems table. The constructor copies the bond pattern flags and calls excute. excute
 * fills the inherited rows array in one of three ways: from the database through fillSQLEntry or
 * fillSQLBond on a fresh start, by keeping the loaded lines through fillHOLD, or with held rows
 * only. The first sqlCount slots hold database lines and the slots after them hold held rows.
 * Removal clicks toggle marks in deleteDetailsRow, which the totals, the save methods and getView
 * all skip or highlight. saveDetailsEntry and saveDetailsBond delete the stored lines and pass a
 * rebuilt EntryItems array to ArbPluginEntryBonds.createItems.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbAccountNew;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbPluginEntryBonds;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class BondsAdapter extends DetailsBondsAdapter {
	/**
	 * Table of detail lines; every load, delete and save here keys its lines by ParentGUID, which
	 * is the entry's GUID.
	 */
	private String tableName = "EntryBondsItems";
	/**
	 * Chooses fillSQLEntry (true) or fillSQLBond (false) when excute loads at start.
	 */
	private boolean isEntryBond = false;
	
	/**
	 * Owning activity; supplies resources and the inflater, and receives reloadTotal after totals
	 * change.
	 */
	private BondsBase act;

	//****************************************************************
	public BondsAdapter(BondsBase activity, ListView list1, ArbDbClass.TAdapterBonds[] rows1, int count1, String entryGUID, String bondGUID, String dateTimeBond, String currencyGUID, double currencyVal, ArbDbClass.BondsPatterns bondsPatterns, boolean isEntryBond1, boolean isStart, boolean isConfidentialityHigh) {
		// isConfidentialityHigh and isCalVAT must be assigned before excute runs, because excute
		// and fillSQLBond read them.
		try {
			// Only a fresh start clears the current selection and all deletion marks.
			if(isStart){
				selectRow = -1;
				clearDeleteDetails();
			}
			this.isConfidentialityHigh = isConfidentialityHigh;
			isEntryBond = isEntryBond1;
			
			isFieldDebit = bondsPatterns.isFieldDebit;
			isFieldCredit = bondsPatterns.isFieldCredit;
			isFieldCurrency = bondsPatterns.isFieldCurrency;
			isFieldCost = bondsPatterns.isCostCenter;
			isFieldNotes = bondsPatterns.isFieldNotes;
			isCostAccBoth = bondsPatterns.isCostAccBoth;

			isFieldVATValue = bondsPatterns.isFieldVATValue;
			isFieldVATRate = bondsPatterns.isFieldVATRate;
			defVatAccGUID = bondsPatterns.defVatAccGUID;

			isCalVAT = bondsPatterns.isCalVAT;
			isEntryEachItem = bondsPatterns.isEntryEachItem;
			
			list = list1;
			currencyValMain = currencyVal;
			currencyGUIDMain = currencyGUID;
			act = activity;
			act1 = activity;
			// Resource colours are the defaults; rowColor2 is set here only when the pattern
			// supplies colours.
			rowColor1 = act.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = act.getResources().getColor(R.color.arb_db_select_row);
			
			// If either pattern colour is not -1, both are replaced; for example color1 = 5 and
			// color2 = -1 gives rowColor1 = 5 and rowColor2 = -1.
			if(bondsPatterns.color1 != -1 || bondsPatterns.color2 != -1) {
				rowColor1 = bondsPatterns.color1;
				rowColor2 = bondsPatterns.color2;
			}

			dateHold = dateTimeBond;
			// The held count passed is 0, so excute loads stored lines only and appends none of
			// rows1.
			excute(rows1, 0, entryGUID, bondGUID, currencyGUID, currencyVal, isStart);
		} catch (Exception ex){
			Global.addError("Acc912", ex);
		}
		
		if (list != null) { // click selects a row, a second click edits it
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The first tap on a row only selects and redraws it; a tap on the row that is
					// already selected opens it for editing.
					if (selectRow != position) { //select
						selectRow = position;
						refresh();											
					} else { //edit
						editRow(position);
					}
				}
			});
		}
	} 
	
	/**
	 * Builds rows as the stored lines followed by countHold held rows. i tracks the last filled
	 * index, and each fill method returns its own last index, or -1 if it filled none. For
	 * example, if fillSQLBond returns 2 and countHold is 2, the held rows land in rows[3] and
	 * rows[4] with numbers 4 and 5.
	 */
	public void excute(ArbDbClass.TAdapterBonds[] rowHold, int countHold, String entryGUID, String bondGUID, String currencyGUID, double currencyVal, boolean isStart) {
		try {
			int i = -1;		
			// With both GUIDs set to the all-zero value, or under high confidentiality, nothing is
			// read from the database and rows is sized for held rows only.
			if ((entryGUID.equals("00000000-0000-0000-0000-000000000000") && bondGUID.equals("00000000-0000-0000-0000-000000000000")) || isConfidentialityHigh) {
				rowCount = countHold;
				rows = new ArbDbClass.TAdapterBonds[rowCount];
			} else {
				if (isStart) {
					if(isEntryBond){
						i = fillSQLEntry(entryGUID, bondGUID, countHold, currencyGUID, currencyVal);
					}else{
						i = fillSQLBond(entryGUID, bondGUID, countHold, currencyGUID, currencyVal);
					}						
				} else { //hold
					// Keeps the sqlCount rows already loaded and reallocates the array so there is
					// room for the new held rows.
					i = fillHOLD(countHold);
				}
			}

			//fill row_hold
			for(int k = 0; k < countHold; k++){
				i++;
				// Held rows are stored by reference and numbered after the stored lines; isNew
				// makes getView format them with priceNone.
				rows[i] = rowHold[k];
				rows[i].Number = i + 1;
				rows[i].isNew = true;
			}
		} catch(Exception ex){
			Global.addError("Acc041", ex);
		}
	}
	
	/**
	 * Resolves the entry from the bond when a bond GUID is given, then loads that entry's lines.
	 * The line on the bond's own account is left out. Returns the last filled index.
	 */
	public int fillSQLEntry(String entryGUID, String bondGUID, int countHold, String currencyGUID, double currencyVal) throws Exception {
		int i = -1;
		String bondAccount;
		if(!bondGUID.equals("00000000-0000-0000-0000-000000000000")){
			String sqlAcc = " select EntryGUID, AccountGUID from Bonds where GUID = '" + bondGUID + "'";
			ArbDbCursor cursBond = Global.con().rawQuery(sqlAcc);
			try {
				cursBond.moveToFirst();
				if(!cursBond.isAfterLast()){
					entryGUID = cursBond.getGuid("EntryGUID");
					bondAccount = cursBond.getGuid("AccountGUID");
				}else{
					entryGUID = "00000000-0000-0000-0000-000000000000";
					bondAccount = "00000000-0000-0000-0000-000000000000";
				}
			}finally {
				cursBond.close();
			}
		}else{
			bondAccount = "00000000-0000-0000-0000-000000000000";
		}		
		// With no entry to read, rows gets only the held slots and sqlCount is 0, so a later
		// fillHOLD copies nothing.
		if(entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
			sqlCount = 0;
			rowCount = countHold;
			rows = new ArbDbClass.TAdapterBonds[rowCount];
			return -1;
		}
	
		try {		
			// Global.getFieldName supplies the name column used for accounts, currencies and cost
			// centres alike.
			String sqlItems = " select it.Number as Number, it.GUID as GUID, it.AccountGUID as AccountGUID, Accounts.Code as AccountCode, Accounts." + Global.getFieldName() + " as AccountName, Currency.Code as CurrencyCode, Currency." + Global.getFieldName() + " as CurrencyName, Coalesce(Cost.Code, '') as CostCode, Coalesce(Cost." + Global.getFieldName() + ", '') as CostName, it.Debit as Debit, it.Credit as Credit, it.CostGUID, it.CurrencyGUID, it.CurrencyVal, it.Notes as Notes from " + tableName + " as it " +						
					" inner join Accounts on Accounts.GUID = AccountGUID " +
					" inner join Currency on Currency.GUID = it.CurrencyGUID " +
					" left join Cost on Cost.GUID = it.CostGUID " +
					" where it.ParentGUID = '" + entryGUID + "' and it.AccountGUID <> '" + bondAccount + "' order by it.Number ";
	
			ArbDbCursor cursItems = Global.con().rawQuery(sqlItems);
			try {
				// The array must be sized from the row count before the loop, because the loop
				// writes by index.
				sqlCount = cursItems.getCountRow();
				rowCount = sqlCount + countHold;
				rows = new ArbDbClass.TAdapterBonds[rowCount];
				cursItems.moveToFirst();						
				while(!cursItems.isAfterLast()){							
					i++;
					rows[i] = new ArbDbClass.TAdapterBonds();
					rows[i].Number = i + 1;
					rows[i].guid = cursItems.getGuid("GUID");
					rows[i].accGUID = cursItems.getGuid("AccountGUID");
					if(Setting.isShowCode){
						rows[i].accName = cursItems.getStr("AccountCode") + "- " + cursItems.getStr("AccountName");
					}else{
						rows[i].accName = cursItems.getStr("AccountName");
					}
					// Stored amounts are divided by CurrencyVal to get them back in the line's own
					// currency; for example Debit 150 with CurrencyVal 1.5 shows 100.
					rows[i].debit = (cursItems.getDouble("Debit") / cursItems.getDouble("CurrencyVal"));
					rows[i].credit = (cursItems.getDouble("Credit") / cursItems.getDouble("CurrencyVal"));
					rows[i].notes = cursItems.getStr("Notes");
					rows[i].costCode = cursItems.getStr("CostCode");
					rows[i].costGUID = cursItems.getGuid("CostGUID");
					rows[i].costName =  cursItems.getStr("CostName");
					// A line in the bond's currency and rate, or in the all-zero currency, gets a
					// blank currency and a tie of 1; on save such a line is converted at the
					// entry's rate instead.
					if(currencyGUID.equals(cursItems.getGuid("CurrencyGUID")) && cursItems.getDouble("CurrencyVal") == currencyVal){
						rows[i].currencyCode = "";
						rows[i].currencyGUID = "00000000-0000-0000-0000-000000000000";
						rows[i].currencyTie = 1;
					}else if(cursItems.getGuid("CurrencyGUID").equals("00000000-0000-0000-0000-000000000000")){
						rows[i].currencyCode = "";
						rows[i].currencyGUID = "00000000-0000-0000-0000-000000000000";
						rows[i].currencyTie = 1;
					}else{
						rows[i].currencyCode = cursItems.getStr("CurrencyName");
						rows[i].currencyGUID = cursItems.getGuid("CurrencyGUID");
						rows[i].currencyTie = cursItems.getDouble("CurrencyVal");
					}		
					cursItems.moveToNext();
				}
			} finally {
				if(cursItems != null) cursItems.close();
			}
				
		} catch (Exception ex){
			Global.addError("Acc264", ex);
		}
		
		return i;
	}
	
	/**
	 * Works like fillSQLEntry, but also reads each account's tax settings. VAT lines (those with a
	 * ParentVatGUID) are folded into their parent rows instead of getting a row of their own. This
	 * takes three passes over the cursor: count, fill the non-VAT rows, then merge the VAT
	 * amounts.
	 */
	public int fillSQLBond(String entryGUID, String bondGUID, int countHold, String currencyGUID, double currencyVal) throws Exception {
		int i = -1;

		String bondAccount;
		if(!bondGUID.equals("00000000-0000-0000-0000-000000000000")){
			String sqlAcc = " select EntryGUID, AccountGUID from Bonds where GUID = '" + bondGUID + "'";
			ArbDbCursor cursBond = Global.con().rawQuery(sqlAcc);
			try {
				cursBond.moveToFirst();
				if(!cursBond.isAfterLast()){
					entryGUID = cursBond.getGuid("EntryGUID");
					bondAccount = cursBond.getGuid("AccountGUID");
				}else{
					entryGUID = "00000000-0000-0000-0000-000000000000";
					bondAccount = "00000000-0000-0000-0000-000000000000";
				}
			}finally {
				cursBond.close();
			}
		}else{
			bondAccount = "00000000-0000-0000-0000-000000000000";
		}
		if(entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
			sqlCount = 0;
			rowCount = countHold;
			rows = new ArbDbClass.TAdapterBonds[rowCount];
			return -1;
		}

		try {		
			String sqlItems = " select it.Number as Number, it.GUID as GUID, it.ParentVatGUID, it.AccountGUID as AccountGUID, Accounts.Code as AccountCode, Accounts." + Global.getFieldName() + " as AccountName, Currency.Code as CurrencyCode, Currency." + Global.getFieldName() + " as CurrencyName, Coalesce(Cost.Code, '') as CostCode, Coalesce(Cost." + Global.getFieldName() + ", '') as CostName, it.Debit as Debit, it.Credit as Credit, it.CostGUID, it.CurrencyGUID, it.CurrencyVal, it.Notes as Notes " +
					" , Accounts.TaxGUID " +
					" , Coalesce(Taxes.Price, 0) as TaxPrice " +
					" , Coalesce(Taxes.Type, 0) as TaxType " +
					" from " + tableName + " as it " +
					" inner join Accounts on Accounts.GUID = it.AccountGUID " +
					" inner join Currency on Currency.GUID = it.CurrencyGUID " +
					" left join Taxes on Taxes.GUID = Accounts.TaxGUID " +
					" left join Cost on Cost.GUID = it.CostGUID " +
					" where it.ParentGUID = '" + entryGUID + "' and it.AccountGUID <> '" + bondAccount + "' order by it.Number ";
	
			ArbDbCursor cursItems = null;

			try {
				cursItems = Global.con().rawQuery(sqlItems);
				cursItems.moveToFirst();
				//VAT items are merged into their parent rows, so they are not counted
				int countItems = cursItems.getCountRow();
				// For example, 5 lines of which 2 carry a ParentVatGUID give countItems = 3, which
				// sizes the array before it is filled.
				while(!cursItems.isAfterLast()) {
					if(!cursItems.getGuid("ParentVatGUID").equals("00000000-0000-0000-0000-000000000000")) {
						countItems--;
					}
					cursItems.moveToNext();
				}
				Global.addMes("countItems: " + countItems);	
				sqlCount = countItems;
				rowCount = sqlCount + countHold;
				rows = new ArbDbClass.TAdapterBonds[rowCount];
				cursItems.moveToFirst();
				while(!cursItems.isAfterLast()) {
					// Only lines without a parent VAT link become rows; VAT lines are handled in
					// the third pass.
					boolean bParentVatGUID = cursItems.getGuid("ParentVatGUID").equals("00000000-0000-0000-0000-000000000000");
					if(bParentVatGUID) {
						i++;
						rows[i] = new ArbDbClass.TAdapterBonds();
						rows[i].Number = i + 1;
						rows[i].guid = cursItems.getGuid("GUID");

						rows[i].accGUID = cursItems.getGuid("AccountGUID");
						if(Setting.isShowCode){
							rows[i].accName = cursItems.getStr("AccountCode") + "- " + cursItems.getStr("AccountName");
						} else{
							rows[i].accName = cursItems.getStr("AccountName");
						}
						rows[i].debit = (cursItems.getDouble("Debit") / cursItems.getDouble("CurrencyVal"));
						rows[i].credit = (cursItems.getDouble("Credit") / cursItems.getDouble("CurrencyVal"));
						rows[i].notes = cursItems.getStr("Notes");
						rows[i].costCode = cursItems.getStr("CostCode");
						rows[i].costGUID = cursItems.getGuid("CostGUID");
						rows[i].costName =  cursItems.getStr("CostName");

						rows[i].taxGUID = cursItems.getGuid("TaxGUID");
						rows[i].taxPrice = cursItems.getDouble("TaxPrice");
						rows[i].taxType = cursItems.getInt("TaxType");

						// The GUIDs are compared in upper case here, so a difference in letter
						// case alone does not count as a different currency.
						if(currencyGUID.toUpperCase().equals(cursItems.getGuid("CurrencyGUID").toUpperCase()) && cursItems.getDouble("CurrencyVal") == currencyVal) {
							rows[i].currencyCode = "";
							rows[i].currencyGUID = "00000000-0000-0000-0000-000000000000";
							rows[i].currencyTie = 1;
						} else if(cursItems.getGuid("CurrencyGUID").equals("00000000-0000-0000-0000-000000000000")) {
							rows[i].currencyCode = "";
							rows[i].currencyGUID = "00000000-0000-0000-0000-000000000000";
							rows[i].currencyTie = 1;
						} else {
							rows[i].currencyCode = cursItems.getStr("CurrencyName");
							rows[i].currencyGUID = cursItems.getGuid("CurrencyGUID");
							rows[i].currencyTie = cursItems.getDouble("CurrencyVal");
						}
					}
					cursItems.moveToNext();
				}
				//**
				//set vat value
				cursItems.moveToFirst();
				// Each VAT line is matched to its parent row by GUID, ignoring case, across the
				// whole array.
				while(!cursItems.isAfterLast()) {
					String parentVatGUID = cursItems.getGuid("ParentVatGUID");

					if(!parentVatGUID.equals("00000000-0000-0000-0000-000000000000")){
						for(int k = 0; k < rows.length; k++){
							if(rows[k] != null && rows[k].guid.toUpperCase().equals(parentVatGUID.toUpperCase())) {

								double debitItem = rows[k].debit;
								double creditItem = rows[k].credit;
								double debitVat = cursItems.getDouble("Debit") / cursItems.getDouble("CurrencyVal");
								double creditVat = cursItems.getDouble("Credit") / cursItems.getDouble("CurrencyVal");

								// For an account tax of type 0, the VAT is added back into the
								// amount and vatValue is stored as a negative number. For example,
								// debit 100 with a VAT line debit of 15 gives debit 115 and
								// vatValue -15. saveDetailsBond reverses this, posting 100 to the
								// item and 15 to VAT.
								if(!rows[k].taxGUID.equals("00000000-0000-0000-0000-000000000000") && rows[k].taxType == 0) {
									if(debitItem != 0 && debitVat != 0) rows[k].debit = debitItem + debitVat;
									if(creditItem != 0 && creditVat != 0) rows[k].credit = creditItem + creditVat;
									if(debitVat != 0) rows[k].vatValue = debitVat * -1;
									if(creditVat != 0) rows[k].vatValue = creditVat * -1;
								} else {
									if(debitVat != 0) rows[k].vatValue = debitVat;
									if(creditVat != 0) rows[k].vatValue = creditVat;
								}
								//set vat rate
								if(isCalVAT) {
									double vatValue = rows[k].vatValue;
									double valueTotal = rows[k].debit + rows[k].credit;

									if(rows[k].taxPrice != 0 && vatValue != 0 && valueTotal != 0) {
										double vatRate = rows[k].taxPrice;

										if(rows[k].taxType == 0) {
											vatRate = vatRate * -1;
										}

										// The rate is kept only if Global.getCalcVAT on the row
										// total at that rate, scaled by 100, balances with the
										// stored VAT scaled by 100 according to
										// Global.isBalanceZero; otherwise the rate is set to 0.
										double calVatRate = Global.getCalcVAT(valueTotal, vatRate);
										calVatRate = calVatRate * 100;
										double currVatRate = vatValue * 100;
										if(!Global.isBalanceZero(calVatRate - currVatRate)) vatRate = 0;

										//set vat rate
										rows[k].vatRate = vatRate;
									}
								}
							}
						}
					}
					cursItems.moveToNext();
				}
			} finally {
				if(cursItems != null) cursItems.close();
			}		
		} catch (Exception ex){
			Global.addError("Acc264", ex);
		}
		
		return i;
	}
	
	/**
	 * Keeps the first sqlCount loaded rows while making room for countHold new slots. It needs
	 * rows to still hold at least sqlCount filled entries. isNew is not copied, so these rows stay
	 * formatted as loaded lines. Returns sqlCount - 1.
	 */
	public int fillHOLD(int countHold){
		int i = -1;
		
		try {
			// A temporary copy is needed because rows is replaced by a new, larger array before
			// the values are copied back.
			ArbDbClass.TAdapterBonds[] rowSQL = new ArbDbClass.TAdapterBonds[sqlCount];
			for(int k = 0; k < sqlCount; k++){
				rowSQL[k] = new ArbDbClass.TAdapterBonds();
				rowSQL[k].guid = rows[k].guid;
				rowSQL[k].itemGUID = rows[k].itemGUID;
				rowSQL[k].entryGUID = rows[k].entryGUID;
				rowSQL[k].Number = rows[k].Number;
				rowSQL[k].accName = rows[k].accName;
				rowSQL[k].accGUID = rows[k].accGUID;
				rowSQL[k].debit = rows[k].debit;
				rowSQL[k].credit = rows[k].credit;
				rowSQL[k].vatValue = rows[k].vatValue;
				rowSQL[k].vatRate = rows[k].vatRate;
				rowSQL[k].currencyCode = rows[k].currencyCode;
				rowSQL[k].currencyGUID = rows[k].currencyGUID;
				rowSQL[k].currencyTie = rows[k].currencyTie;
				rowSQL[k].costCode = rows[k].costCode;
				rowSQL[k].costGUID = rows[k].costGUID;
				rowSQL[k].costName = rows[k].costName;
				rowSQL[k].taxGUID = rows[k].taxGUID;
				rowSQL[k].taxName = rows[k].taxName;
				rowSQL[k].taxPrice = rows[k].taxPrice;
				rowSQL[k].taxType = rows[k].taxType;
				rowSQL[k].notes = rows[k].notes;
			}

			rowCount = sqlCount + countHold;
			rows = new ArbDbClass.TAdapterBonds[rowCount];
	
			for(int j = 0; j < sqlCount; j++){ //copy back the rows loaded from the database
				i++;
				rows[i] = new ArbDbClass.TAdapterBonds();				
				rows[i].guid = rowSQL[j].guid;
				rows[i].itemGUID = rowSQL[j].itemGUID;
				rows[i].entryGUID = rowSQL[j].entryGUID;
				rows[i].Number = rowSQL[j].Number;
				rows[i].accName = rowSQL[j].accName;
				rows[i].accGUID = rowSQL[j].accGUID;
				rows[i].debit = rowSQL[j].debit;
				rows[i].credit = rowSQL[j].credit;
				rows[i].vatValue = rowSQL[j].vatValue;
				rows[i].vatRate = rowSQL[j].vatRate;
				rows[i].currencyCode = rowSQL[j].currencyCode;
				rows[i].currencyGUID = rowSQL[j].currencyGUID;
				rows[i].currencyTie = rowSQL[j].currencyTie;
				rows[i].costCode = rowSQL[j].costCode;
				rows[i].costGUID = rowSQL[j].costGUID;
				rows[i].costName = rowSQL[j].costName;
				rows[i].taxGUID = rowSQL[j].taxGUID;
				rows[i].taxName = rowSQL[j].taxName;
				rows[i].taxPrice = rowSQL[j].taxPrice;
				rows[i].taxType = rowSQL[j].taxType;
				rows[i].notes = rowSQL[j].notes;
			}		
		} catch(Exception ex){
			Global.addError("Acc265", ex);
		}
		
		return i;
	}
	
	/**
	 * Selects and scrolls to the first row with this GUID; if none matches, the selection is left
	 * unchanged.
	 */
	public void setSelect(String guid){
		for(int j = 0; j < rowCount; j++){
			if(rows[j].guid.equals(guid)){
				selectRow = j;
				list.setSelection(j);
				break;
			}
		}
	}
	
	/**
	 * Returns the first index whose GUID matches, or -1.
	 */
	public int getIndexGUID(String guid){
		for(int j = 0; j < rowCount; j++){
			if(rows[j].guid.equals(guid)){
				return j;
			}
		}
		return -1;
	}
	
	//**************************************************************
	
	public void saveDetailsEntry(String entryGUID, String entryCurrencyGUID, double entryCurrencyVal) throws Exception {
		//delete all
		String sqlDel = "delete from " + tableName + " where ParentGUID = '" + entryGUID + "'";
		// Saving an entry first deletes all its stored lines, so the rows passed to createItems
		// replace them completely.
		Global.con().execSQL(sqlDel);	
		
		// The array is sized three slots per row to match the bond layout; this entry path fills
		// at most one slot per row.
		ArbDbClass.EntryItems[] itemArr = new ArbDbClass.EntryItems[rowCount * 3];
		//Insert items:
		int k = -1;
			
		for(int j = 0; j < rowCount; j++) {
			// Rows marked for deletion are skipped, so they disappear when the entry is re-saved.
			if(isDeleteDetails(rows[j].guid) == -1){
				k++;
				
				itemArr[k] = new ArbDbClass.EntryItems();
				itemArr[k].guid = Global.newGuid();
		
				itemArr[k].accGUID = rows[j].accGUID;

				// rowCount also counts marked rows. With exactly two rows, each line takes the
				// other's account as its contra; with any other count the contra is the all-zero
				// GUID.
				if(rowCount == 2){
					if(j == 0) {
						itemArr[k].contraGUID = rows[1].accGUID;
					} else {
						itemArr[k].contraGUID = rows[0].accGUID;
					}
				} else {
					itemArr[k].contraGUID = "00000000-0000-0000-0000-000000000000";
				}
				
				// A row with no currency of its own is converted at the entry's rate; for example
				// debit 100 at rate 3.75 is saved as 375 in the entry currency.
				if(rows[j].currencyGUID.equals("00000000-0000-0000-0000-000000000000")){
					itemArr[k].debit = rows[j].debit * entryCurrencyVal;
					itemArr[k].credit = rows[j].credit * entryCurrencyVal;
		
					itemArr[k].currencyGUID = entryCurrencyGUID;
					itemArr[k].currencyVal = entryCurrencyVal;
				}else{
					itemArr[k].debit = rows[j].debit * rows[j].currencyTie;
					itemArr[k].credit = rows[j].credit * rows[j].currencyTie;
		
					itemArr[k].currencyGUID = rows[j].currencyGUID;
					itemArr[k].currencyVal = rows[j].currencyTie;
				}
				itemArr[k].notes = rows[j].notes;
				itemArr[k].costGUID = rows[j].costGUID;
			}
		}
		// k is passed as the last filled index, not as a count.
		new ArbPluginEntryBonds().createItems(itemArr, k, entryGUID, Global.userGUID, false, true);
	}

	public void saveDetailsBond(String bondGUID, String dateTimeBond, String entryCurrencyGUID, double entryCurrencyVal, int securityID) throws Exception {
		// Finds the bond's entry, creates or updates the EntryBonds header, then replaces its
		// lines. Each row can produce three lines: an item line, an optional VAT line, and a
		// balancing line on the bond account unless isEntryEachItem is set.
		Global.addMes("saveBondDetails: " + bondGUID);
		
		String sqlAcc = " select EntryGUID, AccountGUID from Bonds where GUID = '" + bondGUID + "'";
		ArbDbCursor cursBond = Global.con().rawQuery(sqlAcc);
		String entryGUID;
		String bondAccount;
		try {
			cursBond.moveToFirst();
			if(!cursBond.isAfterLast()) {
				entryGUID = cursBond.getGuid("EntryGUID");
				bondAccount = cursBond.getGuid("AccountGUID");
			} else {
				entryGUID = "00000000-0000-0000-0000-000000000000";
				bondAccount = "00000000-0000-0000-0000-000000000000";
			}
		}finally {
			cursBond.close();
		}
		
		
		Global.addMes("EntryBonds GUID = '" + entryGUID + "'");
		// If no header with this GUID exists, which includes the case where the bond had none, a
		// new header is numbered one above the highest number among headers with IsEntryStart = 0.
		if (Global.con().getCount("EntryBonds", "GUID = '" + entryGUID + "'") == 0){
			int maxNumber = ArbDbGlobal.getMaxNumber("EntryBonds", "IsEntryStart = 0") + 1;
	
			// The new header gets a fresh GUID, and the bond is then pointed at it, so later loads
			// find these lines.
			entryGUID = Global.newGuid();
			String sqlEntryBond = " insert into EntryBonds " + 
					" (Number, GUID, Date, Notes, CurrencyGUID, CurrencyVal, IsEntryStart, SecurityID, ModifiedDate, UserGUID) " +
					" values " +
					" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
	
			ArbDbStatement pStm = Global.con().compileStatement(sqlEntryBond);
			int index = 0;
			pStm.bindInt(++index, maxNumber);
			pStm.bindGuid(++index, entryGUID);
			pStm.bindDate(++index, dateTimeBond);
			pStm.bindStr(++index, "");
			pStm.bindGuid(++index, entryCurrencyGUID);
			pStm.bindDouble(++index, entryCurrencyVal);
			pStm.bindBool(++index, false);
			pStm.bindInt(++index, securityID);
			pStm.bindDateTime(++index, Global.getDateTimeNow());
			pStm.bindGuid(++index, Global.userGUID);
			pStm.executeInsert();
	
			
			String sqlBond = " update Bonds set " +
						" EntryGUID = ? " +
						" where GUID = ?";
			pStm = Global.con().compileStatement(sqlBond);
			index = 0;
			
			pStm.bindGuid(++index, entryGUID);
			pStm.bindGuid(++index, bondGUID);
			pStm.executeUpdate();
		}else{		
			// If the header already exists, it is updated in place and keeps its number and GUID.
			String sqlUpdateBond = " update EntryBonds set " +
					" Date = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, SecurityID = ?, ModifiedDate = ?, UserGUID = ? " +
					" where GUID = ? ";
			ArbDbStatement pStmUpdateBond = Global.con().compileStatement(sqlUpdateBond);
			int index = 0;
			pStmUpdateBond.bindDate(++index, dateTimeBond);
			pStmUpdateBond.bindStr(++index, "");
			pStmUpdateBond.bindGuid(++index, entryCurrencyGUID);
			pStmUpdateBond.bindDouble(++index, entryCurrencyVal);
			pStmUpdateBond.bindInt(++index, securityID);
			pStmUpdateBond.bindDateTime(++index, Global.getDateTimeNow());
			pStmUpdateBond.bindGuid(++index, Global.userGUID);
			pStmUpdateBond.bindGuid(++index, entryGUID);
			pStmUpdateBond.executeUpdate();
		}
		
		
		//Delete all
		String sqlDel = "delete from " + tableName + " where ParentGUID = '" + entryGUID + "'";
		// Old lines are deleted only after the header is settled, so entryGUID here is the final
		// GUID.
		Global.con().execSQL(sqlDel);	
		
		ArbDbClass.EntryItems[] itemArr = new ArbDbClass.EntryItems[rowCount * 3];
		//Insert items:
		int k = -1;
			
		// Cost centres taken from the bond account and from the default VAT account are used for
		// the balancing and VAT lines.
		String bondCostGUID = ArbDbAccountNew.getCostAccount(bondAccount);
		String vatCostGUID = ArbDbAccountNew.getCostAccount(defVatAccGUID);
		for(int j = 0; j < rowCount; j++) {
			if(isDeleteDetails(rows[j].guid) == -1){
				String currGUID = rows[j].currencyGUID;
				double currVal = rows[j].currencyTie;
				
				if(currGUID.equals("00000000-0000-0000-0000-000000000000")){
					currGUID = entryCurrencyGUID;
					currVal = entryCurrencyVal;
				}			
				
				String costGUID = rows[j].costGUID;
				// With isCostAccBoth set, each balancing line takes its row's cost centre;
				// otherwise it keeps the bond account's cost centre.
				bondCostGUID = isCostAccBoth? costGUID : bondCostGUID;
				
				double debit = rows[j].debit;
				double credit = rows[j].credit;
				
				double vatValue = rows[j].vatValue;
				
				String notes = rows[j].notes;
					
				// debitBond and creditBond are captured before any adjustment. For example, debit
				// 100 with vatValue 15 gives an item debit of 100 and a bond credit of 115. Debit
				// 115 with vatValue -15 gives an item debit of 100 and a bond credit of 115.
				double debitVat = 0;
				double creditBond = credit;
				double debitBond = debit;
				if(vatValue > 0) { //vat is added to the bond account side
					if(credit != 0) creditBond = credit + vatValue;
					if(debit != 0) debitBond = debit + vatValue;
				} else if(vatValue < 0) { //vat is taken from the item side
					if(credit != 0) credit = credit + vatValue;
					if(debit != 0) debit = debit + vatValue;
				}
				
				//items
				k++;
				itemArr[k] = new ArbDbClass.EntryItems();
				
				itemArr[k].guid = Global.newGuid();
		
				itemArr[k].accGUID = rows[j].accGUID;
				itemArr[k].accName = rows[j].accName;
		
				itemArr[k].contraGUID = bondAccount;
				
				itemArr[k].debit = debit * currVal;
				itemArr[k].credit = credit * currVal;
				
				itemArr[k].costGUID = costGUID;
		
				itemArr[k].currencyGUID = currGUID;
				itemArr[k].currencyVal = currVal;
		
				itemArr[k].notes = notes;
					
				// The VAT line always carries a positive amount. It goes to debit when the item
				// has a debit, otherwise to credit when the item has a credit, and is zero on both
				// sides when the item has neither.
				if(vatValue != 0) {
					if(vatValue < 0) vatValue = vatValue * (-1);
					
					if(debit != 0) {
						debitVat = vatValue;
						vatValue = 0;
					} else if(credit == 0) {
						vatValue = 0;
					}
					
					k++;
					itemArr[k] = new ArbDbClass.EntryItems();
					
					itemArr[k].guid = Global.newGuid();
			
					itemArr[k].accGUID = defVatAccGUID;
							
					itemArr[k].contraGUID = bondAccount;
					
					itemArr[k].debit = debitVat * currVal;
					itemArr[k].credit = vatValue * currVal;
					
					itemArr[k].costGUID = vatCostGUID;
			
					itemArr[k].currencyGUID = currGUID;
					itemArr[k].currencyVal = currVal;
				
					// Links the VAT line to the item line just added; fillSQLBond uses this link
					// to fold the VAT back into that row.
					itemArr[k].parentVatGUID = itemArr[k - 1].guid;

					itemArr[k].notes = "" + Global.getLang(R.string.account_vat) + ": " + itemArr[k - 1].accName;
				}
					
				// The balancing line swaps the row's debit and credit onto the bond account. It
				// uses the entry's currency and rate, while the amounts are multiplied by the
				// row's rate.
				if(!isEntryEachItem){
					k++;
					itemArr[k] = new ArbDbClass.EntryItems();
					
					itemArr[k].guid = Global.newGuid();
			
					itemArr[k].accGUID = bondAccount;
							
					itemArr[k].contraGUID = rows[j].accGUID;
					
					itemArr[k].debit = creditBond * currVal;
					itemArr[k].credit = debitBond * currVal;
					
					itemArr[k].costGUID = bondCostGUID;
			
					itemArr[k].currencyGUID = entryCurrencyGUID;
					itemArr[k].currencyVal = entryCurrencyVal;
				
					itemArr[k].notes = notes;
				}
			}
		}
		
		new ArbPluginEntryBonds().createItems(itemArr, k, entryGUID, Global.userGUID, false, true);
	}
	
	public void deleteDetails(String bondGUID)throws Exception {	
		// Deletes the bond's entry lines first and then its EntryBonds header, both found through
		// the EntryGUID stored on the bond.
		String entryGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + bondGUID + "'");
		
		String sqlDel1 = "delete from " + tableName + " where ParentGUID = '" + entryGUID + "'";
		Global.con().execSQL(sqlDel1);
		
		String sqlDel2 = "delete from EntryBonds where GUID = '" + entryGUID + "'";
		Global.con().execSQL(sqlDel2);
	}
	
	/**
	 * Returns false if any row not marked for deletion already uses this account, and true
	 * otherwise, including after a logged exception.
	 */
	public boolean checkDetails(String accGUID) {
		try {
			for(int j = 0; j < rowCount; j++) {
				if(isDeleteDetails(rows[j].guid) == -1){
					if(rows[j].accGUID.equals(accGUID)){
						return false;
		            }
				}
			}
		} catch(Exception ex) {
			Global.addError("Acc013", ex);
		}		
		
		return true;
	}
	
	public int getCountRow() {
		return rowCount;
	}
	
	public double getTotalDebit(){
		double totalDebit = 0;
		try {
			// Each amount is converted into the main currency as amount * tie / currencyValMain;
			// for example debit 100 with tie 3.75 and main rate 3.75 adds 100.
			for(int j = 0; j < rowCount; j++) {
				if(isDeleteDetails(rows[j].guid) == -1){
					totalDebit += rows[j].debit * currencyTie(j) / currencyValMain;
				}
			}
		} catch(Exception ex){
			Global.addError("Acc006", ex);
		}
		return totalDebit;
	}
	
	public double getTotalVat(){
		double totalVat = 0;
		try {
			for(int j = 0; j < rowCount; j++) {
				if(isDeleteDetails(rows[j].guid) == -1){
					// vatValue is signed, so type-0 VAT, which is stored as a negative number,
					// lowers this total.
					totalVat += rows[j].vatValue * currencyTie(j) / currencyValMain;
				}
			}
		} catch(Exception ex){
			Global.addError("Acc006", ex);
		}
		return totalVat;
	}
	
	public double getTotalCredit(){
		double totalCredit = 0;
		try {
			for(int j = 0; j < rowCount; j++) {
				if(isDeleteDetails(rows[j].guid) == -1){
					totalCredit += rows[j].credit * currencyTie(j) / currencyValMain;
				}
			}
		}catch(Exception ex){
			Global.addError("Acc012", ex);
		}		
		return totalCredit;
	}
	
	/**
	 * Recomputes vatValue from each row's stored rate, using the absolute value of debit minus
	 * credit as the base. A negative rate means tax type 0. Rows with a zero rate keep their
	 * current vatValue.
	 */
	public void updateVat(){
		try {
			for(int j = 0; j < rowCount; j++) {
				if(isDeleteDetails(rows[j].guid) == -1){
					double vatValue = rows[j].vatRate; //vat rate
					if(vatValue != 0) {
						int vatType = 1;
						if(vatValue < 0) {
							vatValue = vatValue * (-1);
							vatType = 0;
						}
						
						double debitValue = rows[j].debit - rows[j].credit;
						if(debitValue < 0) debitValue = debitValue * (-1);
						
						if(debitValue != 0 && vatValue != 0) debitValue = ArbDbGlobal.getTax1(debitValue, vatValue, vatType);			
						else debitValue = 0;
						
						rows[j].vatValue = debitValue;
					}
				}
			}		
		} catch(Exception ex){
			Global.addError("Acc012", ex);
		}		
	}
	
	public int getTotalRows() {
		// Counts only rows not marked for deletion, unlike getCount, which also includes marked
		// rows.
		int k = 0;
		try {
			for(int j = 0; j < rowCount; j++) {
				if(isDeleteDetails(rows[j].guid) == -1){
					k++;
				}
			}
		}catch(Exception ex){
			Global.addError("Acc687", ex);
		}
		return k;
	}
	
	
	//****************************************************************
	//Adapter.
	private class LayoutView {
		/**
		 * View holder, created once per inflated row view and kept in the view's tag so recycled
		 * views skip the findViewById lookups.
		 */
		LinearLayout linearRemove;
		ImageView imageRemove;
		TextView
				textNumber,
				textAccount,
				textDebit,
				textCredit,
				textVatValue,
				textVatRate,
				textCurrency,
				textCost,
				textNotes;

		/**
		 * The remove image is left out, so it keeps its own background.
		 */
		void setBackgroundColor(int color) {
			linearRemove.setBackgroundColor(color);
			textNumber.setBackgroundColor(color);
			textAccount.setBackgroundColor(color);
			textDebit.setBackgroundColor(color);
			textCredit.setBackgroundColor(color);
			textVatValue.setBackgroundColor(color);
			textVatRate.setBackgroundColor(color);
			textNotes.setBackgroundColor(color);
			textCurrency.setBackgroundColor(color);
			textCost.setBackgroundColor(color);
		}

		void setTextColor(int color) {
			textNumber.setTextColor(color);
			textAccount.setTextColor(color);
			textDebit.setTextColor(color);
			textCredit.setTextColor(color);
			textVatValue.setTextColor(color);
			textVatRate.setTextColor(color);
			textNotes.setTextColor(color);
			textCurrency.setTextColor(color);
			textCost.setTextColor(color);
		}
	}
	@Override
	public int getCount() {
		// Includes marked rows and any unfilled slots, which getView draws red or blank.
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup vg) {
		LayoutView lay = null;
		try{
			 
			LayoutInflater inflater = act.getLayoutInflater();
			if (v == null) { 
				lay=new LayoutView();

				v = inflater.inflate(R.layout.box_details_entry_bonds, null);

				lay.textNumber=(TextView) v.findViewById(R.id.textNumber);
				Global.setSizeTextView(lay.textNumber);
				
				lay.textAccount=(TextView) v.findViewById(R.id.textAccount);
				Global.setSizeTextView(lay.textAccount);
				
				lay.textDebit=(TextView) v.findViewById(R.id.textDebit);
				Global.setSizeTextView(lay.textDebit);
				
				lay.textCredit=(TextView) v.findViewById(R.id.textCredit);
				Global.setSizeTextView(lay.textCredit);
				
				lay.textVatValue = (TextView) v.findViewById(R.id.textVatValue);
				Global.setSizeTextView(lay.textVatValue);

				lay.textVatRate = (TextView) v.findViewById(R.id.textVatRate);
				Global.setSizeTextView(lay.textVatRate);

				lay.textNotes = (TextView) v.findViewById(R.id.textNotes);
				Global.setSizeTextView(lay.textNotes);
				
				lay.textCurrency = (TextView) v.findViewById(R.id.textCurrency);
				Global.setSizeTextView(lay.textCurrency);
				
				lay.textCost = (TextView) v.findViewById(R.id.textCost);
				Global.setSizeTextView(lay.textCost);
				
				lay.imageRemove=(ImageView) v.findViewById(R.id.imageRemove);
				lay.linearRemove=(LinearLayout) v.findViewById(R.id.linearRemove);

				lay.imageRemove.setVisibility(View.VISIBLE);

				if(!isFieldDebit) {
					v.findViewById(R.id.layoutDebit).setVisibility(View.GONE);
				}
				if(!isFieldCredit) {
					v.findViewById(R.id.layoutCredit).setVisibility(View.GONE);
				}
				if(!isFieldVATValue) {
					v.findViewById(R.id.layoutVatValue).setVisibility(View.GONE);
				}

				if(!isFieldVATRate) {
					v.findViewById(R.id.layoutVatRate).setVisibility(View.GONE);
				}

				if(!isFieldCurrency) {
					v.findViewById(R.id.linearCurrency).setVisibility(View.GONE);
				}
				if(!isFieldCost) {
					v.findViewById(R.id.linearCost).setVisibility(View.GONE);
				}
				if(!isFieldNotes) {
					v.findViewById(R.id.layoutNotes).setVisibility(View.GONE);
				}

				v.setTag(lay);

			} else {
				lay = (LayoutView) v.getTag();
			}			
			// A filled row shows its values; an unfilled slot is drawn blank but still gets remove
			// listeners.
			if (rows[position] != null){	//sql: rows
				lay.textNumber.setText(Integer.toString(rows[position].Number));
				lay.textAccount.setText(rows[position].accName);
				// Held rows (isNew) use priceNone formatting, while loaded rows use price.
				if (rows[position].isNew) {
					lay.textDebit.setText(ArbDbFormat.priceNone(rows[position].debit));
					lay.textCredit.setText(ArbDbFormat.priceNone(rows[position].credit));
					lay.textVatValue.setText(ArbDbFormat.priceNone(rows[position].vatValue));
					lay.textVatRate.setText(ArbDbFormat.priceNone(rows[position].vatRate));
				} else {
					lay.textDebit.setText(ArbDbFormat.price(rows[position].debit));
					lay.textCredit.setText(ArbDbFormat.price(rows[position].credit));
					lay.textVatValue.setText(ArbDbFormat.price(rows[position].vatValue));
					lay.textVatRate.setText(ArbDbFormat.price(rows[position].vatRate));
				}
				lay.textNotes.setText(rows[position].notes);
				
				lay.textCurrency.setText(rows[position].currencyCode);
								
				lay.textCost.setText(rows[position].costName);

				lay.linearRemove.setTag(position);
				lay.linearRemove.setOnClickListener(new remove_click());
				
				lay.imageRemove.setTag(position);
				lay.imageRemove.setOnClickListener(new remove_click());
			}else { //empty: rows
				lay.textNumber.setText("");
				lay.textAccount.setText("");
				lay.textDebit.setText("");
				lay.textCredit.setText("");
				lay.textVatValue.setText("");
				lay.textVatRate.setText("");
				lay.textCurrency.setText("");
				lay.textCost.setText("");
				lay.textNotes.setText("");
				
				lay.linearRemove.setTag(position);
				lay.linearRemove.setOnClickListener(new remove_click());
				
				lay.imageRemove.setTag(position);
				lay.imageRemove.setOnClickListener(new remove_click());
			}
			
			// Colour priority is: a deletion mark shows red, then the selected row, then
			// alternating colours, with even positions using rowColor2 and odd positions
			// rowColor1.
			if(rows[position] != null && isDeleteDetails(rows[position].guid) != -1){
				lay.setBackgroundColor(Color.RED);
			} else {
				if(selectRow == position){
					lay.setBackgroundColor(selectColor);
				} else {
					if(position % 2 == 0){
						lay.setBackgroundColor(rowColor2);
					}else{
						lay.setBackgroundColor(rowColor1);
					}
				}
			}
			lay.setTextColor(Color.BLACK);
		} catch (Exception ex) {
			Global.addError("Acc531", ex);
		}
		return v;
	}


	/**
	 * Only resets the index; old entries stay in deleteDetailsRow but are no longer scanned.
	 */
	public void clearDeleteDetails() {
		indexDeleteDetails = -1;
	}

	/**
	 * Scans slots 0 through indexDeleteDetails and returns the matching slot, or -1 if the GUID is
	 * not marked.
	 */
	public int isDeleteDetails(String itemGUID) {
		int j;
		try {
			for(j = 0; j <= indexDeleteDetails; j++) {
				if(deleteDetailsRow[j].equals(itemGUID)) return j;
			}
		} catch(Exception ex){
			Global.addError("Acc533", ex);
		}
		return -1;
	}

	/**
	 * Toggles the mark. An existing mark is overwritten so the GUID no longer matches, instead of
	 * being removed. For example, marking A three times uses slot 0, clears slot 0, then uses slot
	 * 1. A full array ends in a logged exception.
	 */
	public void addDeleteDetails(String itemGUID) {		
		try {
			int j = isDeleteDetails(itemGUID);
			if(j != -1){
				deleteDetailsRow[j] = "00000000-0000-0000-0000-000000000000";
			} else {
				indexDeleteDetails++;
				deleteDetailsRow[indexDeleteDetails] = itemGUID;
			}
		} catch(Exception ex){
			Global.addError("Acc534", ex);
		}
	}
	
	/**
	 * pos is ignored; the inherited no-argument editRow does the work.
	 */
	private void editRow(int pos) {
		try {
			editRow();
		} catch(Exception ex){
			Global.addError("Acc535", ex);
		}
	}
	
	/**
	 * Bound to both the row strip and the remove image; the view's tag carries the row position.
	 */
	private class remove_click implements View.OnClickListener {
		  
		@Override
		public void onClick(View v) { 
			try {
				int j = (Integer)v.getTag(); 
				// Rows with an empty GUID cannot be marked for removal.
				if(j >= 0 && rows[j] != null && !rows[j].guid.equals("")) {
					try {
						addDeleteDetails(rows[j].guid);
						
						refresh();
						reloadTotal();
					} catch (Exception ex){
						Global.addError("Acc008", ex);
					}
				}
			} catch (Exception ex){
				Global.addError("Acc532", ex);
			}
		} 
	}
	
	//****
	@Override
	public void reloadTotal(){
		// Row VAT is recomputed before the activity is told to reload its totals.
		getTotalItems();
		act.reloadTotal();
	}

	/**
	 * Works like updateVat, but the base is the debit, or the credit when the debit is zero,
	 * rather than the net of the two. For example, debit 0 and credit 200 at rate 15 gives
	 * getTax1(200, 15, 1).
	 */
	public void getTotalItems() {
		for (int i = 0; i < rowCount; i++) {
			if (isDeleteDetails(rows[i].guid) == -1){
				double vatRate = rows[i].vatRate;
				double value = rows[i].debit;
				if(value == 0) value = rows[i].credit;
				if(vatRate != 0) {
					int vatType = 1;
					if(vatRate < 0) {
						vatRate = vatRate * (-1);
						vatType = 0;
					}

					if(value < 0) value = value * (-1);

					if(value != 0 && vatRate != 0) value = ArbDbGlobal.getTax1(value, vatRate, vatType);
					else value = 0;

					rows[i].vatValue = value;
				}
			}
		}
	}
}
