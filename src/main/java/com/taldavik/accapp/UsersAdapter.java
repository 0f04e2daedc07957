/*
 * Shows one row per permission key for a user, each with view, add, modify and delete check marks,
 * and writes those rows to UserOptions. The constructor loads the user's stored options for the
 * given keys and fills in defaults where none exist. The click listeners flip a flag in the shared
 * row array, mark the owning CardUsers as changed and redraw. saveDetails inserts the current
 * flags of every row for a user, and when isCard is false only the view column is shown.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class UsersAdapter extends BaseAdapter
{
	/**
	 * Owning screen, used to inflate views and told through setChangeCard whenever a flag is
	 * toggled.
	 */
	private CardUsers       act; 
	
	/**
	 * One permission entry: key and display name come from the constructor's arrays, number is the
	 * 1-based list position, and all four flags default to true.
	 */
	public  static class TListRow
	{
		public 	String              guid = "";
		public  String              key  = "";
		public  int                 number = 0;
		public  String              name = "";
		public  String              notes = "";
		public  boolean             isView = true;
		public  boolean             isAdd = true;
		public  boolean             isModified = true;
		public  boolean             isDelete = true;
	}
	
	/**
	 * Background for odd positions; even positions are white.
	 */
	private	   int                 rowColor = 0;
	/**
	 * Set to the key count before the rows are built, so after a failure some row entries can
	 * still be null; getView blanks such entries.
	 */
	private    int                 rowCount = 0;
	private    TListRow[]          row;
    private    boolean             isCard   = true;
	
	/**
	 * name is read at each key index, so it needs at least as many entries as key. A null userGUID
	 * or key becomes the text "null" in the query through String.valueOf.
	 */
	public UsersAdapter(CardUsers aActivity, String userGUID, String[] name, String[] key, boolean isCard)
	{
		String sql = "";
		this.isCard = isCard;
		try {
			rowColor = Global.getRowDefaultColor();
			rowCount = key.length;
			 
			row = new TListRow[rowCount];
				
			act = aActivity;
			int i = -1;

			String sqlIn = "";
			// Builds the quoted, comma-separated list for the IN clause and doubles single quotes;
			// keys A and B give 'A', 'B'.
			for (int x = 0; x<key.length; x++) {
				if (sqlIn.equals("")) {
					sqlIn = "'" + String.valueOf(key[x]).replace("'", "''") + "'";
				} else {
					sqlIn += ", '" + String.valueOf(key[x]).replace("'", "''") + "'";   
				}
			}

			sql = " select * from UserOptions ";
			sql += " where ParentGUID = '" +  String.valueOf(userGUID).replace("'", "''") + "'";
	        // With no keys the filter is left out and all options of the user are read, but no
	        // rows are built from them.
	        if (!sqlIn.equals("")) {
	    		sql += " and KeyName in (" +  sqlIn + ")";
	        }		
			
			ArbDbCursor dr = null; 
			try {
				dr = Global.con().rawQuery(sql);
				
				int  mindx;
				boolean isFound;
				
				// For each key the cursor is rewound and scanned from the start. The first stored
				// option with a matching KeyName supplies the guid and flags, and later duplicates
				// are ignored.
				for (mindx = 0; mindx < key.length; mindx++) {
	  
					i = i + 1;
					row[i] = new TListRow();
					row[i].number     = i + 1;
					row[i].name       = name[mindx]; 
					row[i].key        = key[mindx];  
				    row[i].notes 	  = "";
				    
					dr.moveToFirst();
					// Stays true until a stored option for this key is found
					isFound = true;
					
					while(!dr.isAfterLast() && isFound) { 
			    		
						if (dr.getGuid("KeyName").equals(key[mindx]))
						{
							row[i].guid  			= dr.getGuid("GUID"); 
							row[i].isView 			= dr.getBool("IsView");  
							row[i].isAdd 			= dr.getBool("IsAdd");
							row[i].isModified 		= dr.getBool("IsModified"); 
							row[i].isDelete 		= dr.getBool("IsDelete");
							
							isFound = false; 
						}
			    		dr.moveToNext();
			    	}			    
					
			    	// A key with no stored option gets a fresh GUID and every permission granted.
			    	if (isFound) {
			    		row[i].guid  			= Global.newGuid(); 
			    		row[i].isView 			= true; 
			    		row[i].isAdd 			= true; 
			    		row[i].isModified 		= true; 
			    		row[i].isDelete 		= true; 
			    	}
				}  
			} finally {
		    	if (dr!=null) dr.close();
		    } 
		} catch (Exception ex) {
		    Global.addError("Acc867", ex, sql);
		}
	}
	
	/**
	 * Writes one new UserOptions record per row, numbered from 1 in list order, with ParentGUID
	 * set to the given user and UserGUID set to Global.userGUID. It only inserts: existing records
	 * are neither removed nor updated, and each record gets a new GUID rather than the row's guid.
	 * Nothing is written for the fixed GUID constant, and a failure is logged and stops the
	 * remaining inserts.
	 */
	public void saveDetails(String userGUID) {
		if (userGUID.equals("00000000-0000-0000-0000-000000000000")) return;  
		
		try {
			ArbDbStatement stmt;
			String sql;
			
            int i = 0;
			for (int y = 0; y<rowCount; y++) {
				i++;
			    
			    sql  = " insert into UserOptions ";
			    sql += " (Number, GUID, KeyName, IsView, IsAdd, IsModified, IsDelete, ParentGUID, UserGUID) ";
			    sql += " values (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			    
			    // The statement is compiled anew for each row and bound with 1-based parameter
			    // indexes.
			    stmt = Global.con().compileStatement(sql);
			    
			    stmt.bindInt(1, i);
			    stmt.bindGuid(2, Global.newGuid());
			    stmt.bindStr(3, row[y].key);
			    stmt.bindBool(4, row[y].isView);
			    stmt.bindBool(5, row[y].isAdd);
			    stmt.bindBool(6, row[y].isModified);
			    stmt.bindBool(7, row[y].isDelete);
			    stmt.bindGuid(8, userGUID);
			    stmt.bindGuid(9, Global.userGUID);
		 
				stmt.executeInsert(); 
			}  
		} catch (Exception ex) {
		    Global.addError("Acc122", ex); 
		} 
	}
	 

	public int getCountRow()
	{
		return rowCount;
	} 
	
	public int getCount()
	{
		return rowCount;
	}

	public Object getItem(int position)
	{
		return position;
	} 

	public long getItemId(int position)
	{
		return position;
	}


	/**
	 * Inflates box_users_options and wires the four toggle layouts once for each new row view. On
	 * every bind it then re-tags them with the current position, because a recycled view may have
	 * been created for a different position.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutView holder;
		View rowView = convertView;
		try
		{
			LayoutInflater inflater = act.getLayoutInflater();
			if (convertView == null)
			{
				holder = new LayoutView();
				rowView = inflater.inflate(R.layout.box_users_options, null);
				
				holder.textNumber = (TextView) rowView.findViewById(R.id.textNumber);
				Global.setSizeTextView(holder.textNumber);
				holder.textName = (TextView) rowView.findViewById(R.id.textName);
				Global.setSizeTextView(holder.textName);
				holder.textNotes = (TextView) rowView.findViewById(R.id.textNotes);
				Global.setSizeTextView(holder.textNotes);
				holder.imageView = (ImageView) rowView.findViewById(R.id.imageView);
				holder.imageAdd = (ImageView) rowView.findViewById(R.id.imageAdd);
				holder.imageModified = (ImageView) rowView.findViewById(R.id.imageModified);
				holder.imageDelete = (ImageView) rowView.findViewById(R.id.imageDelete);
				holder.layoutView = (LinearLayout) rowView.findViewById(R.id.layoutView);
				holder.layoutView.setTag(position);
				holder.layoutView.setOnClickListener(new view_clicker());
				holder.layoutAdd = (LinearLayout) rowView.findViewById(R.id.layoutAdd);
				holder.layoutAdd.setTag(position);
				holder.layoutAdd.setOnClickListener(new add_clicker());
				holder.layoutModified = (LinearLayout) rowView.findViewById(R.id.layoutModified);
				holder.layoutModified.setTag(position);
				holder.layoutModified.setOnClickListener(new modified_clicker());
				holder.layoutDelete = (LinearLayout) rowView.findViewById(R.id.layoutDelete);
				holder.layoutDelete.setTag(position);
				holder.layoutDelete.setOnClickListener(new delete_clicker());
				
				rowView.setTag(holder);
				
	    		// Outside card mode only the view toggle stays visible; this is set once at
	    		// inflation and carries over when the view is recycled.
	    		if (!isCard) {  
	    			holder.layoutAdd.setVisibility(LinearLayout.GONE);
	    			holder.layoutModified.setVisibility(LinearLayout.GONE);
	    			holder.layoutDelete.setVisibility(LinearLayout.GONE);
	    		}
			}
			else
			{
				rowView = convertView;
				holder = (LayoutView) rowView.getTag();
			}
		
			if (row[position] != null) {  
				holder.textNumber.setText(Integer.toString(row[position].number));
				holder.textName.setText(row[position].name);
				holder.textNotes.setText(row[position].notes);
				
		    	if (row[position].isView) {
		    		holder.imageView.setImageResource(R.drawable.check_true);
		    	} else {
		    		holder.imageView.setImageResource(R.drawable.check_false);
		    	}  
		    	
		    	if (row[position].isAdd) {
		    		holder.imageAdd.setImageResource(R.drawable.check_true);
		    	} else {
		    		holder.imageAdd.setImageResource(R.drawable.check_false);
		    	}  
		    	
		    	if (row[position].isModified) {
		    		holder.imageModified.setImageResource(R.drawable.check_true);
		    	} else {
		    		holder.imageModified.setImageResource(R.drawable.check_false);
		    	}   
		    	
		    	if (row[position].isDelete) {
		    		holder.imageDelete.setImageResource(R.drawable.check_true);
		    	} else {
		    		holder.imageDelete.setImageResource(R.drawable.check_false);
		    	}   

				holder.layoutView.setTag(position);
				holder.layoutView.setOnClickListener(new view_clicker());
				holder.layoutAdd.setTag(position);
				holder.layoutAdd.setOnClickListener(new add_clicker());
				holder.layoutModified.setTag(position);
				holder.layoutModified.setOnClickListener(new modified_clicker());
				holder.layoutDelete.setTag(position);
				holder.layoutDelete.setOnClickListener(new delete_clicker());
			} else {
				holder.textNumber.setText("");
				holder.textName.setText("");
				holder.textNotes.setText("");
			}

			// Alternates rows: even positions are white and odd positions use the default row
			// color.
			if (position % 2 == 0)
				holder.setBackgroundColor(Color.WHITE);
			else
				holder.setBackgroundColor(rowColor);

		}  catch(Exception ex) { 
			Global.addError("Acc340", ex);
		}
		return rowView;
	}


	public void refresh()
	{
		notifyDataSetChanged();
	}


	/**
	 * Holder stored in each row view's tag; setBackgroundColor applies one color to the three
	 * texts and all four toggle layouts.
	 */
	private class LayoutView
	{
		TextView textNumber;
		TextView textName;
		TextView textNotes;
		ImageView imageView;
		ImageView imageAdd;
		ImageView imageModified;
		ImageView imageDelete;
		LinearLayout layoutView;
		LinearLayout layoutAdd;
		LinearLayout layoutModified;
		LinearLayout layoutDelete;
		
		public void setBackgroundColor(int color) {
			textNumber.setBackgroundColor(color);
			textName.setBackgroundColor(color);
			textNotes.setBackgroundColor(color);
			layoutView.setBackgroundColor(color);
			layoutAdd.setBackgroundColor(color);
			layoutModified.setBackgroundColor(color);
			layoutDelete.setBackgroundColor(color);
		}  
	}
	
	/**
	 * Toggles the view flag of the row whose position is in the clicked layout's tag, marks the
	 * card as changed and redraws the list. The change stays in memory until saveDetails writes
	 * it.
	 */
	private class view_clicker implements View.OnClickListener {
		public void onClick( View view ) {
			try {
				act.setChangeCard(true);
 
        		int dx = (Integer) view.getTag();
        		row[dx].isView = !row[dx].isView;
        		
    			notifyDataSetChanged();
    		} catch (Exception ex) {
    			Global.addError("Acc341", ex);   
    		}
        }
    }

	/**
	 * Works like view_clicker, but for the add flag.
	 */
	private class add_clicker implements View.OnClickListener {
		public void onClick( View view ) {
			try {
				act.setChangeCard(true);

        		int dx = (Integer) view.getTag();
        		row[dx].isAdd = !row[dx].isAdd; 
        		
    			notifyDataSetChanged();
    		} catch (Exception ex) {
    			Global.addError("Acc342", ex);   
    		}
        }
    }  
	
	
	/**
	 * Works like view_clicker, but for the modify flag.
	 */
	private class modified_clicker implements View.OnClickListener {
		public void onClick( View view ) {
			try {
				act.setChangeCard(true);
				
        		int dx = (Integer) view.getTag();
        		row[dx].isModified = !row[dx].isModified; 
        		
    			notifyDataSetChanged();
    		} catch (Exception ex) {
    			Global.addError("Acc343", ex);   
    		}
        }
    }  
	
	
	/**
	 * Works like view_clicker, but for the delete flag.
	 */
	private class delete_clicker implements View.OnClickListener {
		public void onClick( View view ) {
			try {
				act.setChangeCard(true); 
				
        		int dx = (Integer) view.getTag();
        		row[dx].isDelete = !row[dx].isDelete; 
        		
    			notifyDataSetChanged();
    		} catch (Exception ex) {
    			Global.addError("Acc344", ex);   
    		} 
        }
    }  
	
}
