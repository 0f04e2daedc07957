/*
 * Lists the per-user rows handed in by its creator. getView puts each row's number, name and
 * formatted total into the box_order layout, reusing a recycled view when one is given, and
 * getTotalAll adds up the same totals for the whole list.
 */
package com.taldavik.accapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;

/**
 * The cash of each user (from BalanceAll) on the migrate screen.
 */
public class AdminAdapter extends BaseAdapter {
    private MigrateBilling act;
    private ArbDbClass.AdminUsers[] rows;

    public AdminAdapter(MigrateBilling act, ArbDbClass.AdminUsers[] rows) {
        this.act = act;
        this.rows = rows;
    }

    /**
     * The sum of all users, as plain number text.
     */
    public String getTotalAll() {
        // The sum goes through Double.toString without the price format used in the rows, so
        // totals of 250.5 and 100 give "350.5".
        double total = 0;
        for (int i = 0; i < rows.length; i++) {
            total += rows[i].total;
        }
        return Double.toString(total);
    }

    @Override
    public int getCount() {
        return rows.length;
    }

    @Override
    public Object getItem(int i) {
        // getItem answers the position itself, not the AdminUsers row.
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
                view = act.getLayoutInflater().inflate(R.layout.box_order, null);
            }
            ((TextView) view.findViewById(R.id.textNumber)).setText(Integer.toString(i + 1));
            ((TextView) view.findViewById(R.id.textName)).setText(rows[i].name);
            ((TextView) view.findViewById(R.id.textNotes)).setText(ArbDbFormat.price(rows[i].total));
        } catch (Exception ex) {
            Global.addError("Acc528", ex);
        }
        return view;
    }
}
