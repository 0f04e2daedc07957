/*
 * Reads one day's attendance records once, in the constructor, into parallel arrays and shows
 * number, employee name and time in each row of the box_order layout. No row is selectable, and
 * showing another date takes a new adapter.
 */
package com.taldavik.accapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Attendance records (Permanences) of one day: number, employee and time, in time order.
 */
public class PermanenceAdapter extends BaseAdapter {
    private EmployeePermanence act;
    private String[] number, name, time;
    private int rowCount = 0;

    public PermanenceAdapter(EmployeePermanence act, ListView list, String date) {
        this.act = act;
        try {
            // The date is compared as a string literal with single quotes doubled; sorting by
            // Number after DateTime orders records that share a time.
            String sql = " select Permanences.Number, Permanences.DateTime, Employees." + Global.getFieldName() + " as EmployeeName from Permanences "
                    + " inner join Employees on Employees.GUID = Permanences.EmployeeGUID "
                    + " where Permanences.Date = '" + date.replace("'", "''") + "' "
                    + " order by Permanences.DateTime, Permanences.Number ";
            ArbDbCursor cur = null;
            try {
                cur = Global.con().rawQuery(sql);
                // The arrays are sized from the reported row count, and the loop's rowCount <
                // count test keeps writes inside them.
                int count = cur.getCountRow();
                number = new String[count];
                name = new String[count];
                time = new String[count];
                for (cur.moveToFirst(); !cur.isAfterLast() && rowCount < count; cur.moveToNext()) {
                    number[rowCount] = Integer.toString(cur.getInt("Number"));
                    name[rowCount] = cur.getStr("EmployeeName");
                    time[rowCount] = ArbDbFormat.time(cur.getDateTime("DateTime"));
                    rowCount++;
                }
            } finally {
                if (cur != null) cur.close();
            }
        } catch (Exception ex) {
            // After a failure rowCount stays 0, so the list shows nothing rather than reading null
            // arrays.
            Global.addError("Acc463", ex);
        }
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
    public View getView(int i, View view, ViewGroup parent) {
        try {
            if (view == null) {
                // A new row view is inflated only when no recycled one is passed in.
                view = act.getLayoutInflater().inflate(R.layout.box_order, null);
            }
            ((TextView) view.findViewById(R.id.textNumber)).setText(number[i]);
            ((TextView) view.findViewById(R.id.textName)).setText(name[i]);
            ((TextView) view.findViewById(R.id.textNotes)).setText(time[i]);
        } catch (Exception ex) {
            Global.addError("Acc464", ex);
        }
        return view;
    }
}
