/*
 * Box adapter for tables that colors each loaded row by the Pos bills on that table. execute lets
 * the base adapter load rows, then joins every row GUID into a quoted, comma-separated list for
 * getStateTable. That runs directly on SQLite2 connections and on a new background thread, after a
 * connection check, for others. getStateTable reads Pos rows with StateBill below 2, writes a
 * color into each matching row, then posts notifyDataSetChanged to the UI thread. startSetting
 * takes the grid column count from Setting.tableCount.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.graphics.Color;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class TablesAdapter extends ArbDbBoxAdapter {
    //**************************************************************************************************************
    @Override
    public void execute(ArbDbStyleActivity a, Dialog d, ArbDbSQL con, String sql, boolean isShowCode, String defPath, String nameField, int boxID, boolean isShowImage) {
        super.execute(a, d, con, sql, isShowCode, defPath, nameField, boxID, isShowImage);
        imageID = R.drawable.tables;

        try {
            String g = "";
            // Example: rows with GUIDs A and B give 'A', 'B'. The empty-string check is what
            // decides whether a comma goes before the next entry.
            for (int i = 0; i < rowCountFull; i++)
                if (g.equals(""))
                    g = "'" + row[i].guid + "'";
                else
                    g += ", '" + row[i].guid + "'";

            // With no loaded rows, the method returns early, so the query never runs with an empty
            // in list.
            if (g.equals(""))
                return;

            // On SQLite2 the query runs on the calling thread before execute returns; other
            // connection types query on a separate thread.
            if (Global.getTypeCon() == ArbSQLClass.TypeSQL.SQLite2)
                getStateTable(g);
            else
                getStateTableThread(g);
        } catch (Exception er) {
            Global.addError("Acc237", er);
        }
    }

    //**************************************************************************************************************
    private void getStateTableThread(final String g) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    // If Global.isCheckConnect fails for act, the worker ends quietly and the rows
                    // keep the colors the base gave them.
                    if (!Global.isCheckConnect(act))
                        return;

                    getStateTable(g);
                } catch (Exception er) {
                    Global.addError("Acc231", er);
                }
            }
        };
        thread.start();
    }

    //**************************************************************************************************************
    private void getStateTable(String g) {
        try {
            // Only bills with StateBill below 2 for the listed tables are read; each row's
            // StateBill, TypeBill and Printer then decide the color of its table.
            String sql = "select StateBill, TypeBill, TableGUID, Printer from Pos where TableGUID in (" + g + ") and StateBill < " + Integer.toString(2);

            ArbDbCursor mCrs = null;
            try {
                mCrs = Global.con().rawQuery(sql);
                mCrs.moveToFirst();
                while (!mCrs.isAfterLast()) {
                    int state = mCrs.getInt("StateBill");
                    String guidTable = mCrs.getGuid("TableGUID");
                    int typeBill = mCrs.getInt("TypeBill");
                    int Printer = mCrs.getInt("Printer");

                    // Each bill scans all loaded rows. When several bills match one table, the
                    // last one read sets its color.
                    for (int i = 0; i < rowCountFull; i++) {
                        if (guidTable.equals(row[i].guid)) {
                            // For StateBill 0, TypeBill 3 takes precedence over Printer, then a
                            // positive Printer, else a third fixed color. StateBill 1 gets its own
                            // color. Any other value below 2, such as a negative one, resets the
                            // row to white.
                            if (state == 0) {
                                if (typeBill == 3)
                                    row[i].color = 0xffcba675;
                                else if (Printer > 0)
                                    row[i].color = 0xfff39200;
                                else
                                    row[i].color = 0xffed677a;
                            } else if (state == 1)
                                row[i].color = 0xffb7d167;
                            else
                                row[i].color = Color.WHITE;
                        }
                    }
                    mCrs.moveToNext();
                }
            } finally {
                if (mCrs != null)
                    mCrs.close();
            }

            // The redraw is posted through Global.act.runOnUiThread because getStateTable may be
            // running on the worker thread started in getStateTableThread.
            Global.act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception ex) {
                        Global.addError("Acc018", ex);
                    }
                }
            });
        } catch (Exception er) {
            Global.addError("Acc160", er);
        }

    }
    //**************************************************************************************************************
    @Override
    public void startSetting() {
        super.startSetting();

        // Applied after the base startSetting, so Setting.tableCount replaces whatever column
        // count the base set.
        columnCount = Setting.tableCount;
    }

    //**************************************************************************************************************
}
