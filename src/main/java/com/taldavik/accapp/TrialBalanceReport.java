/*
 * Builds the trial balance report screen. startReport wires the account and cost pickers and the
 * option checkboxes, reloadColumn declares the eight result columns, and clickOK turns the chosen
 * dates and filters into two grouped SQL queries. The first query sums debits and credits per
 * account inside the period, and the second sums them for everything dated before the period
 * start. Both queries, the date caption, the checkbox states and the account GUID go in an Intent
 * to TrialBalancePreview.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CostEdit;

public class TrialBalanceReport extends GeneralReport{
    private CheckBox checkChilAaccounts, checkMainAccounts, checkEmptyAccounts;
    private AccountsEdit editAccounts;
    private CostEdit editCost;

    @Override
    public int getTitleID() {
        return R.string.trial_balance;
    }

    @Override
    public int getLayoutID() {
        // Set here as well, so optionSaveGUID holds this report's own value whenever the layout id
        // has been requested.
        optionSaveGUID = "trial_balance";
        return R.layout.trial_balance_report;
    }

    @Override
    public void startReport(View rootView) {
        super.startReport(rootView);

        editAccounts = rootView.findViewById(R.id.editAccounts);
        editAccounts.execute(this, " (IsView = 1) and (Type = 1) ");

        checkChilAaccounts = rootView.findViewById(R.id.checkChilAaccounts);
        checkMainAccounts = rootView.findViewById(R.id.checkMainAccounts);
        checkEmptyAccounts = rootView.findViewById(R.id.checkEmptyAccounts);

        editCost = rootView.findViewById(R.id.editCost);
        editCost.execute(this);
        // The cost picker is executed before this check, so it is set up even when its row stays
        // hidden.
        if (Setting.isPartCost()) {
            rootView.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        }else{
            editCost.setTag(null);
        }
        startPart();
    }

    @Override
    public void setEndHistory() {
        super.setEndHistory();
        // Runs after the base class restores history and puts the held account back into the
        // account picker, unless the held GUID is the all-zero one.
        if (!accountHoldGUID.equals("00000000-0000-0000-0000-000000000000")){
            editAccounts.setGUID(accountHoldGUID);
        }
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // The count of 8 matches the columns added below: one text, six price and one GUID column.
        // Their data names match the aliases of the first query built in clickOK.
        startColumn(8);
        addColumnStr(1.5, "AccName", R.string.account);
        addColumnPrice(1, "PreviousDebit", R.string.previous_balance_debtor);
        addColumnPrice(1, "PreviousCredit", R.string.previous_balance_creditor);
        addColumnPrice(1, "PeriodDebit", R.string.period_balance_debtor);
        addColumnPrice(1, "PeriodCredit", R.string.period_balance_creditor);
        addColumnPrice(1, "LastDebit", R.string.last_balance_debtor);
        addColumnPrice(1, "LastCredit", R.string.last_balance_creditor);
        addColumnGuid("AccGUID");
    }

    @Override
    public void clickOK(boolean isLatin) {
        super.clickOK(isLatin);
        try {
            String strDateStart = editStartDate.getDate();
            String strDateEnd = editEndDate.getDateEnd();

            String strAccGUID = editAccounts.getReportGUID();
            String strCostGUID = editCost.getReportGUID();

            // The period includes both bounds, so a bond dated on the start or end date counts
            // here, while one dated before the start falls only under the second query's < test.
            // Bonds flagged IsRecycleBin are left out of both queries.
            String strWhere = " where EntryBonds.Date >= '" + strDateStart + "' ";
            strWhere += " and EntryBonds.Date <= '" + strDateEnd + "' ";
            strWhere += " and (EntryBonds.IsRecycleBin = 0) ";

            if (!strCostGUID.equals("00000000-0000-0000-0000-000000000000")){
                // Matches items booked on the chosen cost or on its direct children; deeper
                // descendants are not reached by this one-level subquery.
                strWhere += " and (EntryBondsItems.CostGUID = '" + strCostGUID + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + strCostGUID + "'))";
            }
            String strAccounts = "";
            if (!strAccGUID.equals("00000000-0000-0000-0000-000000000000")){
                // The returned list is pasted inside in (...) below, so it has to be ready SQL
                // list text. An empty result adds no account filter.
                strAccounts = Global.getParentAcccount(strAccGUID);
            }

            String value = "";
            // Only PeriodDebit, PeriodCredit and AccGUID come from the data here. The other
            // columns are literal 0 or empty values, so the row shape matches the eight report
            // columns.
            String strSql = " select ";
            strSql += " '' as AccName, ";
            strSql += " 0 as PreviousDebit, ";
            strSql += " 0 as PreviousCredit, ";
            strSql += " sum(EntryBondsItems.Debit) as PeriodDebit, ";
            strSql += " sum(EntryBondsItems.Credit) as PeriodCredit, ";
            strSql += " 0 as LastDebit, ";
            strSql += " 0 as LastCredit, ";
            strSql += " Accounts.GUID as AccGUID from EntryBonds ";
            strSql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
            strSql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";

            if (!strAccounts.equals("")){
                value = strSql+strWhere+" and Accounts.GUID in ("+strAccounts+") ";
            }else{
                value = strSql+strWhere;
            }
            // Grouping gives one row per account with entries in the period; an account with none
            // produces no row.
            value += " group by Accounts.GUID ";
            String value2 = "";
            strSql = " select ";
            strSql += " Accounts.GUID, ";
            strSql += " sum(EntryBondsItems.Credit) as PreviousCredit, ";
            strSql += " sum(EntryBondsItems.Debit) as PreviousDebit from EntryBonds ";
            strSql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
            strSql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";

            // Opening balances use the same joins and filters but take only bonds dated strictly
            // before the period start, summed per account into sql2.
            strWhere = " where EntryBonds.Date < '" + strDateStart + "' ";
            strWhere += " and (EntryBonds.IsRecycleBin = 0) ";

            if (!strAccounts.equals("")){
                strWhere += " and Accounts.GUID in ("+strAccounts+") ";
            }

            if (!strCostGUID.equals("00000000-0000-0000-0000-000000000000")){
                strWhere += " and (EntryBondsItems.CostGUID = '" + strCostGUID + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + strCostGUID + "'))";
            }
            value2 = strSql+strWhere;
            value2 += " group by Accounts.GUID ";
            Intent intent = new Intent(this, TrialBalancePreview.class);
            intent.putExtra("title", Global.getLang(R.string.trial_balance_preview));
            intent.putExtra("date", Global.getDateReport(strDateStart, strDateEnd));
            intent.putExtra("currency", "");
            intent.putExtra("sql", value);
            intent.putExtra("sql2", value2);
            intent.putExtra("isChilAaccounts", checkChilAaccounts.isChecked());
            intent.putExtra("isMainAccounts", checkMainAccounts.isChecked());
            intent.putExtra("isEmptyAccounts", checkEmptyAccounts.isChecked());
            intent.putExtra("AccountGUID", strAccGUID);
            startActivity(intent);
        } catch (Exception e) {
            // Any failure while building the queries is logged under this code, and the preview is
            // not started.
            Global.addError("Acc239", e);
        }
    }
}
