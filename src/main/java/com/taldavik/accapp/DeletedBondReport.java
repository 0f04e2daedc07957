/*
 * Builds a report screen that lists entry bonds flagged as being in the recycle bin, then hands
 * the finished query to DeletedBondPreview. startReport wires the filter widgets and shows the
 * currency and cost rows only when the settings allow. setEndHistory preloads the account filter
 * from a held card or account GUID. reloadColumn declares the result columns, and their field
 * names match the aliases the inline SELECT returns. clickOK reads the filters, builds either a
 * stored-procedure call (when isUseReportWin) or an inline grouped SELECT, and starts the preview
 * with a title, date range, currency description and the SQL.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;

public class DeletedBondReport extends GeneralReport {
	private AccountsEdit editAccounts;
	private CurrencySpinner spinnerCurrency;
	private CostEdit editCost;
	private UsersEdit editEditor;
    private ArbDbBarcodeEdit editBondNum;



    public int getTitleID() {
		return R.string.deleted_bonds_report;
	}

	public int getLayoutID() {
		// optionSaveGUID is assigned as a side effect before the layout ID is returned, so it is
		// set whenever getLayoutID is called.
		optionSaveGUID = "recycle_bin_report_bond";
		return R.layout.deleted_bonds_report;
	}


	@Override
	public void startReport(View v) {
		super.startReport(v);

		//'--- Search Number, Account, Editor ---
        editBondNum = (ArbDbBarcodeEdit) v.findViewById(R.id.editBondNum);
        // Each editor is looked up in the given view and gets this activity through execute before
        // use; clickOK reads these fields, so startReport has to run first.
        editBondNum.execute(this);

        editAccounts = (AccountsEdit) v.findViewById(R.id.editAccounts);
		editAccounts.execute(this);

        editEditor = (UsersEdit) v.findViewById(R.id.editEditor);
		editEditor.execute(this);

		//'--- Cost Center ---
		editCost = (CostEdit) v.findViewById(R.id.editCost);
		editCost.execute(this);

		spinnerCurrency = (CurrencySpinner) v.findViewById(R.id.spinnerCurrency);
		spinnerCurrency.execute(this);

		// The currency row is shown only for the stored-procedure path, because only that branch
		// of clickOK passes the currency GUID; the cost row depends on isPartCost alone.
		if (Setting.isPartCurrency() && isUseReportWin) v.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
		if (Setting.isPartCost()) v.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
	}

	@Override
	public void setEndHistory() {
		super.setEndHistory();

        // The card GUID wins over the account GUID; if both equal the all-zero GUID, the account
        // editor is left untouched.
        if (!cardHoldGUID.equals("00000000-0000-0000-0000-000000000000")) {
			editAccounts.setGUID(cardHoldGUID);
		}
		else if (!accountHoldGUID.equals("00000000-0000-0000-0000-000000000000")) {
			editAccounts.setGUID(accountHoldGUID);
		}
	}

	@Override
	public void reloadColumn() {
		super.reloadColumn();

		// The count of 11 matches the eleven column declarations below, and the last one is the
		// entry GUID; columns with isView set to false are declared but hidden.
		startColumn(11);
		addColumnStr(1, "Number", R.string.bond_number);
		addColumnStr(1.5, "TypeBond", R.string.type_bond);
		addColumnDate(1, "Date", R.string.acc_date);
		addColumnStr(2, "AccountName", R.string.account);
		addColumnPrice(1, "Debit", R.string.debit);
		addColumnPrice(1, "Credit", R.string.credit);
		addColumnStr(1, "NumberRegester", R.string.reference_number).isView = false;
		addColumnStr(1, "Notes", R.string.notes).isView = false;
		addColumnStr(1, "UserName", R.string.user).isView = false;
        addColumnStr(1, "EditorName", R.string.editor).isView = false;
        addColumnGuid("EntryBondGUID");

	}

	@Override
	public void clickOK(boolean isLatin) {
		super.clickOK(isLatin);

		try {
			String sql;
			String accGUID = editAccounts.getGUID();
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String costGUID = editCost.getReportGUID();
			String userGUID = editUsers.getGUID();
            String editorGUID = editEditor.getGUID();
            // In the inline branch a bond number of 0 adds no number filter.
            int numberBond = editBondNum.getInt();

			String descCur = "";
			if (isUseReportWin) {
				// Parameters are passed by position in this order: dates, bond number, account,
				// cost, currency, user, editor, Latin flag and two localized labels. This order
				// decides which procedure argument each value lands in.
				sql = "EXECUTE proDeletedBondReport '" + startDate + "', '" + endDate + "' ";
				sql += ", " + Conv.quotedInt32(numberBond);
				sql += ", "+Conv.quotedGuid(accGUID);
				sql += ", "+Conv.quotedGuid(costGUID);
				sql += ", "+Conv.quotedGuid(spinnerCurrency.getGUID());
				sql += ", "+Conv.quotedGuid(userGUID);
                sql += ", "+Conv.quotedGuid(editorGUID);
                sql += ", "+Conv.quotedBool(isLatin);
				sql += ", "+Conv.quotedStr(getLang(R.string.delete));
				sql += ", "+Conv.quotedStr(getLang(R.string.entry_bond));

				// descCur is filled only on this path, so the inline path sends an empty currency
				// line; with a cost center it reads like "Currency: X / Cost center: Y".
				descCur = getLang(R.string.currency) + ": " + spinnerCurrency.getName();
				if (!editCost.getName().equals("")) {
					descCur += " / " + getLang(R.string.cost_center) + ": " + editCost.getName();
				}
			}
			else {
				String fldName = Global.getFieldName();
				// fldName switches every name column in the query between Name and LatinName.
				if (isLatin) fldName = Global.getFieldLatinName();

				// The query gives one row per entry bond, with its items summed into Debit and
				// Credit. Coalesce falls back from the bond pattern to the bill pattern to the
				// localized entry-bond label, and from the bond's account to the bill customer's
				// account. Notes fall back from bond to bill to the entry itself, and the editor
				// from bond editor to bill editor to the creating user.
				sql = " select    EntryBonds.Number,   EntryBonds.Date,  "
						+ " Coalesce(BondsPatterns." + fldName + ", Coalesce(BillsPatterns." + fldName + ", '" + getLang(R.string.entry_bond) + "')) "
						+ " as TypeBond,   Coalesce(AccountsBond." + fldName + ", Coalesce(AccountsBill." + fldName + ", '')) as AccountName, "
						+ "  sum(EntryBondsItems.Debit) as Debit,  sum(EntryBondsItems.Credit) as Credit,  "
						+ " Coalesce(Bonds.NumberRegester, Coalesce(Bills.NumberRegester, '')) as NumberRegester,  "
						+ " Coalesce(Bonds.Notes, Coalesce(Bills.Notes, EntryBonds.Notes)) as Notes,  Coalesce(Users." + fldName + ", '') "
						+ " as UserName,  	Coalesce(EditorBond." + fldName + ", Coalesce(EditorBill." + fldName + ", Users." + fldName + ")) "
						+ " as EditorName ,   EntryBonds.GUID as EntryBondGUID  from EntryBonds "
						+ " inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID "
						+ " left join Bonds on EntryBonds.GUID = Bonds.EntryGUID "
						+ " left join Bills on EntryBonds.GUID = Bills.EntryGUID "
						+ " left join Customers on Customers.GUID = Bills.CustGUID "
						+ " left join Accounts as AccountsBond on AccountsBond.GUID = Bonds.AccountGUID "
						+ " left join Accounts as AccountsBill on AccountsBill.GUID = Customers.AccountGUID "
						+ " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID  "
						+ " left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID   "
						+ " left join Users on Users.Guid = EntryBonds.UserGUID  ";

				//'--- Editors ---
				sql += " left join Users as EditorBond on EditorBond.Guid = Bonds.EditorGUID ";
                sql += " left join Users as EditorBill on EditorBill.Guid = Bills.EditorGUID ";

                //'--- Where Date ---
				sql += " where EntryBonds.Date >= '" + startDate + "' ";
				sql += " and EntryBonds.Date <= '" + endDate + "' ";

				//'--- Recycle Bin ---
				sql += " and (EntryBonds.IsRecycleBin = 1) ";

				//'--- Account ---
				if (!accGUID.equals("00000000-0000-0000-0000-000000000000")) {
					// The filter applies to items before summing, so Debit and Credit then cover
					// only that account's lines.
					sql += " and EntryBondsItems.AccountGUID = '" + accGUID + "' ";
				}

				//'--- Users ---
				if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
					sql += " and EntryBonds.UserGUID = '" + userGUID + "' ";
				}

				//'--- Editor ---
				if (!editorGUID.equals("00000000-0000-0000-0000-000000000000")) {
					sql += " and EntryBonds.EditorGUID = '" + editorGUID + "' ";
				}
				//'--- Number ---
				if (numberBond != 0) {
					sql += " and (EntryBonds.Number = " + Integer.toString(numberBond) + ")";
				}

                //'--- Cost Center ---
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    // The string from getParentCost is placed verbatim inside IN (...), and like
                    // the account filter it narrows the items before they are summed.
                    String cost = Global.getParentCost(costGUID);
                    sql += " and (EntryBondsItems.CostGUID in (" + cost + "))";
                }

				// Every non-aggregated column is listed in both its Name and LatinName forms, so
				// the same GROUP BY works whichever fldName is chosen.
				sql += " group by  EntryBonds.Number, EntryBonds.Date, BondsPatterns.Name, "
						+ " BondsPatterns.LatinName, Bonds.NumberRegester, Bills.NumberRegester, EntryBonds.Notes, "
						+ " Bonds.Notes,  Users.Name, Users.LatinName, EditorBond.LatinName, EditorBond.Name,  "
						+ " EditorBill.LatinName, EditorBill.Name, Bonds.GUID, EntryBonds.GUID,  "
						+ " AccountsBond.Name, AccountsBond.LatinName, AccountsBill.Name,  "
						+ " AccountsBill.LatinName, Bonds.AccountGUID,  BillsPatterns.Name, BillsPatterns.LatinName, "
						+ " Customers.Name, Customers.LatinName, Bills.Notes ";

				sql += " order by EntryBonds.Date, EntryBonds.Number ";
			}

			String accName = "";
			if (!accGUID.equals("00000000-0000-0000-0000-000000000000")) {
				accName = editAccounts.getName();
			}
			// With account "Cash" the title becomes the report title plus ": Cash"; with no
			// account it is the bare title.
			String strTitle =  accName;
			if (!strTitle.equals("")) strTitle = ": " + strTitle;

			Intent intent = new Intent(DeletedBondReport.this, DeletedBondPreview.class);
			intent.putExtra("title", Global.getLang(R.string.deleted_bonds_report) + strTitle);
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
			intent.putExtra("currency", descCur);
			intent.putExtra("sql", sql);
			startActivity(intent);
		}
		catch (Exception e) {
			// Any exception while building the query or starting the preview is logged under
			// "Acc239", and no preview opens.
			Global.addError("Acc239", e);
		}
	}

	public void clickCancel(View v) {
		finish();
	}
}
