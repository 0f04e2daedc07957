/*
 * Rewrites the preview's rows in place once the adapter has read them: it first maps bill numbers
 * to GUIDs from sql2, then fills display columns and attaches activation, bill and customer GUIDs
 * to each row. adapter.Row is indexed as Row[column][row], and each column is a fixed position in
 * that array.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.HashMap;

/**
 * Activation report: fills the customer and user names, the system (AppID), the type (Bills) and
 * the state (blocked rows red); a row opens its activation (ID) and the bill whose number is the
 * row's reference (sql2: Number, GUID of the bills).
 */
public class SalesActivePreview extends ReportPreview {

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            // Maps bill number to GUID; if a number repeats, the last row read wins.
            HashMap<String, String> bills = new HashMap<String, String>();
            ArbDbCursor cursor = Global.con().rawQuery(sql2);
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    bills.put(cursor.getStr("Number"), cursor.getStr("GUID"));
                }
            } finally {
                cursor.close();
            }
            // Caches names by table name plus GUID, so each customer or user is looked up once per
            // reload.
            HashMap<String, String> names = new HashMap<String, String>();
            for (int x = 0; x < adapter.Row[0].length; x++) {
                adapter.Row[0][x] = getName(names, "Customers", adapter.Row[18][x]);
                adapter.Row[11][x] = getName(names, "Users", adapter.Row[19][x]);
                // Columns 16 and 17 are copied into the shown columns 8 and 9.
                adapter.Row[8][x] = adapter.Row[16][x];
                adapter.Row[9][x] = adapter.Row[17][x];
                // A value of "1" in column 20 colors the row red and leaves column 10 as it was
                // read; any other value writes the active text there.
                if (adapter.Row[20][x].equals("1")) {
                    adapter.color[x] = Color.RED;
                } else {
                    adapter.Row[10][x] = getLang(R.string.active);
                }
                adapter.setActiveNum(x, ArbConvert.StrToInt(adapter.Row[1][x]));
                // Rows whose reference has no matching bill number get no bill GUID.
                if (bills.containsKey(adapter.Row[5][x])) adapter.setBillGUID(x, bills.get(adapter.Row[5][x]));
                adapter.setCustomerGUID(x, adapter.Row[18][x]);
            }
        } catch (Exception ex) {
            Global.addError("Acc139", ex);
        }
    }

    private String getName(HashMap<String, String> names, String table, String guid) {
        // The key joins table and GUID, so the same GUID in Customers and Users gets separate
        // cache entries.
        String name = names.get(table + guid);
        if (name == null) {
            name = Global.con().getValueStr(table, Global.getFieldName(), "GUID = " + Conv.quotedGuid(guid), "");
            names.put(table + guid, name);
        }
        return name;
    }
}
