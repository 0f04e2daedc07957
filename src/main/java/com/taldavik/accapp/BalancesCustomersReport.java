/*
 * Builds the customer balances report screen and hands its queries to BalancesCustomersPreview.
 * startReport binds the filter widgets and shows or hides the currency and cost rows, and
 * reloadColumn declares the fifteen result columns. clickOK turns the filters into query text
 * along one of two paths. When isUseReportWin is set, it builds a single EXECUTE call with
 * positional arguments. Otherwise it builds three local SELECTs: a customer list with zeroed
 * amount columns, period sums per account (sql3) and sums before the start date (sql2). Editing
 * the days field rewrites the start date from the end date, using date editors shared with
 * GeneralReport.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.taldavik.acclib.CustomersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class BalancesCustomersReport extends GeneralReport {
    private AccountsEdit editAccounts;
    private CurrencySpinner spinnerCurrency;
    private CostEdit editCost;
    /**
     * All three boxes are read only in clickOK; the empty-accounts box feeds both the procedure
     * arguments and the isEmptyAccounts extra, while show-suppliers decides whether the
     * TypeBalance restriction is added to each local query.
     */
    private CheckBox checkEmptyAccounts, checkReconciliation, checkShowSuppliers;
    private CustomersEdit editCustomers;
    /**
     * Its text drives the start date through the watcher added in startReport, not through
     * clickOK.
     */
    private ArbDBEditText editDaysDelay;

    @Override
    public int getTitleID() {
        return R.string.balances_customers;
    }

    @Override
    public int getLayoutID() {
        // The option key is assigned as a side effect each time the layout id is requested.
        optionSaveGUID = "balances_customers";
        return R.layout.balances_customers_report;
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);
        editDaysDelay = (ArbDBEditText)view.findViewById(R.id.editDaysDelay);
        editAccounts = (AccountsEdit)view.findViewById(R.id.editAccounts);
        // The account picker is limited by the SQL condition string passed to execute, which is
        // kept exactly as written.
        editAccounts.execute(this, " (IsView = 1) and (Type = 1) ");
        editCustomers = (CustomersEdit)view.findViewById(R.id.editCustomers);
        editCustomers.execute(this);
        checkEmptyAccounts = (CheckBox)view.findViewById(R.id.checkEmptyAccounts);
        checkShowSuppliers = (CheckBox)view.findViewById(R.id.checkShowSuppliers);
        checkReconciliation = (CheckBox)view.findViewById(R.id.checkReconciliation);
        editCost = (CostEdit)view.findViewById(R.id.editCost);
        editCost.execute(this);
        spinnerCurrency = (CurrencySpinner)view.findViewById(R.id.spinnerCurrency);
        spinnerCurrency.execute(this);

        // In Distribution mode the account cannot be picked here, so clickOK then needs a
        // customer, or an account GUID set through setEndHistory, to run the report.
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
            editAccounts.setEnabled(false);

        // The currency row is shown only for the procedure path, the only path that reads
        // spinnerCurrency's GUID and name; otherwise the spinner's tag is cleared.
        if(Setting.isPartCurrency() && isUseReportWin)
            view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        else
            spinnerCurrency.setTag(null);

        // The cost row visibility depends only on the cost part setting, but clickOK reads
        // editCost's GUID on both paths regardless.
        if(Setting.isPartCost())
            view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        else
            editCost.setTag(null);

        startPart();

        // Only afterTextChanged acts, so every edit to the days field recomputes the start date
        // once the text has settled.
        editDaysDelay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                reloadDaysDelay();
            }
        });
    }

    // Moves the start date back from the end date by the entered number of days
    private void reloadDaysDelay() {
        // A value of 0 leaves the start date untouched; any failure while reading or shifting the
        // date is logged under this code instead of being thrown.
        try {
            int day = editDaysDelay.getInt();
            if(day == 0)
                return;

            // The start date is reset to the end date before shifting, so repeated edits do not
            // add up: typing "3" then "30" ends 30 days before the end date, not 33.
            editStartDate.setDate(editEndDate.getDate());
            editStartDate.incDay(day * -1);
        }
        catch (Exception ex) {
            Global.addError("Acc464", ex);
        }
    }

    @Override
    public void setEndHistory() {
        super.setEndHistory();
        // A held account is copied into the picker only when it differs from the zero GUID;
        // otherwise the picker keeps whatever the base class left there.
        if(!accountHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
            editAccounts.setGUID(accountHoldGUID);
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();

        // The count of 15 must match the number of add calls below, and every column name must
        // equal an alias selected by the local customer query.
        startColumn(15);

        addColumnStr(1.5, "AccName", R.string.customer);
        addColumnPrice(1, "FinancialArrears", R.string.financial_arrears);
        addColumnPrice(1, "FinancialDebit", R.string.financial_debit);
        addColumnPrice(1, "CurrentBalance", R.string.current_balance);
        // Only the name and the first three amount columns are visible by default; the remaining
        // amount and contact columns are declared but hidden.
        addColumnPrice(1, "PreviousDebit", R.string.previous_balance_debtor).isView = false;
        addColumnPrice(1, "PreviousCredit", R.string.previous_balance_creditor).isView = false;
        addColumnPrice(1, "PeriodCredit", R.string.period_balance_creditor).isView = false;
        addColumnPrice(1, "PeriodDebit", R.string.period_balance_debtor).isView = false;
        addColumnPrice(1, "LastDebit", R.string.last_balance_debtor).isView = false;
        addColumnPrice(1, "LastCredit", R.string.last_balance_creditor).isView = false;
        addColumnStr(1, "PhoneCust", R.string.phone).isView = false;
        addColumnStr(1, "MobileCust", R.string.mobile).isView = false;
        addColumnStr(1, "AddressCust", R.string.address).isView = false;
        // The two GUID columns carry the AccGUID and CustGUID aliases, which tie each row back to
        // its account and customer.
        addColumnGuid("AccGUID");
        addColumnGuid("CustGUID");
    }

    @Override
    public void clickOK(boolean isHideDes) {
        super.clickOK(isHideDes);

        try {
            String startDate = editStartDate.getDate();
            String endDate = editEndDate.getDateEnd();
            // Only the local path uses accGUID from getReportGUID; the procedure path passes
            // editAccounts.getGUID instead.
            String accGUID = editAccounts.getReportGUID();
            String costGUID = editCost.getReportGUID();
            String custGUID = editCustomers.getGUID();
            String sqlAcc = "", sql2 = "", sql3 = "", sqlHist = "", currency = "";
            boolean isShowSuppliers = checkShowSuppliers.isChecked();
            // In Distribution mode, at least one of the customer and account GUIDs must be
            // non-zero; otherwise a message is shown and no preview starts.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution && custGUID.equals("00000000-0000-0000-0000-000000000000")
                    && accGUID.equals("00000000-0000-0000-0000-000000000000"))
                Global.showMes(R.string.meg_check_customer);
            else {
                if(isUseReportWin) {
                    // The arguments are positional, so their order is fixed: dates, account,
                    // customer, a constant true, empty accounts, currency, user, hide-description,
                    // cost, reconciliation, suppliers, then two trailing GUIDs.
                    sqlAcc = "EXECUTE proBalancesCustomersReport '" + startDate + "', '" + endDate + "' ";
                    sqlAcc += ", " + Conv.quotedGuid(editAccounts.getGUID());
                    sqlAcc += ", " + Conv.quotedGuid(editCustomers.getGUID());
                    sqlAcc += ", " + Conv.quotedBool(true);
                    sqlAcc += ", " + Conv.quotedBool(checkEmptyAccounts.isChecked());
                    sqlAcc += ", " + Conv.quotedGuid(spinnerCurrency.getGUID());
                    sqlAcc += ", " + Conv.quotedGuid(editUsers.getGUID());
                    sqlAcc += ", " + Conv.quotedBool(isHideDes);
                    sqlAcc += ", " + Conv.quotedGuid(costGUID);
                    sqlAcc += ", " + Conv.quotedBool(checkReconciliation.isChecked());
                    sqlAcc += ", " + Conv.quotedBool(checkShowSuppliers.isChecked());

                    // Both branches append exactly two more GUIDs, so the argument count is the
                    // same in every mode: the user GUID (zero when all accounts are shown) and the
                    // user's cost GUID, or two zero GUIDs outside Distribution.
                    if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                        if (!Global.isShowAllAccount()) {
                            sqlAcc += ", " + Conv.quotedGuid(Global.userGUID);
                        }
                        else
                            sqlAcc += ", " + Conv.quotedGuid("00000000-0000-0000-0000-000000000000");

                        sqlAcc += ", " + Conv.quotedGuid(User.customize.costGUID);
                    }
                    else {
                        sqlAcc += ", " + Conv.quotedGuid("00000000-0000-0000-0000-000000000000");
                        sqlAcc += ", " + Conv.quotedGuid("00000000-0000-0000-0000-000000000000");
                    }

                    // Only this path fills the currency label; the local path sends an empty
                    // string.
                    currency = getLang(R.string.currency) + ": " + spinnerCurrency.getName();
                    if(!editCost.getName().equals(""))
                        currency += " / " + getLang(R.string.cost_center) + ": " + editCost.getName();
                }
                else {
                    String parentsAcc;
                    // Whatever getParentAcccount returns is placed inside an IN (...) list below;
                    // an empty string means no account-tree filter is added.
                    if (!accGUID.equals("00000000-0000-0000-0000-000000000000"))
                        parentsAcc = Global.getParentAcccount(accGUID);
                    else
                        parentsAcc = "";

                    // This runs after parentsAcc is computed, so a customer's own account adds no
                    // tree filter; it only changes which account the reconciliation date is looked
                    // up for.
                    if (accGUID.equals("00000000-0000-0000-0000-000000000000") && !custGUID.equals("00000000-0000-0000-0000-000000000000"))
                        accGUID = Global.conSync().getValueGuid("Customers", "AccountGUID", "GUID = '" + custGUID + "'");

                    // The reconciliation date replaces startDate, which then bounds both the
                    // period query (>=) and the earlier-balance query (<), and sets the date text
                    // sent to the preview.
                    if (checkReconciliation.isChecked() && !accGUID.equals("00000000-0000-0000-0000-000000000000"))
                        startDate = Global.getBalanceReconciliation(editStartDate.getDate(), accGUID);

                    // The amount columns are constants here; the real sums come from sql2 and
                    // sql3, which are grouped by account GUID to match AccGUID.
                    sqlAcc = " select Customers." + Global.getFieldName() + " as AccName, 0 as FinancialArrears, 0 as FinancialDebit, 0 as CurrentBalance, 0 as PreviousDebit, ";
                    sqlAcc += "0 as PreviousCredit, 0 as PeriodCredit, 0 as PeriodDebit, 0 as LastDebit, 0 as LastCredit, Customers.Phone as PhoneCust, Customers.Mobile as MobileCust, Customers.Address as AddressCust, ";
                    sqlAcc += "Accounts.GUID as AccGUID, Customers.GUID as CustGUID from Customers ";
                    sqlAcc += " inner join Accounts on Accounts.GUID = Customers.AccountGUID ";

                    // The always-true condition lets every optional filter below start with "and".
                    sqlAcc += " where (1 = 1) ";
                    if (!custGUID.equals("00000000-0000-0000-0000-000000000000"))
                        sqlAcc += " and Customers.GUID = '" + custGUID + "' ";
                    if (!parentsAcc.equals(""))
                        sqlAcc += " and Accounts.GUID in (" + parentsAcc + ") ";
                    if (!isShowSuppliers)
                        sqlAcc += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
                    // In Distribution mode, rows are limited to the user's accounts unless all
                    // accounts are allowed. The cost restriction accepts the user's cost, the zero
                    // GUID, or a direct child of that cost, one level deep only.
                    if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                        if (!Global.isShowAllAccount())
                            sqlAcc += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + Global.userGUID + "') ";
                        if (!User.customize.costGUID.equals("00000000-0000-0000-0000-000000000000"))
                            sqlAcc += " and (Accounts.CostGUID = '" + User.customize.costGUID + "' or Accounts.CostGUID = '00000000-0000-0000-0000-000000000000' " +
                                    "or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + User.customize.costGUID + "')) ";
                    }

                    // Rows are sorted by the same name field that is selected as AccName.
                    sqlAcc += " order by Customers." + Global.getFieldName();

                    // The period window includes both ends; endDate comes from getDateEnd, whereas
                    // startDate comes from getDate.
                    sqlHist = " where EntryBonds.Date >= '" + startDate + "' ";
                    sqlHist += " and EntryBonds.Date <= '" + endDate + "' ";
                    sqlHist += " and (EntryBonds.IsRecycleBin = 0) ";
                    if (!custGUID.equals("00000000-0000-0000-0000-000000000000"))
                        sqlHist += " and Customers.GUID = '" + custGUID + "' ";
                    // The cost filter matches the chosen cost or its direct children only, not
                    // deeper descendants.
                    if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                        sqlHist += " and (EntryBondsItems.CostGUID = '" + costGUID + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
                    if (!isShowSuppliers)
                        sqlHist += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
                    if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                        if (!Global.isShowAllAccount())
                            sqlHist += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + Global.userGUID + "') ";
                        if (!User.customize.costGUID.equals("00000000-0000-0000-0000-000000000000"))
                            sqlHist += " and (Accounts.CostGUID = '" + User.customize.costGUID + "' or Accounts.CostGUID = '00000000-0000-0000-0000-000000000000' " +
                                    "or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + User.customize.costGUID + "')) ";
                    }

                    // The period sums are grouped per account; for sql3 the parent-account filter
                    // is appended after sqlHist, since this sqlHist does not contain it.
                    sql3 = " select Accounts.GUID as GUID, sum(EntryBondsItems.Credit) as PeriodCredit, sum(EntryBondsItems.Debit) as PeriodDebit from EntryBonds ";
                    sql3 += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                    sql3 += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
                    sql3 += " inner join Customers on Customers.AccountGUID = Accounts.GUID ";
                    if (!parentsAcc.equals(""))
                        sql3 += sqlHist + " and Accounts.GUID in (" + parentsAcc + ") ";
                    else
                        sql3 += sqlHist;
                    sql3 += " group by Accounts.GUID ";


                    // sqlHist is reused for the earlier window, strictly before startDate, so no
                    // entry is counted in both sql2 and sql3. This version includes the
                    // parent-account filter itself.
                    sqlHist = " where EntryBonds.Date < '" + startDate + "' ";
                    if (!custGUID.equals("00000000-0000-0000-0000-000000000000"))
                        sqlHist += " and Customers.GUID = '" + custGUID + "' ";
                    sqlHist += " and (EntryBonds.IsRecycleBin = 0) ";
                    if (!parentsAcc.equals(""))
                        sqlHist += " and Accounts.GUID in (" + parentsAcc + ") ";
                    if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                        sqlHist += " and (EntryBondsItems.CostGUID = '" + costGUID + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
                    if (!isShowSuppliers)
                        sqlHist += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
                    if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                        if (!Global.isShowAllAccount())
                            sqlHist += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + Global.userGUID + "') ";
                        if (!User.customize.costGUID.equals("00000000-0000-0000-0000-000000000000"))
                            sqlHist += " and (Accounts.CostGUID = '" + User.customize.costGUID + "' or Accounts.CostGUID = '00000000-0000-0000-0000-000000000000' " +
                                    "or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + User.customize.costGUID + "')) ";
                    }

                    // The earlier-balance sums per account use the filters just built into
                    // sqlHist.
                    sql2 = " select Accounts.GUID, sum(EntryBondsItems.Credit) as PreviousCredit, sum(EntryBondsItems.Debit) as PreviousDebit from EntryBonds ";
                    sql2 += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                    sql2 += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
                    sql2 += " inner join Customers on Customers.AccountGUID = Accounts.GUID ";
                    sql2 += sqlHist;
                    sql2 += " group by Accounts.GUID ";
                }

                // The customer name takes priority over the account name; with neither set, the
                // title is just the report name.
                String title = "";
                if (!custGUID.equals("00000000-0000-0000-0000-000000000000"))
                    title = editCustomers.getName();
                else if (!accGUID.equals("00000000-0000-0000-0000-000000000000"))
                    title = editAccounts.getName();

                if(!title.equals(""))
                    title = ": " + title;

                // The preview receives all three queries on both paths; on the procedure path sql2
                // and sql3 stay empty strings.
                Intent intent = new Intent(BalancesCustomersReport.this, BalancesCustomersPreview.class);
                intent.putExtra("title", getLang(R.string.balances_customers) + title);
                intent.putExtra("date", Global.getDateReport(startDate, endDate));
                intent.putExtra("currency", currency);
                intent.putExtra("sql", sqlAcc);
                intent.putExtra("sql2", sql2);
                intent.putExtra("sql3", sql3);
                intent.putExtra("isEmptyAccounts", checkEmptyAccounts.isChecked());
                startActivity(intent);
            }
        }
        catch (Exception ex) {
            Global.addError("Acc239", ex);
        }
    }
}
