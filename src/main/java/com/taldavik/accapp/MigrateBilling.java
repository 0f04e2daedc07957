/*
 * Turns pending point-of-sale records (the Pos, PosItems and PosBonds tables) into grouped bills
 * and bond entries, one per group and day, and shows the open and closed totals. onCreate wires
 * the views, then reloadUsers fills the user checklist and calls getBalanceAll, which computes the
 * totals on a worker thread. clickAll and clickWithout capture the printer, then call
 * migrateBilling1, which validates options and runs checkBeforeBill and migrateBilling2 on a
 * worker thread. migrateBilling2 opens one transaction and walks grouped Pos rows, calling
 * migrateBillDate per day, then migrateBonds, cancellation printing, assembly and tax numbering.
 * The field billsAllGUID collects the quoted GUIDs of the bills created in a run, and those later
 * steps query through it.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.PrintersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbOptionsActivity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbDateTime;

/**
 * لهذا النموذج الخاص بترحيل المبيعات إلى فواتير
 */
public class MigrateBilling extends ArbDbOptionsActivity {
	
	/**
	 * Filled only by getBalanceAll, which attaches an AdminAdapter built on its worker thread from
	 * BalanceAll.getBalanceAll().
	 */
	private ListView listAdmin;
	private PrintersEdit editPrinter;
	/**
	 * Shows the adapter's getTotalAll() after each balance reload, formatted with
	 * ArbDbFormat.price.
	 */
	private ArbDBEditText editTotalClose;
	/**
	 * Shows the summed TotalNet of Pos rows that are not exported and whose StateBill is neither 2
	 * nor 3.
	 */
	private ArbDBEditText editTotalOpen;
	/**
	 * The option boxes below are read on the worker thread by migrateBilling2 and its helpers, so
	 * their state at click time steers the whole run.
	 */
	private CheckBox checkAssemble;
	private CheckBox checkMigrateBill;		
	private CheckBox checkMigrateBillLatin;
	private CheckBox checkCancellationMaterials;
	private CheckBox checkManufacture;
	private CheckBox checkMergePrice;	
	private CheckBox checkMergeOneCash;
	private CheckBox checkMergeOneBank;	
	private CheckBox checkMergeOneUsers;
	private CheckBox checkPrintTax;
	private CheckBox checkDetailsMaterials;
	private CheckBox checkBackup;
	
	/**
	 * Starts as the all-zero GUID and is overwritten from editPrinter by clickAll and clickWithout
	 * before each run; every print call in this class passes it.
	 */
	private String printerDefGUID = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Comma-separated quoted bill GUIDs created in one run, for example "'g1', 'g2'".
	 * migrateBilling1 resets it to "", and migrateBillDate appends to it. The value is pasted into
	 * SQL IN clauses by printDeleteMat, createAssemble and the TaxID update, each of which returns
	 * early or skips its step while it is still "".
	 */
	private String billsAllGUID;
	
	
	// Events =============================================================================================
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migrate_billing);
        
        // Any exception after the layout is set is logged as Acc334, so the screen may show with
        // only part of its wiring done.
        try {        	
        
        	// Key passed to Setting.settingLayout here and again in migrateBilling1 just before a
        	// run.
        	optionSaveGUID = "merger_and_send_billing";
        	
		
    		Global.setLayoutLang(this, R.id.layout_main);    		
    		    		
        	
    		TextView textTitle = (TextView) findViewById(R.id.textTitle);
    		textTitle.setText(getLang(R.string.merger_and_send_billing));

    		ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
    		imageMenu.setOnClickListener(new ArbDbStyleActivity.close_click());
	    		
    		    		
    		// ---------------------------------------------------------
    		
			editTotalClose = (ArbDBEditText) findViewById(R.id.editTotalClose);
			editTotalOpen = (ArbDBEditText) findViewById(R.id.editTotalOpen);
			
			// Both totals are display-only; only getBalanceAll writes them.
			editTotalClose.setReadOnly();
			editTotalOpen.setReadOnly();
			
	    	// ---------------------------------------------------------
	    	
	    	checkMergePrice = (CheckBox) findViewById(R.id.checkMergePrice);
	    	checkMergeOneCash = (CheckBox) findViewById(R.id.checkMergeOneCash);
	    	checkMergeOneBank = (CheckBox) findViewById(R.id.checkMergeOneBank);
	    	checkMergeOneUsers = (CheckBox) findViewById(R.id.checkMergeOneUsers);
	    	
	    	checkMigrateBill = (CheckBox) findViewById(R.id.checkMigrateBill);
	    	checkMigrateBillLatin = (CheckBox) findViewById(R.id.checkMigrateBillLatin);
	    	checkManufacture = (CheckBox) findViewById(R.id.checkManufacture);
	    	checkAssemble = (CheckBox) findViewById(R.id.checkAssemble);
	    	checkCancellationMaterials = (CheckBox) findViewById(R.id.checkCancellationMaterials);
	    	checkPrintTax = (CheckBox) findViewById(R.id.checkPrintTax);
	    	checkDetailsMaterials = (CheckBox) findViewById(R.id.checkDetailsMaterials);
	    	checkBackup = (CheckBox) findViewById(R.id.checkBackup);
	    	
        	// ---------------------------------------------------------
        	
			editPrinter = (PrintersEdit) findViewById(R.id.editPrinter);			
        	
			// The picker is loaded and then preselects Setting.printerBillsDef; its chosen GUID is
			// read again at each migration click.
			editPrinter.execute(this);
			editPrinter.setGUID(Setting.printerBillsDef);
			
        	// ---------------------------------------------------------
    	
			listAdmin = (ListView) findViewById(R.id.listAdmin);
    		    	
	    	// ---------------------------------------------------------	    	    	    		                         
	    	
			restartButtonMain();
			// Builds the user checklist and, through getBalanceAll, starts loading the totals as
			// the screen opens.
			reloadUsers();

        	Global.setColorLayout(this, R.id.layout_main, true);
        	
	    	// Called again from migrateBilling1 with its third argument true right before each
	    	// run.
	    	Setting.settingLayout(this, R.id.layout_setting, optionSaveGUID, false, false);
	    	
	    	gravityTextView(R.id.layout_setting);
	    	 
	    	
       		// ---------------------------------------------------------
    		
    		if (!Setting.isPartManufacture()) {
    			
    			// Without the manufacture part the box is disabled, unchecked and hidden, so
    			// migrateBillDate never reaches createManufacture.
    			checkManufacture.setEnabled(false);
    			checkManufacture.setChecked(false);

    			findViewById(R.id.layoutManufacture).setVisibility(View.GONE);
    		}
    		
    		
       		// ---------------------------------------------------------
    		
			TextView textTitle1 = (TextView) findViewById(R.id.textTitle);	        	
			// The title takes a click and a long-click handler from the shared style activity.
			textTitle1.setOnClickListener(new ArbDbStyleActivity.clear_mes_click());
			textTitle1.setOnLongClickListener(new ArbDbStyleActivity.processor_click());
			
       		// ---------------------------------------------------------
    		
    		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
    			
    			// In SmartPos mode these sections are hidden. Hiding does not change a box's
    			// checked state, so any box inside them still takes part in migration as it
    			// stands.
    			findViewById(R.id.layoutCardPOS).setVisibility(View.GONE);
    			findViewById(R.id.layoutFuturesPOS).setVisibility(View.GONE);
    			findViewById(R.id.layoutBondPOS).setVisibility(View.GONE);
    			findViewById(R.id.layoutUsers).setVisibility(View.GONE);
    			findViewById(R.id.layoutPrinter).setVisibility(View.GONE);
    			findViewById(R.id.layoutMergeOneCash).setVisibility(View.GONE);
    			findViewById(R.id.layoutMergeOneBank).setVisibility(View.GONE);
    			findViewById(R.id.layoutMergeOneUsers).setVisibility(View.GONE);
    			findViewById(R.id.layoutMigrateBillLatin).setVisibility(View.GONE);
    			findViewById(R.id.layoutManufacture).setVisibility(View.GONE);
    			
    			findViewById(R.id.layoutTotalTop).setVisibility(View.GONE);    			
    		}
    		
    		
       		// ---------------------------------------------------------
           		
        	if (Global.getTypeMain() != ArbSQLClass.TypeSQL.MSSQL && !Global.isConOffline1) {        		
        		
    			// For a main database other than MSSQL, unless the offline flag is set,
    			// manufacturing is switched off and hidden; migrateBilling1 repeats the same check
    			// before every run.
    			checkManufacture.setChecked(false);
    			
    			findViewById(R.id.layoutManufacture).setVisibility(View.GONE);
        	}
        	
        }
        catch (Exception e) {
       	 
        	// Logged errors do not stop the activity; it stays open.
        	Global.addError("Acc334", e);

        }
        
    }


	/**
	 * ضبط قائمة المستخدمين لتأخذ مساحة حسب مجموع أسماء المستخدمين
	 */
	public void setBoxUsersHeightWrap() {
		
		try {			
			
			// Replacing the params with MATCH_PARENT width, WRAP_CONTENT height and weight 0 makes
			// the box size to its rows instead of taking a weighted share of the screen.
			LinearLayout layoutBoxUsers = (LinearLayout)findViewById(R.id.layoutBoxUsers);
			
			LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
			
			params.weight = 0;
			
	        layoutBoxUsers.setLayoutParams(params);
	        
		}
        catch (Exception e) {
       	 
        	Global.addError("Acc958", e);

        }
		
	}
    
	/**
	 * إعادة تحميل نموذج المستخدمين
	 */
	public void reloadUsers() {

        // A failure while building the list is logged as Acc334, and in that case getBalanceAll is
        // not reached.
        try {
	        
	        // ------------------------------------------------
	        
	        String sql = " select GUID, " + Global.getFieldName() + " as Name from Users "
	        		+ " where IsView = 1 ";
	        
	        // Without the "merger_and_send_user_billing" view right, or in Distribution mode, the
	        // list holds only the current user, so only that user's sales can be selected.
	        if (!User.isView("merger_and_send_user_billing") || 
	        		TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
	        	
	        	sql += " and GUID = '" + Global.userGUID + "'";
	        }
	        
	        sql += " order by " + Global.getFieldName();
	
	        // startOption builds the checklist inside layoutUsers from this query on the sync
	        // connection and returns a count; getOption later turns the selection into the quoted
	        // GUID list used as userAllGUID.
	        int count = startOption(
	        		Global.conSync(), 
		        	sql, 
		        	R.id.layoutUsers,
		        	R.string.users);
	        
	        // With a count of 2 or less the users box shrinks to fit. For example, the single-user
	        // restriction above gives a count of 1, so the box wraps.
	        if (count <= 2) {
	        	
	        	setBoxUsersHeightWrap();
	        }
	        
	        // The totals are refreshed after every list reload, so they match the users just
	        // shown.
	        getBalanceAll();
        }
        catch (Exception e) {
       	 
        	Global.addError("Acc334", e);

        }
	}
    
	
	/**
	 * أمر ترحيل كل المبيعات اليومية
	 * @param view العنصر المنقور
	 */
	public void clickAll(View view){

        // While the fiscal year is locked the click does nothing and shows no message.
        if (ArbDbSetting.isLockFiscalYear) {
        	
        	return;	        	
        }
		
		// The printer is read here on the UI thread because the migration itself runs later on a
		// worker thread.
		printerDefGUID = editPrinter.getGUID();
		
		// false means today's sales are included. The getOption() string becomes userAllGUID and
		// is placed inside an "EditorGUID in (...)" clause, so it must be a comma-separated list
		// of quoted GUIDs. If it is empty, migrateBilling2 shows a not-found message and stops.
		migrateBilling1(
				view, 
				false,
				getOption());
    }
	
	
	/**
	 * أمر إقفال الفواتير المفتوحة التي يطابق إجماليها مجموع أصنافها
	 * @param view العنصر المنقور
	 */
	public void clickCloseAllInvoices(View view){
		
        if (ArbDbSetting.isLockFiscalYear) {
        	
        	return;	        	
        }
		
		
        // ------------------------------------
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setMessage(getLang(R.string.mes_are_you_sure_close_all_invoices));
        // The dialog can't be dismissed by touching outside it; only the two buttons close it.
        builder.setCancelable(false);
        // The OK handler runs its queries on the UI thread, with no progress dialog.
        builder.setPositiveButton(
        		getLang(R.string.acc_ok), 	
                new DialogInterface.OnClickListener() {
        			
		               public void onClick(DialogInterface dialog, int id) {
		                    
		            	   try {
			            		
			            		// showMes gathers whether any open invoice failed the balance
			            		// test, so one message is shown after the loop instead of one per
			            		// invoice.
			            		String sql = "";
			            		boolean showMes = false;
			            		
			            		
			            		// Payment fields and missing VAT GUIDs are normalised first, so
			            		// the totals compared below are read after those fixes.
			            		currectSQL();
			            		
			            		
			            		// ------------------------------------------------------------								            			            		

								sql = "select Pos.GUID, Pos.Number, PosPatterns.Name, Pos.Total, "
									+ " sum( "
									+ " PosItems.Price * "
									+ " PosItems.Qty "
									
									+ " / "
									
									+ " case PosItems.Unity "
									+ "   When 1 then Materials.Unit2Fact "
									+ "   When 2 then Materials.Unit3Fact "
									+ "   When 3 then Materials.Unit4Fact "
									+ "   When 4 then Materials.Unit5Fact "
									+ "   else 1 "
									+ " end "
									
									+ " + PosItems.Extra - PosItems.Disc) as TotalItems, "
									+ " sum(PosItems.VAT) as VAT ";
								
								// For each open, unexported Pos (StateBill 0) the query sums, over
								// its items, Price*Qty divided by the unit factor, plus Extra
								// minus Disc. Because the joins are inner joins, a Pos with no
								// items or with a missing pattern or material row is left out and
								// never closed. Example: Price 10, Qty 6, Unity 1 with Unit2Fact 3
								// gives 20; with Extra 1 and Disc 2 the item adds 19.
								sql += " from Pos ";
								sql += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
								sql += " inner join PosItems on PosItems.ParentGUID = Pos.GUID ";
								sql += " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
								
								// Only StateBill 0 rows are candidates; the update below moves
								// matches to state 2, which migrateBilling2 selects.
								sql += " where Pos.IsExport = 0 and Pos.StateBill = " + Integer.toString(0);
								
								// ------------------------------------------------------------
								
								sql = sql + " group by Pos.GUID, Pos.Number, Pos.Total, PosPatterns.Name ";
																
								sql = sql + " order by Pos.Number";
								
								
								// The cursor is closed in the finally block even if an update
								// inside the loop throws.
								ArbDbCursor posCursor = Global.con().rawQuery(sql);
								try {
			            		
			            		posCursor.moveToFirst();
			            		
			            		while (!posCursor.isAfterLast()){
			            		
			            			// --------------
			            			
			            			String posGUID = posCursor.getGuid("GUID");
		            				
		            				// The residual compares the header total with items plus VAT.
		            				// Example: Total 115, TotalItems 100, VAT 15 gives a residual
		            				// of 0, so the Pos is closed.
		            				double posTotal = posCursor.getDouble("Total");
		            				double posTotalItem = posCursor.getDouble("TotalItems");
		            				double posTotalVAT = posCursor.getDouble("VAT");
		            				
		            				// --------------------------------------------------
		            				
		            				double resudial = posTotal - (posTotalItem + posTotalVAT);
		            				
		            				 
		            				// Global.isBalanceZero decides the tolerance, so small
		            				// rounding gaps may still count as balanced.
		            				if (Global.isBalanceZero(resudial)) {
		            					
		            					// --------------------------
		            					
				            			sql = " update Pos set  "
												+ " StateBill = " + Integer.toString(2)
												+ " where GUID = '" + posGUID + "'";
										 
										// Each matching Pos is updated one at a time by GUID while
										// the cursor is still open on the same connection.
										Global.con().execSQL(sql);
		            				}
		            				else {
		            					
		            					// Invoices that don't balance stay in state 0 and are only
		            					// reported, never changed.
		            					showMes = true;
		            				}

			            			// --------------------------
			            			
			            			posCursor.moveToNext();
			            		}	
			            		
			            		
								}
								finally {
									posCursor.close();
								}
			            		
			            		// Refreshes both totals, since closed invoices leave the open
			            		// total.
			            		getBalanceAll();
			            		
			            		
			            		if (showMes) {
			            			
			            			// One message covers every invoice that could not be closed;
			            			// it does not list them.
			            			showMes(R.string.mes_invoices_cannot_closed_automatically);
			            		}
		            	   }
		            	   catch (Exception e) {
		            		   
		            		   try {				            
			            		   // If logging itself throws, the second catch logs that failure
			            		   // under another code.
			            		   Global.addError("Acc401", e);
			            		   
		            		   }
		            		   catch (Exception e1) {
		           	            	
		           			    	Global.addError("Acc334", e1);
		           			    }	
		            	   }
				   }
		   });
		        
		   // Cancel only dismisses the dialog.
		   builder.setNegativeButton(
			   getLang(R.string.cancel),
		       new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   
		            	   
		               }
		           });			     
		
		   
		   // The dialog is shown and the method returns at once; the work happens only when OK is
		   // pressed.
		   AlertDialog alert = builder.create();
		   alert.show();
	}

	

	
	/**
	 *أمر ترحيل المبيعات دون اليوم
	 * @param view العنصر المنقور
	 */
	public void clickWithout(View view){
		
		if (ArbDbSetting.isLockFiscalYear) {
        	
        	return;	        	
        }
		
		// Same flow as clickAll except that isWithoutToday is true, so Pos rows from the current
		// migration day onward and PosBonds dated today are left pending.
		printerDefGUID = editPrinter.getGUID();
		
		// Passes the user selection as it is at click time.
		migrateBilling1(
				view, 
				true,
				getOption());
	}
	

	/**
	 * أمر إغلاق النموذج الحالي
	 * @param view العنصر المنقور
	 */
	public void clickCancel(View view){
    	
		// Closes the screen without touching any data.
		finish();
	}
 
	
	// Methods
	// =========================================================================================================
	
	
	/**
	 * حساب رصيد الصندوق حسب المستخدم المحدد
	 */
	private void getBalanceAll() {
		
		 try {						
			
			 // An indeterminate dialog blocks input until the worker's finally cancels it, even
			 // when the queries fail.
			 ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
			  
	        	
		         // Queries run off the UI thread; only the adapter and text updates are posted
		         // back.
		         new Thread() {
		        	 
		        	 public void run() {
		        		 
		        		 try {
		        			 
		        			 
		        			// --------------------------------------------------
		        			 
		        			 currectSQL();			 
		        				 				
		        			 
		        			 // ---------------------------------------------------------
		        			 
		        			 double totalOpen = 0;
		        			 
		        				 
		        			 // الحساب من الجدول الرئيسي
		        				
	        				String sql = " select sum(TotalNet) as TotalNet from Pos ";
	        					
	        				// StateBill values 2 and 3 are excluded, so rows already closed for
	        				// migration don't count as open. A sum over no rows falls back to the
	        				// default 0 passed to getDoubleSQL.
	        				sql = sql + " where IsExport = 0 and StateBill <> " + Integer.toString(2)
	        						+ " and StateBill <> " + Integer.toString(3);
	        				
	        				// Read before the per-user balances, on the same worker thread.
	        				totalOpen = Global.con().getDoubleSQL(sql, "TotalNet", 0);
	        				
		        			// --------------------------------------------------
		        				
		        				
		        			BalanceAll balanceAll = new BalanceAll();
		  
		        			// BalanceAll builds one entry per user and the adapter wraps them;
		        			// both are built on the worker so the UI thread only attaches them.
		        			ArbDbClass.AdminUsers admins[] = balanceAll.getBalanceAll();
		        			
		        			final AdminAdapter adapter = new AdminAdapter(MigrateBilling.this, admins);		        				
		        				
		        			// ----------------------------------------------
		        			
		        			final double totalOpenFinal = totalOpen;
		        			
		        			// Android views may only be touched on the UI thread, so the results
		        			// are posted back here.
		        			runOnUiThread(
		        					new Runnable() {
		        						
		        			     		public void run() {
		        			     			
		        			     			try{
		        			     			
		        			     				// Setting a new adapter replaces the previous list
		        			     				// contents in full.
		        			     				listAdmin.setAdapter(adapter);
		        			     				
		        			     				// -----------------------------
		        			     				
		        			     				editTotalClose.setText(ArbDbFormat.price(adapter.getTotalAll()));
		        			     				
		        			     				editTotalOpen.setText(ArbDbFormat.price(totalOpenFinal));	
		        			     				
		        			     			} 
		        					        catch (Exception e) {
		        					       	 
		        					        	Global.addError("Acc526", e);
		        					        }
		        			    		}
		        					});
		        			 
		        		 }
		        		 catch (Exception e) {
		        	     	              
		        	     	Global.addError("Acc526", e);
		        	     }
		        		 finally {
		        				
		        			// Runs whether or not the queries succeeded, so the dialog never stays
		        			// on screen.
		        			dialog.cancel();
		        		 }
		        	 }
		        	 
		         }.start();
		             		  	 
	     }
	     catch (Exception e) {
	
	     	Global.addError("Acc621", e);
	     }
	     
	}	

	
	/**
	 * لترحيل المبيعات إلى فواتير حسب خيارات هذه النموذج
	 * @param view العنصر المنقور
	 * @param isWithoutToday هل يتم الترحيل عدا فواتير اليوم
	 */
	private void migrateBilling1(
			final View view,
			final boolean isWithoutToday,
			final String userAllGUID) {
		
		try {
			
			
			// Repeats the onCreate database check at run time, so manufacturing is off for such
			// connections even if the box was checked.
			if (Global.getTypeMain() != ArbSQLClass.TypeSQL.MSSQL &&
					!Global.isConOffline1) {        		
        		
	        	checkManufacture.setChecked(false);
	        }
			
			
			// ----------------------------------------------

	        if (checkAssemble.isChecked() &&
	        		Setting.assemblePosDef.equals("00000000-0000-0000-0000-000000000000")) {
	        	
	        	// Assembly needs a default assembly pattern in the settings; without one the run
	        	// stops here, before any option is saved or data is touched.
	        	showMes(R.string.mes_please_make_sure_settings_assembly_materials);
	        	
	        	return;	        	
	        }
	        

	        // ---------------------------------------------------------------------------------
    		 
	        if (checkManufacture.isChecked()) {
	        	
	        	// This message does not stop the run; manufacturing still happens per bill.
	        	showMes(R.string.mes_please_move_material_manufacturing_assembling);
	 	    	
	        }
			
	        
	        // Options are saved before the run, while the UI still reflects the user's choices.
	        saveOption();
	        
	        // ----------------------------------------------
			
			billsAllGUID = "";
			
        	// Reapplied with third argument true right before the worker starts.
        	Setting.settingLayout(this, R.id.layout_setting, optionSaveGUID, true, false);

        	if (view != null) {
        		
        		// The clicked button stays disabled until the worker's finally block re-enables
        		// it, which blocks a second parallel run.
        		view.setEnabled(false);
        	}
        	
			
        	// ---------------------------------------------------------
        	
			ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
			    	
			
			// All database work from here runs on this thread; view state is only re-enabled
			// through runOnUiThread.
			new Thread() {
				
				public void run() {

					try {        						
        		    	
	    		    	 	
	    				 // ---------------------------------------------------
	    			    
	    				 if (checkBeforeBill() || 
	    						 !Setting.isCheckBeforeSavingBill) {
	    					 
		            		// checkBeforeBill is evaluated first, so its checks and error dialog
		            		// always run. The migration is skipped only when a pending bill fails
		            		// and Setting.isCheckBeforeSavingBill is true.
		            		migrateBilling2(
		            				isWithoutToday,
		            				userAllGUID);
		            	}
	    					        			    			
					}
					catch (Exception e) {
	            		  
		            	 Global.addError("Acc346", e);
		             }
		             finally {
						
		            	 // The dialog is cancelled first, then the backup runs, whether the
		            	 // migration succeeded, failed or was skipped.
		            	 dialog.cancel();
		            	 
				    	 // Runs on this worker thread, after the migration transaction has ended.
				    	 backupNow();
		            	 
		            	 runOnUiThread(
		        				new Runnable() {
		        					
		        					public void run() {
		        						
		        						try {
		        							
		        							// The view can be null for callers that pass none, so
		        							// the check guards the re-enable.
		        							if (view != null) {
		        								
		        								view.setEnabled(true);
		        							}
		        						} 
		        				        catch (Exception e) {
		        				       	 
		        				        	Global.addError("Acc346", e);
		        				        }
		        					}
		        				});
		             }

				 }
				 
			}.start();
		}
        catch (Exception e) {
       	 
        	Global.addError("Acc346", e);

        }
	}
	
	
	/**
	 * إجراء فحوص على الفواتير المعلقة قبل ترحيلها
	 * @return هل بالإمكان ترحيل الفواتير
	 */
	private boolean checkBeforeBill() {
	    
		try {
		
		    // One checker instance is reused for every pending Pos.
		    AppCheck appCheck = new AppCheck();
		    
		    
		    // Every unexported Pos in state 2 is checked, whatever users or dates are selected for
		    // the run, in Number order.
		    String sql = " select Number, GUID from Pos where IsExport = 0 and StateBill = 2 order by Number";
		    
		    
		    ArbDbCursor c = null;
		    
		    try {
		    	
		        c = Global.con().rawQuery(sql);
		        c.moveToFirst();

		    	// --------------------------------------------------------
		        
		        while (!c.isAfterLast()) {
		        	
			        int number = c.getInt("Number");
			        String posGUID = c.getGuid("GUID");
			        
			        Global.addMes("***checkBeforeBill: " + number);
			        
			        // The first invalid Pos stops the scan; later ones are not checked.
			        boolean isValid = appCheck.checkPos(posGUID);		        
			        
			        if (!isValid) {
			        	
			        	// The message names the Pos number so the user can find it, and false
			        	// makes migrateBilling1 skip the run when checking is on.
			        	showMesDialog(getLang(R.string.mes_there_error_bill) + ": " + number);
			        	
			        	return false;
			        }
			        
			        c.moveToNext();
		        }
		    } finally {
		    	
		        if (c != null) {
		        	
		            c.close();
		        }
		    }
		    
		    
		    
		} catch (Exception e) {
			
			// An exception is only logged; the method then falls through and returns true.
			Global.addError("Acc621", e);			
		}
		    		

	    // Reached when every pending Pos passed or when the scan threw.
	    return true;		
	}
	
	/**
	 * إجراء نسخة من قواعد البيانات في حال تحديد الخيار المناسب
	 */
	private void backupNow() {
		
		try {
		
			// Backup is optional and is driven by the option box at the time the run ends.
			if (checkBackup.isChecked()) {			
				
		    	// Called from the migration thread after the transaction has finished.
		    	AppBackupAuto.excuteBackup(
		    			this,
		    			false,
		    			false, 
		    			true);
				
			}
		
		} catch (Exception e) {
					 
			Global.addError("Acc621", e);
		}
    	
	}
	
	/**
	 * يعيد حقل الجهة ينظر إلى الخيارات المحددة في هذا النموذج
	 * @return حقل الجهة
	 */
    private String getFieldCustomer() {
    	
    	// The returned SQL expression is used both in the select list and in the group by of
    	// migrateBilling2, so grouping and the CustomerGUID read from the cursor agree. When a
    	// PayType is mapped to the all-zero GUID, the per-customer filter is skipped and the
    	// pattern's DefCustGUID is used instead.
    	if (checkMergeOneCash.isChecked() &&
    			checkMergeOneBank.isChecked()) {
    		
    		// With both boxes checked, PayType 0, 2 and 3 all collapse. Example: two PayType 0
    		// rows for customers A and B fall into one group and one daily bill.
    		return " Case Pos.PayType "
    			+ "   When 0 then '00000000-0000-0000-0000-000000000000' "
    			+ "   When 2 then '00000000-0000-0000-0000-000000000000' "
    			+ "   When 3 then '00000000-0000-0000-0000-000000000000' "
    			+ "   else Pos.CustomerGUID "
    			+ " end ";
    	}
    	else if (checkMergeOneCash.isChecked()) {
    		
    		// Only PayType 0 rows lose their customer; the other pay types stay grouped per
    		// customer.
    		return " Case Pos.PayType "
    			+ "   When 0 then '00000000-0000-0000-0000-000000000000' "
    			+ "   else Pos.CustomerGUID "
    			+ " end ";
    	}
    	else if (checkMergeOneBank.isChecked()) {
    		
    		// Only PayType 2 rows collapse.
    		return " Case Pos.PayType "
    			+ "   When 2 then '00000000-0000-0000-0000-000000000000' "
    			+ "   else Pos.CustomerGUID "
    			+ " end ";
    	}
    	else {

    		// With no merge option, each customer gets its own group and bill.
    		return "Pos.CustomerGUID";
    	}
    }
    
	/**
	 * يعيد حقل المستخدم ينظر إلى الخيارات المحددة في هذا النموذج
	 * @return حقل المستخدم
	 */
    private String getFieldUser() {
    	
    	// A constant editor makes every user's rows fall into one group, and migrateBilling2 then
    	// leaves EditorGUID out of its group by.
    	if (checkMergeOneUsers.isChecked()) {
    		
    		return "'00000000-0000-0000-0000-000000000000'";
    	}
    	else {
    		
    		// Without merging, each editor's sales form separate groups and bills.
    		return "Pos.EditorGUID";
    	}

    }
    
    
    /**
     * الترحيل من المبيعات إلى الفواتير
     * @param isWithoutToday هل الترحيل ما عدا فواتير اليوم
     * @throws Exception في حال حدوث خطأ
     */
    private void migrateBilling2(
    			boolean isWithoutToday,
    			String userAllGUID) throws Exception {
    	
		    	
    	
    	// Both early returns happen before the try block, so no transaction is opened and the
    	// finally refresh is not run.
    	if (userAllGUID.equals("")) {
    		
    		Global.showMes(R.string.meg_not_found_bills);
    		return;
    	}
		
		
    	// On a failed connection check nothing is migrated, and the progress dialog closes in
    	// migrateBilling1.
    	if (!Global.isCheckConnect(this)) {
    		
    		Global.showMes(R.string.meg_error_connecting_database);
    		
    		return;
    	}
    	
    	
    	// Bills, bonds, assembly, tax numbers and all Pos updates share this transaction; any
    	// exception rolls everything back together.
    	Global.con().transactionBegin();
    	
    	int count = 0;
    	
		String bondsPatternsPOS;
		String customerGUID;
		String userGUID;
		String customerDefGUID;
		
		String storeGUID;
		String accCashGUID;
		String accBankGUID;
		String accTerminalGUID;
		
		int PayType;
		int PaymentID;
		int TypeMerge;
		// These defaults are only overwritten when a bill pattern row is found, so a group whose
		// pattern row is missing reuses the previous group's values.
		int bonusPriceDef = 0;
		
		boolean isAutoEntry = true;
		boolean isWithoutPost = false;
		boolean isAutoWarehouses = true;
		
    	try {

    		Global.updateCustomerPos();
    		
    		
             // القيمة للاستخدامها في الاستعلام الرئيسي
             
             boolean isEditorAll = checkMergeOneUsers.isChecked();		
    		
        	// Runs inside the transaction, so these fixes are rolled back along with the rest on
        	// failure.
        	currectSQL();

             // إنشاء استعلام المبيعات
		
			String sql = " select PosPatterns.TypeMerge, PosPatterns.BillsPatternsGUID, "
				+ " PosPatterns.DefCustGUID, "
				
				+ getFieldCustomer() + " as CustomerGUID, "
				
				+ " Pos.PayType, Pos.PaymentID, "
				+ getFieldUser() + " as EditorGUID ";
			
			// The join drops Pos rows whose pattern is missing, so they are never migrated.
			sql += " from Pos ";
			sql = sql + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
			
			// Only unexported rows in state 2 are migrated; clickCloseAllInvoices moves balanced
			// rows into that state.
			sql = sql + " where (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(2) + ") ";
			
            if (!userAllGUID.equals("")) {
            	
                // userAllGUID is pasted as is, so it must already hold quoted, comma-separated
                // GUIDs.
                sql = sql + " and (Pos.EditorGUID in (" + userAllGUID + ") )";
            }
			
			if (isWithoutToday) {
				
				// getStartDateMigrate of the current date gives the cutoff, so rows before it are
				// migrated and later ones wait.
				String startDateMigrate = Global.getStartDateMigrate(Global.getDateNow());
					
				sql = sql + " and (Pos.DateTime < '" + startDateMigrate + "') ";
			}
			
			// The customer expression is repeated exactly, because grouping on the raw column
			// would split the merged groups again.
			sql = sql + " group by PosPatterns.TypeMerge, PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID, "
				+ getFieldCustomer() + ", Pos.PayType, Pos.PaymentID ";	
			
            if (!isEditorAll) {
            	
            	// Without merged users, each editor forms separate groups, so every bill belongs
            	// to one user.
            	sql = sql + " , Pos.EditorGUID ";            		
            }
			
			
            ArbDbCursor posCursor = null;
            
            try {           		
            	
            	posCursor = Global.con().rawQuery(sql);
            	
            	posCursor.moveToFirst();
            	
            	// These are reset once before the loop, not per group, so a group with no bill
            	// pattern row inherits the previous group's accounts and store.
            	storeGUID = "00000000-0000-0000-0000-000000000000";
            	accCashGUID = "00000000-0000-0000-0000-000000000000";
            	accBankGUID = "00000000-0000-0000-0000-000000000000";
            	accTerminalGUID = "00000000-0000-0000-0000-000000000000";
            	
            	while (!posCursor.isAfterLast()){
            		
            		// --------------------------------------------------
            		            		
            		bondsPatternsPOS = posCursor.getGuid("BillsPatternsGUID");
            		// Each group row gives the keys that rebuild a narrower where clause for that
            		// group's Pos rows.
            		customerGUID = posCursor.getGuid("CustomerGUID");
            		userGUID = posCursor.getGuid("EditorGUID");
            		customerDefGUID = posCursor.getGuid("DefCustGUID");
            		
            		PayType = posCursor.getInt("PayType");
            		PaymentID = posCursor.getInt("PaymentID");
            		TypeMerge = posCursor.getInt("TypeMerge");
            		            		            					
						
					// The per-group filter is rebuilt from scratch, so conditions don't pile up
					// across groups.
					sql = " where (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(2) + ") ";
					
					// Matches every POS pattern mapped to this bill pattern, not only the pattern
					// of the group row.
					sql = sql + " and Pos.PosPatternsGUID in (select GUID from PosPatterns where BillsPatternsGUID = '"+ bondsPatternsPOS +"') ";
            				            				
					
					// When the customer key is the all-zero GUID, as produced by the merge
					// options, no customer filter is added and all customers of that pay type are
					// included.
					if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")){

						sql = sql + " and (Pos.CustomerGUID = '"+ customerGUID +"') ";
					}
            				
		            // Likewise, the constant editor from getFieldUser removes the editor filter.
		            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
		            	
	    				sql = sql + " and (Pos.EditorGUID = '"+ userGUID +"') ";
	            				
		            }
		            
		            if (isWithoutToday) {
		            	
		            	String dateNow = Global.getStartDateMigrate(Global.getDateNow());
					
		            	// Same cutoff as the group query, so per-date queries only see rows the
		            	// group query saw.
		            	sql = sql + " and (DateTime < '" + dateNow + "') ";
		            }
	            			
					// --------------------------------------------------
					
            		String sqlWhere = sql;																
					
					// PayType and PaymentID use the raw values from the cursor, including -1, so
					// the filter matches the stored rows exactly.
					sqlWhere = sqlWhere + " and (Pos.PayType = " + Integer.toString(PayType) + ") ";
					
					sqlWhere = sqlWhere + " and (Pos.PaymentID = " + Integer.toString(PaymentID) + ") ";
	    		
					// --------------------------------------------------
	        		// الإعدادات حسب مخطط فاتورة حسب نموذج الفواتير
	        		
		        	ArbDbCursor cc = null;
		            
		            try {
			        	String sqlC = " select " 
				        		+ " DefStoreGUID, "				        			
				        		+ " DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, IsAutoEntry, IsAutoWarehouses, IsNotPostWarehouses, "
				        		+ " DefBonusPrice from BillsPatterns ";	
				        	
			        	// Reads the bill pattern's default store, accounts, entry, warehouse and
			        	// bonus-price settings for the group.
			        	sqlC = sqlC + " where GUID = '" + bondsPatternsPOS + "'";
			        	
			        	cc = Global.con().rawQuery(sqlC);
			        	cc.moveToFirst();
			        	
			        	if (!cc.isAfterLast()) {
							  
			        		storeGUID = cc.getGuid("DefStoreGUID");
			        			
			        		accCashGUID = cc.getGuid("DefCashAccGUID");			                    
			        		accBankGUID = cc.getGuid("DefBankAccGUID");
			        		accTerminalGUID = cc.getGuid("DefCardAccGUID");
			        		
			        		isAutoEntry = cc.getBool("IsAutoEntry");
			        		
			        		bonusPriceDef = cc.getInt("DefBonusPrice");
			        		
				        	isWithoutPost = cc.getBool("IsNotPostWarehouses");
				            
				            // IsNotPostWarehouses overrides IsAutoWarehouses, forcing it to false.
				            isAutoWarehouses = isWithoutPost ? false : cc.getBool("IsAutoWarehouses");
				            
			        	}
			            
		            }
		            finally{
		            	
		            	if (cc != null) {
		            		
		            		cc.close();
		            	}
		            }
	        	
	        	
        		// -------------------------------------------------------
        		// مستودع المستخدم مقدم على مستودع النموذج
				
				String userStoreGUID = Global.conSync().getValueGuid(
						"Users",
						"StoreGUID", 
						"GUID = '" + userGUID + "'");
				
				// When the user has no store of its own, the pattern store is used. With merged
				// users the all-zero GUID is looked up, which falls back the same way.
				if (userStoreGUID.equals("00000000-0000-0000-0000-000000000000")) {
					
					userStoreGUID = storeGUID;
				}
				

	    		// -------------------------------------------------------

		    	
    			String sqlWhereDate = sqlWhere;
    			
									
				// -------------------------------------------------------
	        	// جلب تواريخ الأيام
	        	
				sqlWhereDate = " select Date from Pos " + sqlWhereDate;
			    
				// One row per distinct date, in order, so the first row is the earliest date.
				sqlWhereDate = sqlWhereDate + " group by Date ";
				
				sqlWhereDate = sqlWhereDate + " order by Date ";
				
				
				
				ArbDbCursor cd = null;
				
				try {          		

					cd = Global.con().rawQuery(sqlWhereDate);
					
					cd.moveToFirst();
					
					// Tracks whether the earliest date has been handled, so the day before it is
					// migrated once per group.
					boolean isFirstDate = true;
					
					while (!cd.isAfterLast()){
						
						
						// -------------------------------------------------------
						
						int PaymentIDReal = PaymentID != -1 ? PaymentID : 0;
						int PayTypeReal = PayType != -1 ? PayType : 0;
						
						
						String customerGUID2 = customerGUID;
						
						// An all-zero customer, from merging or from the data, is replaced by the
						// pattern's default customer for the bill.
						if (customerGUID2.equals("00000000-0000-0000-0000-000000000000")){
							
							customerGUID2 = customerDefGUID;
						}
						
						
						// --------------------------------------------------
						// تفريغ المبيعات إلى فاتورة
						
						
						String date = cd.getDate("Date");
						
						
						// أول تاريخ يُرحَّل معه اليوم السابق له
						if (isFirstDate) {
							
							// For the earliest date, the day before is migrated first. Example:
							// dates 05 and 06 give calls for 04, 05 and 06. A day with no matching
							// rows creates no bill but still runs migrateBillDate's updates.
							String prevDate = ArbDateTime.incDay(date, -1);
							
		
							// count is threaded through each call and comes back increased by one
							// for each bill created.
							count = migrateBillDate(
									prevDate,
									sqlWhere,
									userGUID,
									PayTypeReal,
									
									PaymentIDReal,
		
									customerGUID2,
									
									accCashGUID,
									accBankGUID,
									accTerminalGUID,							
									
									userStoreGUID,									
									
									isAutoEntry,
									bonusPriceDef,
									count,
									
									bondsPatternsPOS,
									TypeMerge,
									isAutoWarehouses);						
			            	
							isFirstDate = false;
							
		            	}
						
						
						// Each listed date is migrated with the same group settings.
						count = migrateBillDate(
								date,
								sqlWhere,
								userGUID,
								PayTypeReal,
								
								PaymentIDReal,

								customerGUID2,
								
								accCashGUID,							
								accBankGUID,
								accTerminalGUID,		
								
								userStoreGUID,							
								
								isAutoEntry,
								bonusPriceDef,
								count,
								
								bondsPatternsPOS,
								TypeMerge,
								isAutoWarehouses);						
						
						
						cd.moveToNext();
					}
				}
				finally {
					if (cd != null){
						cd.close();
					}
				}
				
	    		    				
	        	// -------------------------------------------------------
        		
        		posCursor.moveToNext();
        		
        		// The user store carries into the next group unless that group's pattern row
        		// overwrites it.
        		storeGUID = userStoreGUID;
	        	}
            	
            }
            finally {
            	if (posCursor != null){
            		posCursor.close();
            	}
            }
           
            // -------------------------------------------------------
		               
 
             // تفريغ السندات
		               
		        count = count + migrateBonds(
						isWithoutToday,
						userAllGUID);		               
		               
				
				
	    	// --------------------------------------------------------------

	    	
	    	if (count > 0) {
	    		
	    		// count holds bills plus the bonds added by migrateBonds, so one success message
	    		// covers both.
	    		Global.showMes(R.string.meg_export_success);
	    	}
	    	else {
	    		
	    		Global.showMes(R.string.meg_not_found_bills);
	    	}

	    	// -------------------------------------------------
	    	// طباعة المواد الملغاة
	    	
	    	if (checkCancellationMaterials.isChecked()) {
	    		
	    		// Cancellation printing uses billsAllGUID, so it must come after every
	    		// migrateBillDate call.
	    		printDeleteMat();
	    	}
	    	

	    	// -------------------------------------------------
	    	// التجميع
	    	
	    	
    		if (checkAssemble.isChecked()) {
		    
    			// Assembly reads the items of the bills just created, inside the same transaction.
    			createAssemble();
	        }
	    	
	    	// -------------------------------------------------
	    	// printTaxID
	    	
	    	if (!billsAllGUID.equals("")){
	    		
	    		// One new number, the current maximum TaxID plus 1, is shared by all rows migrated
	    		// in this run. Example: maximum 41 gives 42.
	    		int maxNumberTax = Global.con().getValueMax("Pos", "TaxID", "");
	    		
	    		maxNumberTax = maxNumberTax + 1;
	    		
	    		// Only rows still at TaxID 0 get the number; rows that already have one keep it.
	    		String sqlUpdate = "update Pos set TaxID = " + Integer.toString(maxNumberTax) + " where "
    				+ "(TaxID = 0) and (Pos.ExportGUID in ("+ billsAllGUID +")) ";
	    		
	    		 Global.con().execSQL(sqlUpdate);
	    		 
	    		 
	    		 // -------------------------------------------------
	        	
	        	if (checkPrintTax.isChecked() &&
	        		 Global.con().getCount("Pos", "TaxID = " + Integer.toString(maxNumberTax)) > 0) {
	        		
	        		// Printed only when the run actually assigned the new number to at least one
	        		// row.
	        		Global.printerGlobal.printTaxID(
	        				this, 
							maxNumberTax, 
							printerDefGUID, 
							false, 
							Global.userGUID,
							Setting.isPrintPreview);

	    	        // The second print passes true as the fourth argument, under
	    	        // checkMigrateBillLatin.
	    	        if (checkMigrateBillLatin.isChecked()) {
	    	        	
		        		Global.printerGlobal.printTaxID(
		        				this, 
								maxNumberTax, 
								printerDefGUID, 
								true, 
								Global.userGUID,
								Setting.isPrintPreview);
	    	        }
	        	}
	    	}


	    	// ----------------------------------------------------------------
		    
	
	    	Global.con().transactionSuccess();
 
    	}
    	catch (Exception e) {
    		
    		// A rollback undoes every bill, bond, update and tax number of this run; the error is
    		// logged as Acc942.
    		Global.con().transactionRollback();
    		
    		Global.addError("Acc942", e);
    	}
    	finally {
       
	    	// Always reached once the transaction starts, so the balances refresh after success or
	    	// rollback.
	    	runOnUiThread(
					new Runnable() {
						
						public void run() {
							
							try {
								
						    	// getBalanceAll starts its own worker thread, so the UI thread is
						    	// not blocked.
						    	getBalanceAll();
						    		    					    	
						    	Global.act.reloadBalance("migrateBilling2");
						     	
							} 
					        catch (Exception e) {
					       	 
					        	Global.addError("Acc599", e);
					        }
						}
					});
    	}

    }

	/**
	 * ترحيل مبيعات يومية إلى فاتورة يومية
	 * @param date التاريخ المحدد
	 * @param whereSql شرط اختيار المبيعات
	 * @param countExport عدد الفواتير المرحلة
	 * @param isAutoWarehouses هل ترحيل فواتير المفرد إلى مستودعات
	 * 
	 * @return عدد الفواتير المرحلة مع زيادة فواتير هذا اليوم
	 * 
	 * @throws Exception في حال حدوث خطأ
	 */
	private int migrateBillDate (
			String date,
			
			String whereSql,
			
			String userGUID,
			int PayType,
			int PaymentID,
			
			String customerGUID,

			String accCashGUID,
			String accBankGUID,
			String accTerminalGUID,
			
			String storeGUID,
			
			boolean isAutoEntry,
			int bonusPriceDef,
			int countExport,
			
			String billsPatternsPOS,
			int TypeMerge,
			boolean isAutoWarehouses) throws Exception {
		
		
        // On failure the count is returned unchanged and nothing is written for this date.
        if (!Global.isCheckConnect(this)) {
    		
    		Global.showMes(R.string.meg_error_connecting_database);
    		
    		return countExport;
    	}    	
       	
		// ---------------------------------------------------------
		// إعداد التواريخ وجدول العملة

		
		String infoText;
		// Bills use the database's default currency, with an exchange rate of 1 passed to
		// createBill1.
		String currencyGUID = Global.infoDB.CurrencyDefGUID;
		
    	infoText = getLang(R.string.integrate_user_bills);
            	
    	// إظهار الفواتير المرحلة حسب المستخدم
    	
    	if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
    		
    		// The user's name is added only for a real editor; merged-user groups keep the generic
    		// text.
    		infoText = infoText + ": " + Global.con().getValueStr("Users", Global.getFieldName(), " GUID = '" + userGUID + "' ", "");
	    }
    	
		
		// ---------------------------------------------------------------------------------
		
        String billsGUID = Global.newGuid();
		
		// The day window is [startDateMigrate, startDateMigrate plus one day), and every Pos query
		// below uses both bounds.
		String startDateMigrate = Global.getStartDateMigrate(date);
			
		// endDate is also the cutoff for the StateBill 3 update below.
		String endDate = ArbDateTime.incDay(startDateMigrate, 1);

		Global.addMes("-------------migrateBillDate: " + date);
		Global.addMes("dateStart: " + startDateMigrate);
		Global.addMes("dateEnd: " + endDate);
		
		
		
		// -------------------------------------------------------------------	    	
    	// تعليم الطلبات ذات الحالة 3 كمرحلة

		String whereStateBill = " (DateTime < '" + endDate + "') and (StateBill = "+ Integer.toString(3) +") ";				
		
	    // This update has no whereSql, so on every call it covers all users' and patterns' state 3
	    // rows before endDate, inside the current transaction.
	    String sqlSALESPARTPaid = " update Pos set  "
				+ " IsExport = 1 "
				+ " where " + whereStateBill;
	    		
		Global.con().execSQL(sqlSALESPARTPaid);
		
		
		// -------------------------------------------------------------------	    	
    	// تصفير الدفع الجزئي كما الكامل حسب الصندوق
		
		
	    // ------------------------------------------------------------
	    // الصندوق الأول
    	
		String sql = " update Pos set "
				+ " TotalNet = TotalNet + Payment , "
				+ " Payment = 0, PayCash = 0 ";			
		
		// Limited by whereSql, so it only matches when the group's own PayType and PaymentID are 0
		// and 0.
		sql = sql + whereSql;
		sql = sql + " and (Pos.DateTime >= '" + startDateMigrate + "') ";
		sql = sql + " and (Pos.DateTime < '" + endDate + "') ";
						

		// Payment is folded into TotalNet and then cleared. Example: TotalNet 70 and Payment 30
		// become TotalNet 100, Payment 0 and PayCash 0.
		sql = sql + " and Payment <> 0 and PayType = " + Integer.toString(0);					
		sql = sql + " and PaymentID = 0 ";
		
								
		Global.con().execSQL(sql);

		
	    // ------------------------------------------------------------
	    // الصندوق الثاني

	    	
		sql = " update Pos set "
				+ " TotalNet = TotalNet + Payment , "
				+ " Payment = 0, PayBank = 0 ";			
		
		// The same fold for rows with PayType 2 and PaymentID 1, clearing PayBank instead.
		sql = sql + whereSql;
		sql = sql + " and (Pos.DateTime >= '" + startDateMigrate + "') ";
		sql = sql + " and (Pos.DateTime < '" + endDate + "') ";
						

		// Both folds run before the totals query, so the bill's sums already include them.
		sql = sql + " and Payment <> 0 and PayType = " + Integer.toString(2);					
		sql = sql + " and PaymentID = 1 ";								
								
		Global.con().execSQL(sql);	    	
		
		
		// -------------------------------------------------------------------	    	
    	// إعداد أرقام الفاتورة

		double total = 0;
		double totalDisc = 0;
		double totalExtra = 0;
		double totalTax = 0;
		double totalPayCash = 0;
		double totalPayBank = 0;
		double totalNetPos = 0;
		
    	// Header totals for the bill are summed over the same whereSql and day window as the
    	// items.
    	String sqlA = " select  "
    			+ " sum(Pos.Total) as Total, "
    			+ " sum(Pos.Disc) as Disc, "
    			+ " sum(Pos.Extra) as Extra, "
    			+ " sum(Pos.Tax) as Tax, "
    			+ " sum(Pos.PayCash) as PayCash, "
    			+ " sum(Pos.PayBank) as PayBank, "
    			+ " sum(Pos.TotalNet) as TotalNet  ";
    	
    	sqlA = sqlA + " from Pos as Pos ";
    	
    	sqlA = sqlA + whereSql;
    	
		sqlA = sqlA + " and (Pos.DateTime >= '" + startDateMigrate + "') ";																	
		sqlA = sqlA + " and (Pos.DateTime < '" + endDate + "') ";																	
		
		// ------------------------------------------------------------
    								
		ArbDbCursor c = null;
		
		try {          		
			
			c = Global.con().rawQuery(sqlA);
			
			c.moveToFirst();
			
			// If no row comes back, the totals stay 0.
			if (!c.isAfterLast()){

				total = c.getDouble("Total");
				
				totalDisc = c.getDouble("Disc");
				
				totalExtra = c.getDouble("Extra");
				
				totalTax = c.getDouble("Tax");
				
				totalPayCash = c.getDouble("PayCash");
				totalPayBank = c.getDouble("PayBank");
				
				totalNetPos = c.getDouble("TotalNet");
			}
		}
		finally {
			if (c != null){
				c.close();
			}
		}

		// -------------------------------------------------------
    	// إعداد الأصناف
		
		ArbDbClass.BillItems billItems[];
				

        ArbDbCursor cursor = null;  
		
    	// Items are grouped per material, VAT GUID and unit, and also per price unless merge-price
    	// is checked. The unit factor comes from the matching Unit2Fact to Unit5Fact column, or 1
    	// for other unit numbers.
    	String items = " select Materials." + Global.getFieldName() + " as Name, MaterialGUID as MatGuid, "
    			+ " sum(PosItems.Qty) as Qty, "
    			+ " sum(PosItems.BonusQty) as BonusQty , "
    			+ " sum(PosItems.Qty * PosItems.Price) as Total, "
    			+ " sum(PosItems.VAT) as VAT, PosItems.VatGUID, "
    			+ " PosItems.Unity as Unity "
    						
    			// إنشاء المعامل
    			
    			+ " ,Case PosItems.Unity "
    			+ "   When 4 then Materials.Unit5Fact "
    			+ "   When 3 then Materials.Unit4Fact "
    			+ "   When 2 then Materials.Unit3Fact "
    			+ "   When 1 then Materials.Unit2Fact "
    			+ " else 1 "
    			+ " end as Fact "
    						
    			+ " , sum(PosItems.Disc) as Disc, sum(PosItems.Extra) as Extra "
    			
    			+ " from Pos as Pos "
    			+ " inner join PosItems on PosItems.ParentGUID = Pos.GUID "				
    			+ " inner join Materials on MaterialGUID = Materials.GUID ";
    			
    	items = items + whereSql;
		
		items = items + " and (Pos.DateTime >= '" + startDateMigrate + "') ";																	
		items = items + " and (Pos.DateTime < '" + endDate + "') ";																	
		
			
		// The factor columns and the name are in the group by so they can be selected alongside
		// the sums.
		items += " group by MaterialGUID, PosItems.VatGUID, PosItems.Unity, "
				+ "Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, Materials." +  Global.getFieldName();				
				
		
		// Without merge-price, the same material at two prices gives two bill lines.
		if (!checkMergePrice.isChecked()) {
			
			items += " , PosItems.Price ";
		}
		
		items += " order by Materials." +  Global.getFieldName();
		
		
		// --------------------------------------
		
		try {
        				 
        	cursor = Global.con().rawQuery(items);

			cursor.moveToFirst();
			
			// حفظ عدد المواد المنقولة
			
			int countAll = cursor.getCountRow(); 
			
			// إعداد تعريف الأصناف
			
			billItems = new ArbDbClass.BillItems[countAll];
			// countBill is the index of the last filled slot; -1 means no item was added, and in
			// that case no bill is created.
			int countBill = -1;
			
			
			// --------------------------------------------------------------
	        // عكس إشارة القيم عند نوع الدمج 1
			
			if (TypeMerge == 1) {
				
				// Type merge 1 negates the header totals here and each line's amounts below, while
				// prices stay as computed.
				totalPayBank *= -1;
				totalPayCash *= -1;
				total *= -1;
				totalNetPos *= -1;
				totalDisc *= -1;
				totalTax *= -1;
				totalExtra *= -1;
			}

			while (!cursor.isAfterLast()){
			
				double Qty = cursor.getDouble("Qty");
			
				// Rows with neither a quantity nor a bonus are skipped, which leaves null slots at
				// the end of the array.
				if (Qty != 0 || cursor.getDouble("BonusQty") != 0){

					double fact = cursor.getDouble("Fact");
				    
					if (fact == 0) {
						
						// A factor of 0 from the material row becomes 1, so the unit conversion
						// does not turn the quantity into zero.
						fact = 1;
					}
					
					// --------------------------------------------------------------
					
					countBill = countBill + 1;
				
					// إضافة أصناف فاتورة المبيعات
					
					billItems[countBill] = new ArbDbClass.BillItems();
					// The price set next is an average, Total divided by Qty. Example: 2 units at
					// 5 and 3 at 10 merged give Total 40 and Qty 5, so the price is 8; a zero
					// quantity gives a price of 0.
					billItems[countBill].matGUID = cursor.getGuid("MatGuid");
					
					// حساب متوسط السعر
					
					billItems[countBill].price = Qty != 0 ? cursor.getDouble("Total") / Qty : 0;
					
					
					billItems[countBill].qty = cursor.getDouble("Qty");
					billItems[countBill].bonusQty = cursor.getDouble("BonusQty");
					
					billItems[countBill].unity = cursor.getInt("Unity");
					
					billItems[countBill].fact = fact;
					
					billItems[countBill].vat = cursor.getDouble("VAT");
					billItems[countBill].taxGUID = cursor.getGuid("VatGUID");
					
					billItems[countBill].extra = cursor.getDouble("Extra");
					billItems[countBill].disc = cursor.getDouble("Disc");
					
					// --------------------------------------------------------------
			        // عكس إشارة القيم عند نوع الدمج 1
					
					if (TypeMerge == 1) {
						
						// Applied after the price is set, so under type merge 1 the quantity turns
						// negative and the price keeps its sign.
						billItems[countBill].qty *= -1; 
						billItems[countBill].bonusQty *= -1;  
										
						billItems[countBill].vat *= -1; 
						billItems[countBill].extra *= -1; 
						billItems[countBill].disc *= -1; 
					}	

					// --------------------------------------------------------------
					// إذا كان السعر صفراً ولا توجد كمية مجانية
					
					if (bonusPriceDef != 0 &&
							billItems[countBill].qty > 0 &&
							billItems[countBill].price == 0 && 
							billItems[countBill].bonusQty == 0) {
						
						// ينقل الكمية المدفوعة إلى الكمية المجانية
						
						billItems[countBill].bonusQty = billItems[countBill].qty;
						// When the pattern's bonus price is nonzero and a positive quantity has
						// price 0 and no bonus, the whole quantity moves to bonus. Example: Qty 4
						// at price 0 becomes BonusQty 4 and Qty 0. Negated type merge 1 lines fail
						// the positive test and are never moved.
						billItems[countBill].qty = 0;

					}
				
            		// ---------------------------------------
            			
					Global.setMaterialQtyPos(
	            			billItems[countBill].matGUID,
	            			storeGUID,
	            			billItems[countBill].qty,
	            			billItems[countBill].bonusQty);               		
				 
				}
				
            	// -----------------------------------------
					
				cursor.moveToNext();

			}	
   
			
			// تحديد الحساب حسب طريقة الدفع
			
			String accDebitGUID = PayType == 0 ? accCashGUID : 
				PayType == 2 ? accBankGUID : 
					PayType == 3 ? accTerminalGUID : 
						Global.con().getValueGuid("Customers", "AccountGUID", "GUID = '" + customerGUID + "'");
			
			
			// حفظ الفاتورة
            
            if (countBill != -1) {
		            	
            	// The debit account chosen above maps PayType 0, 2 and 3 to the pattern's cash,
            	// bank and card accounts; any other PayType uses the customer's AccountGUID.
            	// countExport rises only when at least one item line exists.
            	countExport++;
            	
            	// The array may end in null slots left by skipped rows; countBill + 1 of its
            	// entries are filled.
            	new AppBills().createBill1(
		            			billsGUID,
		            			isAutoEntry,
		            			false,
		            			ArbDbClass.ManufactureType.Manufacture,
		            			
		            			-1,
		            			false,
		            			
		        				billsPatternsPOS,
		         		        date,
		         		        infoText,
		           			    PayType,
		           			    
		           			    customerGUID,
		           			    
		           			    accDebitGUID,
		           			    storeGUID,
		           			    
	           				    total,
	           				    totalNetPos,
	           				    totalDisc,
	           				    0,
	           				    totalExtra,
	           				    0,
	           				    totalTax,
	           				    0,
	           				    totalPayCash,
	           				    totalPayBank,
	        				    true, 				
	        				    userGUID,
	        				    currencyGUID,
	        				    1,				    
	        				    billItems,
	        				    isAutoWarehouses);
	            	
                
            	// ----------------------------------------
            	// الإنتاج التلقائي
            			        				
            	
            	if (checkManufacture.isChecked()) {

        			// Manufacturing runs per created bill, using that bill's own items and date.
        			createManufacture(billsGUID, date);
            	}	            			        				
            	
	    		if (billsAllGUID.equals("")) {
	    			
	    			// Each new GUID is quoted and joined with ", " so the string drops directly
	    			// into SQL IN lists.
	    			billsAllGUID = billsAllGUID + "'" + billsGUID + "'";
	    		}
	    		else {
	    			
	    			billsAllGUID = billsAllGUID + ", " + "'" + billsGUID + "'";	    			
	    		}
	    		

            	
            }
            	
            // -----------------------------------------
    		// تحديث السجلات التي تم ترحيلها
				
			String sqlSALES = "";
			// Uses the same whereSql and day window as the totals and items, so the rows marked
			// are the rows summed.
			sqlSALES = sqlSALES + whereSql;											
			sqlSALES = sqlSALES + " and (Pos.DateTime >= '" + startDateMigrate + "') ";																	
    		sqlSALES = sqlSALES + " and (Pos.DateTime < '" + endDate + "') ";
																		
		    // This runs even when no bill was created, so a window whose items all had zero
		    // quantity and bonus is still marked exported with the new GUID.
		    sqlSALES = " update Pos set  "
		    			+ " IsExport = 1 "
		    			+ " ,ExportGUID = '" + billsGUID + "' "
		    			
						+ sqlSALES;
		    		
			// After this update the rows leave state-2 pending sets and the open totals.
			Global.con().execSQL(sqlSALES);
			
	        // -----------------------------------------
			// طباعة طبق الأصل
			
			int countUpdateBill = Global.con().getCount("Pos", " ExportGUID = '"+ billsGUID +"'");
				
			// The count confirms that rows point at this bill before printing its copy.
			if (checkMigrateBill.isChecked() && countUpdateBill > 0) {
				
	    		Global.printerGlobal.printBill(
	    				this,
						billsGUID,
						printerDefGUID,
						false,
						Global.userGUID,
						true,
						false,
						Setting.isPrintPreview);	
				
				// --------------------------------------------------------------
				
				// طباعة لاتيني
				
    	        if (checkMigrateBillLatin.isChecked()) {
    	        	
		    		// The second copy passes true as the fourth argument.
		    		Global.printerGlobal.printBill(
		    				this,
							billsGUID,
							printerDefGUID,
							true,
							Global.userGUID,
							true,
							false,
							Setting.isPrintPreview);		
    	        }
				
			}
			
            
            
		}
		finally{
			// Closes the items cursor even if creating the bill or printing threw.
			if (cursor != null){
				cursor.close();
			}
		}
        
        
        // ------------------------------------------------------------
		
        return countExport;	
	

	}
	
	/**
	 * ترحيل السندات إلى سندات
	 * @param isWithoutToday هل الترحيل ما عدا فواتير اليوم
	 * @param userAllGUID المستخدمون المحددون
	 * @return عدد السندات المرحلة
	 * @throws Exception في حال حدوث خطأ
	 */
	private int migrateBonds(
						boolean isWithoutToday,
						String userAllGUID) throws Exception {
		
			// Adds the number of bond rows migrated across all date and editor groups.
			int count = 0;
			
	        // الجلب من السندات اليومية
            // فصل التواريخ للسندات حسب المستخدمين
			
	        
			String sql = " select Date, EditorGUID from PosBonds "; 		
		        
			// الشرط
	        
	        sql = sql + " where (IsExport = 0) ";   
	        
	        
	        // -----------------------------
	        // تحديد المستخدمين
	        
        	if (!userAllGUID.equals("")) {

        		// The same quoted user list as the bills restricts which editors' bonds are
        		// picked.
        		sql = sql + " and (EditorGUID in (" + userAllGUID + ") )";
        	}
        	
			// -----------------------------                								
           					
			if (isWithoutToday) {
				
				// Bonds compare their Date column with getDateNow directly, unlike bills, which
				// use getStartDateMigrate.
				String dateNow = Global.getDateNow();
				
				sql = sql + " and (Date < '" + dateNow + "') ";
			}
			
			
            // -----------------------------
            // تجميع
			
			sql = sql + " group by Date, EditorGUID ";
			
	
	        ArbDbCursor cursor = null;				
			
			try {
				
	        	cursor = Global.con().rawQuery(sql);
	        	
	        	cursor.moveToFirst();
	        	
	        	while (!cursor.isAfterLast()) {
	        		
	        		// Each row is one date and editor pair, and it becomes one bond document.
	        		String userGUID = cursor.getGuid("EditorGUID");
	        		String dateFind = cursor.getDate("Date");
	        		

		            
		            // --------------------------------------------------------------
		            // الإعداد المطلوب في البحث
					
					String sqlOperation = " where (IsExport = 0) ";
		            
	        		// --------------------------------------------------------------
	        		
            		if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
            			
            			// The all-zero editor skips the editor filter; only then are other
            			// editors' bonds on that date included.
            			sqlOperation = sqlOperation + " and (EditorGUID = '" + userGUID + "') ";
                    				            			
            		}
            		
            		if (isWithoutToday) {
    				
            			// The repeated cutoff keeps the per-date query consistent with the
            			// grouping query.
            			String dateNow = Global.getDateNow();
    				
            			sqlOperation = sqlOperation + " and (Date < '" + dateNow + "') ";
            		}
            		 
	        			
	        		// --------------------------------------------------------------
		            
		                   
		            
					sqlOperation = sqlOperation + " and (Date = ?) ";
					
					// The "Date = ?" placeholder is bound to dateFind inside migrateBondsDate for
					// both the select and the update.
					count = count + migrateBondsDate(dateFind, sqlOperation, userGUID);
					
					
					cursor.moveToNext();
	        	}			
			}
			finally{
	    		if (cursor != null){
	    			cursor.close();
	    		}
			}
	        
	    
		return count;
	}
	
	/**
	 * ترحيل سندات اليوم
	 * @param date تاريخ اليوم
	 * @return عدد السندات المرحلة
	 * @throws Exception في حال حدوث خطأ
	 */
	private int migrateBondsDate(
			String date,
			String whereSql,
			String userGUID) throws Exception {
		
		
		// ---------------------------------------------------------	    	
		// تهيئة البيانات المطلوبة
	
	    String currencyGUID = Global.infoDB.CurrencyDefGUID;
		// Bonds are written in the default currency at a fixed rate of 1.
		double exchange = 1;

	            	
	    // Each bond row with a nonzero total adds two entries to this array of at least 1000, or
	    // three when it has VAT. QtyCon is the index of the last filled slot, so QtyCon + 1
	    // entries are passed to createBonds.
	    int QtyCount = 1000;	        
	    int QtyCon = -1;
	    
	    int count = 0;
	    
		ArbDbClass.BondItems itemBond[] = new ArbDbClass.BondItems[QtyCount];

		
		// ---------------------------------------------------------	    	
    	// تعبئة بيانات القيود
				
		
    	String sql = " select Accounts.Name, PosBonds.Debit - PosBonds.Credit as Total, PosBonds.VAT, "
    				+ " PosBonds.AccountGUID, PosBonds.ContraAccGUID, PosBonds.Notes, DefVatAccGUID from PosBonds ";
    	
    	sql = sql + " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID ";
    	
		sql = sql + " inner join Accounts on Accounts.GUID = PosBonds.ContraAccGUID ";
		
		sql = sql + whereSql;
		
		
		// ---------------------------------------------------------------
		
		double debitDef = 0;
		double creditDef = 0;
		double totalVAT = 0;
		
		
        ArbDbCursor cc = null;
        
        try {  	

			// The date fills the single ? placeholder at the end of whereSql.
			cc = Global.con().rawQuery(sql, date);
			
			// The array is resized so the worst case of three entries per row fits. Example: 400
			// rows give 1200 slots, and 100 rows keep 1000.
			itemBond = new ArbDbClass.BondItems[Math.max(QtyCount, cc.getCountRow() * 3)];
			
			cc.moveToFirst();
			
			
			
			while (!cc.isAfterLast()) {
				
				// ----------------------------------
				
				String accountGUID = cc.getGuid("AccountGUID");
				String contraAccGUID = cc.getGuid("ContraAccGUID");
				
				double total = cc.getDouble("Total");
				
				// Total is Debit minus Credit; a positive total is a debit, a negative one a
				// credit. Example: Debit 0 and Credit 50 give creditDef 50 and debitDef 0.
				debitDef = total;
				creditDef = 0;
				
				if (total < 0) {
					
					// From here total is the absolute amount, used only for the zero test below.
					total = total * -1;
					
					debitDef = 0;
					creditDef = total;   					            						
				}				

				// ----------------------------------
				
				totalVAT = cc.getDouble("VAT");				
				
				// Rows with a zero total add no entries and are not counted, but the update below
				// still marks them exported.
				if (total != 0) {
					
	            	// -----------------------------------------
	            	// حفظ القيود


					double debit = 0;
					double credit = 0;
					
					
					if (totalVAT > 0) {
						
						// With positive VAT the contra line keeps the net amount and the account
						// line grows by the VAT. Example: debitDef 100 and VAT 15 give debit 100
						// and debitDef 115.
						debit = debitDef;
						
						credit = creditDef;
						
						if (debitDef != 0) {
							
							debitDef = debitDef + totalVAT;								
						}
						
						if (creditDef != 0) {
							
							creditDef = creditDef + totalVAT;								
						}
							
					}
					else if (totalVAT < 0) {
						
						if (debitDef != 0) {
							
							// With negative VAT the contra line shrinks instead. Example: debitDef
							// 100 and VAT -15 give debit 85, while debitDef stays 100.
							debit = debitDef + totalVAT;								
						}
						else {
							
							debit = debitDef;
						}
						
						if (creditDef != 0) {
							
							credit = creditDef + totalVAT;								
						}
						else {
							
							credit = creditDef;

						}
							
					}
					else {
						
						// Without VAT both lines carry the same amount.
						debit = debitDef;
						
						credit = creditDef;
					}
					
					QtyCon ++;
					// The contra-account line carries the amounts on the opposite side: its credit
					// takes debit and its debit takes credit.
					itemBond[QtyCon] = new ArbDbClass.BondItems();
					itemBond[QtyCon].guid = Global.newGuid();
					itemBond[QtyCon].accGUID = contraAccGUID;
					itemBond[QtyCon].accName = cc.getStr("Name");
					itemBond[QtyCon].contraGUID = accountGUID;
					itemBond[QtyCon].notes = cc.getStr("Notes");
					itemBond[QtyCon].vat = cc.getDouble("VAT");
					// Example: debit 100 puts 100 on this line's credit, against the account
					// line's debit.
					itemBond[QtyCon].credit = debit;
					itemBond[QtyCon].debit = credit;
					
					// ----------------------------------------------
					// تسجيل القيد الجديد للقيمة المضافة

	            	if (totalVAT != 0) {
	            		
	    				// The VAT line takes the absolute VAT on the side that keeps the document
	    				// balanced.
	    				double vatCredit = 0;
	    				double vatDebit = 0;
	    				
	    				String defVatAccGUID = cc.getGuid("DefVatAccGUID");
	    				
	    				// -------------------------------------------
	    				
	    				if(totalVAT < 0) {
	    					
	    					// Negative VAT is made positive here, after it has already reduced the
	    					// contra amount.
	    					totalVAT = totalVAT * -1;
	    				}
	    					    				
	    				if (credit != 0) {
	    					
	    					// Traces: with debitDef 100 and VAT 15, the contra line credit is 100
	    					// and this VAT line credit is 15, against the account debit of 115.
	    					// With VAT -15, the contra credit is 85 and the VAT credit 15, against
	    					// a debit of 100.
	    					vatDebit = totalVAT;
	    				}
	    				else if (debit != 0) {
	    					
	    					vatCredit = totalVAT;
	    				}
	    				
	    				// --------------------------------------
	            		
						QtyCon ++;
						itemBond[QtyCon] = new ArbDbClass.BondItems();
						itemBond[QtyCon].accGUID = defVatAccGUID;
						itemBond[QtyCon].contraGUID = accountGUID;
						itemBond[QtyCon].debit = vatDebit;
						itemBond[QtyCon].credit = vatCredit;
						
						// Links the VAT line to the contra line just created, which is why that
						// line got a GUID.
						itemBond[QtyCon].parentVatGUID = itemBond[QtyCon-1].guid;
						// The note joins the localised "VAT account" text with the contra
						// account's name.
						itemBond[QtyCon].notes = getLang("VAT account") + ": " + itemBond[QtyCon-1].accName;
				    	
	            	}
					
	            	// ------------------------------------------------------------------- 
					
					QtyCon ++;
					// The account line closes the pair, or the triple when VAT exists.
					itemBond[QtyCon] = new ArbDbClass.BondItems();
					itemBond[QtyCon].accGUID = accountGUID;
					itemBond[QtyCon].contraGUID = contraAccGUID;
					itemBond[QtyCon].notes = cc.getStr("Notes");
					itemBond[QtyCon].vat = cc.getDouble("VAT");
					itemBond[QtyCon].debit = debitDef;
					itemBond[QtyCon].credit = creditDef;

					
					// count counts source rows, not entries; QtyCon tracks the entries.
					count = count + 1;
			        
	        	}

				cc.moveToNext();
			}
		} finally{
			if (cc != null){
				cc.close();
			}
		}
    	
		
		// ---------------------------------------------------------	    	
    	// ترحيل السندات إلى قيود
        
		
		// تحديد نص السبب
		

		String infoText = getLang(R.string.integrate_user_bonds);
        	
    	// إظهار السندات المرحلة حسب المستخدم
    	
    	if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
    		
    		// The user name is read from the sync connection, while the bills path reads it from
    		// the main connection.
    		infoText = infoText + ": " + Global.conSync().getValueStr("Users", Global.getFieldName(), " GUID = '" + userGUID + "' ", "");
	    }

		
		// Stays the all-zero GUID when no row had a nonzero total; no document is created then.
		String bondsGUID = "00000000-0000-0000-0000-000000000000";
		
		if (count > 0) {
			
			// Only the first QtyCon + 1 slots are passed; the rest of the array stays null.
			bondsGUID = new AppEntryBonds().createBonds(
											date,
											infoText,
											currencyGUID,
											exchange,
											itemBond,
											QtyCon + 1);
		}
    	
		// ---------------------------------------------------------	    	
    	// تحديث السجلات كأنها تم ترحيلها
		
	    String sqlPAYMENTS = " update PosBonds set  "
				    			+ " IsExport = 1 "
				    			+ " ,ExportGUID = '" + bondsGUID + "' "
				    			
								+ whereSql;
		
	    // Marks every matching PosBonds row exported, including zero-total rows, with the new or
	    // the all-zero GUID.
	    ArbDbStatement stmtPAYMENTS = Global.con().compileStatement(sqlPAYMENTS);
	    // Binds the date to the placeholder that whereSql ends with.
	    stmtPAYMENTS.bindDate(1, date);
	    stmtPAYMENTS.executeUpdate();					
	    	        
		
		// طباعة طبق الأصل

    	int countUpdateBill = Global.con().getCount("PosBonds", " ExportGUID = '"+ bondsGUID +"'");
		
		// count > 0 guarantees that a real document exists, so nothing is printed under the
		// all-zero GUID.
		if (checkMigrateBill.isChecked() &&
				count > 0 && countUpdateBill > 0) {
			
    		Global.printerGlobal.printBond(
    				this,
					bondsGUID,
					printerDefGUID,
					false,
					Global.userGUID,
					Setting.isPrintPreview);

	        // طباعة لاتيني
	        
	        if (checkMigrateBillLatin.isChecked()) {
	        	
	    		Global.printerGlobal.printBond(
	    				this,
						bondsGUID,
						printerDefGUID,
						true,
						Global.userGUID,
						Setting.isPrintPreview);	        	
	        }
		}
        
        
		return count;
	} 	    	    	

	
    
    /**
     * إنشاء عمليات التجميع لمواد الفواتير المرحلة
     */
	public void createAssemble() throws Exception {
    	
    	// The numbered debug messages trace how far assembly got.
    	Global.addMes("setAssemble: 00");
    	
    	// Without bills from this run there is nothing to assemble.
    	if (billsAllGUID.equals("")){
    		
    		return;
    	}    	
    	
    	Global.addMes("setAssemble: 01");
    	
    	
        String assemblePatternsGUID;
        
        String sql;
        ArbDbCursor c;
        
        int defCostPrice;
        boolean isAutoEntry;
        boolean isAutoWarehouses;
        
        String patternsOutGUID;
        String accCashOutGUID;
        
        String patternsInGUID;
        String accCashInGUID;
        
    	String insertRow;
        int number;
        
        

    	// ------------------------------------------------------------
    	// التحقق
    	
    	sql = "AssembleMaterial.ParentGUID in (select BillItems.MaterialGUID from BillItems where BillItems.ParentGUID in ("+ billsAllGUID +"))";
    	
    	// Continues only when some material on this run's bills is a parent in AssembleMaterial.
    	if (Global.con().getCount("AssembleMaterial", sql) <= 0) {
    	
    		return;
    	}

    	Global.addMes("setAssemble: 02");

    	
    		    	
    	// ------------------------------------------------------------
    	// إعداد البنية المطلوبة
    	
    	
    	// إعدادات الخارج
    	
    	assemblePatternsGUID = Setting.assemblePosDef;
    	
        // The out pattern is read from the sync connection; a missing pattern returns silently.
        sql = " select BillsPatterns.* from AssemblePatterns ";
        
        sql = sql + " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID ";
                	        	
    	sql = sql + " where AssemblePatterns.GUID = '" + assemblePatternsGUID + "' ";
    	
        c = null;
        
        try {          		
    		
        	c = Global.conSync().rawQuery(sql);
        	
        	c.moveToFirst();
        	
        	// The early return still passes through the finally block, which closes the cursor.
        	if (c.isAfterLast()) {
        		
        		return;
        	}
        		
			// الإعداد العام
    		
    		patternsOutGUID = c.getGuid("GUID");
    		c.getGuid("DefBillAccGUID");
    		c.getGuid("DefDiscAccGUID");
    		
    		accCashOutGUID = c.getGuid("DefCashAccGUID");
    		c.getGuid("DefBankAccGUID");
    		c.getGuid("DefStoreGUID");
    		
    		c.getGuid("DefExtraAccGUID");
    		c.getGuid("DefTaxAccGUID");
    		c.getGuid("CostGUID");
    		
    		// Cost price, auto entry and warehouse flags come from the out pattern only and are
    		// used for both bills.
    		defCostPrice = c.getInt("DefCostPrice");
    		
    		isAutoEntry = c.getBool("IsAutoEntry");
    		
        	// IsNotPostWarehouses forces isAutoWarehouses to false.
        	isAutoWarehouses = c.getBool("IsAutoWarehouses");
            if (c.getBool("IsNotPostWarehouses")) {
            	
            	isAutoWarehouses = false;
            }
        }
        finally{
        	
        	if (c != null) {
        		
        		c.close();
        	}
        }
			    	
    	Global.addMes("setAssemble: 03");

    	
    	// إعدادات الداخل
    	
        sql = " select BillsPatterns.* from AssemblePatterns ";
        
        sql = sql + " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsInGUID ";
                	        	
    	sql = sql + " where AssemblePatterns.GUID = '" + assemblePatternsGUID + "' ";
    	
        c = null;
        
        try {          		
    		
        	// The in pattern gives only its GUID and cash account; a missing pattern also returns.
        	c = Global.conSync().rawQuery(sql);
        	
        	c.moveToFirst();
        	
        	if (c.isAfterLast()) {
        		
        		return;
        	}
        		
			// الإعداد العام
    		
    		patternsInGUID = c.getGuid("GUID");
    		c.getGuid("DefBillAccGUID");
    		c.getGuid("DefDiscAccGUID");
    		
    		// Cash account for the in bill.
    		accCashInGUID = c.getGuid("DefCashAccGUID");
    		c.getGuid("DefBankAccGUID");
    		c.getGuid("DefStoreGUID");
    		
    		c.getGuid("DefExtraAccGUID");
    		c.getGuid("DefTaxAccGUID");
    		c.getGuid("CostGUID");
        }
        finally{
        	
        	if (c != null) {
        		
        		c.close();
        	}
        }

    	
    	Global.addMes("setAssemble: 04");
    	
	    	
	   	// إنشاء استعلام يجمع الأصناف
		
		sql = " select Bills.StoreGUID, Bills.Date, it.MaterialGUID as MatGuid, "
						+ " sum(it.Price*it.Qty) as Total, sum(it.Qty) as Qty, sum(it.BonusQty) as BonusQty "				
						+ " ,it.Unity as Unity "
					
						+ " ,case it.Unity "
						+ "   When 1 then Materials.Unit2Fact "
						+ "   When 2 then Materials.Unit3Fact "
						+ "   When 3 then Materials.Unit4Fact "
						+ "   When 4 then Materials.Unit5Fact "
						+ "   else 1 "
						+ " end as Fact "
					
						+ " from BillItems as it "
						+ " inner join Bills on Bills.GUID = it.ParentGUID "
						+ " inner join Materials on Materials.GUID = MaterialGUID "
						+ " where it.ParentGUID in (" + billsAllGUID  + ") and MaterialGUID in (select ParentGUID from AssembleMaterial) "
						+ " group by Bills.StoreGUID, Bills.Date, it.MaterialGUID, it.Unity, "
						+ " Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact "						
						+ " order by Bills.StoreGUID, Bills.Date, it.MaterialGUID, it.Unity ";
		
    		
		// The query groups this run's bill items that are assembly parents by store, date,
		// material and unit, ordered by store and date so the loop can split batches where either
		// changes.
		c = Global.con().rawQuery(sql);
		
    	Global.addMes("setAssemble: 05");

    	
	    ArbDbClass.BillItems billItems[];
        
	    int countBill = -1;			
    	
        try {          		
        	
        	// The array is sized for every row and reused for each batch; countBill is reset after
        	// each one.
        	int countItem = c.getCountRow();
        	
      	  	// A batch fills slots from index 0 upward.
      	  	billItems = new ArbDbClass.BillItems[countItem];
        	
        	c.moveToFirst();
	    	
	    	double qtyMAT = 0;
        	    
			
	    	// --------------------------------------------
	    	// إنشاء تحميل القيم في الأصناف
	    	
	    	while (!c.isAfterLast()) {
	    		
	    		
	    		// --------------------------------------------
	    		        
	    		String storeGUIDRead = c.getGuid("StoreGUID");	    		
	    		String billsDateRead = c.getDate("Date", false);
	    		
	    		
	    		// ---------------------------------------------
	    		
    			qtyMAT = c.getDouble("Qty");


	    		// Rows with a zero summed quantity are skipped and take no slot.
	    		if (qtyMAT != 0) {
	    		
	    			// ---------------------------------------------------
				    
		    		double fact = c.getDouble("Fact");
					    
					// A zero factor becomes 1, as in the bill items.
					if (fact == 0) {
							
						fact = 1;
					}
					
			        // ---------------------------------------------------
			        
					countBill = countBill + 1;
			            
					billItems[countBill] = new ArbDbClass.BillItems();			            
					billItems[countBill].matGUID = c.getGuid("MatGuid");
					
					// Assembly items carry price 0; the bills get defCostPrice as their cost
					// setting instead.
					billItems[countBill].price = 0;
					
					billItems[countBill].qty = c.getDouble("Qty");
					billItems[countBill].bonusQty = c.getDouble("BonusQty");
					
					billItems[countBill].unity = c.getInt("Unity");
					
					billItems[countBill].fact = fact;	        			

	    		}
	    		
		        // ---------------------------------------------------
 		        
				c.moveToNext();
		            
			    
		    	// --------------------------------------
		    	// عند تغير التاريخ أو المستودع تنشأ عملية تجميع
				        			        	
		    	if ((c.isAfterLast() || 
		    			!billsDateRead.equals(c.getDate("Date", false)) || 
		    			!storeGUIDRead.toUpperCase().equals(c.getGuid("StoreGUID").toUpperCase())) &&
		    			countBill != -1) {
		    		

		    		// -----------------------------------------------------------
		    		// تصريف المواد لإكمال الفاتورة
		    		
		    		for (int i = countBill + 1; i < countItem; i++) {
		    			
		    			// تصريف العناصر التي لم تستخدم
		    			
		    			billItems[i] = null;
		    		}
					    	
		    		
			    	// This block runs when the cursor, already moved to the next row, is past the
			    	// end or on another date or store, and only if the batch has items. Slots
			    	// above countBill are nulled just before it so earlier batches' items are not
			    	// passed. Example: rows (S1,D1,m1), (S1,D1,m2), (S1,D2,m1) give one operation
			    	// with two items, then one with a single item.
			    	String currencyGUID = Global.infoDB.CurrencyDefGUID;								
					double exchange = 1;
					
				    // -----------------------------------------------------------
				    // جلب الرقم الأخير
	        		
			    	number = Global.getMaxNumber("AssembleOperation", "AssemblePatternsGUID = " + Conv.quotedGuid(assemblePatternsGUID));
			    	
			    	// Numbers run per assembly pattern, the current maximum plus 1.
			    	number = number + 1;

			    	// Every operation in the run uses the out pattern's default cost price.
			    	int costPrice = defCostPrice;
			    	
				    
		    		// -----------------------------------------------------------
		    		// معطيات إضافية
		    		
		    		
		    		String assembleOperationGUID = Global.newGuid();			
					
	    			// Fresh GUIDs for the in bill and out bill link them to the operation row
	    			// inserted below.
	    			String posGUID = Global.newGuid();
	    			String posOutGUID = Global.newGuid();
			    		
		    		// -----------------------------------------------------------
		    		// فاتورة الداخل
		    		
		    		Global.addMes("setAssemble: 07");
		    		
		    		// One AppBills instance creates both bills of the operation from the same
		    		// items, store and date.
		    		AppBills bills = new AppBills();
		    		
           			// The in bill and out bill differ in pattern, cash account and the two boolean
           			// flags passed; both have zero totals.
           			bills.createBill1(
           							posGUID,					
	
	    							isAutoEntry,
	    							false,
	    							ArbDbClass.ManufactureType.Assemble,
	    							
	    							costPrice,
	    							true,
	    		        			
	    							patternsInGUID,
	    							billsDateRead,
	    							"",
	    							0,
	    							
	    							"00000000-0000-0000-0000-000000000000",
	    							
	    							accCashInGUID,
	    							storeGUIDRead, 
	    							
	    						    0, 
	    						    0, 
	    						    0,
	    						    0, 
	    						    0, 
	    						    0,
	    						    0,
	    						    0,
	    						    0,
	    						    0,	    						    
	    		        			false, 				
	    		        			Global.userGUID,		
	    				    		currencyGUID,		    				    		
	    				    		exchange,				    				    		
	    				    		
	    				    		billItems,
	    				    		isAutoWarehouses);

					
		    		// -----------------------------------------------------------
		    		// فاتورة الخارج
		    		
           			bills.createBill1(
           							posOutGUID,					
	
	    							isAutoEntry,
	    							true,
	    							ArbDbClass.ManufactureType.Assemble,
	    							
	    							costPrice,
	    							false,
	    		        			
	    							patternsOutGUID,
	    							billsDateRead,
	    							"",
	    							0,
	    							
	    							"00000000-0000-0000-0000-000000000000",
	    							
	    							accCashOutGUID,
	    							storeGUIDRead, 
	    							
	    						    0, 
	    						    0, 
	    						    0,
	    						    0, 
	    						    0, 
	    						    0,
	    						    0,
	    						    0,
	    						    0,
	    						    0,	    						    

	    		        			false, 				
	    		        			Global.userGUID,		
	    				    		currencyGUID,		    				    		
	    				    		exchange,				    				    		
	    				    		
	    				    		billItems,
	    				    		isAutoWarehouses);
		            	           			
		    		// -----------------------------------------------------------

					
			        insertRow = " insert into AssembleOperation ";
			
			        // The operation row ties both bills to the pattern, number and user.
			        insertRow = insertRow + " (Number, GUID, Date, Notes, BillInGUID, BillOutGUID, AssemblePatternsGUID, ModifiedDate, UserGUID) ";
					
			        insertRow = insertRow + " values ";
			        insertRow = insertRow + "(?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			
			        // A statement is compiled for each operation; values are bound by position in
			        // column order.
			        ArbDbStatement insertStmt = Global.con().compileStatement(insertRow);
		        	
			        int k = 1;
			        
			        // Number
			        insertStmt.bindInt(
			        		k++, number);
			        
			        // GUID
			        insertStmt.bindGuid(
			        		k++, assembleOperationGUID);
			        
			        // Date	        	
			        insertStmt.bindDate(
			        		k++, 
			        		billsDateRead);
			        
			        // Notes
			        insertStmt.bindStr(
			        		k++, 
			        		"");
			        
			        // BillInGUID
			        insertStmt.bindGuid(
			        		k++, 
			        		posGUID);
			        
			        // BillOutGUID
			        insertStmt.bindGuid(
			        		k++, 
			        		posOutGUID);		        
			        
			        // AssemblePatternsGUID
			        insertStmt.bindGuid(
			        		k++, 
			        		assemblePatternsGUID);			        
			        
			        // ModifiedDate
			        insertStmt.bindDateTime(
			        		k++, 
			        		Global.getDateTimeNow());		        			        
			        
			        // UserGUID
			        insertStmt.bindGuid(
			        		k++, 
			        		Global.userGUID);
	
					
					// تنفيذ الاستعلام
			
			        insertStmt.executeInsert();
		        	
		            // ----------------------------
		            
	        		
					countBill = -1;
		    	}
	    	}
	    	
	    	
		}
		finally{
			// Closes the item cursor even if creating a bill or inserting an operation threw.
			if (c != null){
				c.close();
			}
		}
        
		    
    }

	
    /**
     * صنع إنتاج جاهز
     * @param billsGUID
     */
	public void createManufacture(
    		String billsGUID,
    		String date) throws Exception {
    	
    	
    	String sql;

    	
    	// ------------------------------------------------------------
    	// التحقق
    	
    	sql = "ManufactureForm.MaterialGUID in (select BillItems.MaterialGUID from BillItems where BillItems.ParentGUID = '"+ billsGUID +"')";
    	
    	// Nothing to do unless a material on this bill has a ManufactureForm row.
    	if (Global.con().getCount("ManufactureForm", sql) == 0){
    		
    		return;
    	}
		

    	
        // ------------------------------------------------------------
        // إعداد الإعداد الحالي
    	
    	boolean isPriceDef = true;
    	
        // The ready-product pattern from the settings decides whether items carry prices.
        sql = " select DefStoreGUID, IsPrice, DefPrice from BillsPatterns where GUID = '" + Setting.patternsReadyProductIn + "' ";

        ArbDbCursor c = null;
        
        try {  	
		
			c = Global.conSync().rawQuery(sql);
			
	    	c.moveToFirst();
	    	
	    	if (!c.isAfterLast()) {
		                    		                
                // A missing pattern row leaves isPriceDef true.
                isPriceDef =  c.getBool("IsPrice");

                if (isPriceDef) {
                	
                	// IsPrice is kept only when DefPrice is nonzero as well.
                	isPriceDef =  c.getInt("DefPrice") == 0 ? false : true;
                }
	    	}
        }
        finally {
        	
        	if (c != null) {
        		
        		c.close();
        	}
        }
    	

    	// ------------------------------------------------------------

    	
	   	// إنشاء استعلام يجمع الأصناف
		
		sql = " select it.MaterialGUID as MatGuid, sum(it.Price*it.Qty) as Total, sum(it.Qty) as Qty "				
						+ " ,it.Unity as Unity "
					
						+ " ,case it.Unity "
						+ "   When 1 then Materials.Unit2Fact "
						+ "   When 2 then Materials.Unit3Fact "
						+ "   When 3 then Materials.Unit4Fact "
						+ "   When 4 then Materials.Unit5Fact "
						+ "   else 1 "
						+ " end as Fact "
					
						+ " from BillItems as it "
						+ " inner join Materials on Materials.GUID = MaterialGUID "
						+ " where it.ParentGUID = '" + billsGUID  + "' and MaterialGUID in (select MaterialGUID from ManufactureForm) "
						+ " group by it.MaterialGUID, it.Unity, "
						+ " Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact ";
		
    	
        // Only this bill's materials that have a manufacture form are selected, summed per
        // material and unit.
        ArbDbCursor cursor = Global.con().rawQuery(sql);
		
    	// Sized for every row; rows with zero quantity leave null slots at the end.
    	ArbDbClass.BillItems billItems[] = new ArbDbClass.BillItems[cursor.getCountRow()];
        
	    int countBill = -1;			
    		
    	double textQty = 0;
    	
    	try {
    	    
    	
    	cursor.moveToFirst();
	    	
        	
    	// --------------------------------------------
    	// إنشاء تحميل القيم في الأصناف
    		    	
    	while (!cursor.isAfterLast()) {
    		
    			    		
    		// ---------------------------------------------
    		
			textQty = cursor.getDouble("Qty");		    		    		

    		// The zero check also keeps the division below from dividing by zero.
    		if (textQty != 0) {
    		
    			// ---------------------------------------------------
			    
	    		double fact = cursor.getDouble("Fact");
				    
				if (fact == 0) {
						
					fact = 1;
				}
				
		        // ---------------------------------------------------
		        
				countBill = countBill + 1;
		            
				billItems[countBill] = new ArbDbClass.BillItems();			            
				billItems[countBill].matGUID = cursor.getGuid("MatGuid");
				
				if (isPriceDef) {
					
					// The average price is Total divided by Qty. Example: 60 over 4 units gives
					// 15.
					billItems[countBill].price = cursor.getDouble("Total") / textQty;
				}
				else {
					
					// With pricing off, items carry price 0.
					billItems[countBill].price = 0;
				}
				
				billItems[countBill].qty = cursor.getDouble("Qty");
				
				billItems[countBill].unity = cursor.getInt("Unity");
				
				billItems[countBill].fact = fact;	        			
	            
    		}
    		
	        // ---------------------------------------------------
	        
			cursor.moveToNext();		            
	
    	}
    	
    	// --------------------------------------
		        			        	
    	}
    	finally {
    		cursor.close();
    	}
    	
    	// setManufacture runs only when at least one item was filled, with the bill's date and six
    	// all-zero GUID arguments.
    	if (countBill != -1) {
    	
			    
			// حفظ الإنتاج الجاهز
			
    		AppBills.setManufacture(
    				true,    										
    												
    					"00000000-0000-0000-0000-000000000000",
    					"00000000-0000-0000-0000-000000000000",
    					
    					"00000000-0000-0000-0000-000000000000",
    					"00000000-0000-0000-0000-000000000000",
    					
    					"00000000-0000-0000-0000-000000000000",
    					"00000000-0000-0000-0000-000000000000",	    						    					
    				    						   
        	        		date,
    		        billItems);    	
    	}
		    
    }
    
    /**
     * طباعة المواد الملغاة
     */
	public void printDeleteMat() throws Exception {
    	    	
    	// With no bills created in this run, nothing is printed.
    	if (billsAllGUID.equals("")) {
    	
    		return;
    	}
    	
        // Looks for negative-quantity items on the Pos rows exported into this run's bills.
        String sql = " (Qty < 0) and ParentGUID in (select GUID from Pos where ExportGUID in ("+ billsAllGUID +"))";        				
        
        if (Global.con().getCount("PosItems", sql) > 0) {
        
        	// A single print call covers all bills of the run through billsAllGUID.
        	Global.printerGlobal.printCancel(
        			this, 
					billsAllGUID, 
					printerDefGUID, 
					false,
					Setting.isPrintPreview);
	  			
	        // The second copy passes true for checkMigrateBillLatin.
	        if (checkMigrateBillLatin.isChecked()) {
	        	
	        	Global.printerGlobal.printCancel(
	        			this, 
						billsAllGUID, 
						printerDefGUID, 
						true,
						Setting.isPrintPreview);	  			  			
	        }
        }
        

    	
    }	
    
    
    /**
     * لإصلاح الأخطاء في نقاط البيع SQLite
     */
    private void currectSQL() {

		// تصحيح أخطاء الضريبة
		
		ArbDbGlobal.con().execute(
				"update PosItems set "
		 		+ "VatGUID = (select TaxGUID from Materials where Materials.GUID = PosItems.MaterialGUID) "
		 		+ "where (VatGUID = '00000000-0000-0000-0000-000000000000') and (VAT <> 0)");																							

		
		// ------------------------------------------
		
		ArbDbGlobal.con().execute(
		 		"update Bills set "
		 		+ "PayCash = 0, PayBank = 0 "
		 		+ "where PayCash <> 0 and PayBank <> 0 and "
		 		+ "(PaymentID = 0 or PaymentID = 1)");																							
		
		// After the two preceding updates fill missing VatGUIDs from the material's TaxGUID and
		// clear rows with both PayCash and PayBank set, PayCash is set equal to Payment for
		// PaymentID 0. The order matters. Example: Payment 50, PayCash 20 and PayBank 30 with
		// PaymentID 0 end with PayCash 50 and PayBank 0.
		ArbDbGlobal.con().execute(
				"update Bills set "
				+ "PayCash = Payment "
				+ "where PaymentID = 0 and PayCash <> Payment");																							
		
		
		// The same for PaymentID 1, putting Payment into PayBank.
		ArbDbGlobal.con().execute(
				"update Bills set "
				+ "PayBank = Payment "
				+ "where PaymentID = 1 and PayBank <> Payment");																							
		
		// ------------------------------------------
		
		ArbDbGlobal.con().execute(
		 		"update Pos set "
		 		+ "PayCash = 0, PayBank = 0 "
		 		+ "where PayCash <> 0 and PayBank <> 0 and "
		 		+ "(PaymentID = 0 or PaymentID = 1)");																							
		
		// The Pos table gets the same three steps as Bills: first both fields cleared when both
		// are set, then PayCash set from Payment for PaymentID 0.
		ArbDbGlobal.con().execute(
				"update Pos set "
				+ "PayCash = Payment "
				+ "where PaymentID = 0 and PayCash <> Payment");																							
		
		
		// Then PayBank set from Payment for PaymentID 1. Callers run this before reading Pos
		// totals, so PayCash and PayBank are normalised first.
		ArbDbGlobal.con().execute(
				"update Pos set "
				+ "PayBank = Payment "
				+ "where PaymentID = 1 and PayBank <> Payment");																							
		
    }  	    	

}
