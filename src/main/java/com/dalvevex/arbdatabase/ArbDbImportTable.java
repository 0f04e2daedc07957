/*
 * Copies one table's rows from the connection given by ArbDbGlobal.con() into another ArbDbSQL
 * connection, inside a transaction. getGuidTable builds the quoted GUID list that importTable
 * takes as its history filter. importTable can first delete the listed rows or all target rows. It
 * then builds a parameterised insert from the target's field list and selects the same columns
 * from the source, limited by the target's highest Number and by history. Each row is bound by
 * field type, and the transaction is renewed every 5000 rows. A failed row is logged and flagged
 * without stopping the loop; any other error rolls back the open transaction and returns false.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbDateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArbDbImportTable {
    /**
     * history is a comma-separated list of quoted GUIDs, or "". The method returns true only when
     * every row inserted without error.
     */
    public boolean importTable(ArbDbSQL objImport, String tableName, boolean isInternal, boolean isLast, boolean isDeleteAll, String history) {
        ArbDbCursor objGet = null;
        try {
            boolean isHeaderBud = false;
            // The flag is set only for these bill, POS and bond tables, and is read only in the
            // Integer binding branch below.
            if (tableName.equals("Bills") || tableName.equals("BillItems") ||
                    tableName.equals("Pos") || tableName.equals("PosItems") ||
                    tableName.equals("EntryBonds") || tableName.equals("Bonds") ||
                    tableName.equals("PosBonds") || tableName.equals("EntryBondsItems")) {
                isHeaderBud = true;
            }
            objImport.transactionBegin();
            int maxNumberImport = 0;
            if (isLast) {
                // The maximum is read from the target before any delete below runs. With
                // isDeleteAll also set, the source is still filtered by the old maximum.
                maxNumberImport = objImport.getValueMax(tableName, "Number", "");
            }
            // remove the records listed in history before re-importing them
            if (!history.equals("")) {
                objImport.execute("delete from " + tableName + " where GUID in (" + history + ")");
            }
            if (isDeleteAll) {
                objImport.execSQL("delete from " + tableName);
            }
            int i;
            ArbSQLClass.FieldTable[] fieldsTable = objImport.getFieldTable(tableName);
            String fields = "";
            String value = "";
            // Builds the column list and matching placeholders; three fields give "A, B, C" and
            // "?, ?, ?". The names come from the target, so the source table must have the same
            // columns.
            for (i = 0; i < fieldsTable.length; i++) {
                if (i == 0) {
                    fields = fieldsTable[i].Name;
                    value = "?";
                } else {
                    fields += ", " + fieldsTable[i].Name;
                    value += ", " + "?";
                }
            }
            String sql = " insert into " + tableName + " (" + fields + ") values  (" + value + ") ";
            ArbDbStatement statementImport = objImport.compileStatement(sql);
            // read the source rows from the global connection
            String sql2 = " select " + fields + " from " + tableName;
            // When both filters apply they are combined with OR. A maximum of 120 selects Number
            // 121 upward plus every listed GUID.
            if (maxNumberImport > 0 && (!history.equals(""))) {
                sql2 += " where (Number > " + Integer.toString(maxNumberImport) + " or GUID in (" + history + "))";
            } else if (!history.equals("")) {
                sql2 += " where GUID in (" + history + ")";
            } else if (maxNumberImport > 0) {
                sql2 += " where Number > " + Integer.toString(maxNumberImport);
            }
            // Rows are not ordered by Number for internal imports or for the pricebranch table.
            if (!isInternal && !tableName.toLowerCase().equals("pricebranch")) {
                sql2 += " order by Number ";
            }
            ArbDbGlobal.con().checkConnect();
            objGet = ArbDbGlobal.con().rawQuery(sql2);
            objGet.moveToFirst();
            int row = 0;
            int m = 0;
            boolean isOK = true;
            while (!objGet.isAfterLast()) {
                row++;
                int j = 0;
                // j is the 1-based parameter index. It advances with i, so bindings follow the
                // column order of the insert.
                for (i = 0; i < fieldsTable.length; i++) {
                    j++;
                    if (fieldsTable[i].Type == ArbSQLClass.TypeField.Integer) {
                        if (fieldsTable[i].equals("Number") && !isHeaderBud) {
                            statementImport.bindInt(j, row);
                        } else {
                            statementImport.bindInt(j, objGet.getInt(fieldsTable[i].Name));
                        }
                    } else if (fieldsTable[i].Type == ArbSQLClass.TypeField.DateTime) {
                        statementImport.bindDateTime(j, objGet.getDateTime(fieldsTable[i].Name));
                    } else if (fieldsTable[i].Type == ArbSQLClass.TypeField.Double) {
                        statementImport.bindDouble(j, objGet.getDouble(fieldsTable[i].Name));
                    } else if (fieldsTable[i].Type == ArbSQLClass.TypeField.Boolean) {
                        statementImport.bindBool(j, objGet.getBool(fieldsTable[i].Name));
                    } else if (fieldsTable[i].Type == ArbSQLClass.TypeField.GUID) {
                        statementImport.bindGuid(j, objGet.getGuid(fieldsTable[i].Name));
                    } else {
                        statementImport.bindStr(j, objGet.getStr(fieldsTable[i].Name));
                    }
                }
                try {
                    if (isLast) {
                        // In isLast mode the existing row with the same GUID is deleted before the
                        // insert, so a re-imported row replaces the old one instead of duplicating
                        // it.
                        ArbDbStatement statementDelete = objImport.compileStatement("delete from " + tableName + " where GUID = ?");
                        statementDelete.bindGuid(1, objGet.getGuid("GUID"));
                        statementDelete.executeUpdate();
                    }
                    statementImport.executeInsert();
                    // A fresh insert statement is compiled after each successful insert, and the
                    // next row binds into it.
                    statementImport = objImport.compileStatement(sql);
                } catch (Exception ex) {
                    // A failing row is reported with the table, its GUID and, for non-internal
                    // imports, its Number. The loop goes on, but the method will return false.
                    ArbDbGlobal.addMes("Error: " + tableName);
                    ArbDbGlobal.addMes(objGet.getGuid("GUID"));
                    if (!isInternal) {
                        ArbDbGlobal.addMes(objGet.getStr("Number"));
                    }
                    ArbDbGlobal.addError("DB208", ex);
                    isOK = false;
                }
                // commit in batches of 5000 rows
                m++;
                // With 12000 rows, transactionSuccess is called at 5000 and 10000, and the last
                // 2000 rows close with the final call after the loop.
                if (m == 5000) {
                    objImport.transactionSuccess();
                    objImport.transactionBegin();
                    m = 0;
                }
                objGet.moveToNext();
            }
            if (objGet != null) {
                objGet.close();
                objGet = null;
            }
            // Rows named in history get ModifiedDate set to this time one day ago, written as
            // yyyy-MM-dd HH:mm:ss.
            if (!history.equals("")) {
                Date todayDate = ArbDateTime.addDay(new Date(), -1);
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String dateTime = outputFormat.format(todayDate);
                String sql3 = " update " + tableName + " set ModifiedDate = ? ";
                ArbDbStatement statementHistory = objImport.compileStatement(sql3 + " where GUID in (" + history + ")");
                statementHistory.bindDateTime(1, dateTime);
                statementHistory.executeUpdate();
            }
            objImport.transactionSuccess();
            return isOK;
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB224", ex);
            ArbDbGlobal.addMes(tableName);
            if (objGet != null) {
                try {
                    objGet.close();
                } catch (Exception ignored) {
                }
            }
            // Rolls back the transaction that is currently open, then re-checks the target
            // connection.
            objImport.transactionRollback();
            objImport.checkConnect();
        }
        return false;
    }

    /**
     * Returns every GUID of the table single-quoted, with embedded quotes doubled and items joined
     * by ", "; two rows give "'a', 'b'". A null GUID becomes ''. An empty table or any error gives
     * "". The cursor is closed in finally on both paths.
     */
    public String getGuidTable(ArbDbSQL objSQL, String tableName) {
        String guidBuild = "";
        ArbDbCursor objCursor = null;
        try {
            objCursor = objSQL.rawQuery("select GUID from " + tableName);
            objCursor.moveToFirst();
            while (!objCursor.isAfterLast()) {
                String s = objCursor.getGuid("GUID");
                s = (s == null) ? "" : s.replace("'", "''");
                if (guidBuild.equals("")) {
                    guidBuild = "'" + s + "'";
                } else {
                    guidBuild += ", '" + s + "'";
                }
                objCursor.moveToNext();
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB148", ex);
            return "";
        } finally {
            if (objCursor != null) {
                try {
                    objCursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return guidBuild;
    }
}
