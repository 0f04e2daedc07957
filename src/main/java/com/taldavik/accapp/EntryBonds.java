/*
 * Drives the journal-entry voucher screen on top of BondsGeneral, for opening entries (intent
 * extra "type" equal to 1) or ordinary ones, by setting the table name, permissions, currency
 * field flags and where clauses for the base class. When a record loads, getRecord looks for the
 * document the entry came from: first Bills, then Bonds, then merged PosBonds. It stores the first
 * match in one of three GUID fields, shows it on the origin button and disables saving.
 * clickOrigin then opens that source; for merged POS bonds it lists them in a search dialog, and a
 * long press on the button offers to undo the merge. getSqlAdapter builds the search-list query
 * for MSSQL or the other SQL dialect.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taldavik.acclib.PosBillsAdapter;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class EntryBonds extends BondsGeneral {

    /**
     * Origin of the loaded entry: each matching branch of getRecord sets one of these three and
     * resets the other two, and clickOrigin tests them in the order bill, bond, POS. A record
     * without an origin leaves them unchanged, with the origin layout hidden.
     */
    private String billGUID = "00000000-0000-0000-0000-000000000000";
    private String bondGUID = "00000000-0000-0000-0000-000000000000";
    private String posGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Pattern of a bill or bond origin, used for the view-permission check before opening it.
     */
    private String patternsGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Type column of the origin bond's pattern, set only in the bond branch of getRecord and read
     * by clickOrigin to choose the bond screen.
     */
    private int voucherType;

    @Override
    public void reloadDetails(boolean isStart) {
        super.reloadDetails(isStart);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // Landscape and portrait use different layouts; ids looked up later, such as butSave
            // and layoutOrigin, are found in whichever one is set here.
            if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
                setContentView(R.layout.bonds_landscape);
            } else {
                setContentView(R.layout.bonds_portrait);
            }

            bondsPatterns.isDeleteFinal = Setting.isDeleteFinalEntry;

            // Rights come from the user's entry_bonds permissions; a locked fiscal year then
            // clears add, modify and delete, but isDeleteFinal still follows
            // Setting.isDeleteFinalEntry.
            isAdd = User.isAdd("entry_bonds");
            isModified = User.isModified("entry_bonds");
            isDelete = User.isDelete("entry_bonds");
            isDeleteFinal = bondsPatterns.isDeleteFinal;
            if (ArbDbSetting.isLockFiscalYear) {
                isAdd = false;
                isModified = false;
                isDelete = false;
            }

            // getExtras() must be non-null and hold "type"; otherwise the exception skips the rest
            // of setup and is only logged. A value of 1 selects opening entries, and any other
            // value is treated as ordinary.
            typeEntryBonds1 = getIntent().getExtras().getInt("type");
            if (typeEntryBonds1 == 1) {
                titleText = getLang(R.string.open_entry_bond);
            } else {
                titleText = getLang(R.string.entry_bonds);
            }

            bondsPatterns.isCostCenter = Setting.isPartCost();
            // startSetting runs before startChangeCard, and both run before the where clauses
            // below are assigned.
            startSetting();
            startChangeCard();

            if (typeEntryBonds1 == 1) {
                // The number clause tests only the entry kind, while the list clause also requires
                // IsRecycleBin = 0.
                whereNumberField = " (IsEntryStart = 1) ";
                whereField = " (IsEntryStart = 1) and (IsRecycleBin = 0) ";
            } else {
                whereNumberField = " (IsEntryStart = 0) ";
                whereField = " (IsEntryStart = 0) and (IsRecycleBin = 0) ";
            }

            gravityLayoutView(R.id.layoutTitleMain);
            gravityLayoutView(R.id.layoutTitleItems);
        } catch (Exception e) {
            Global.addError("Acc224", e);
        }
    }

    @Override
    public void startSetting() {
        // These fields are assigned before super.startSetting() runs, so the base setup sees the
        // EntryBonds table and the currency flags; the currency, tie and equivalent flags are only
        // ever switched on here, when the currency part is enabled.
        tableName = "EntryBonds";
        super.isEntryBonds = true;
        isReloadBalance = true;
        if (Setting.isPartCurrency()) {
            bondsPatterns.isFieldCurrency = true;
            bondsPatterns.isFieldTie = true;
            bondsPatterns.isFieldEquivalent = true;
        }
        super.startSetting();
    }

    @Override
    public void clearRow() {
        // After the base clears the form, the origin state is reset so a new entry can be saved,
        // and opening entries get their notes prefilled.
        super.clearRow();
        setTypeOrigin(false);
        if (typeEntryBonds1 == 1) {
            editNotes.setText(getLang(R.string.open_entry_bond));
        }
    }


    /**
     * The view changes and both hold flags are applied inside a runnable on the UI thread, so from
     * a worker thread they take effect only when it runs; stateButton then refreshes the buttons
     * from the new flags. With an origin, save is disabled and both holds are false; without one,
     * the reverse.
     */
    public void setTypeOrigin(final boolean isOrigin) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (isOrigin) {
                        findViewById(R.id.butSave).setEnabled(false);
                        findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
                        isModifiedHold = false;
                        isDeleteHold = false;
                    } else {
                        findViewById(R.id.butSave).setEnabled(true);
                        findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
                        isModifiedHold = true;
                        isDeleteHold = true;
                    }
                    stateButton();
                } catch (Exception ex) {
                    Global.addError("Acc569", ex);
                }
            }
        });
    }

    // Looks for the document this entry was generated from: a bill, a bond or merged POS bonds.
    @Override
    public void getRecord(String guid) {
        // The base loads the record first; for the zero GUID the origin search is skipped and the
        // form is left savable.
        super.getRecord(guid);
        if (guid.equals("00000000-0000-0000-0000-000000000000")) {
            setTypeOrigin(false);
            return;
        }
        ArbDbCursor cursor = null;
        try {
            // The long-click listener is cleared on every load and only the POS branch sets it
            // again, so undoing a merge is offered only for entries built from POS bonds.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        butOrigin.setOnLongClickListener(null);
                    } catch (Exception ex) {
                        Global.addError("Acc569", ex);
                    }
                }
            });
            // A bill whose EntryGUID is this entry is the origin; the first row found wins and the
            // button reads "pattern name: number".
            String sql = "select Bills.GUID, Bills.Number, BillsPatternsGUID, BillsPatterns." + Global.getFieldName() + " as Name" +
                    " from Bills " +
                    " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
                    " where EntryGUID = '" + guid + "' ";
            cursor = Global.con().rawQuery(sql);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                setTypeOrigin(true);
                billGUID = cursor.getGuid("GUID");
                bondGUID = "00000000-0000-0000-0000-000000000000";
                posGUID = "00000000-0000-0000-0000-000000000000";
                patternsGUID = cursor.getGuid("BillsPatternsGUID");
                final String origin = cursor.getStr("Name") + ": " + cursor.getStr("Number");
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ((Button) findViewById(R.id.butOrigin)).setText(origin);
                        } catch (Exception ex) {
                            Global.addError("Acc569", ex);
                        }
                    }
                });
                // Returning here leaves the cursor for the finally block to close.
                return;
            }

            // Each cursor is closed before the variable is reused, because finally closes only the
            // last one assigned.
            if (cursor != null) {
                cursor.close();
            }
            sql = "select Bonds.GUID, BondsPatterns.Type, Bonds.Number, BondsPatterns." + Global.getFieldName() + " as Name, BondsPatternsGUID" +
                    " from Bonds " +
                    " inner join BondsPatterns on BondsPatterns.Guid = BondsPatternsGUID " +
                    " where EntryGUID = '" + guid + "' ";
            cursor = Global.con().rawQuery(sql);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                setTypeOrigin(true);
                billGUID = "00000000-0000-0000-0000-000000000000";
                bondGUID = cursor.getGuid("GUID");
                posGUID = "00000000-0000-0000-0000-000000000000";
                // Kept for clickOrigin, which picks the screen to open from this type.
                voucherType = cursor.getInt("Type");
                patternsGUID = cursor.getGuid("BondsPatternsGUID");
                final String origin = cursor.getStr("Name") + ": " + cursor.getStr("Number");
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ((Button) findViewById(R.id.butOrigin)).setText(origin);
                        } catch (Exception ex) {
                            Global.addError("Acc569", ex);
                        }
                    }
                });
                return;
            }

            if (cursor != null) {
                cursor.close();
            }
            // Counts POS bonds whose ExportGUID is this entry; a count of 3, for example, shows
            // the POS label followed by ":3", and posGUID takes the entry's own GUID.
            sql = "select count(*) as Num from PosBonds where ExportGUID = '" + guid + "' ";
            cursor = Global.con().rawQuery(sql);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                final int num = cursor.getInt("Num");
                if (num != 0) {
                    setTypeOrigin(true);
                    billGUID = "00000000-0000-0000-0000-000000000000";
                    bondGUID = "00000000-0000-0000-0000-000000000000";
                    posGUID = guid;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Button btn = (Button) findViewById(R.id.butOrigin);
                                btn.setOnLongClickListener(new integrate_long_clicker());
                                String origin = getLang(R.string.pos) + ":" + Integer.toString(num);
                                btn.setText(origin);
                            } catch (Exception ex) {
                                Global.addError("Acc569", ex);
                            }
                        }
                    });
                    return;
                }
            }

            // No bill, bond or POS link was found, so the form stays savable.
            setTypeOrigin(false);
        } catch (Exception ex) {
            Global.addError("Acc569", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Asks before undoing a POS merge, offering OK, cancel (which only closes the dialog) or
     * print.
     */
    public void restartIntegrate() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getLang(R.string.meg_want_cancel_merger));
            builder.setCancelable(false);

            builder.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // The linked POS bonds are released first, with IsExport reset to 0 and
                        // ExportGUID cleared by matching currentGuid; only then is this entry
                        // deleted and a blank one opened.
                        Global.con().execute("update PosBonds" +
                                " set IsExport = 0, ExportGUID = '00000000-0000-0000-0000-000000000000'" +
                                " where ExportGUID = '" + currentGuid + "'");
                        deleteRow();
                        newRow();
                    } catch (Exception ex) {
                        Global.addError("Acc901", ex);
                    }
                }
            });

            builder.setNeutralButton(getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            builder.setNegativeButton(getLang(R.string.print), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Printing passes the current user's GUID to printMigrate.
                    printMigrate(false, Global.userGUID);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Global.addError("Acc346", e);
        }
    }


    public class integrate_long_clicker implements View.OnLongClickListener {

        /**
         * Returning true consumes the long press, so the button's normal click does not also fire.
         */
        public boolean onLongClick(View view) {
            restartIntegrate();
            return true;
        }
    }


    @Override
    public void clickOrigin(View v) {
        // Bill and bond origins open only if the user may view their pattern; otherwise a
        // permission message is shown and nothing opens.
        if (!billGUID.equals("00000000-0000-0000-0000-000000000000")) {
            if (!User.isView(patternsGUID)) {
                Global.showMes(R.string.mes_you_permission_access);
                return;
            }

            Intent intent = new Intent(this, Bills.class);
            intent.putExtra("PatternsGUID", patternsGUID);
            intent.putExtra("GUID", billGUID);
            startActivity(intent);

        } else if (!bondGUID.equals("00000000-0000-0000-0000-000000000000")) {
            if (!User.isView(patternsGUID)) {
                Global.showMes(R.string.mes_you_permission_access);
                return;
            }
            // Types 0 and 3 open BondsSmart and 1 opens Bonds; any other type, such as 2, opens
            // nothing.
            if (voucherType == 0 || voucherType == 3) {

                Intent intent = new Intent(this, BondsSmart.class);
                intent.putExtra("PatternsGUID", patternsGUID);
                intent.putExtra("GUID", bondGUID);
                startActivity(intent);
            } else if (voucherType == 1) {

                Intent intent = new Intent(this, Bonds.class);
                intent.putExtra("PatternsGUID", patternsGUID);
                intent.putExtra("GUID", bondGUID);
                startActivity(intent);
            }

        } else if (!posGUID.equals("00000000-0000-0000-0000-000000000000")) {
            clickIntegratedBilling();
        }
    }

    public void clickIntegratedBilling() {
        try {
            // Number is repeated as Code and Hold, and Date is used as Name, so the POS rows fill
            // the columns the adapter reads.
            String sql = " select GUID, Number, Number as Code, Number as Hold, Date as Name from PosBonds " +
                    " where ExportGUID = '" + currentGuid + "'";

            final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
            final PosBillsAdapter adapter = new PosBillsAdapter();
            adapter.execute(null, searchTable.dialog, Global.con(), sql, true, "", "Name", -1, Setting.isShowImageCard);
            searchTable.execute(adapter);

            adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
                public void onSetRow(ArbDbClass.ArRow rowObj) {
                    try {
                        String guid = rowObj.guid;
                        // The pattern is looked up for each picked bond; the dialog closes only
                        // after BondsPos starts, so a denied permission leaves it open for another
                        // pick.
                        String patternsGUID = Global.con().getValueGuid("PosBonds", "BondsPatternsGUID", "GUID = '" + guid + "'");

                        if (!User.isView(patternsGUID)) {
                            Global.showMes(R.string.mes_you_permission_access);
                            return;
                        }
                        Intent intent = new Intent(EntryBonds.this, BondsPos.class);
                        intent.putExtra("GUID", guid);
                        intent.putExtra("PatternsGUID", patternsGUID);
                        startActivity(intent);
                        searchTable.close();
                    } catch (Exception e) {
                        Global.addError("Acc317", e);
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("Acc318", e);
        }
    }

    @Override
    public void addRowItems(boolean isMes) {

        // Opening entries get their item notes preset before the base adds the row, so the new
        // line carries that text.
        if (typeEntryBonds1 == 1) {
            editNotesItems.setText(getLang(R.string.open_entry_bond));
        }
        super.addRowItems(isMes);
    }

    @Override
    public void deleteRow() throws Exception {
        // With final deletion on, the entry's EntryBondsItems rows are removed here before the
        // base deletes the entry; otherwise the items are left to the base.
        if (bondsPatterns.isDeleteFinal) {
            String sql = "delete from EntryBondsItems where ParentGUID = '" + currentGuid + "'";
            Global.con().execSQL(sql);
        }
        super.deleteRow();
    }

    @Override
    public String getSqlAdapter(String find) {
        // The base result is discarded; this method builds its own query.
        super.getSqlAdapter(find);

        String sql = "";
        try {
            String where = getwhereAdapter();

            String filter = "";
            // For find "12" the filter is ((Notes LIKE '%12%') or (Number = '12')), and MSSQL
            // compares CONVERT(varchar, Number) instead; quotes in find are doubled first.
            if (!find.equals("")) {
                String value = find.replace("'", "''");
                filter = " ((Notes LIKE '%" + value + "%') ";
                if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                    filter += " or (CONVERT(varchar, Number) = '" + value + "') ";
                } else {
                    filter += " or (Number = '" + value + "') ";
                }
                filter += ") ";
            }

            // The row cap from Setting.showMaxSearch goes after select as "top N" on MSSQL and at
            // the end as "LIMIT N" elsewhere.
            sql = " select ";
            if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                sql = " select " + " top " + Integer.toString(Setting.showMaxSearch);
            }

            sql += " Number, GUID, '' as Code, Number as Name, Date as Date, Notes as Notes from " + tableName;
            // The search filter and the where clause from getwhereAdapter are joined with and;
            // either one alone becomes the whole where clause, and with neither the query has
            // none.
            if (!filter.equals("")) {
                sql += " where " + filter + "";
                if (!where.equals("")) {
                    sql += " and " + where;
                }
            } else if (!where.equals("")) {
                sql += " where " + where;
            }
            sql += " order by Date DESC, Number DESC";

            if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
                sql += " LIMIT " + Integer.toString(Setting.showMaxSearch);
            }
        } catch (Exception ex) {
            // On failure the partly built query is logged and still returned.
            Global.addError("Acc259", ex);
            Global.addMes(sql);
        }

        return sql;
    }
}
