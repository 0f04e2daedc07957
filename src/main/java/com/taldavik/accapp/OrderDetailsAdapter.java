/*
 * Loads the unsent lines of one order once, in the constructor, into parallel arrays indexed by
 * row, and shows quantity, material name and notes in each row. The constructor also takes over
 * the list's item-click listener: a click stores the position in selectRow and redraws, so getView
 * paints that row in the select color. getSelectGUID and getGUID read the same arrays, so they
 * reflect the lines as they were at load time; showing later changes takes a new adapter.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Lines of one order that are not sent yet (Printer = 0), limited to this device's part when one
 * is set. A tap selects a line; ending the order marks the selected line, or all of them.
 */
public class OrderDetailsAdapter extends BaseAdapter {
    private OrderDetails act;
    public String parentGUID;
    /**
     * Parallel arrays with one slot per loaded line; only indices below rowCount hold data.
     */
    private String[] guid, name, qty, notes;
    private int rowCount = 0;
    /**
     * -1 while nothing is selected; only the click listener changes it.
     */
    private int selectRow = -1;

    public OrderDetailsAdapter(OrderDetails act, String parentGUID, ListView list) {
        this.act = act;
        this.parentGUID = parentGUID;
        try {
            // The name column is whichever Materials field Global.getFieldName() returns. Single
            // quotes in parentGUID are doubled so the value stays one SQL string literal.
            String sql = " select PosItems.GUID, Materials." + Global.getFieldName() + " as MaterialName, PosItems.Qty, PosItems.Notes from PosItems "
                    + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                    + " where PosItems.ParentGUID = '" + parentGUID.replace("'", "''") + "' and PosItems.Printer = 0 ";
            if (!Setting.partDef.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and Materials.PartGUID = '" + Setting.partDef.replace("'", "''") + "' ";
            }
            sql += " order by PosItems.Number ";
            ArbDbCursor cur = null;
            try {
                cur = Global.con().rawQuery(sql);
                int count = cur.getCountRow();
                // The arrays are sized from the row count reported before reading, and the
                // rowCount < count test keeps writes inside them. If the query throws, the arrays
                // stay null and rowCount stays 0, so the list is empty.
                guid = new String[count];
                name = new String[count];
                qty = new String[count];
                notes = new String[count];
                for (cur.moveToFirst(); !cur.isAfterLast() && rowCount < count; cur.moveToNext()) {
                    guid[rowCount] = cur.getGuid("GUID");
                    name[rowCount] = cur.getStr("MaterialName");
                    qty[rowCount] = ArbDbFormat.qty(cur.getDouble("Qty"));
                    notes[rowCount] = cur.getStr("Notes");
                    rowCount++;
                }
            } finally {
                if (cur != null) cur.close();
            }
            // The listener is set only when the load succeeded, since an exception above skips
            // straight to the catch.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectRow = position;
                    notifyDataSetChanged();
                }
            });
        } catch (Exception ex) {
            Global.addError("Acc274", ex);
        }
    }

    /**
     * The selected line, or the zero GUID when none is selected.
     */
    public String getSelectGUID() {
        if (selectRow < 0 || selectRow >= rowCount) {
            return "00000000-0000-0000-0000-000000000000";
        }
        return guid[selectRow];
    }

    /**
     * All lines as "'guid1', 'guid2'" for an "in (...)" list.
     */
    public String getGUID() {
        // Example: lines with GUIDs A and B give "'A', 'B'"; with no lines the result is an empty
        // string.
        String list = "";
        for (int i = 0; i < rowCount; i++) {
            list += (i == 0 ? "'" : ", '") + guid[i] + "'";
        }
        return list;
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int i) {
        // The position itself is returned, not row data; callers index the arrays with it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        try {
            if (view == null) {
                // A recycled view is reused and only filled again; a new one is inflated only when
                // none is given.
                view = act.getLayoutInflater().inflate(R.layout.box_order, null);
            }
            ((TextView) view.findViewById(R.id.textNumber)).setText(qty[i]);
            ((TextView) view.findViewById(R.id.textName)).setText(name[i]);
            ((TextView) view.findViewById(R.id.textNotes)).setText(notes[i]);
            // The background is set on every bind because a recycled view may still carry the
            // previous selection color.
            view.setBackgroundColor(selectRow == i ? Global.getRowSelectColor() : Color.WHITE);
        } catch (Exception ex) {
            Global.addError("Acc275", ex);
        }
        return view;
    }
}
