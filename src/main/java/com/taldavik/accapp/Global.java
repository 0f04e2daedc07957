package com.taldavik.accapp;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * The app's globals: what ArbDbGlobal leaves to the app (main activity, printing, customer screen,
 * ledger balances, subtrees of the tree tables, report texts).
 */
public class Global extends ArbDbGlobal {

    public static MainActivity act;
    public static ArbDbPrinterGlobal printerGlobal = new ArbDbPrinterGlobal();
    public static PosCustomer posCustomer;

    private static final int[] statesAppointments = {R.string.core_appointment_waiting,
            R.string.core_appointment_confirmed, R.string.core_appointment_done, R.string.core_appointment_cancelled};

    public static void addError(String sPositionMes, Exception e, boolean isAdd) {
        addError(sPositionMes, e, isAdd, "");
    }

    /**
     * Balance (debit - credit) of the account over the entries not in the recycle bin; with no
     * account, of the customer's account.
     */
    public static double getBalanceAccount(String accountGUID, String customerGUID) {
        String sql = "select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance from EntryBonds "
                + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
                + " where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID = ";
        if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
            sql += Conv.quotedGuid(accountGUID);
        } else {
            sql += "(select AccountGUID from Customers where GUID = " + Conv.quotedGuid(customerGUID) + ")";
        }
        return con().getDoubleSQL(sql, "Balance", 0.0);
    }

    /**
     * Start date of a statement: the last reconciliation of the account when it is later than the
     * given date.
     */
    public static String getBalanceReconciliation(String startDate, String accGUID) {
        String date = con().getValueSQL("select max(Date) as Date from BalanceReconciliation where AccountGUID = "
                + Conv.quotedGuid(accGUID), "Date", "");
        if (date != null && date.compareTo(startDate) > 0) {
            return date;
        }
        return startDate;
    }

    /**
     * Quoted GUIDs of the row and all rows below it in the table's ParentGUID tree, for an IN list.
     */
    private static String getParent(String table, String guid) {
        String result = Conv.quotedGuid(guid);
        String level = result;
        while (!level.equals("")) {
            ArbDbCursor cursor = conSync().rawQuery("select GUID from " + table
                    + " where ParentGUID in (" + level + ") and GUID not in (" + result + ")");
            level = "";
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    level += (level.equals("") ? "" : ",") + Conv.quotedGuid(cursor.getGuid("GUID"));
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
            if (!level.equals("")) {
                result += "," + level;
            }
        }
        return result;
    }

    public static String getParentGroup(String guid) {
        return getParent("Groups", guid);
    }

    public static String getParentStore(String guid) {
        return getParent("Stores", guid);
    }

    public static String getParentCost(String guid) {
        return getParent("Cost", guid);
    }

    public static String getParentAcccount(String guid) {
        return getParent("Accounts", guid);
    }

    /**
     * Splits a scale barcode: prefix Setting.barcodeBegin, then the material code, the weight in
     * grams (given back in kilograms) and the price, each as many digits as the settings say.
     * The code stays "" when the barcode is not one.
     */
    public static ArbDbClass.BarcodeBalance getBarcodeBalance(String barcode) {
        ArbDbClass.BarcodeBalance item = new ArbDbClass.BarcodeBalance();
        int i = Setting.barcodeBegin.length();
        if (!barcode.startsWith(Setting.barcodeBegin)
                || barcode.length() < i + Setting.barcodeCode + Setting.barcodeQty + Setting.barcodePrice) {
            return item;
        }
        item.code = barcode.substring(i, i += Setting.barcodeCode);
        if (Setting.barcodeQty > 0) {
            item.qty = Double.toString(ArbConvert.StrToDouble(barcode.substring(i, i + Setting.barcodeQty)) / 1000);
        }
        i += Setting.barcodeQty;
        item.price = barcode.substring(i, i + Setting.barcodePrice);
        return item;
    }

    /**
     * Query of the bill patterns shown as options of a report (GUID, Name).
     */
    public static String getBillPatternsList(String where) {
        String sql = " select GUID, " + getFieldName() + " as Name from BillsPatterns where IsView = 1 ";
        if (!where.equals("")) {
            sql += " and (" + where + ") ";
        }
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
            sql += " and ((Type = 1) or (Type = 2 and (Number = 3 or Number = 4))) ";
        }
        return sql + " order by Type, Ord, " + getFieldName();
    }

    /**
     * Period line shown by the report previews.
     */
    public static String getDateReport(String startDate, String endDate) {
        return getLang(R.string.from_date) + ": " + ArbDbFormat.date(startDate) + "   "
                + getLang(R.string.to_date) + ": " + ArbDbFormat.date(endDate);
    }

    public static String getNameGift() {
        return getLang(R.string.core_gift);
    }

    public static String converNumberDay(int numberDay) {
        return Integer.toString(numberDay);
    }

    /**
     * A text written into a CSV cell: separators and line breaks are replaced by marks that
     * restoreCurrect turns back.
     */
    public static String currectString(String text) {
        return text.replace(",", "#c#").replace(";", "#s#").replace("\r", "").replace("\n", "#n#");
    }

    public static String restoreCurrect(String text) {
        return text.replace("#c#", ",").replace("#s#", ";").replace("#n#", "\n");
    }

    /**
     * Type of the POS pattern of a POS bill (0 and 2 touch, 1 sales).
     */
    public static int getTypePos(String posGUID) {
        return con().getIntSQL("select PosPatterns.Type as Type from Pos inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                + " where Pos.GUID = " + Conv.quotedGuid(posGUID), "Type", 0);
    }

    public static boolean isShowAllAccount() {
        return User.isAdmin || !User.customize.isShowAccountOnly;
    }

    public static boolean isPrintBlllServer() {
        return Setting.isPrintBillServer && getTypeCon() == ArbSQLClass.TypeSQL.ClientSQL;
    }

    public static boolean isPrintOrdersServer() {
        return Setting.isPrintOrdersServer && getTypeCon() == ArbSQLClass.TypeSQL.ClientSQL;
    }

    /**
     * Queues a job (bill, order, backup...) in the Network table, for the print server of an MSSQL
     * database.
     */
    public static void addPrintServer(String type, String guid, String printerGUID, boolean isLatinName) {
        try {
            ArbDbStatement st = con().compileStatement("insert into Network (GUID, Type, ParentGUID, PrinterGUID, IsLatinName, UserGUID, ModifiedDate) values (?, ?, ?, ?, ?, ?, ?)");
            st.bindGuid(1, newGuid());
            st.bindStr(2, type);
            st.bindGuid(3, guid);
            st.bindGuid(4, printerGUID);
            st.bindBool(5, isLatinName);
            st.bindGuid(6, userGUID);
            st.bindDateTime(7, getDateTimeNow());
            st.executeInsert();
        } catch (Exception e) {
            addError("Acc1100", e);
        }
    }

    /**
     * Counts a print of the POS bill, and closes it when asked.
     */
    public static void setPrintPos(String posGUID, boolean isClose) {
        try {
            ArbDbStatement st = con().compileStatement("update Pos set Printer = Printer + 1"
                    + (isClose ? ", StateBill = 2" : "") + " where GUID = ?");
            st.bindGuid(1, posGUID);
            st.executeUpdate();
        } catch (Exception e) {
            addError("Acc1101", e);
        }
    }

    /**
     * Before merging POS bills: bills whose customer was deleted fall back to no customer.
     */
    public static void updateCustomerPos() {
        try {
            ArbDbStatement st = con().compileStatement("update Pos set CustomerGUID = ? where IsExport = 0 and CustomerGUID <> ? and CustomerGUID not in (select GUID from Customers)");
            st.bindGuid(1, "00000000-0000-0000-0000-000000000000");
            st.bindGuid(2, "00000000-0000-0000-0000-000000000000");
            st.executeUpdate();
        } catch (Exception e) {
            addError("Acc1102", e);
        }
    }

    public static void setLangTextView(TextView textView) {
        textView.setText(getLang(textView.getText().toString()));
    }

    public static String getTimeShow(String dateTime) {
        return ArbDbFormat.time(dateTime);
    }

    public static void reloadAppointments(Context context, Spinner spinner) {
        String[] names = new String[statesAppointments.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getLang(statesAppointments[i]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public static int indexAppointments(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    public static String getStateAppointments(int state) {
        if (state < 0 || state >= statesAppointments.length) {
            return "";
        }
        return getLang(statesAppointments[state]);
    }
}
