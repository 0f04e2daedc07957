/*
 * Loads material rows (GUID, code, name, price, quantity) from a SQL query run on
 * Global.conSyncMats() and shows them as list rows inside a dialog. The constructor reads the
 * whole cursor into the row array once, and getView only formats entries from that array, reusing
 * inflated views through a WordView holder kept in the view tag. Rows alternate white and rowColor
 * backgrounds unless their position equals selectRow.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbBaseAdapter;

@SuppressWarnings("deprecation")
public class SearchMaterialAdapter extends ArbBaseAdapter {
    /**
     * rowColor and selectColor are read from resources in the constructor; rowColor paints odd
     * rows and selectColor the row at selectRow.
     */
    private int rowColor = 0;
    private int selectRow = -1;
    private int selectColor = -1;

    public static class TListRow {
        public String guid = "";
        public String name = "";
        public String code = "";
        public double qty = 0;
        public double price = 0;
    }

    /**
     * Filled once by the constructor; an index n in the loop keeps entries in cursor order.
     */
    public TListRow row[];
    private int rowCount = 0;
    private Dialog dlg;
    private ArbDbStyleActivity act;

    public SearchMaterialAdapter(ArbDbStyleActivity _act, Dialog _dlg, String sql) {
        super();
        // n starts at -1 and is incremented before each write, so the first cursor row lands at
        // index 0.
        int n = -1;
        try {
            act = _act;
            rowColor = Global.act.getResources().getColor(R.color.arb_db_back_grid);
            selectColor = Global.act.getResources().getColor(R.color.arb_db_select_row);
            dlg = _dlg;
            ArbDbCursor cursor = null;
            try {
                cursor = Global.conSyncMats().rawQuery(sql);
                rowCount = cursor.getCountRow();
                // The array is sized from getCountRow before iterating, so the loop writes one
                // entry per cursor row.
                row = new TListRow[rowCount];
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    n++;
                    row[n] = new TListRow();

                    row[n].guid = cursor.getGuid("GUID");
                    row[n].code = cursor.getStr("Code");
                    row[n].name = cursor.getStr("Name");
                    row[n].price = cursor.getDouble("Price");
                    row[n].qty = cursor.getDouble("Qty");
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    // The cursor is closed in finally, whether reading succeeds or throws.
                    cursor.close();
                }
            }
        } catch (Exception err) {
            Global.addError("Acc091", err);
            // On any failure the count is reset to 0, so getCount reports an empty list even if
            // some rows were already filled.
            rowCount = 0;
        }
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, not a row object; callers read row[position] for the
        // data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class WordView {
        TextView textCode, textName, textPrice, textQty;

        public void setBackgroundColor(int color) {
            textCode.setBackgroundColor(color);
            textName.setBackgroundColor(color);
            textQty.setBackgroundColor(color);
            textPrice.setBackgroundColor(color);
        }

        public void setTextColor(int color) {
            textCode.setTextColor(color);
            textName.setTextColor(color);
            textQty.setTextColor(color);
            textPrice.setTextColor(color);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        try {
            WordView holder = null;
            LayoutInflater inflator = dlg.getLayoutInflater();
            // A new view is inflated only when none is given for reuse; a reused view keeps its
            // holder in the tag, so the text size setup runs once per inflated view.
            if (view == null) {
                holder = new WordView();
                view = inflator.inflate(R.layout.box_details_search, null);
                holder.textCode = (TextView) view.findViewById(R.id.textCode);
                Global.setSizeTextView(holder.textCode);

                holder.textName = (TextView) view.findViewById(R.id.textName);
                Global.setSizeTextView(holder.textName);

                holder.textPrice = (TextView) view.findViewById(R.id.textPrice);
                Global.setSizeTextView(holder.textPrice);

                holder.textQty = (TextView) view.findViewById(R.id.textQty);
                Global.setSizeTextView(holder.textQty);

                view.setTag(holder);
            } else {
                holder = (WordView) view.getTag();
            }
            // An unfilled entry shows empty texts instead of the previous contents of a reused
            // view.
            if (row[position] != null) {
                holder.textCode.setText(row[position].code);
                holder.textName.setText(row[position].name);
                holder.textQty.setText(ArbDbFormat.qty(row[position].qty));
                holder.textPrice.setText(ArbDbFormat.price(row[position].price));
            } else {
                holder.textCode.setText("");
                holder.textName.setText("");
                holder.textQty.setText("");
                holder.textPrice.setText("");
            }
            if (selectRow == position) {
                holder.setBackgroundColor(selectColor);
            } else {
                // Unselected rows alternate by position: even positions are white, odd ones such
                // as position 3 use rowColor.
                if (position % 2 == 0)
                    holder.setBackgroundColor(Color.WHITE);
                else
                    holder.setBackgroundColor(rowColor);
            }
            holder.setTextColor(Color.BLACK);
        } catch (Exception err) {
            Global.addError("Acc308", err);
        }
        // refreshSystem runs after every row, even when filling the row threw.
        refreshSystem();
        return view;
    }

    /**
     * Uses the activity passed to the constructor, falling back to ArbDbGlobal.activity when that
     * was null.
     */
    private void refreshSystem() {
        if (act == null)
            refreshSystem(ArbDbGlobal.activity);
        else
            refreshSystem(act);
    }
}
