/*
 * Loads every row of the Translation table, ordered by Number, into an array once at construction
 * and serves it to a ListView as name/value rows. The owning screen sets selectRow and calls
 * refresh, which redraws on the UI thread so the chosen row is painted in the select colour and
 * the rest in white. The data is a snapshot: later database changes show only after a new adapter
 * is built.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class SettingRenameAdapter extends BaseAdapter
{

    /**
     * -1 means no row is highlighted; any other value is compared with the position in getView.
     */
    public int selectRow = -1;
    /**
     * Sized from the cursor and returned by getCount; it stays 0 if the query fails before it is
     * read, so the list is empty.
     */
    public int rowCount = 0;
    public int selectColor = -1;
    public int rowColor = 0;
    public SettingRename act;

    public ArbDbClass.TRenameRow[] rows;

    public SettingRenameAdapter(SettingRename a) {

        try
        {
            selectRow = -1;
            act = a;

            selectColor = Global.getRowSelectColor();
            rowColor  = Global.getRowDefaultColor();

            // Starts at -1 and is incremented before each use, so the first cursor row lands in
            // index 0 and the last in rowCount - 1.
            int i = -1;

            ArbDbCursor cur = null;
            try {

                cur = Global.con().rawQuery(
                        " select * from Translation order by Number ");

                rowCount = cur.getCountRow();

                rows = new ArbDbClass.TRenameRow[rowCount];

                cur.moveToFirst();

                while (!cur.isAfterLast())
                {
                    i++;

                    rows[i] = new ArbDbClass.TRenameRow();
                    rows[i].Name = cur.getStr("Name");
                    rows[i].Value = cur.getStr("Value");

                    cur.moveToNext();
                }

                Global.addMes("rowCount: " + Integer.toString(rowCount));
            }
            finally
            {
                // The cursor is closed even when reading a row throws; the exception then reaches
                // the outer catch and is only logged.
                if(cur != null)
                {
                    cur.close();
                }
            }
        }
        catch (Exception ex)
        {
            Global.addError("Acc799", ex);
        }
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a row; callers read rows directly by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try
        {
            LayoutInflater inflater = act.getLayoutInflater();
            LayoutView layout;
            // A row view is inflated only when none is recycled; its child views are found once
            // and kept in the tag, so recycled rows reuse them.
            if (convertView==null)
            {
                layout = new LayoutView();

                convertView = inflater.inflate(R.layout.box_rename, null);

                layout.textName = (TextView)convertView.findViewById(R.id.textName);
                Global.setSizeTextView(layout.textName);

                layout.textValue = (TextView)convertView.findViewById(R.id.textValue);
                Global.setSizeTextView(layout.textValue);

                layout.layoutName =  (LinearLayout)convertView.findViewById(R.id.layoutName);
                layout.layoutValue =  (LinearLayout)convertView.findViewById(R.id.layoutValue);

                convertView.setTag(layout);
            } else
            {
                layout = (SettingRenameAdapter.LayoutView)convertView.getTag();
            }

            // A slot can be null if loading stopped partway; such rows are drawn blank in white
            // instead of throwing.
            if (rows[position] != null)
            {
                layout.textName.setText(rows[position].Name);
                layout.textValue.setText(rows[position].Value);

                layout.setTextColor(Color.BLACK);

                if (selectRow == position)
                    layout.setBackgroundColor(selectColor);
                else
                    layout.setBackgroundColor(Color.WHITE);

            } else
            {
                layout.textName.setText("");
                layout.textValue.setText("");

                layout.setTextColor(Color.BLACK);
                layout.setBackgroundColor(Color.WHITE);
            }
        }
        catch (Exception ex)
        {
            Global.addError("Acc976", ex);
        }

        return convertView;
    }

    public void refresh()
    {
        try
        {
            // Posting to the UI thread lets refresh be called from any thread, since
            // notifyDataSetChanged must run where the list lives.
            act.runOnUiThread(new Runnable()
            {
                public void run ()
                {
                    try
                    {

                        notifyDataSetChanged();
                    } catch (Exception ex)
                    {
                        Global.addError("Acc345", ex);
                    }
                }
            });

        }
        catch (Exception ex)
        {
            Global.addError( "Acc218", ex);
        }
    }

    private class LayoutView
    {
        LinearLayout layoutName;
        LinearLayout layoutValue;
        TextView textName;
        TextView textValue;

        /**
         * Colours go to both text views, not to the surrounding layouts.
         */
        public void setBackgroundColor(int color)
        {
            textName.setBackgroundColor(color);
            textValue.setBackgroundColor(color);
        }

        public void setTextColor(int color)
        {
            textName.setTextColor(color);
            textValue.setTextColor(color);
        }
    }

}
