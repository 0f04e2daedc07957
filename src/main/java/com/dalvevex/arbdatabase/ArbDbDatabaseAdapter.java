/*
 * Loads the visible database entries from the local `db` table into the `row` array and shows them
 * in a list with alternating row colors and a highlighted selection. All loading happens once in
 * the constructor; `selectRow` is the state shared by item clicks, `setSelect`, `getView` and the
 * offline-button logic. A first tap on a row selects it, and a second tap on the same row asks
 * `dbManage` to open it. Each row's modify and remove icons carry the row position as their tag.
 * They lead to `dbManage.showField`, or to a confirmation that hides the entry and reloads the
 * management screen.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbBaseAdapter;

public class ArbDbDatabaseAdapter extends ArbBaseAdapter {
	
	/**
	 * Number of list entries. It stays 0 if the query fails and is later reset to the count of
	 * rows actually read.
	 */
	private int rowCount = 0;
	private int rowColor = 0;
	private int selectColor = -1;
	/**
	 * A value of -1 means nothing is selected, which also disables the offline button.
	 */
	public int selectRow = -1;

	/**
	 * Indexed by list position. A slot can be null, and `getView` shows such a slot blank.
	 */
	public TDatabase[] row;
	
	
	private ListView list;
	private ArbDbMainActivity act;
	private ArbDbDatabaseManagement dbManage;
	private Button butOffline;
	

	public static class TDatabase {
		public String guid = "";
		public int number = 0;
		public int id = 0;
		public String text = "";
		public String server = "";
		public String database = "";
		public String username = "";
		public String password = "";
		public int port = 0;
		public ArbSQLClass.TypeSQL type = ArbSQLClass.TypeSQL.SQLite2;

		public TDatabase(String db) {
			database = db;
			text = db;
		}
	}
	
	public ArbDbDatabaseAdapter(ArbDbMainActivity activity,
			
			ListView list,
			ArbDbDatabaseManagement dbManage,
			Button butOffline) {

		try {
			this.list = list;
			this.dbManage = dbManage;
			this.butOffline = butOffline;
			// The saved index is only a starting value; the constructor replaces it with 0 when
			// exactly one entry exists.
			selectRow = ArbDbSetting.indexSelectDB;
			
			ArbDbCursor rs = null;
			act = activity;
			
			rowColor = activity.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = activity.getResources().getColor(R.color.arb_db_select_row);

			int i=-1;
			try {

				// Only entries with IsView=1 are listed, in Number order, so list position follows
				// the stored Number.
				String sql = " select Number, GUID, Text, Server, Database, Username, Password, Date, Type, Port from db where (IsView=1) order by Number";

				rs = ArbDbGlobal.conDB.rawQuery(sql);

				rowCount = rs.getCountRow();
				row = new TDatabase[rowCount];

				rs.moveToFirst();
				while (!rs.isAfterLast()) {
					i++;
					row[i] = new TDatabase("");
					// The display number is position plus one, not the stored Number, so gaps from
					// hidden entries are closed up. For example, Numbers 1, 3, 4 display as 1, 2,
					// 3, while their ids are 0, 2, 3.
					row[i].number = i+1;
					row[i].guid = rs.getStr("GUID");
					row[i].text = rs.getStr("Text");
					row[i].server = rs.getStr("Server");
					row[i].database = rs.getStr("Database");
					row[i].username = rs.getStr("Username");
					row[i].password = rs.getStr("Password");
					// Type codes map as 1 MySQL, 2 MSSQL, 3 Web, 4 ClientSQL; 0 or any other code
					// falls back to SQLite2.
					switch (rs.getInt("Type")) {
					case 1:
						row[i].type = ArbSQLClass.TypeSQL.MySQL;
						break;
					case 2:
						row[i].type = ArbSQLClass.TypeSQL.MSSQL;
						break;
					case 3:
						row[i].type = ArbSQLClass.TypeSQL.Web;
						break;
					case 4:
						row[i].type = ArbSQLClass.TypeSQL.ClientSQL;
						break;
					default:
						row[i].type = ArbSQLClass.TypeSQL.SQLite2;

					}
					row[i].id  = rs.getInt("Number")-1;
					row[i].port  = rs.getInt("Port");
					rs.moveToNext();
				}

			}finally{
			    // The cursor is closed even when reading throws; the exception then reaches the
			    // outer catch and is logged as DB163.
			    if (rs != null)
			        rs.close();
			}
			// This runs only when reading completes. If reading throws, it is skipped, `rowCount`
			// keeps the cursor count, and unfilled slots stay null.
			rowCount = i+1;

		} catch (Exception e) {
			ArbDbGlobal.addError("DB163",e);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				try {
					// A tap on an unselected row only moves the highlight and updates the offline
					// button; a tap on the already selected row opens that database.
					if (selectRow != position) {
						selectRow = position;
						refresh();
						reloadSettingOffline();
					} else {
						dbManage.openDB();
					}          					
				} catch (Exception e) {
					ArbDbGlobal.addError("DB281",e);
				}
			};
		});
		// A lone entry is always selected, whatever the saved index was.
		if (rowCount==1) selectRow=0;
		
		// This must run after the auto-select above so the button matches the final selection.
		reloadSettingOffline();
	}
	
	private void reloadSettingOffline() {
		try {
			if (selectRow==-1) {
				butOffline.setEnabled(false);
				return;
			}
			// Offline mode is offered only for non-SQLite2 entries. An index beyond the array
			// throws and is logged as DB282, leaving the button unchanged.
			butOffline.setEnabled(row[selectRow].type != ArbSQLClass.TypeSQL.SQLite2);
		} catch (Exception e) {
			ArbDbGlobal.addError("DB282",e);
		}
	}
	
	
	/**
	 * Linear search for the first entry with this GUID, which it selects and scrolls to; when
	 * nothing matches, the selection is left as it was.
	 */
	public void setSelect(String guid) {
		try {
			int i=0;
			while (i<rowCount) {
				if (row[i].guid.equals(guid)) {
					selectRow = i;
					list.setSelection(i);
					refresh();
					reloadSettingOffline();
					return;
				}  
				i++;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB164",e);
		}    	
	}
	
	public int getCountRow() {
		return rowCount;
	}
	
	public double getTotalRows() {
		return rowCount;
	}

	@Override
	public int getCount() {
		return this.rowCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entry; callers read `row[position]`
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View aview, ViewGroup viewGroup) {
		LayoutView layoutView;
		View grid = aview;
		try {
			LayoutInflater mInflater = act.getLayoutInflater();
			// The row layout is inflated only for a new view. Its child views are cached in the
			// tag, and a recycled view reuses that cache.
			if(aview==null){
				layoutView = new LayoutView();

				grid = mInflater.inflate(R.layout.arb_db_box_database_management, null);
				
				layoutView.textNumber = (TextView) grid.findViewById(R.id.textNumber);
				ArbDbGlobal.setSizeTextView(act, layoutView.textNumber);
		    	
				layoutView.textName = (TextView) grid.findViewById(R.id.textName);
				ArbDbGlobal.setSizeTextView(act, layoutView.textName);

				layoutView.linearModified = (LinearLayout) grid.findViewById(R.id.linearModified);
				layoutView.linearRemove = (LinearLayout) grid.findViewById(R.id.linearRemove);

				layoutView.imageModified = (ImageView) grid.findViewById(R.id.imageModified);
				layoutView.imageRemove = (ImageView) grid.findViewById(R.id.imageRemove);
				
				grid.setTag(layoutView);
			}else{
				layoutView = (LayoutView) aview.getTag();
			}  
			
			if (row[position] != null) {
				
				layoutView.textNumber.setText(Integer.toString( row[position].number));

				layoutView.textName.setText(row[position].text );

				layoutView.imageModified.setVisibility(View.VISIBLE);
				layoutView.imageRemove.setVisibility(View.VISIBLE);
				
				// The tag holds the current position, so a recycled view's click handlers act on
				// the row now bound to it.
				layoutView.linearModified.setTag(position);
				layoutView.linearModified.setOnClickListener( new modified_click() );

				layoutView.linearRemove.setTag(position);
				layoutView.linearRemove.setOnClickListener( new remove_click() );
				
			} else {

				layoutView.textNumber.setText("");
				
				layoutView.textName.setText("");
			}
			
			// The selected row takes `selectColor`; otherwise even positions are white and odd
			// ones use `rowColor`. For example, with row 2 selected, rows 0, 1, 2 get white,
			// `rowColor` and `selectColor`.
			if (selectRow==position) {
				layoutView.setBackgroundColor(selectColor);
			} else if ((position % 2)==0) {
				layoutView.setBackgroundColor(Color.WHITE);
			} else {
				layoutView.setBackgroundColor(rowColor);
			}
			
			layoutView.setTextColor(Color.BLACK);
			
	    
		} catch (Exception e) {
			ArbDbGlobal.addError("DB283",e);	        
		}
		// Called after every bind, even a failed one; `ArbDbGlobal.activity` is used when no
		// activity was stored.
		refreshSystem();
	    return grid;
	}

	private void refreshSystem() {
		if (act==null) {
			refreshSystem(ArbDbGlobal.activity);
		} else {
			refreshSystem(act);
		}
	}

	public void refresh() {
		try {		
			notifyDataSetChanged();
		} catch (Exception e) {
			ArbDbGlobal.addError("DB166",e);
		}
	}

	/**
	 * Asks for confirmation in a dialog that cannot be dismissed by back. OK sets IsView to 0, so
	 * the entry stays in the table but drops out of the list; `dbManage.reloadDatabase` then
	 * rebuilds the list. The dialog closes whether or not the update succeeds.
	 */
	public void removeRow(final int pos) {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(ArbDbGlobal.activity);
			builder.setMessage(R.string.arb_meg_delete_record);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.acc_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							// quotes are doubled so the GUID cannot break out of the literal
							String sql = 
								"update db set IsView = 0 where GUID = '" + row[pos].guid.replace("'", "''") +"' ";
							ArbDbGlobal.conDB.execute(sql);
							dbManage.reloadDatabase();
				        	
						} catch (Exception e) {
							ArbDbGlobal.addError("DB236", e);				        	
						} finally {
							dialog.cancel();
						}
					}
				});
			builder.setNegativeButton(R.string.acc_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("DB046",e);	        
		}
	}
	
	public void modifiedRow(final int pos) {
		try {
			dbManage.showField(pos);
		} catch (Exception e) {
			ArbDbGlobal.addError("DB047",e);	        
		}		
	}

	// MARK: ------------------------------------ Sub Class ------------------------------------
	private class modified_click implements View.OnClickListener {
		@Override
		public void onClick(View aview) {
			try {
		        // Positions below zero and null slots are ignored, so a blank row does nothing.
		        int pos = (Integer) aview.getTag();
		        if ((pos<0) || (row[pos]==null)) {
		        	return;
		        }
		        modifiedRow(pos);
			} catch (Exception e) {
				ArbDbGlobal.addError("DB168",e);	        
			}
			
		};
	}

	private class remove_click implements View.OnClickListener {
		@Override
		public void onClick(View aview) {
			try {
		        int pos = (Integer) aview.getTag();
		        if ((pos<0) || (row[pos]==null)) {
		        	return;
		        }
		        removeRow(pos);
			} catch (Exception e) {
				ArbDbGlobal.addError("DB167",e);	        
			}
			
		};
	}

	private class LayoutView {
		TextView textNumber;
		TextView textName;
		LinearLayout linearModified;
		LinearLayout linearRemove;
		ImageView imageModified;
		ImageView imageRemove;

		/**
		 * Only the text views and the two icon containers are recolored; the icons themselves are
		 * not.
		 */
		public void setBackgroundColor(int color) {
			textNumber.setBackgroundColor(color);
			textName.setBackgroundColor(color);
			linearModified.setBackgroundColor(color);
			linearRemove.setBackgroundColor(color);
			
		}

		public void setTextColor(int color) {
			textNumber.setTextColor(color);
			textName.setTextColor(color);
			
		}

    }


	/**
	 * The stored port is used only when there is exactly one entry with a non-zero port. For
	 * example, a single entry with port 1433 gives 1433, while two entries or port 0 give the app
	 * default.
	 */
	public int getPortDef() {
		try {
			if (rowCount==1) {
				if (row[0].port == 0) {

				} else {
					return row[0].port;
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB047",e);	        
		}		
		return ArbDbSetting.getPortAppDef();
	}
	
	/**
	 * Takes the type of the first listed entry; with no entries it returns SQLite2.
	 */
	public ArbSQLClass.TypeSQL getTypeDef() {
		try {
			if (rowCount>0) {
				return row[0].type;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB047",e);	        
		}		
		return ArbSQLClass.TypeSQL.SQLite2;
	}

}
