/*
 * Serves as the base for bond screens. It holds the pattern GUID and flags, builds the search-list
 * SQL over Bonds joined to Accounts, shows an account balance that is computed on a background
 * thread, and decides between final deletion and moving a row to the recycle bin. Subclasses set
 * isEntryBonds and whereField, typically in startSetting, and this class reads both to shape its
 * SQL and its delete path.
 */
package com.taldavik.accapp;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class BondsBase extends ArbDbPrinterActivity {
    public String patternsGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Filled by the subclass from the BondsPatterns row; deleteRow reads isDeleteFinal from it.
     */
    public ArbDbClass.BondsPatterns bondsPatterns = new ArbDbClass.BondsPatterns();
    /**
     * When true, search skips NumberRegester and non-final delete recycles an EntryBonds row
     * directly instead of a bond.
     */
    public boolean isEntryBonds = false;

    @Override
    public String getwhereAdapter() {
        // The superclass result is discarded; the filter always comes from whereField as set by
        // the subclass.
        super.getwhereAdapter();
        return whereField;
    }

    public void changeBalance(String accountGUID) {
        changeBalance(accountGUID, "");
    }

    public void changeBalance(String accountGUID, String title) {
        // With balance printing off in Setting, nothing is looked up or shown.
        if (!Setting.isPrintBalanceAcc)
            return;
        Global.addMes("changeBalance");
        try {
            String sql = "AccountGUID = '" + accountGUID + "'";
            // The customer linked to the account is looked up first and passed on with the account
            // to the balance query.
            String customerGUID = Global.conSync().getValueGuid("Customers", "GUID", sql);
            final TextView textBalanceTop = (TextView) findViewById(R.id.textBalanceTop);
            if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // INVISIBLE rather than GONE keeps the balance line's space, so the layout does
                // not shift between records.
                textBalanceTop.setVisibility(View.INVISIBLE);
            } else {
                if (title.equals(""))
                    title = getLang(R.string.current_balance);
                changeBalanceThread(textBalanceTop, accountGUID, customerGUID, title);
            }
        } catch (Exception er) {
            Global.addError("Acc859", er);
        }
    }

    /**
     * The balance query runs on a new thread and only the TextView update goes back to the UI
     * thread, so a slow query does not block input. A failure in the query is logged as Acc857,
     * and one in the view update as Acc856.
     */
    private void changeBalanceThread(final TextView textBalanceTop, final String accountGUID, final String customerGUID, final String title) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final double balance = Global.getBalanceAccount(accountGUID, customerGUID);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                textBalanceTop.setText(title + ": " + ArbDbFormat.price(balance, true));
                                textBalanceTop.setVisibility(View.VISIBLE);
                                textBalanceTop.setGravity(Gravity.CENTER);
                            } catch (Exception mess) {
                                Global.addError("Acc856", mess);
                            }
                        }
                    });
                } catch (Exception er) {
                    Global.addError("Acc857", er);
                }
            }
        }.start();
    }

    @Override
    public String getSqlAdapter(String price) {
        String sql = "";
        super.getSqlAdapter(price);
        try {
            String where = getwhereAdapter(), sqlSearch = "";
            if (!price.equals("")) {
                // escape quotes in the search text
                String find = price.replace("'", "''");
                sqlSearch = " ((Bonds.Notes LIKE '%" + find + "%') ";
                if (!isEntryBonds)
                    sqlSearch += " or (Bonds.NumberRegester = '" + find + "') ";
                if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
                    sqlSearch += " or (CONVERT(varchar, Bonds.Number) = '" + find + "') ";
                else
                    sqlSearch += " or (Bonds.Number = '" + find + "') ";
                sqlSearch += ") ";
            }
            sql = " select ";
            // MSSQL caps the row count with top N right after select, while other engines get
            // LIMIT N at the end.
            if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
                sql = " select  top " + Integer.toString(Setting.showMaxSearch);
            // Columns are aliased to the adapter's Code, Name, Date, Notes and Notes2 slots: Code
            // is empty, Name shows the bond number, and Notes shows the account name or ''.
            sql += " Bonds.Number, Bonds.GUID, '' as Code, Bonds.Number as Name, Bonds.Date as Date, ";
            sql += " coalesce(Accounts." + Global.getFieldName() + ", '') as Notes, ";
            sql += " Bonds.Notes as Notes2 from Bonds as Bonds ";
            sql += " left join Accounts on Accounts.GUID = Bonds.AccountGUID ";
            if (!sqlSearch.equals("")) {
                sql += " where " + sqlSearch;
                if (!where.equals(""))
                    sql += " and " + where;
            } else {
                if (!where.equals(""))
                    sql += " where " + where;
            }
            sql += " order by Bonds.Date DESC, Bonds.Number DESC";
            if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL)
                sql += " LIMIT " + Integer.toString(Setting.showMaxSearch);
        } catch (Exception e) {
            // On error, the partly built SQL is logged and returned as it stands.
            Global.addError("Acc259", e);
            Global.addMes(sql);
        }
        return sql;
    }

    @Override
    public void deleteRow() throws Exception {
        // Final delete goes to the superclass; otherwise the row is first marked recycled and then
        // deleteRow("") is called.
        if (bondsPatterns.isDeleteFinal) {
            super.deleteRow();
        } else {
            if (deleteNotFinal(currentGuid))
                deleteRow("");
        }
    }

    public boolean deleteNotFinal(String bondGuid) throws Exception {
        if (isEntryBonds)
            return deleteNotFinalEntry(bondGuid);
        else
            return deleteNotFinalBond(bondGuid);
    }

    public boolean deleteNotFinalEntry(String entryGUID) throws Exception {
        // Marks the entry recycled and stamps the modify time and user; it returns true whenever
        // no exception is thrown.
        ArbDbStatement statement = ArbDbGlobal.con()
                .compileStatement(" update EntryBonds set  IsRecycleBin = ?,  ModifiedDate = ?,  UserGUID = ?  where GUID = ? ");

        statement.bindBool(1, true);
        statement.bindDateTime(2, Global.getDateTimeNow());
        statement.bindGuid(3, Global.userGUID);
        statement.bindGuid(4, entryGUID);

        statement.executeUpdate();
        return true;
    }

    private boolean deleteNotFinalBond(String bondGuid) throws Exception {
        // EntryGUID is read before any update, so the linked entry is recycled together with the
        // bond. Only the Bonds update also records DeviceSave.
        String entryGUID = Global.con().getValueGuid(tableName, "EntryGUID", "GUID = '" + bondGuid + "'");
        ArbDbStatement statement = Global.con()
                .compileStatement(" update Bonds set  IsRecycleBin = ?,  DeviceSave = ?,  ModifiedDate = ?,  UserGUID = ?  where GUID = ? ");

        statement.bindBool(1, true);
        statement.bindInt(2, Global.getDeviceSave());
        statement.bindDateTime(3, Global.getDateTimeNow());
        statement.bindGuid(4, Global.userGUID);
        statement.bindGuid(5, bondGuid);

        statement.executeUpdate();
        statement = ArbDbGlobal.con()
                .compileStatement(" update EntryBonds set  IsRecycleBin = ?,  ModifiedDate = ?,  UserGUID = ?  where GUID = ? ");

        statement.bindBool(1, true);
        statement.bindDateTime(2, Global.getDateTimeNow());
        statement.bindGuid(3, Global.userGUID);
        statement.bindGuid(4, entryGUID);

        statement.executeUpdate();
        return true;
    }

    public void previewBill(View view) {
    }

    public void previewLatin(View view) {
    }

    public void printingLatin(View view) {
    }

    public void reloadTotal() {
    }
}
