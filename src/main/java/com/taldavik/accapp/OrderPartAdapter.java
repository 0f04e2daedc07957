/*
 * Reads the orders once, in the constructor, into parallel arrays of GUID, number, table name and
 * time, and shows them in rows. Because rows are only read there, each reload needs a new adapter;
 * guidHold is static, so it carries the known GUIDs from one adapter to the next. After building
 * an adapter, the screen calls reloadStartDetails on the first load or reloadHoldDetails on later
 * ones, which compares against the previous load and sets isNew. Tapping a row highlights it and
 * asks the PosOrder screen to show that order's lines.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Orders of the orders screen: the open POS bills that still have lines not sent (Printer = 0),
 * limited to the materials of this device's part when one is set. A tap shows the order's lines.
 */
public class OrderPartAdapter extends BaseAdapter {
    /**
     * Orders shown by the last load, as "'guid1', 'guid2'", to tell new orders from known ones.
     */
    private static String guidHold = "";
    private PosOrder act;
    private String[] guid, number, table, time;
    private int rowCount = 0;
    private int selectRow = -1;
    /**
     * Set by reloadHoldDetails when an order came in since the last load.
     */
    public boolean isNew = false;

    public OrderPartAdapter(PosOrder act) {
        this.act = act;
        try {
            // The part filter sits inside the subquery over lines, so an order is listed when any
            // of its unsent lines belongs to the part.
            String where = " PosItems.Printer = 0 ";
            if (!Setting.partDef.equals("00000000-0000-0000-0000-000000000000")) {
                where += " and Materials.PartGUID = '" + Setting.partDef.replace("'", "''") + "' ";
            }
            // Coalesce turns the null table name of a bill without a table, left by the left join,
            // into an empty string.
            String sql = " select Pos.GUID, Pos.Number, Pos.DateTime, Coalesce(Tables." + Global.getFieldName() + ", '') as TableName from Pos "
                    + " left join Tables on Tables.GUID = Pos.TableGUID "
                    + " where Pos.IsExport = 0 and Pos.StateBill <> 3 and Pos.GUID in "
                    + " (select PosItems.ParentGUID from PosItems inner join Materials on Materials.GUID = PosItems.MaterialGUID where " + where + ") "
                    + " order by Pos.DateTime, Pos.Number ";
            ArbDbCursor cur = null;
            try {
                cur = Global.con().rawQuery(sql);
                int count = cur.getCountRow();
                guid = new String[count];
                number = new String[count];
                table = new String[count];
                time = new String[count];
                // The rowCount < count bound keeps writes inside arrays sized from the reported
                // row count.
                for (cur.moveToFirst(); !cur.isAfterLast() && rowCount < count; cur.moveToNext()) {
                    guid[rowCount] = cur.getGuid("GUID");
                    number[rowCount] = Integer.toString(cur.getInt("Number"));
                    table[rowCount] = cur.getStr("TableName");
                    time[rowCount] = ArbDbFormat.time(cur.getDateTime("DateTime"));
                    rowCount++;
                }
            } finally {
                if (cur != null) cur.close();
            }
        } catch (Exception ex) {
            Global.addError("Acc272", ex);
        }
    }

    /**
     * Produces the same format as guidHold, quoted GUIDs joined by ", ", so the two can be
     * compared with contains.
     */
    private String getGuidList() {
        String list = "";
        for (int i = 0; i < rowCount; i++) {
            list += (i == 0 ? "'" : ", '") + guid[i] + "'";
        }
        return list;
    }

    /**
     * First load: the orders become the known ones.
     */
    public void reloadStartDetails() {
        guidHold = getGuidList();
        notifyDataSetChanged();
    }

    /**
     * Timer load: isNew tells whether an order is not among the known ones.
     */
    public void reloadHoldDetails() {
        for (int i = 0; i < rowCount; i++) {
            // Quotes are added around the GUID so it matches a whole entry in guidHold. Example:
            // guidHold "'A', 'B'" and rows A and C make C unmatched, so isNew becomes true. isNew
            // is only ever set to true here; it starts false for each new adapter.
            if (!guidHold.contains("'" + guid[i] + "'")) {
                isNew = true;
            }
        }
        // Replaced only after the comparison, so the next load is compared against this one.
        guidHold = getGuidList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        try {
            if (view == null) {
                view = act.getLayoutInflater().inflate(R.layout.box_order, null);
            }
            ((TextView) view.findViewById(R.id.textNumber)).setText(number[i]);
            ((TextView) view.findViewById(R.id.textName)).setText(table[i]);
            ((TextView) view.findViewById(R.id.textNotes)).setText(time[i]);
            view.setBackgroundColor(selectRow == i ? Global.getRowSelectColor() : Color.WHITE);
            // The listener is set again on each bind and captures the current i, so a recycled
            // view reports the position it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectRow = i;
                    notifyDataSetChanged();
                    // selectRow is set and the list redrawn before the details load, so the
                    // highlight follows the tap.
                    act.reloadDetails(guid[i]);
                }
            });
        } catch (Exception ex) {
            Global.addError("Acc273", ex);
        }
        return view;
    }
}
