/*
 * Feeds a list of server address and port rows built from two arrays of SQL client entries. The
 * constructor first counts the non-null entries of both arrays, sizes the row array to that count,
 * then fills it with clients1 first and clients2 after, numbering rows from 1. getView renders
 * each row through a view holder on recycled views and colors rows alternately.
 */
package com.taldavik.accapp;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ServerAdapter extends BaseAdapter {
    /**
     * Set to the row array's length by the constructor and returned by the count methods.
     */
    private int rowCount = 0;
	private int rowColor = 0;
	private int selectRow = -1;
	private int selectColor = -1;
	public TListRow[] row;
	
	public ServerAdapter(ArbSQLClass.ClientSQL[] clients1, ArbSQLClass.ClientSQL[] clients2) {
		super();
		try {
			// Counting first lets the array hold only non-null entries, e.g. clients1 = [A, null]
			// and clients2 = [B] gives a count of 2.
			int count = 0;
			if (clients1 != null)
				for (int i = 0; i < clients1.length; i++) 
				    if (clients1[i] != null)
				    	count++;
			if (clients2 != null)
				for (int i = 0; i < clients2.length; i++) 
				    if (clients2[i] != null)
				    	count++;
			// index starts at -1, grows before each write and carries over into the second loop,
			// so A lands in row 0 with number 1 and B in row 1 with number 2.
			int index = -1;
			selectRow = -1;
			// Colors are read from resources once, here, and reused for every row.
			rowColor = Global.act.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = Global.act.getResources().getColor(R.color.arb_db_select_row);
			rowCount = count;
			row = new TListRow[count];
			if (clients1 != null)
				for (int i = 0; i < clients1.length; i++) {
				    if  (clients1[i] != null) {
				 	   index++;
				 	   row[index] = new TListRow();
						row[index].number = index + 1;
						row[index].server = clients1[i].ip;
						row[index].port = Integer.toString(clients1[i].port);
				    }
				}
			if (clients2 != null)
				for (int i = 0; i < clients2.length; i++) {
				    if  (clients2[i] != null) {
				 	   index++;
				 	   row[index] = new TListRow();
						row[index].number = index + 1;
						row[index].server = clients2[i].ip;
						row[index].port = Integer.toString(clients2[i].port);
				    }
				}
		} catch(Exception e) {
			Global.addError("Acc601", e);
		}
	}
    /**
     * One displayed row; the port is kept as text, ready for the TextView.
     */
    public static class TListRow {
    	public int number = 0;
    	public String server = "";
    	public String port = "";
    	public TListRow() {}
    }
    public int getCountRow () {
        return rowCount;
    }
    /**
     * Returns the same count as getCountRow, but as a double.
     */
    public double getTotalRows () {
        return rowCount;
    }
	@Override
	public int getCount() {
		return rowCount;
	}
	@Override
	public Object getItem(int index) {
		return index;
	}
	@Override
	public long getItemId(int index) {
		return index;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// A layout is inflated only when no recycled view is given; the holder in the view's tag
		// keeps its three TextViews so lookups run once per view.
		LayoutView holder = null;
		try {
            LayoutInflater mInflater = Global.act.getLayoutInflater();
            if (view == null) {
            	holder = new LayoutView();
                view = mInflater.inflate(R.layout.box_info_server, null);
    			// initialize the views
    			holder.textNumber = (TextView) view.findViewById(R.id.textNumber); Global.setSizeTextView(holder.textNumber);
    			holder.textServer = (TextView) view.findViewById(R.id.textServer); Global.setSizeTextView(holder.textServer);
    			holder.textPort = (TextView) view.findViewById(R.id.textPort); Global.setSizeTextView(holder.textPort);
    			view.setTag(holder);
            } else {
                holder = (LayoutView) view.getTag();
            }

            // A null row blanks all three cells so a recycled view doesn't show another row's
            // data.
            if (row[pos] != null) {
				holder.textNumber.setText(Integer.toString(row[pos].number));
				holder.textServer.setText(row[pos].server);
				holder.textPort.setText(row[pos].port);
            } else {
				holder.textNumber.setText("");
				holder.textServer.setText("");
				holder.textPort.setText("");
    		}
            // A selected row takes the select color, otherwise even positions are white and odd
            // ones use the grid color, e.g. position 0 white, position 1 grid.
            if (selectRow == pos)
				holder.setBackgroundColor(selectColor);
            else if (pos % 2 == 0)
                holder.setBackgroundColor(Color.WHITE);
            else 
                holder.setBackgroundColor(rowColor);
			holder.setTextColor(Color.BLACK);
		} catch (Exception e) {
			Global.addError("Acc324", e);
		}
		return view;
	}
	/**
	 * Asks the list to redraw; the row array itself is not changed.
	 */
	public void refresh () {
    	try {
    		notifyDataSetChanged();
    	} catch (Exception e) {
    		Global.addError("Acc325", e);
    	}
	}
	/**
	 * Holder that applies one color to all three cells of a row.
	 */
	private class LayoutView {
		TextView textNumber;
		TextView textServer;
		TextView textPort;
		
		public void setBackgroundColor(int backgroundColor) {
			textNumber.setBackgroundColor(backgroundColor);
			textServer.setBackgroundColor(backgroundColor);
			textPort.setBackgroundColor(backgroundColor);
		}
		public void setTextColor(int textColor) {
			textNumber.setTextColor(textColor);
			textServer.setTextColor(textColor);
			textPort.setTextColor(textColor);
		}
	}

}
