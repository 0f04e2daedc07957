/*
 * Turns rows already loaded into a PreviewAdapter into a customer account statement. On the
 * report-window path it keeps the loaded rows, formats their numeric columns, copies their GUID
 * columns and sums the current-balance rows into footers. On the Android path it rebuilds the grid
 * into blocks for each customer: a header, an optional previous balance, bill rows with their
 * charges and payments, optional item lines, the account's Bonds and EntryBonds rows, a total and
 * a current balance. Accounts from the sql2 query that got no block yet get one built from Bonds
 * and EntryBonds rows alone. Two shared running-total fields carry each block's sums and are
 * zeroed when it closes; the buffers can be sorted before they are copied back with per-row colors
 * and GUIDs.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.os.Bundle;

import java.util.Arrays;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Extends ReportPreview, whose endReloadAdapter hook is the entry point; isUseReportWin, sql2,
 * setFooter and getLang are inherited, and the Android path replaces adapter.Row, color,
 * background and sourcePreview wholesale.
 */
public class CustomerAccountStatementPreview extends ReportPreview {

    /**
     * Column positions in the adapter grid, which is column-major as
     * adapter.Row[column][rowIndex]; the row buffer uses the same layout, so a value moves between
     * them at the same column index.
     */
    private final int dateID = 0;
    private final int numBillID = 1;
    private final int typeBillID1 = 2;
    private final int isInputID = 3;
    private final int billNameID = 4;
    private final int custID = 5;
    private final int debitID = 7;
    private final int creditID = 8;
    private final int noteID = 9;
    private final int codeMatID = 10;
    private final int nameMatID = 11;
    private final int qtyID = 12;
    private final int priceID = 13;
    private final int vatID = 14;
    private final int totalID = 15;
    private final int paytypeID = 16;
    private final int noteBillID = 18;
    private final int userID = 19;
    private final int numRegesterID = 20;
    private final int accountGuidID = 21;
    private final int guidBillID = 22;
    private final int guidMatID = 23;
    private final int guidCustID = 24;
    private final int discID = 25;
    private final int extraID = 26;
    private final int taxID = 27;
    private final int payCashID = 28;
    private final int payBankID = 29;
    private final int notesItemsID = 30;
    private final int guidEntryID = 31;

    /**
     * Columns read only by the report-window path, which hands them to setColorWin.
     */
    private final int backColorID = 32;
    private final int fontColorID = 33;

    /**
     * Work buffer for the Android path, sized to the adapter's column count by 100000 rows, filled
     * from slot 0 up to the running index and then trimmed into adapter.Row.
     */
    private String[][] row;
    /**
     * Sort keys per buffered row, indexed by idHold, dateHold, customerHold and typeHold;
     * orderRows swaps them together with row, so idHold keeps each row's first position after
     * sorting.
     */
    private String[][] options;
    /**
     * First-column values of the sql2 query in result order; the last pass of the Android path
     * treats each as an account GUID.
     */
    private String[] row2;
    /**
     * Entry GUID per buffered row; kept as a field because setBonds and setEntryBonds fill it for
     * the rows they append.
     */
    private String[] enterGUID;
    /**
     * Font color per buffered row, read back through idHold after any sort.
     */
    private int[] color;

    /**
     * Row type keys are strings compared as text, so "0" header < "1" previous balance < "10"
     * detail < "100" total and balance.
     */
    private final int idHold = 0;
    private final int dateHold = 1;
    private final int customerHold = 2;
    private final int typeHold = 3;

    /**
     * Accounts already given entry rows; the Android path resets the index to -1, meaning empty,
     * before each rebuild.
     */
    private int accountHoldIndex = 0;
    private String[] accountHoldGuid;

    /**
     * Running debit and credit of the block being built; the helpers and every row-adding step add
     * to them, and each block ends by writing them out and zeroing them.
     */
    private double totalDebit1 = 0;
    private double totalCredit1 = 0;

    /**
     * Filters read from the intent extras on each Android reload and used by every query builder
     * here.
     */
    private String startDate = "";
    private String endDate = "";
    private String userGUID = "";
    private String costGUID = "";
    private boolean isDetails = true;
    private boolean isOrderData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs the inherited sql2 query and stores column one of each result row in row2, in result
     * order. On failure it logs the error and the query text; row2 keeps its old array if the
     * query itself failed, or the partly filled new one if reading failed.
     */
    private void setSql2() {
        try {
            ArbDbCursor cursor = null;
            try {
                cursor = Global.con().rawQuery(sql2);
                String[] fields = new String[cursor.getColumnCount()];

                for (int i = 0; i < fields.length; i++) {
                    fields[i] = cursor.getColumnName(i);
                }

                row2 = new String[cursor.getCountRow()];
                int index = -1;

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    index++;

                    row2[index] = cursor.getStr(fields[0]);
                }
            } finally {
                // The cursor is closed even when reading throws; the outer catch then logs.
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception ex) {
            Global.addError("Acc016", ex);
            Global.addMes(sql2);
        }
    }

    /**
     * Sets every flag to true except the last ten, which keep their values; with ten or fewer
     * flags nothing changes.
     */
    public void setViewNotFound(boolean[] isView) {
        for (int i = 0; i < isView.length - 10; i++) {
            isView[i] = true;
        }
    }

    /**
     * Runs the parent's reload end first, then post-processes the freshly loaded grid in one of
     * two ways chosen by the inherited isUseReportWin flag.
     */
    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);

        if (isUseReportWin)
            endReloadAdapterWin(adapter);
        else
            endReloadAdapterAndroid(adapter);
    }

    /**
     * Keeps the loaded rows and their order. Rows whose note equals the localized current-balance
     * text are summed: two such rows with debit 300 and 100 and credit 0 and 50 give footers of
     * 400, 50 and balance 350. Any exception is logged and leaves the grid partly processed.
     */
    public void endReloadAdapterWin(PreviewAdapter adapter) {
        try {
            adapter.setColorWin(backColorID, fontColorID);

            double total = 0;
            double debtor = 0;
            double creditor = 0;

            for (int x = 0; x < adapter.Row[0].length; x++) {
                // This test runs before the note is passed through getLang a few steps below, so
                // it matches notes that already hold the localized text.
                if (adapter.Row[noteID][x].equals(getLang(R.string.current_balance))) {
                    debtor = debtor + ArbConvert.StrToDouble(adapter.Row[debitID][x]);
                    creditor = creditor + ArbConvert.StrToDouble(adapter.Row[creditID][x]);
                    total = total + 1;
                }

                adapter.Row[noteID][x] = getLang(adapter.Row[noteID][x]);

                adapter.Row[qtyID][x] = ArbDbFormat.qty(adapter.Row[qtyID][x]);
                adapter.Row[priceID][x] = ArbDbFormat.price(adapter.Row[priceID][x]);
                adapter.Row[vatID][x] = ArbDbFormat.price(adapter.Row[vatID][x]);
                adapter.Row[debitID][x] = ArbDbFormat.qty(adapter.Row[debitID][x]);
                adapter.Row[creditID][x] = ArbDbFormat.price(adapter.Row[creditID][x]);

                // Copies the five GUID columns into the row's sourcePreview entry, which must
                // already exist for every row.
                adapter.sourcePreview[x].materialGUID = adapter.Row[guidMatID][x];
                adapter.sourcePreview[x].billGUID = adapter.Row[guidBillID][x];
                adapter.sourcePreview[x].enterGUID = adapter.Row[guidEntryID][x];
                adapter.sourcePreview[x].accountGUID = adapter.Row[accountGuidID][x];
                adapter.sourcePreview[x].customerGUID = adapter.Row[guidCustID][x];
            }

            // total counts matching rows; footers are set only for two or more, and footer slot 2
            // is left as it was.
            if (total > 1) {
                setFooter(0, getLang(R.string.total_debtor) + ": " + ArbDbFormat.price(debtor, true));
                setFooter(1, getLang(R.string.total_creditor) + ": " + ArbDbFormat.price(creditor, true));
                setFooter(3, getLang(R.string.balance) + ": " + ArbDbFormat.price(debtor - creditor, true));
            }
        } catch (Exception ex) {
            Global.addError("Acc037", ex);
        }
    }

    /**
     * Rows loaded into adapter.Row are walked in order and grouped by the customer column; within
     * a customer, a change in date, bill type or bill number starts a new bill. The loaded rows
     * must come ordered by customer and bill, because a customer or bill seen again after another
     * one starts a second block.
     */
    public void endReloadAdapterAndroid(PreviewAdapter adapter) {
        // Reset before any block is built, so the first setEntryBonds call stores at position 0
        // and the account pass sees only this reload's accounts.
        accountHoldIndex = -1;
        accountHoldGuid = new String[1000];

        // Loads the account list for the final pass; it logs its own errors.
        setSql2();
        try {
            // A missing boolean extra reads as false and a missing string extra as null; a null
            // extras bundle throws into the catch before adapter.Row is touched.
            startDate = getIntent().getExtras().getString("StartDate");
            endDate = getIntent().getExtras().getString("EndDate");
            userGUID = getIntent().getExtras().getString("UserGUID");
            costGUID = getIntent().getExtras().getString("costGUID");
            isDetails = getIntent().getExtras().getBoolean("isDetails");
            isOrderData = getIntent().getExtras().getBoolean("isOrderData");

            String reconciliationGuid = getIntent().getExtras().getString("ReconciliationGUID");

            // Every buffer holds 100000 rows regardless of input size; the running index must stay
            // below that.
            row = new String[adapter.Row.length][100000];
            // per row: [customerHold] customer GUID, [dateHold] date, [typeHold] row type
            options = new String[4][100000];
            color = new int[100000];
            int[] back = new int[100000];
            String[] itemGUID = new String[100000];
            String[] billGUID = new String[100000];
            enterGUID = new String[100000];
            String[] accountGUID = new String[100000];
            String[] customerGUID = new String[100000];

            // Defaults are white text on light grey and the all-zero GUID, kept by any row that no
            // later step overrides.
            for (int x = 0; x < color.length; x++) {
                color[x] = Color.WHITE;
                back[x] = Color.rgb(244, 244, 244);
                itemGUID[x] = "00000000-0000-0000-0000-000000000000";
                billGUID[x] = "00000000-0000-0000-0000-000000000000";
                enterGUID[x] = "00000000-0000-0000-0000-000000000000";
                accountGUID[x] = "00000000-0000-0000-0000-000000000000";
                customerGUID[x] = "00000000-0000-0000-0000-000000000000";
            }

            double totalDebtor = 0;
            double totalCreditor = 0;
            double count = 0;

            // Every cell starts as an empty string, so later equals checks and number parsing meet
            // "" rather than null.
            for (int x = 0; x < row[1].length; x++) {
                for (int y = 0; y < row.length; y++) {
                    row[y][x] = "";
                }
            }

            // For each x the last inner pass writes x + 1 into options[idHold][x] after clearing
            // it, so every row ends with its one-based position and empty date, customer and type
            // keys.
            for (int x = 0; x < options[1].length; x++) {
                for (int y = 0; y < options.length; y++) {
                    options[0][x] = Integer.toString(x + 1);
                    options[y][x] = "";
                }
            }

            // index is the last filled buffer row, -1 meaning none; numberHold is the current
            // bill's date+type+number key, billDebit and billCredit its held amounts; custName,
            // accountGuid and customerGuid describe the open customer block.
            int index = -1;
            String numberHold = "";
            String custName = "";
            String billDebit = "";
            String billCredit = "";

            String date = "";
            String accountGuid = "";
            String customerGuid = "";

            for (int x = 0; x < adapter.Row[1].length; x++) {
                // A different customer value closes the previous customer and opens a new one; on
                // the first row custName is still empty, so only the opening part runs.
                if (!custName.equals(adapter.Row[custID][x])) {
                    Global.addMes("Cus: 00");
                    // Flushes the settlement row of the last bill before the block closes. It
                    // mirrors the bill, with the held debit in the credit column and the held
                    // credit in the debit column, so a cash or bank bill adds equal amounts to
                    // both running totals. Red marks a held debit, green a held credit.
                    if (!numberHold.equals("")) {
                        if (!billDebit.equals("") || !billCredit.equals("")) {
                            index = index + 1;
                            options[typeHold][index] = "10";
                            options[customerHold][index] = customerGuid;
                            options[dateHold][index] = date;

                            row[debitID][index] = billCredit;
                            row[creditID][index] = billDebit;

                            totalDebit1 = totalDebit1 + ArbConvert.StrToDouble(row[debitID][index]);
                            totalCredit1 = totalCredit1 + ArbConvert.StrToDouble(row[creditID][index]);

                            row[noteID][index] = getLang(R.string.bill_value);
                            if (!billDebit.equals("0") && !billDebit.equals("")) {
                                color[index] = Color.RED;
                            } else if (!billCredit.equals("0") && !billCredit.equals("")) {
                                color[index] = Color.rgb(0, 128, 0);
                            }

                            // Clears the held bill so the bill-change check below treats the next
                            // row as a new bill.
                            billDebit = "";
                            billCredit = "";
                            numberHold = "";
                            date = "";
                        }
                    }

                    Global.addMes("Cus: 01");

                    // Only when a previous customer exists: appends its Bonds and EntryBonds rows,
                    // then its total and current balance rows from the running totals.
                    if (!custName.equals("")) {
                        Global.addMes("Cus: 25");
                        // Both helpers append after index, add to the running totals and return
                        // the new last index; setEntryBonds also records the account so the final
                        // pass skips it.
                        index = setBonds(index, accountGuid, customerGuid);
                        index = setEntryBonds(index, accountGuid, customerGuid);

                        index = index + 1;
                        options[typeHold][index] = "100";
                        options[customerHold][index] = customerGuid;
                        options[dateHold][index] = "";
                        row[noteID][index] = getLang(R.string.total);

                        // Stored with Double.toString and formatted later in the copy-back loop.
                        row[debitID][index] = Double.toString(this.totalDebit1);
                        row[creditID][index] = Double.toString(this.totalCredit1);

                        totalDebtor = totalDebtor + this.totalDebit1;
                        totalCreditor = totalCreditor + this.totalCredit1;
                        count = count + 1;
                        color[index] = Color.rgb(168, 0, 0);
                        back[index] = Color.rgb(231, 229, 229);

                        index = index + 1;
                        options[typeHold][index] = "100";
                        options[customerHold][index] = customerGuid;
                        options[dateHold][index] = "";
                        row[noteID][index] = getLang(R.string.current_balance);

                        // The balance row shows the difference on the larger side, so debit 700
                        // and credit 250 give 450 in debit; equal totals go to the credit column.
                        if (this.totalDebit1 > this.totalCredit1) {
                            row[debitID][index] = Double.toString(this.totalDebit1 - this.totalCredit1);
                            row[creditID][index] = "";
                        } else {
                            row[debitID][index] = "";
                            row[creditID][index] = Double.toString(this.totalCredit1 - this.totalDebit1);
                        }

                        color[index] = Color.rgb(168, 0, 0);
                        back[index] = Color.rgb(231, 229, 229);

                        this.totalDebit1 = 0;
                        this.totalCredit1 = 0;
                    }

                    Global.addMes("Cus: 02");

                    // Opens the new block with a header row of type "0" holding the customer name
                    // in column 0 and its account and customer GUIDs.
                    index = index + 1;
                    custName = adapter.Row[custID][x];
                    accountGuid = adapter.Row[accountGuidID][x];
                    customerGuid = adapter.Row[guidCustID][x];

                    options[typeHold][index] = "0";
                    options[customerHold][index] = customerGuid;
                    options[dateHold][index] = "";

                    row[0][index] = custName;
                    accountGUID[index] = accountGuid;
                    customerGUID[index] = customerGuid;
                    color[index] = Color.rgb(254, 255, 255);
                    back[index] = Color.rgb(94, 223, 125);

                    // Header rows end with blue text on pale green.
                    color[index] = Color.rgb(43, 54, 227);
                    back[index] = Color.rgb(197, 244, 197);

                    Global.addMes("Cus: 03");

                    // The all-zero account GUID makes getBalanceCustomer filter by the customer's
                    // own accounts; a zero balance adds no row.
                    double pre = getBalanceCustomer(customerGuid, "00000000-0000-0000-0000-000000000000");
                    if (pre != 0) {
                        index = index + 1;
                        options[typeHold][index] = "1";
                        options[customerHold][index] = customerGuid;
                        options[dateHold][index] = "";
                        row[noteID][index] = getLang(R.string.previous_balance);

                        // Positive sums go to debit, negative ones to credit without the sign, so
                        // -120 shows as 120 credit.
                        if (pre > 0) {
                            row[debitID][index] = ArbDbFormat.price(pre);
                        } else {
                            row[creditID][index] = ArbDbFormat.price(pre * -1);
                        }

                        // The running totals parse the formatted strings back, so the previous
                        // balance counts toward the block's total.
                        this.totalDebit1 = this.totalDebit1 + ArbConvert.StrToDouble(row[debitID][index]);
                        this.totalCredit1 = this.totalCredit1 + ArbConvert.StrToDouble(row[creditID][index]);

                        color[index] = Color.BLUE;
                    }
                }

                // The key joins date, bill type and bill number; any change starts a new bill row,
                // first flushing the settlement row of the previous bill of this customer.
                if (!numberHold.equals(adapter.Row[dateID][x] + adapter.Row[typeBillID1][x] + adapter.Row[numBillID][x])) {
                    if (!numberHold.equals("")) {
                        if (!billDebit.equals("") || !billCredit.equals("")) {
                            index = index + 1;
                            options[typeHold][index] = "10";
                            options[customerHold][index] = customerGuid;
                            options[dateHold][index] = date;

                            row[debitID][index] = billCredit;
                            row[creditID][index] = billDebit;

                            totalDebit1 = totalDebit1 + ArbConvert.StrToDouble(row[debitID][index]);
                            totalCredit1 = totalCredit1 + ArbConvert.StrToDouble(row[creditID][index]);
                            row[noteID][index] = getLang(R.string.bill_value);
                            if (!billDebit.equals("0") && !billDebit.equals("")) {
                                color[index] = Color.RED;
                            } else if (!billCredit.equals("0") && !billCredit.equals("")) {
                                color[index] = Color.rgb(0, 128, 0);
                            }
                        }
                    }

                    // Starts the new bill row of type "10", dated for sorting, copying only
                    // number, type, date, debit and credit, and adding that debit and credit to
                    // the running totals.
                    numberHold = adapter.Row[dateID][x] + adapter.Row[typeBillID1][x] + adapter.Row[numBillID][x];
                    date = adapter.Row[dateID][x];
                    index = index + 1;
                    options[typeHold][index] = "10";
                    options[customerHold][index] = customerGuid;
                    options[dateHold][index] = date;

                    for (int y = 0; y < row.length; y++) {
                        if (numBillID == y || typeBillID1 == y || dateID == y || debitID == y || creditID == y) {
                            row[y][index] = adapter.Row[y][x];

                            if (debitID == y) {
                                totalDebit1 = totalDebit1 + ArbConvert.StrToDouble(row[debitID][index]);
                            }

                            if (creditID == y) {
                                totalCredit1 = totalCredit1 + ArbConvert.StrToDouble(row[creditID][index]);
                            }
                        }
                    }

                    int pay = ArbConvert.StrToInt(adapter.Row[paytypeID][x]);
                    double disc = ArbConvert.StrToDouble(adapter.Row[discID][x]);
                    double extra = ArbConvert.StrToDouble(adapter.Row[extraID][x]);
                    double tax = ArbConvert.StrToDouble(adapter.Row[taxID][x]);
                    double payCash = ArbConvert.StrToDouble(adapter.Row[payCashID][x]);
                    double payBank = ArbConvert.StrToDouble(adapter.Row[payBankID][x]);
                    boolean isInput = ArbConvert.StrToBool(adapter.Row[isInputID][x], true);

                    // Pay type 1 gives a futures note and clears the held amounts, so no
                    // settlement row follows; 2 gives a bank note and any other value a cash note,
                    // both holding the bill's debit and credit for the settlement row.
                    switch (pay) {
                        case 1:
                            row[noteID][index] = getLang(R.string.futures);
                            billCredit = "";
                            billDebit = "";
                            break;
                        case 2:
                            row[noteID][index] = getLang(R.string.bank);
                            billDebit = adapter.Row[debitID][x];
                            billCredit = adapter.Row[creditID][x];
                            break;
                        default:
                            row[noteID][index] = getLang(R.string.cash);
                            billDebit = adapter.Row[debitID][x];
                            billCredit = adapter.Row[creditID][x];
                            break;
                    }

                    row[noteBillID][index] = adapter.Row[noteBillID][x];

                    // In summary mode the bill name sits on the bill row; in detail mode it
                    // arrives with each item line instead.
                    if (!isDetails) {
                        row[billNameID][index] = adapter.Row[billNameID][x];
                    }

                    // Green text for input bills, red for the rest.
                    if (isInput) {
                        color[index] = Color.rgb(0, 128, 0);
                    } else {
                        color[index] = Color.RED;
                    }

                    // Discount, extra, tax, cash payment and bank payment each add a row only when
                    // nonzero, with the amount in the total column and nothing written to debit or
                    // credit.
                    if (disc != 0) {
                        index = index + 1;
                        options[typeHold][index] = "10";
                        options[customerHold][index] = customerGuid;
                        options[dateHold][index] = date;

                        row[totalID][index] = ArbDbFormat.price(disc);
                        row[noteID][index] = getLang(R.string.discount1);

                        this.totalDebit1 = this.totalDebit1 + ArbConvert.StrToDouble(row[debitID][index]);
                        this.totalCredit1 = this.totalCredit1 + ArbConvert.StrToDouble(row[creditID][index]);

                        color[index] = Color.rgb(160, 0, 87);
                    }

                    if (extra != 0) {
                        index = index + 1;
                        options[typeHold][index] = "10";
                        options[customerHold][index] = customerGuid;
                        options[dateHold][index] = date;

                        row[totalID][index] = ArbDbFormat.price(extra);

                        row[noteID][index] = getLang(R.string.acc_extra);

                        this.totalDebit1 = this.totalDebit1 + ArbConvert.StrToDouble(row[debitID][index]);
                        this.totalCredit1 = this.totalCredit1 + ArbConvert.StrToDouble(row[creditID][index]);

                        color[index] = Color.rgb(160, 0, 87);
                    }

                    if (tax != 0) {
                        index = index + 1;
                        options[typeHold][index] = "10";
                        options[customerHold][index] = customerGuid;
                        options[dateHold][index] = date;

                        row[totalID][index] = ArbDbFormat.price(tax);
                        row[noteID][index] = getLang(R.string.tax);

                        this.totalDebit1 = this.totalDebit1 + ArbConvert.StrToDouble(row[debitID][index]);
                        this.totalCredit1 = this.totalCredit1 + ArbConvert.StrToDouble(row[creditID][index]);

                        color[index] = Color.rgb(160, 0, 87);
                    }


                    if (payCash != 0) {
                        index = index + 1;
                        options[typeHold][index] = "10";
                        options[customerHold][index] = customerGuid;
                        options[dateHold][index] = date;

                        row[totalID][index] = ArbDbFormat.price(payCash);
                        row[noteID][index] = getLang(R.string.cash_payment);

                        this.totalDebit1 = this.totalDebit1 + ArbConvert.StrToDouble(row[debitID][index]);
                        this.totalCredit1 = this.totalCredit1 + ArbConvert.StrToDouble(row[creditID][index]);

                        color[index] = Color.rgb(160, 0, 87);
                    }

                    if (payBank != 0) {
                        index = index + 1;
                        options[typeHold][index] = "10";
                        options[customerHold][index] = customerGuid;
                        options[dateHold][index] = date;

                        row[totalID][index] = ArbDbFormat.price(payBank);
                        row[noteID][index] = getLang(R.string.bank_payment);

                        this.totalDebit1 = this.totalDebit1 + ArbConvert.StrToDouble(row[debitID][index]);
                        this.totalCredit1 = this.totalCredit1 + ArbConvert.StrToDouble(row[creditID][index]);

                        color[index] = Color.rgb(160, 0, 87);
                    }
                }

                // In detail mode every loaded row, not only the first of a bill, adds an item line
                // dated like its bill.
                if (isDetails) {
                    index = index + 1;
                    options[typeHold][index] = "10";
                    options[customerHold][index] = customerGuid;
                    options[dateHold][index] = date;

                    // The item line copies every column except type, date, debit and credit; the
                    // note becomes the material name, prefixed with its code and a dash when
                    // Setting.isShowCode is on, and the row keeps the material GUID.
                    for (int y = 0; y < row.length; y++) {
                        if (noteID == y) {
                            if (row[noteID][index].equals("")) {
                                String nameMat = adapter.Row[nameMatID][x];

                                if (Setting.isShowCode) {
                                    nameMat = adapter.Row[codeMatID][x] + "-" + nameMat;
                                }

                                row[noteID][index] = nameMat;
                                itemGUID[index] = adapter.Row[guidMatID][x];
                            }
                        } else if (typeBillID1 != y && dateID != y && debitID != y && creditID != y)
                            row[y][index] = adapter.Row[y][x];
                    }

                    // Item lines take their note from the item-notes column and their register
                    // number from the loaded row.
                    row[noteBillID][index] = adapter.Row[notesItemsID][x];
                    row[numRegesterID][index] = adapter.Row[numRegesterID][x];
                }
            }

            // After the last loaded row the final bill and customer are still open, so they are
            // closed here the same way a customer change closes them.
            if (!numberHold.equals("")) {
                if (!billDebit.equals("") || !billCredit.equals("")) {
                    index = index + 1;
                    options[typeHold][index] = "10";
                    options[customerHold][index] = customerGuid;
                    options[dateHold][index] = date;

                    row[debitID][index] = billCredit;
                    row[creditID][index] = billDebit;

                    totalDebit1 = totalDebit1 + ArbConvert.StrToDouble(row[debitID][index]);
                    totalCredit1 = totalCredit1 + ArbConvert.StrToDouble(row[creditID][index]);

                    row[noteID][index] = getLang(R.string.bill_value);
                    if (!billDebit.equals("0") && !billDebit.equals("")) {
                        color[index] = Color.RED;
                    } else if (!billCredit.equals("0") && !billCredit.equals("")) {
                        color[index] = Color.rgb(0, 128, 0);
                    }

                }
            }

            // Same closing steps as on a customer change: Bonds and EntryBonds rows, then total
            // and current balance.
            if (!custName.equals("")) {
                Global.addMes("Cus: 50");
                index = setBonds(index, accountGuid, customerGuid);
                index = setEntryBonds(index, accountGuid, customerGuid);
                index = index + 1;
                options[typeHold][index] = "100";
                options[customerHold][index] = customerGuid;
                options[dateHold][index] = "";
                row[noteID][index] = getLang(R.string.total);

                row[debitID][index] = Double.toString(this.totalDebit1);
                row[creditID][index] = Double.toString(this.totalCredit1);

                totalDebtor = totalDebtor + this.totalDebit1;
                totalCreditor = totalCreditor + this.totalCredit1;
                count = count + 1;

                color[index] = Color.rgb(168, 0, 0);
                back[index] = Color.rgb(231, 229, 229);

                index = index + 1;
                options[typeHold][index] = "100";
                options[customerHold][index] = customerGuid;
                options[dateHold][index] = "";
                row[noteID][index] = getLang(R.string.current_balance);

                if (this.totalDebit1 > this.totalCredit1) {
                    row[debitID][index] = Double.toString(this.totalDebit1 - this.totalCredit1);
                    row[creditID][index] = "";
                } else {
                    row[debitID][index] = "";
                    row[creditID][index] = Double.toString(this.totalCredit1 - this.totalDebit1);
                }

                color[index] = Color.rgb(168, 0, 0);
                back[index] = Color.rgb(231, 229, 229);

                this.totalDebit1 = 0;
                this.totalCredit1 = 0;
            }


            // Builds a block for each account in row2 that no earlier setEntryBonds call recorded.
            // A GUID repeated in row2 gets one block only, because this pass records the account
            // through setEntryBonds too.
            for (int x = 0; x < row2.length; x++) {
                String hold = row2[x];
                Global.addMes("accountGUID: " + hold);

                boolean fuond = true;

                // Linear scan of the recorded accounts; any match clears the flag.
                for (int y = 0; y <= accountHoldIndex; y++) {
                    if (accountHoldGuid[y].equals(hold))
                        fuond = false;
                }

                if (fuond) {
                    // Takes the customer linked to the account when there is one, else the account
                    // itself, for both GUID and name; the name column comes from
                    // Global.getFieldName.
                    String sql3 = " select Coalesce(Customers.GUID, Accounts.GUID) as GUID, Coalesce(Customers." + Global.getFieldName() + ", "
                            + "Accounts." + Global.getFieldName() + ") as Name "
                            + "from Accounts "
                            + " left join Customers on Customers.AccountGUID = Accounts.Guid "
                            + " where Accounts.Guid = '" + sqlText(hold) + "' ";

                    // No match falls back to the all-zero GUID and an empty name; the query runs
                    // once for each value read.
                    String holdCustGUID = Global.con().getValueSQL(sql3, "GUID", "00000000-0000-0000-0000-000000000000");
                    index = index + 1;
                    options[typeHold][index] = "0";
                    options[customerHold][index] = holdCustGUID;
                    options[dateHold][index] = "";
                    row[0][index] = Global.con().getValueSQL(sql3, "Name", "");
                    Global.addMes(row[0][index]);
                    accountGUID[index] = hold;
                    color[index] = Color.rgb(254, 255, 255);
                    back[index] = Color.rgb(94, 223, 125);

                    color[index] = Color.rgb(43, 54, 227);
                    back[index] = Color.rgb(197, 244, 197);

                    Global.addMes("Cus: 55");
                    // Balance before the start date for this single account; the all-zero customer
                    // GUID sends the query down the account branch.
                    double pre = getBalanceCustomer("00000000-0000-0000-0000-000000000000", hold);
                    // endIndex tracks the block's last row so the totals below can be summed from
                    // the rows themselves.
                    int endIndex = index;
                    if (pre != 0) {
                        endIndex = index + 1;
                        options[typeHold][endIndex] = "1";
                        options[customerHold][endIndex] = holdCustGUID;
                        options[dateHold][endIndex] = "";
                        row[noteID][endIndex] = getLang(R.string.previous_balance);

                        if (pre > 0) {
                            row[debitID][endIndex] = ArbDbFormat.price(pre);
                        } else {
                            row[creditID][endIndex] = ArbDbFormat.price(pre * -1);
                        }

                        this.totalDebit1 = this.totalDebit1 + ArbConvert.StrToDouble(row[debitID][endIndex]);
                        this.totalCredit1 = this.totalCredit1 + ArbConvert.StrToDouble(row[creditID][endIndex]);

                        color[endIndex] = Color.BLUE;
                    }

                    // Here entries come before bonds, the reverse of the customer blocks.
                    endIndex = setEntryBonds(endIndex, hold, holdCustGUID);
                    endIndex = setBonds(endIndex, hold, holdCustGUID);

                    // Running totals gathered by the helpers are dropped and rebuilt from the
                    // block's rows.
                    this.totalDebit1 = 0;
                    this.totalCredit1 = 0;

                    // the totals include the previous balance row
                    for (int y = index + 1; y <= endIndex; y++) {
                        this.totalDebit1 = this.totalDebit1 + ArbConvert.StrToDouble(row[debitID][y]);
                        this.totalCredit1 = this.totalCredit1 + ArbConvert.StrToDouble(row[creditID][y]);
                    }

                    // The total row follows directly after the block's last row.
                    index = endIndex + 1;
                    options[typeHold][index] = "100";
                    options[customerHold][index] = holdCustGUID;
                    options[dateHold][index] = "";
                    row[noteID][index] = getLang(R.string.total);

                    row[debitID][index] = Double.toString(this.totalDebit1);
                    row[creditID][index] = Double.toString(this.totalCredit1);

                    totalDebtor = totalDebtor + this.totalDebit1;
                    totalCreditor = totalCreditor + this.totalCredit1;
                    count = count + 1;

                    color[index] = Color.rgb(168, 0, 0);
                    back[index] = Color.rgb(231, 229, 229);

                    index = index + 1;
                    options[typeHold][index] = "100";
                    options[customerHold][index] = holdCustGUID;
                    options[dateHold][index] = "";
                    row[noteID][index] = getLang(R.string.current_balance);

                    if (this.totalDebit1 > this.totalCredit1) {
                        row[debitID][index] = Double.toString(this.totalDebit1 - this.totalCredit1);
                        row[creditID][index] = "";
                    } else {
                        row[debitID][index] = "";
                        row[creditID][index] = Double.toString(this.totalCredit1 - this.totalDebit1);
                    }

                    color[index] = Color.rgb(168, 0, 0);
                    back[index] = Color.rgb(231, 229, 229);

                    this.totalDebit1 = 0;
                    this.totalCredit1 = 0;
                }
            }

            // orderRows is a stable bubble sort, so sorting by date, then type, then customer
            // makes customer the main key, type the next and date the last. With "0" < "1" < "10"
            // < "100", each customer's header comes first and its total and balance last, in that
            // order.
            if (isOrderData) {
                orderRows(dateHold, index + 1);
                orderRows(typeHold, index + 1);
                orderRows(customerHold, index + 1);
            }

            // Trims to the rows actually filled; with none, index is -1 and every column is empty.
            adapter.Row = new String[row.length][index + 1];

            for (int x = 0; x < adapter.Row[1].length; x++) {
                for (int y = 0; y < adapter.Row.length; y++) {
                    adapter.Row[y][x] = row[y][x];
                }
            }

            // Rows with a price get total = price × qty, plus vat when vat is positive: price 2.5,
            // qty 4 and vat 1.5 give 11.5. Rows without a price, such as discount and payment
            // rows, keep their total column.
            for (int x = 0; x < adapter.Row[1].length; x++) {
                if (ArbConvert.StrToDouble(adapter.Row[priceID][x]) != 0) {
                    double total = (ArbConvert.StrToDouble(adapter.Row[priceID][x]) * ArbConvert.StrToDouble(adapter.Row[qtyID][x]));
                    if (ArbConvert.StrToDouble(adapter.Row[vatID][x]) > 0) {
                        total = total + ArbConvert.StrToDouble(adapter.Row[vatID][x]);
                    }
                    adapter.Row[totalID][x] = ArbDbFormat.price(total);
                }

                // Formats the numeric columns of every row for display.
                adapter.Row[qtyID][x] = ArbDbFormat.qty(adapter.Row[qtyID][x]);
                adapter.Row[priceID][x] = ArbDbFormat.price(adapter.Row[priceID][x]);
                adapter.Row[vatID][x] = ArbDbFormat.price(adapter.Row[vatID][x]);
                adapter.Row[debitID][x] = ArbDbFormat.qty(adapter.Row[debitID][x]);
                adapter.Row[creditID][x] = ArbDbFormat.price(adapter.Row[creditID][x]);
            }

            // Non-empty bill names get the bill number appended after a colon, and such rows with
            // a bill GUID keep it by final position.
            for (int x = 0; x < adapter.Row[1].length; x++) {
                if (!adapter.Row[billNameID][x].equals("")) {
                    adapter.Row[billNameID][x] = adapter.Row[billNameID][x] + ": " + adapter.Row[numBillID][x];
                    if (!adapter.Row[guidBillID][x].equals("")) {
                        billGUID[x] = adapter.Row[guidBillID][x];
                    }
                }

                // Covers the debit and credit columns, seven and eight; a cell whose text is
                // exactly "0" is blanked.
                for (int y = debitID; y <= creditID; y++) {
                    if (adapter.Row[y][x].equals("0")) {
                        adapter.Row[y][x] = "";
                    }
                }
            }

            // The adapter's arrays are reallocated to the new row count, replacing anything set up
            // before.
            adapter.rowCount = adapter.Row[1].length;
            adapter.color = new int[adapter.rowCount];
            adapter.background = new int[adapter.rowCount];
            adapter.sourcePreview = new PreviewAdapter.SourcePreview[adapter.rowCount];

            // The colors and source GUIDs are taken through each row's original position, kept in
            // idHold; the bill GUID is already by final position. Each row gets the same
            // reconciliation GUID from the intent.
            for (int x = 0; x < adapter.rowCount; x++) {
                int src = ArbConvert.StrToInt(options[idHold][x]) - 1;
                adapter.color[x] = color[src];
                adapter.background[x] = back[src];
                adapter.sourcePreview[x] = new PreviewAdapter.SourcePreview();
                adapter.sourcePreview[x].materialGUID = itemGUID[src];
                adapter.sourcePreview[x].billGUID = billGUID[x];
                adapter.sourcePreview[x].enterGUID = enterGUID[src];
                adapter.sourcePreview[x].accountGUID = accountGUID[src];
                adapter.sourcePreview[x].customerGUID = customerGUID[src];
                adapter.sourcePreview[x].reconciliationGUID = reconciliationGuid;
            }

            // count grows once per block's total row, so footers appear only when more than one
            // block was built.
            if (count > 1) {
                setFooter(0, getLang(R.string.total_debtor) + ": " + ArbDbFormat.price(totalDebtor, true));
                setFooter(1, getLang(R.string.total_creditor) + ": " + ArbDbFormat.price(totalCreditor, true));
                setFooter(3, getLang(R.string.balance) + ": " + ArbDbFormat.price(totalDebtor - totalCreditor, true));
            }
        } catch (Exception ex) {
            Global.addError("Acc037", ex);
        }
    }

    /**
     * Bubble sort of the first len buffer rows by one options key compared as strings; each swap
     * moves every row column and every options key together. Only strictly greater neighbours
     * swap, so equal keys keep their order, which the three successive calls rely on. Time grows
     * with the square of len.
     */
    private void orderRows(int index, int len) {
        boolean sort2 = true;
        while (sort2) {
            sort2 = false;
            for (int x = 0; x < len - 1; x++) {
                if (options[index][x].compareTo(options[index][x + 1]) > 0) {
                    for (int y = 0; y < row.length; y++) {
                        String holdString = row[y][x];
                        row[y][x] = row[y][x + 1];
                        row[y][x + 1] = holdString;
                    }

                    for (int y = 0; y < options.length; y++) {
                        String holdString = options[y][x];
                        options[y][x] = options[y][x + 1];
                        options[y][x + 1] = holdString;
                    }

                    sort2 = true;
                }
            }
        }
    }

    /**
     * Appends a row for each EntryBonds line of one account in the date range that belongs to no
     * bill and no bond, ordered by number, and returns the new last index.
     */
    private int setEntryBonds(int index, String accountGUID, String customerGUID) {
        try {
            // This records every account whose entries were listed. The row2 pass uses the list to
            // skip accounts that already have a block. It grows as needed, and the caller resets
            // it to -1 and a fresh array before each reload.
            accountHoldIndex = accountHoldIndex + 1;
            if (accountHoldIndex >= accountHoldGuid.length) {
                accountHoldGuid = Arrays.copyOf(accountHoldGuid, accountHoldGuid.length * 2);
            }
            accountHoldGuid[accountHoldIndex] = accountGUID;

            // The left joins, with the all-zero GUID checks below, keep only entries that no Bills
            // or Bonds row points to; Bonds entries come from setBonds instead.
            String sql3 = " select EntryBonds.GUID, EntryBonds.Number, EntryBonds.Date, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes "
                    + ", Coalesce(Users." + Global.getFieldName() + ", '') as UserName "
                    + "from EntryBonds "
                    + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
                    + " left join Bills on Bills.EntryGUID = EntryBonds.GUID "
                    + " left join Bonds on Bonds.EntryGUID = EntryBonds.GUID "
                    + " left join Users on Users.Guid = EntryBonds.UserGUID "
                    + " where EntryBonds.Date >= '" + sqlText(startDate) + "' and EntryBonds.Date <= '" + sqlText(endDate) + "'";

            // Recycled entries are left out; an all-zero user or cost GUID means that filter is
            // skipped.
            sql3 = sql3 + " and (EntryBonds.IsRecycleBin = 0) ";

            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql3 = sql3 + " and EntryBonds.UserGUID = '" + sqlText(userGUID) + "'";
            }

            if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // The cost filter takes the cost itself and its direct children only.
                sql3 = sql3 + " and (EntryBondsItems.CostGUID = '" + sqlText(costGUID) + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + sqlText(costGUID) + "'))";
            }

            sql3 = sql3 + " and (EntryBondsItems.AccountGUID = '" + sqlText(accountGUID) + "') ";

            sql3 = sql3 + " and (COALESCE(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";
            sql3 = sql3 + " and (COALESCE(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";

            sql3 = sql3 + " order by EntryBonds.Number ";

            ArbDbCursor cursor = null;
            try {
                cursor = Global.con().rawQuery(sql3);

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    index = index + 1;
                    options[typeHold][index] = "10";
                    options[customerHold][index] = customerGUID;
                    // The first ten characters of the date serve as both sort key and shown date;
                    // a shorter date throws, and the catch keeps the rows appended so far.
                    options[dateHold][index] = cursor.getDate("Date").substring(0, 10);
                    color[index] = Color.rgb(49, 39, 131);

                    row[dateID][index] = cursor.getDate("Date").substring(0, 10);
                    row[billNameID][index] = getLang(R.string.entry_bonds);
                    row[numBillID][index] = cursor.getStr("Number");
                    row[debitID][index] = cursor.getStr("Debit");
                    row[creditID][index] = cursor.getStr("Credit");
                    row[noteID][index] = cursor.getStr("Notes");
                    row[userID][index] = cursor.getStr("UserName");

                    // The entry GUID later goes into the row's sourcePreview.
                    enterGUID[index] = cursor.getGuid("GUID");

                    // Each row adds to the block's running totals, which the caller writes into
                    // its total row.
                    totalDebit1 = totalDebit1 + ArbConvert.StrToDouble(row[debitID][index]);
                    totalCredit1 = totalCredit1 + ArbConvert.StrToDouble(row[creditID][index]);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception ex) {
            // On failure the rows appended before it stay, and the returned index still counts
            // them.
            Global.addError("Acc007", ex);
        }

        return index;
    }

    /**
     * Appends a row for each EntryBonds line of the account that belongs to a Bonds record, in
     * black, with the pattern name as bill name plus the bond and register numbers; returns the
     * new last index.
     */
    private int setBonds(int index, String accountGUID, String customerGUID) {
        try {
            String sql3 = " select EntryBonds.GUID, Bonds.Number, Bonds.NumberRegester, EntryBonds.Date, EntryBondsItems.Debit, EntryBondsItems.Credit, "
                    + "Coalesce(BondsPatterns." + Global.getFieldName() + ", '') as BondName, EntryBondsItems.Notes, "
                    + "Coalesce(Users." + Global.getFieldName() + ", '') as UserName "
                    + "from EntryBonds "
                    + " inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID "
                    + " inner join Bonds on Bonds.EntryGUID = EntryBonds.GUID "
                    + " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID "
                    + " left join Users on Users.Guid = EntryBonds.UserGUID "
                    + " where EntryBonds.Date >= '" + sqlText(startDate) + "' and EntryBonds.Date <= '" + sqlText(endDate) + "'";

            sql3 = sql3 + " and (EntryBonds.IsRecycleBin = 0) ";

            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql3 = sql3 + " and EntryBonds.UserGUID = '" + sqlText(userGUID) + "'";
            }

            if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql3 = sql3 + " and (EntryBondsItems.CostGUID = '" + sqlText(costGUID) + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + sqlText(costGUID) + "'))";
            }

            sql3 = sql3 + " and (EntryBondsItems.AccountGUID = '" + sqlText(accountGUID) + "') ";

            sql3 = sql3 + " order by EntryBonds.Number ";

            ArbDbCursor cursor = null;
            try {
                cursor = Global.con().rawQuery(sql3);
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    index = index + 1;
                    options[typeHold][index] = "10";
                    options[customerHold][index] = customerGUID;
                    options[dateHold][index] = cursor.getDate("Date").substring(0, 10);
                    color[index] = Color.BLACK;

                    row[dateID][index] = cursor.getDate("Date").substring(0, 10);
                    row[billNameID][index] = cursor.getStr("BondName");
                    row[numBillID][index] = cursor.getStr("Number");
                    row[debitID][index] = cursor.getStr("Debit");
                    row[creditID][index] = cursor.getStr("Credit");
                    row[noteID][index] = cursor.getStr("Notes");
                    row[userID][index] = cursor.getStr("UserName");
                    row[numRegesterID][index] = cursor.getStr("NumberRegester");

                    enterGUID[index] = cursor.getGuid("GUID");

                    totalDebit1 = totalDebit1 + ArbConvert.StrToDouble(row[debitID][index]);
                    totalCredit1 = totalCredit1 + ArbConvert.StrToDouble(row[creditID][index]);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception ex) {
            Global.addError("Acc017", ex);
        }

        return index;
    }

    /**
     * Sums debit minus credit of non-recycled entry lines dated before startDate, skipping lines
     * where both are zero, under the same user and cost filters. A non-zero account GUID limits it
     * to that account, otherwise to every account of the customer. Lines of 500 debit and 200
     * credit give 300.
     */
    public double getBalanceCustomer(String custGUID, String accGUID) {
        double balance = 0;

        String sql = "select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance "
                + "from EntryBonds "
                + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
                + " where EntryBonds.Date < '" + sqlText(startDate) + "' and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0))  ";

        sql = sql + " and (EntryBonds.IsRecycleBin = 0) ";

        if (!accGUID.equals("00000000-0000-0000-0000-000000000000")) {
            sql = sql + " and (EntryBondsItems.AccountGUID = '" + sqlText(accGUID) + "' )";
        } else {
            sql = sql + " and (EntryBondsItems.AccountGUID in (select AccountGUID from Customers where GUID = '" + sqlText(custGUID) + "') )";
        }

        if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
            sql = sql + " and EntryBonds.UserGUID = '" + sqlText(userGUID) + "' ";
        }

        if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
            sql = sql + " and (EntryBondsItems.CostGUID = '" + sqlText(costGUID) + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + sqlText(costGUID) + "'))";
        }

        // No result gives 0.0.
        balance = Global.con().getDoubleSQL(sql, "Balance", 0.0);
        return balance;
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted SQL literal, so a'b becomes
     * a''b; String.valueOf turns null into the text null.
     */
    private static String sqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}
