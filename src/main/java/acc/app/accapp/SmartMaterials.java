/*
 * Turns multi-line text typed into the quick-entry fields into new groups, parts and products.
 * clickOK reads the fields on the UI thread. A background thread then splits each field line by
 * line into parallel arrays, so line i of every field describes product i. saveNames inserts
 * missing groups and parts directly with SQL, then hands each product row to InsertProductTask on
 * the UI thread and waits for it before moving to the next row. startSetting and setupTabs cut the
 * inherited card screen down to the quick-entry inputs.
 */
package acc.app.accapp;

import core.InsertProductTask;

import core.AppState;

import acc.db.arbdatabase.ArbDBEditNull;
import acc.db.arbdatabase.AppLog;
import acc.db.arbdatabase.MessageDialog;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TabHost;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class SmartMaterials extends CardMaterials {
	/**
	 * Handshake flag between the background save loop and the UI thread. It is volatile so a reset
	 * made on the UI thread is seen by the polling loop in saveNames.
	 */
	public volatile boolean isWaiting = false;
	public String errorMessage = "";
	
	/**
	 * Parallel arrays indexed by input line. They are rebuilt with 10000 slots on every OK click
	 * and read by row index while products are inserted.
	 */
	public String[] productNames, latinNames, prices, prices3, groupNames, partNames, barcodes, unity00Names, unity02Names, unit02FactValues;
	/**
	 * Last names passed to insertGroup and insertPart, used to skip an immediately repeated name
	 * without querying the database.
	 */
	public String lastGroupName = "", lastPartName = "";

	public void clickOK(View vw) {
		if (AppSettings2.isReadOnly) return;
		try {
			// Views are looked up here on the UI thread and captured as finals by the worker
			// thread below.
			final ArbDBEditNull editNameTxt = (ArbDBEditNull) findViewById(R.id.editName2);
			final ArbDBEditNull editLatinNameTxt = (ArbDBEditNull) findViewById(R.id.editLatinName2);
			final ArbDBEditNull editPrice2Txt = (ArbDBEditNull) findViewById(R.id.editPrice2);
			final ArbDBEditNull editPrice3Txt = (ArbDBEditNull) findViewById(R.id.editPrice3);
			final ArbDBEditNull editGroupTxt = (ArbDBEditNull) findViewById(R.id.editGroup2);
			final ArbDBEditNull editPartTxt = (ArbDBEditNull) findViewById(R.id.editPart2);
			final ArbDBEditNull editBarcodeTxt = (ArbDBEditNull) findViewById(R.id.editBarcodeA2);
			final ArbDBEditNull editUnity00Txt = (ArbDBEditNull) findViewById(R.id.editUnity00);
			final ArbDBEditNull editUnity02Txt = (ArbDBEditNull) findViewById(R.id.editUnity02);
			final ArbDBEditNull editUnit02Txt = (ArbDBEditNull) findViewById(R.id.editUnit02Fact);

			//show wait dialog
			final ProgressDialog progress = ProgressDialog.show(SmartMaterials.this, 
					 "", 
					 AppContext.getResString(R.string.sync_please_wait), 
					 true);
		
			// Parsing and inserting run off the UI thread so the progress dialog stays responsive.
			// The dialog is cancelled in finally whether or not saving succeeds.
			new Thread() {
	            public void run() {
	    			try {
	    				// Fresh arrays on each click, so rows from an earlier submission cannot
	    				// carry into this one.
	    				productNames = new String[10000];
	    				latinNames = new String[10000];
	    				prices = new String[10000];
	    				prices3 = new String[10000];
	    				groupNames = new String[10000];
	    				partNames = new String[10000];
	    				barcodes = new String[10000];
	    				unity00Names = new String[10000];
	    				unity02Names = new String[10000];
	    				unit02FactValues = new String[10000];
	    				
	    				// Defaults for rows whose line is missing. Prices become 0, and group and
	    				// part fall back to the general resource string, so a product typed
	    				// without a group line still lands in the general group.
	    				for(int i=0; i < productNames.length; i++) {
	    					productNames[i] = "";
	    					latinNames[i] = "";
	    					prices[i] = "0";
	    					prices3[i] = "0";
	    					groupNames[i] = AppContext.getResString(R.string.general);
	    					partNames[i] = AppContext.getResString(R.string.general);
	    					barcodes[i] = "";
	    					unity00Names[i] = "";
	    					unity02Names[i] = "";
	    					unit02FactValues[i] = "";
	    				}

	    				//each items names in the list
	    				splitLinesInto(SmartMaterials.this, editNameTxt.getStr(), productNames);
	    				splitLinesInto(SmartMaterials.this, editLatinNameTxt.getStr(), latinNames);
	    				splitLinesInto(SmartMaterials.this, editPrice2Txt.getStr(), prices);
	    				splitLinesInto(SmartMaterials.this, editPrice3Txt.getStr(), prices3);
	    				splitLinesInto(SmartMaterials.this, editGroupTxt.getStr(), groupNames);
	    				splitLinesInto(SmartMaterials.this, editPartTxt.getStr(), partNames);
	    				splitLinesInto(SmartMaterials.this, editBarcodeTxt.getStr(), barcodes);
	    				splitLinesInto(SmartMaterials.this, editUnity00Txt.getStr(), unity00Names);
	    				splitLinesInto(SmartMaterials.this, editUnity02Txt.getStr(), unity02Names);
	    				splitLinesInto(SmartMaterials.this, editUnit02Txt.getStr(), unit02FactValues);
	    				
	    				//save names
	    				saveNames(SmartMaterials.this);
	    				
					} catch (Exception e) {
						ArbGlobal.addError("Acc351", e);
					} finally {
						progress.cancel();
					}
	            }
	    	}.start();
		} catch (Exception e) {
			ArbGlobal.addError("Acc733", e);
		}
	}
	
	/**
	 * Writes line k of the text into values[k], trimming each line. The whole text is trimmed
	 * first, so leading and trailing blank lines are dropped. For "A\n\n B", slots 0 to 2 become
	 * "A", "" and "B", so an empty middle line overwrites that slot's default with "". Empty text
	 * leaves every default untouched. Text with more lines than the array holds throws; the error
	 * is logged under Acc351 and the lines already stored are kept.
	 */
	public static void splitLinesInto(SmartMaterials cardMaterials, String editTxt, String[] values) {
		try {
			if (editTxt.equals("")) return;
			
			String eachLine = editTxt.trim();
			
			int cntRecord = -1;
			while (eachLine.indexOf("\n") >= 0) {
				int enterIndex = eachLine.indexOf("\n");
				String eachRecord = eachLine.substring(0, enterIndex);
				eachLine = eachLine.substring(enterIndex + 1, eachLine.length());
				cntRecord++;
				values[cntRecord] = eachRecord.trim();
			}
			if (!eachLine.equals("")) {
				cntRecord++;
				values[cntRecord] = eachLine.trim();
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc351", e);
		}
	}

	/**
	 * Inserts in three passes, groups then parts then products, so every group and part a product
	 * names exists before that product is inserted. Blank entries are skipped in each pass.
	 * errorMessage is cleared first, and if anything sets it during the passes, it is shown in a
	 * dialog afterwards.
	 */
	public static void saveNames(SmartMaterials cardMaterials) {
		try {
			cardMaterials.errorMessage = "";
			//save group
			for(int i=0; i < cardMaterials.groupNames.length; i++) {
				if (!cardMaterials.groupNames[i].equals("")) {
					cardMaterials.insertGroup(cardMaterials.groupNames[i]);
				}
			}
			//save part
			for(int i=0; i < cardMaterials.partNames.length; i++) {
				if (!cardMaterials.partNames[i].equals("")) {
					cardMaterials.insertPart(cardMaterials.partNames[i]);
				}
			}
			//save product
			for(int i=0; i < cardMaterials.productNames.length; i++) {
				if (!cardMaterials.productNames[i].equals("")) {
					//wait until the product is inserted on the UI thread
					cardMaterials.isWaiting = true;
					cardMaterials.runOnUiThread(new InsertProductTask(cardMaterials, i));							
					while (cardMaterials.isWaiting) {
						ArbGlobal.sleepThread(10);
					}
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc351", e);
		}
		if (!cardMaterials.errorMessage.equals("")) {
			new MessageDialog(cardMaterials, 
					AppContext.getResString(R.string.meg_check_name), 
					cardMaterials.errorMessage, 
					true);
		}
	}

	/**
	 * Adds a group only when none with this exact name exists. The lastGroupName check skips only
	 * back-to-back repeats, such as the many default general entries; non-adjacent repeats are
	 * caught by the count query. Single quotes are doubled for the SQL literal, so O'Neil is
	 * written as 'O''Neil'. The same name fills both Name and LatinName.
	 */
	public final void insertGroup(String groupName) {
		try {
			if (lastGroupName.equals(groupName)) return;
			
			// Set before the lookup, so a name whose insert throws is still skipped if it comes
			// again right after.
			lastGroupName = groupName;
			String sqlName = groupName.replace("'", "''");
			boolean found = acc.db.arbdatabase.AppContext.getDatabase().getCount("Groups", "Name='" + sqlName + "'") > 0;
			
			if (!found) {
				// Number is the current row count plus one, so with 7 groups the new row gets 8.
				int cntGroup = acc.db.arbdatabase.AppContext.getRecordCount("Groups") + 1;
				String code = AppLog.newCode("Groups", "");
				String allGroupGuid = ArbSQLGlobal.newGuid();
	
				String sql = " Insert into Groups ";
					sql += " (Number, Code, Name, LatinName, Notes, Ord, Color, IsViewPos, IsViewWaiters, IsView, IsWeb, ParentGUID, ModifiedDate, UserGUID, GUID) ";
					sql += " values (" + Integer.toString(cntGroup);
					sql += ", '" + code + "'";
					sql += ", '" + sqlName + "'";
					sql += ", '" + sqlName + "'";
					sql += ", ''"; //Notes
					sql += ", 0"; //Ord
					sql += ", -1"; //Color
					sql += ", 1"; //IsViewPos
					sql += ", 1"; //IsViewWaiters
					sql += ", 1"; //IsView
					sql += ", 0"; //IsWeb
					sql += ", '00000000-0000-0000-0000-000000000000'";
					sql += ", '" + acc.db.arbdatabase.AppContext.getDateTimeNow() + "'";
					sql += ", '" + acc.db.arbdatabase.AppContext.userGUID + "'";
					sql += ", '" + allGroupGuid + "') ";
					acc.db.arbdatabase.AppContext.getDatabase().execSQL(sql);
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc351", e);
			}
	}
	
	/**
	 * Same flow as insertGroup, against the Parts table: adjacent duplicates are skipped via
	 * lastPartName, existing names are found by the count query, and otherwise a row numbered
	 * count plus one is added with fixed printer and parent GUIDs.
	 */
	public final void insertPart(String partName) {
		try {
			if (lastPartName.equals(partName)) return;
			
			lastPartName = partName;
			String sqlName = partName.replace("'", "''");
			boolean found = acc.db.arbdatabase.AppContext.getDatabase().getCount("Parts", "Name='" + sqlName + "'") > 0;
			
			if (!found) {
				int cntPart = acc.db.arbdatabase.AppContext.getRecordCount("Parts") + 1;
				String code = AppLog.newCode("Parts", "");
				String allPartGuid = ArbSQLGlobal.newGuid();
	
				String sql = " Insert into Parts ";
					sql += " (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, ParentGUID, ModifiedDate, UserGUID, GUID) ";
					sql += " values (" + Integer.toString(cntPart);
					sql += ", '" + code + "'";
					sql += ", '" + sqlName + "'";
					sql += ", '" + sqlName + "'";
					sql += ", ''"; //Notes
					sql += ", 1"; //IsView
					sql += ", '00000000-0000-0000-0000-000000000000'";
					sql += ", '00000000-0000-0000-0000-000000000000'";
					sql += ", '" + acc.db.arbdatabase.AppContext.getDateTimeNow() + "'";
					sql += ", '" + acc.db.arbdatabase.AppContext.userGUID + "'";
					sql += ", '" + allPartGuid + "') ";
					acc.db.arbdatabase.AppContext.getDatabase().execSQL(sql);
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc351", e);
			}
	}

	@Override
	public final void startSetting() {
		// Runs the inherited setup first, then hides the single-product fields that the quick
		// entry does not use.
		super.startSetting();
		
		findViewById(R.id.layoutTitle2).setVisibility(View.GONE);
		findViewById(R.id.layoutCode).setVisibility(View.GONE);
		findViewById(R.id.layoutName).setVisibility(View.GONE);
		findViewById(R.id.layoutLatinName).setVisibility(View.GONE);

		// Unit name and factor inputs are shown only when at least two units are configured.
		if (AppSettings2.getUnitsCount() < 2) {
			findViewById(R.id.textUnity00).setVisibility(View.GONE);
			findViewById(R.id.editUnity00).setVisibility(View.GONE);
			findViewById(R.id.textUnity02).setVisibility(View.GONE);
			findViewById(R.id.editUnity02).setVisibility(View.GONE);
			findViewById(R.id.textUnit02Fact).setVisibility(View.GONE);
			findViewById(R.id.editUnit02Fact).setVisibility(View.GONE);
		}
		if (!AppSettings2.isLatinName) {
			findViewById(R.id.textLatinName2).setVisibility(View.GONE);
			findViewById(R.id.editLatinName2).setVisibility(View.GONE);
		}
		if (!AppSettings2.isLatinName) {
			findViewById(R.id.textLatinName2).setVisibility(View.GONE);
			findViewById(R.id.editLatinName2).setVisibility(View.GONE);
		}
		// The parts input is hidden when parts are turned off, or for app types 12 and 13.
		if (!AppSettings2.isUseParts() || AppState.appType == 12 || 
				AppState.appType == 13) {
			findViewById(R.id.textPart2).setVisibility(View.GONE);
			findViewById(R.id.editPart2).setVisibility(View.GONE);
		}
		// App type 14 hides the barcode and third-price inputs.
		if (AppState.appType == 14) {
			findViewById(R.id.textBarcode00).setVisibility(View.GONE);
			findViewById(R.id.editBarcodeA2).setVisibility(View.GONE);
			findViewById(R.id.textPrice300).setVisibility(View.GONE);
			findViewById(R.id.editPrice3).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Replaces the inherited tab setup. Only the smart-input tab is added to the host, so index 0
	 * below selects it.
	 */
	@Override
	public final void setupTabs() {
		try {
			TabHost host = (TabHost) findViewById(R.id.tab_host);
			host.setup();
	        TabHost.TabSpec spec = host.newTabSpec("tabGeneral");
	        spec.setIndicator(getLang(R.string.general));
	        spec.setContent(R.id.tabGeneral);
			
	       TabHost.TabSpec spec2 = host.newTabSpec("tabUnity");
	       spec2.setIndicator(getLang(R.string.units));
	       spec2.setContent(R.id.tabUnity);
	
	       TabHost.TabSpec spec3 = host.newTabSpec("tabPrice");
	       spec3.setIndicator(getLang(R.string.price));
	       spec3.setContent(R.id.tabPrice);
	      
	       TabHost.TabSpec spec5 = host.newTabSpec("tabQuick");
	       spec5.setIndicator(getLang(R.string.smart_input));
	       spec5.setContent(R.id.tabQuick);
	       host.addTab(spec5);
	       
	       //set default tab
	       host.setCurrentTab(0);
		} catch (Exception e) {
			ArbGlobal.addError("Acc196", e);
		}
	}

}
