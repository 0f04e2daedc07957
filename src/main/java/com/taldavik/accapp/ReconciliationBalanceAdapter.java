/*
 * Loads the balance-reconciliation entries of one account, joined to their account and user names,
 * into an in-memory array ordered by date, and feeds that array to a ListView. The constructor
 * runs the query once and installs a click listener. A first tap on a row selects and repaints it;
 * a tap on the already selected row opens a confirmation dialog whose OK button deletes that entry
 * and asks the owning activity to reload. The field selectRow is shared by the listener, getView
 * and the delete path. getView binds each row through a recycled holder, colouring text by debit
 * or credit and background by selection and row parity.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ReconciliationBalanceAdapter extends BaseAdapter{
	
	/**
	 * Holder kept as the tag of each inflated row view, so recycled views reuse their TextView
	 * references instead of looking them up again.
	 */
	private class LayoutView{
		TextView textNumber;
		TextView  textName;
		TextView  textDate;
		TextView  textDebit;
		TextView  textCredit;
		TextView  textBalance;
		TextView  textNotes;
		TextView  textUser;

		LinearLayout layoutName;
		LinearLayout layoutDate;
		LinearLayout layoutDebit;
		LinearLayout layoutCredit;
		LinearLayout layoutBalance;
		LinearLayout layoutNotes;
		LinearLayout layoutUser;
		
		/**
		 * Applies one colour to all eight text views, so the whole row changes together when
		 * selected or striped.
		 */
		public void setBackgroundColor(int color){
			textNumber.setBackgroundColor(color);
			textName.setBackgroundColor(color);
			textDate.setBackgroundColor(color);
			textDebit.setBackgroundColor(color);
			textCredit.setBackgroundColor(color);
			textBalance.setBackgroundColor(color);
			textNotes.setBackgroundColor(color);
			textUser.setBackgroundColor(color);
		}
		
		public void setTextColor(int color){
			textNumber.setTextColor(color);
			textName.setTextColor(color);
			textDate.setTextColor(color);
			textDebit.setTextColor(color);
			textCredit.setTextColor(color);
			textBalance.setTextColor(color);
			textNotes.setTextColor(color);
			textUser.setTextColor(color);
		}

	}
	
	/**
	 * Filled once by the constructor; index equals list position, and its length equals rowCount.
	 */
	public TListRow[] rows;
	/**
	 * -1 means nothing is selected; otherwise it is a list position, used both for highlighting
	 * and as the index of the row to delete.
	 */
	public int selectRow = -1;
	public int rowCount = 0;

    private  ReconciliationBalance act;
    public ListView list;

    /**
     * Both colours are read from Global in the constructor; rowColor paints odd positions that are
     * not selected.
     */
    public int selectColor = -1;
    public int rowColor = 0;

    /**
     * Any failure while querying or wiring the listener is caught and logged as Acc808 instead of
     * being thrown to the caller.
     */
    public ReconciliationBalanceAdapter(ReconciliationBalance act,ListView list,String accGUID,String date
                ) {
        super();
        try {
	        selectRow = -1;
	        this.list = list;
	        this.act = act;
	        selectColor = Global.getRowSelectColor();
	        rowColor = Global.getRowDefaultColor();
	        
	        // Starts at -1 and is incremented before use, so the first row lands at index 0 and is
	        // numbered 1.
	        int indexItem = -1;

	        ArbDbCursor cursor = null;
	        String sql = "";
	        
	        // Account and user names come from the column that Global.getFieldName() returns, and
	        // the inner joins drop any entry whose account or user row is missing.
	        sql = " select BalanceReconciliation.GUID, BalanceReconciliation.Date, BalanceReconciliation.Debit, BalanceReconciliation.Credit, BalanceReconciliation.Notes,  BalanceReconciliation.AccountGUID, BalanceReconciliation.UserGUID, "
	        + " Accounts.Code as AccountCode, Users.Code as UserCode "
	        + " ,Accounts." + Global.getFieldName() + " as AccountName "
	        + " ,Users." + Global.getFieldName() + " as UserName from BalanceReconciliation"; 
	        
	        sql += " inner join Accounts on Accounts.GUID = BalanceReconciliation.AccountGUID ";
	        
	        sql += " inner join Users on Users.GUID = BalanceReconciliation.UserGUID ";
	        
	        sql += " where BalanceReconciliation.AccountGUID = '" + accGUID + "'";
	        
	        sql += " order by BalanceReconciliation.Date";
            
	        try{
	            cursor = Global.con().rawQuery(sql);
	            rowCount = cursor.getCountRow();
	            // The array is sized from the cursor's row count before iterating, so the loop
	            // relies on the cursor yielding exactly that many rows.
	            rows = new TListRow[rowCount];

		        cursor.moveToFirst();
		        while(cursor.isAfterLast() == false) {
	        
			        indexItem++;
			        rows[indexItem] = new TListRow();
			        // Display ordinal only, 1-based and following the date order; it is not stored
			        // in the database.
			        rows[indexItem].number = indexItem + 1;
			        rows[indexItem].guid = cursor.getGuid("GUID");
			        rows[indexItem].accGUID = cursor.getGuid("AccountGUID");
			        rows[indexItem].accCode = cursor.getStr("AccountCode");
			        rows[indexItem].accName = cursor.getStr("AccountName");
			        rows[indexItem].date = cursor.getDate("Date");
			        rows[indexItem].debit = cursor.getDouble("Debit");
			        rows[indexItem].credit = cursor.getDouble("Credit");
			        rows[indexItem].notes = cursor.getStr("Notes");
				    rows[indexItem].user = cursor.getStr("UserName");

                    cursor.moveToNext();
                }
	            Global.addMes("rowCount: " + Integer.toString(rowCount));
            } finally {
                if (cursor != null){
                    cursor.close();
                }
            }
	        
	        // first click selects a row, a second click on the same row asks to delete it
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        public void onItemClick(AdapterView<?> parent,final View view, int position, long id) {
			        // Example: tapping position 2 selects it and repaints; tapping 2 again asks to
			        // delete it; tapping 3 afterwards just moves the selection.
			        if (selectRow != position){
			            selectRow = position;
			            refresh();
			        } else {
				        clickDeleteRow();
			        }
		        }
	        });
        } catch(Exception e) {
            Global.addError("Acc808", e);
        }
    }
	
	/**
	 * The dialog cannot be dismissed by back or an outside touch, so the user must choose; only
	 * the OK button deletes.
	 */
	public void clickDeleteRow(){
		try{
		    AlertDialog.Builder builder = new AlertDialog.Builder(act);
		    builder.setMessage(act.getLang(R.string.meg_delete_record));
		    builder.setCancelable(false);
		    builder.setPositiveButton(act.getLang(R.string.acc_ok), new DialogInterface.OnClickListener(){
			    public void onClick(DialogInterface dialog, int id) {
				    deleteRowMaster();
			    }
		    });
		    builder.setNegativeButton(act.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener(){
			    public void onClick(DialogInterface dialog, int id){
				    dialog.cancel();
			    }
		    });
		    AlertDialog alert = builder.create();
		    alert.show();
		} catch(Exception e) {
			Global.addError("Acc809", e);
		}
	}
	
	/**
	 * Deletes by the GUID of rows[selectRow], so a row must be selected first, then calls
	 * act.execute() so the activity rebuilds the list.
	 */
	public void deleteRowMaster(){
		try{
			String sql = "";
		    sql = " delete from BalanceReconciliation";
		    sql += " where GUID = '" + rows[selectRow].guid + "'";
            Global.con().execSQL(sql);

		    act.execute();
		} catch(Exception e) {
			Global.addError("Acc810", e);
		}
	}
	
	@Override
	public int getCount() {
        return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row object; getItemId does the same.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
		    LayoutInflater inflater =  act.getLayoutInflater();
		    LayoutView holder;

		    // A new row view is inflated once, each TextView is looked up and sized through
		    // Global.setSizeTextView, and the holder is stored as the view's tag.
		    if (convertView == null) {
			    holder = new LayoutView();

			    convertView = inflater.inflate(R.layout.box_reconciliation_balance, null);
			    holder.textNumber = (TextView) convertView.findViewById(R.id.textNumber);
			    Global.setSizeTextView(holder.textNumber); 
			    holder.textName = (TextView) convertView.findViewById(R.id.textName);
			    Global.setSizeTextView(holder.textName);
			    holder.textDate = (TextView) convertView.findViewById(R.id.textDate);
			    Global.setSizeTextView(holder.textDate);
			    holder.textDebit = (TextView) convertView.findViewById(R.id.textDebit);
			    Global.setSizeTextView(holder.textDebit);
			    holder.textCredit = (TextView) convertView.findViewById(R.id.textCredit);
			    Global.setSizeTextView(holder.textCredit);
			    holder.textBalance= (TextView) convertView.findViewById(R.id.textBalance);
			    Global.setSizeTextView(holder.textBalance);
			    holder.textNotes = (TextView) convertView.findViewById(R.id.textNotes);
			    Global.setSizeTextView(holder.textNotes);
			    holder.textUser = (TextView) convertView.findViewById(R.id.textUser);
			    Global.setSizeTextView(holder.textUser);
			    convertView.setTag(holder);

	        } else {
		        holder = (LayoutView) convertView.getTag();
	        }

	        // A null slot is shown as a blank row in black on white.
	        if (rows[position] != null){
	            holder.textNumber.setText(Integer.toString(rows[position].number));
				// With Setting.isShowCode on, code "101" and name "Cash" show as "101- Cash".
				if (Setting.isShowCode){
	            	holder.textName.setText(rows[position].accCode + "- " + rows[position].accName);
				} else {
	            	holder.textName.setText(rows[position].accName);
				}
	            holder.textDate.setText(rows[position].date);
	            holder.textDebit.setText(ArbDbFormat.price(rows[position].debit));
	            holder.textCredit.setText(ArbDbFormat.price(rows[position].credit));
	            // Balance is this row's own debit minus credit, not a running total: debit 50,
	            // credit 20 gives 30.
	            holder.textBalance.setText(ArbDbFormat.price(rows[position].debit - rows[position].credit));
	            holder.textNotes.setText(rows[position].notes);
	            holder.textUser.setText(rows[position].user);

	            // Debit is checked first, so a row with both debit and credit shows green; credit
	            // only is black; both zero is red.
	            if (rows[position].debit != 0) {
		            holder.setTextColor(Color.rgb(0,150,64));
	            }
	            else if (rows[position].credit != 0)
		            holder.setTextColor(Color.BLACK);
	            else
		            holder.setTextColor(Color.RED);
	            
	            // Selection wins over striping: the selected row gets selectColor, other even
	            // positions white, odd positions rowColor.
	            if (selectRow == position)
		            holder.setBackgroundColor(selectColor);
	            else if (position % 2 == 0)
		            holder.setBackgroundColor(Color.WHITE);
	            else
		            holder.setBackgroundColor(rowColor);
	        } else {
	            holder.textNumber.setText("");
	            holder.textName.setText("");
	            holder.textDate.setText("");
	            holder.textDebit.setText("");
	            holder.textCredit.setText("");
	            holder.textBalance.setText("");
	            holder.textNotes.setText("");
	            holder.textUser.setText("");

	            holder.setTextColor(Color.BLACK);
	            holder.setBackgroundColor(Color.WHITE);
	        }
        } catch(Exception e){
	        Global.addError("Acc980", e);
        }
		return convertView;
	}


	
    /**
     * Posts notifyDataSetChanged to the UI thread, so it can be called from any thread; the list
     * then redraws with the current selectRow.
     */
    public void refresh(){
        try{

            Runnable runnable = new Runnable(){
            	
                public void run(){
                    try{
                        notifyDataSetChanged(); 
                    } catch(Exception e){
                		Global.addError("Acc345", e);
                    }
                }
            };
            
            act.runOnUiThread(runnable);
        }
        catch(Exception e){
    		Global.addError("Acc218", e);
        }
    }

	
	/**
	 * Plain data for one entry; the defaults keep every text field non-null when a column is not
	 * read.
	 */
	public static class TListRow{
		public int number = 0;
		public String guid = "00000000-0000-0000-0000-000000000000";
	    public String accName = "";
	    public String accCode = "";
	    public String accGUID = "";
	    public String date = "";
	    public double debit = 0;
	    public double credit = 0;
	    public String notes = "";
	    public String user = "";
	}

}
