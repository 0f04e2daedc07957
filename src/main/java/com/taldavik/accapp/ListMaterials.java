/*
 * Runs an inventory settlement screen: a list of materials and their balances, filtered by group,
 * store, date and display unit, where entering a balance creates stock adjustment bills. Each
 * reload goes through execute, which builds a new ListMaterialsAdapter on a worker thread behind a
 * progress dialog and then attaches it on the UI thread in execute2. Balance entries come back
 * from the adapter through setBalance. setBalance appends an item to a per-store stock-in or
 * stock-out buffer in billLast and writes that store's bill again through AppBills.createBill1.
 * startBalance fills billLast from the Stores table; setBalance records nothing for a store that
 * is not there. Printing renders the current adapter to bitmaps for a preview.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UnitySpinner;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbMaterials;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ListMaterials extends ArbDbStyleActivity {

	private ListView listView;

	public GroupsEdit editGroups;
	public StoresEdit editStores;
	public CalendarEdit editDate;
	private ArbDbBarcodeEdit editSearch;
	/**
	 * Index 0 means each material's default unit; getUnity turns the index into the unit argument
	 * for the adapter.
	 */
	private UnitySpinner spinnerUntiy;

	/**
	 * Replaced on every execute; search, clearing, printing and balance entry all act on whichever
	 * adapter was built last.
	 */
	private ListMaterialsAdapter adapter;

	/**
	 * Set by print_click just before printing and read by getBitmapFromView on the worker thread.
	 */
	private String date;

	/**
	 * Guards the search text watcher so execute2, which runs after every reload, registers it only
	 * once.
	 */
	private boolean isSearchWatcher = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_materials);
		try {

			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);
			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new close_click());
			
			//refresh
			{
			ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
			imageRefresh.setOnClickListener(new refresh_click());
			imageRefresh.setOnLongClickListener(new refresh_long_click());
			}
			//print
			{
			LinearLayout layoutPrintTitle = (LinearLayout) findViewById(R.id.layoutPrintTitle);
			layoutPrintTitle.setOnClickListener(new print_click());
			layoutPrintTitle.setVisibility(View.VISIBLE);
			}
			
			//fav
			{
			ImageView imageFavorites = (ImageView) findViewById(R.id.imageFavorites);
			imageFavorites.setOnClickListener(new fav_clicker());
			imageFavorites.setOnLongClickListener(new fav_delete_clicker());
			
			// The favorites layout is made visible only in Account or Business1 mode.
			if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1)) {
				findViewById(R.id.layoutFavorites).setVisibility(
						View.VISIBLE);
			}
			}			
			
			// spin Date
			{
				editDate = (CalendarEdit) findViewById(R.id.editDate);
				editDate.execute(this);
			}
			// search create
			{
				editSearch = (ArbDbBarcodeEdit) findViewById(R.id.editArbSearch);
				editSearch.execute(this, 10);
			}

			// spin group
			{
				editGroups = (GroupsEdit) findViewById(R.id.editGroups);
				editGroups.execute(this);
			}

			// spin Stores
			{
				editStores = (StoresEdit) findViewById(R.id.editStores);
				editStores.execute(this);
			}

			editGroups.setHint(getLang(R.string.group));
			editStores.setHint(getLang(R.string.store));
			editSearch.setHint(getLang(R.string.search));
			{
				listView = (ListView) findViewById(R.id.listTree);
				TextView textView = (TextView) findViewById(R.id.textTitle);
				textView.setText(getLang(R.string.inventory_settlement));
				textView.setOnClickListener(new clear_mes_click());
				textView.setOnLongClickListener(new processor_click());
			}

			// spin Untiy
			{
				spinnerUntiy = (UnitySpinner) findViewById(R.id.spinnerUntis);
				spinnerUntiy.execute(this);
			}

			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
				spinnerUntiy.setVisibility(View.GONE);
			}

			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
				editStores.setVisibility(View.GONE);
			}

			editSearch.setOnEditorActionListener(new edit_search());

			spinnerUntiy
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(
								@SuppressWarnings("rawtypes") AdapterView parentView,
								View selectedItemView, int position, long id) {
							// Every unit selection reloads the whole list, and -1 asks for no row
							// to be reselected.
							execute(-1);
						}

						@Override
						public void onNothingSelected(
								@SuppressWarnings("rawtypes") AdapterView parentView) {
						}
					});

			editDate.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// A new date also reloads, so balances and new bills follow the chosen date.
					execute(-1);
				}
			});

			// The group picker reloads with the group GUID it was just given, while the store
			// comes from getGUID on the store picker rather than getReportGUID.
			editGroups.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guidGroup, String find) {
					execute(-1, guidGroup, editStores.getGUID(),
							editDate.getDate());
				}
			});

			editStores.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guidStore, String find) {
					execute(-1, editGroups.getGUID(), guidStore,
							editDate.getDate());
				}
			});

			// The first load starts here on a worker thread, and startBalance then runs on the UI
			// thread without waiting for it.
			execute(-1);
			
			startBalance();
		} catch (Exception e) {
			Global.addError("Acc800", e);
		}
	}
	
	
	public class refresh_long_click implements android.view.View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			// Clearing the warehouse is offered only in Account or Business1 mode and only to an
			// admin; in every other case the long click is still consumed, so no plain click
			// follows it.
			if ((ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account) && (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1)) {
				return true;	
			}
         	if (!User.isAdmin){
         		return true;
         	}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ListMaterials.this);	
	        builder.setMessage(getLang(R.string.meg_want_empty_warehouse));
	        builder.setCancelable(false);
	        builder.setPositiveButton(getLang(R.string.acc_ok),
	                new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {	 
	                	// Runs only after the user confirms; the neutral button just closes the
	                	// dialog.
	                	clearAllMaterials();
	                }
	            });
	        builder.setNeutralButton(getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {}
	           });
	        final AlertDialog alert = builder.create();
	        alert.show();
	        
	        return true;
		}
	}
	

	/**
	 * Posts an adjustment for every row of the current adapter, using the row's own quantity, unit
	 * and factor, so each balance is offset by a stock-in or stock-out item in its store's bill.
	 * It passes isReolod false so the list is not rebuilt after each row.
	 */
	public void clearAllMaterials() {
		final ProgressDialog dialog = ProgressDialog.show(ListMaterials.this,
				"", getLang(R.string.loading_please_wait), true);
		new Thread() {
			public void run() {
				try {
					for (int i = 0; i < adapter.rowCount; i++) {
						Global.addMes("clearAllMaterials:" + Integer.toString(i));
						setBalance(adapter.rows[i].qty, adapter.rows[i], i,
								adapter.rows[i].unityID, adapter.rows[i].fact,
								false);
					}

					runOnUiThread(new Runnable() {
						public void run() {
							// One reload after the loop, on the UI thread, selecting row 0.
							execute(0);
						}
					});
				} catch (Exception e) {
					Global.addError("Acc346", e);
				} finally {
					// In finally, so the progress dialog closes even when a row fails.
					dialog.cancel();
				}
			}
		}.start();
	}

	/**
	 * Takes the report GUIDs and date from the filter widgets; the four-argument form lets the
	 * pickers pass a value they have just received.
	 */
	public void execute(final int pos) {
		execute(pos, editGroups.getReportGUID(), editStores.getReportGUID(),
				editDate.getDate());
	}

	public void execute(final int pos, final String guidGroup,
			final String guidStore, final String date) {
		final ProgressDialog dialog = ProgressDialog.show(ListMaterials.this,
				"", getLang(R.string.loading_please_wait), true);
		new Thread() {
			public void run() {
				try {
					// Built off the UI thread; only attaching it to listView is posted back to the
					// UI thread.
					adapter = new ListMaterialsAdapter(ListMaterials.this,
							listView, guidGroup, guidStore, getUnity(), date);
					adapter.setOnSetBalance(new ListMaterialsAdapter.OnSetBalance() {
						@Override
						public void onSetBalance(double entryBalanceQty, ListMaterialsAdapter.TListRow row, int selectRow, int unityID, double fact) {
							// Entries made in the list reload it afterwards and keep the edited
							// row selected.
							setBalance(entryBalanceQty, row, selectRow, unityID, fact, true);
						}
					});

					runOnUiThread(new Runnable() {
						public void run() {
							execute2(pos);
						}
					});
				} catch (Exception e) {
					Global.addError("Acc346", e);
				} finally {
					dialog.cancel();
				}
			}

		}.start();

	}

	public void execute2(int pos) {
		try {
			listView.setAdapter(adapter);

			// Without this flag each reload would add another watcher, and every keystroke would
			// run searchEdit once per earlier reload.
			if (!isSearchWatcher) {
			isSearchWatcher = true;
			editSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					searchEdit();
				}
			});
			}

			// -1 leaves the list at its default position; any other value is the row to reselect,
			// such as the row just edited.
			if (pos != -1) {
				adapter.setPosRow(pos);
			}
		} catch (Exception e) {
			Global.addError("Acc802", e);
		}
	}

	
	private class edit_search implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action is handled; returning false for other actions
			// leaves them to the default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				try {
					String str = editSearch.getText().toString().trim();

					// A typed barcode that matches a material is replaced by that material's GUID
					// before searching; otherwise the trimmed text itself is searched.
					String barcodeMatGUID = ArbDbMaterials.funGetBarcodeMat(str);

					if (!barcodeMatGUID.equals("")) {
						str = barcodeMatGUID;
					}

					adapter.setSearch(str);
					return true;
				} catch (Exception e) {
					Global.addError("Acc800", e);
					return false;
				}
			}
			return false;
		}
	}

	/**
	 * Called on every text change, with the raw trimmed text and no barcode lookup.
	 */
	private boolean searchEdit() {
		return adapter.setSearch(editSearch.getText().toString().trim());
	}

	/**
	 * Spinner index 0 gives the default-unit column expression; any other index is shifted down by
	 * one, so index 3 gives "2".
	 */
	private String getUnity() {
		int index = spinnerUntiy.getIndex();
		if (index == 0) {
			return "Materials.DefUnit";
		} else {
			index--;
			return Integer.toString(index);
		}
	}

	// =============================================================================================

	public BillLast[] billLast;

	/**
	 * Per-store session state for adjustments: one stock-in bill and one stock-out bill, each with
	 * a GUID fixed for the session and a growing item array.
	 */
	public class BillLast {
		public String storeGUID = "00000000-0000-0000-0000-000000000000";
		
		private String guidBillsIn;
		/**
		 * Index of the last filled slot; -1 means no item yet, so the first entry lands in slot 0.
		 */
		private int indexItemsIn;
		private ArbDbClass.BillItems[] billItemsIn;
		private AppBills billsIn;
		
		private String guidBillsOut;
		private int indexItemsOut;
		private ArbDbClass.BillItems[] billItemsOut;
		private AppBills billsOut;
	}

	private void startBalance() {
		ArbDbCursor cursor = null;
		try {
			cursor = Global.conSync().rawQuery(" select GUID from Stores ");
			// Balance
			{
				// One BillLast per store row, in query order; getBillLast later finds them by
				// comparing the store GUID.
				billLast = new BillLast[cursor.getCountRow()];
				cursor.moveToFirst();
				int j = -1;
				while (!cursor.isAfterLast()) {
					j = j + 1;
					billLast[j] = new BillLast();

					billLast[j].storeGUID = cursor.getGuid("GUID");

					billLast[j].indexItemsIn = -1;
					// Fresh GUIDs each time the screen starts, so adjustments from a new session
					// go into new bills.
					billLast[j].guidBillsIn = Global.newGuid();
					billLast[j].billsIn = new AppBills();
					billLast[j].billItemsIn = new ArbDbClass.BillItems[1000];
					for (int i = 0; i < billLast[j].billItemsIn.length; i++) {
						billLast[j].billItemsIn[i] = null;
					}

					billLast[j].indexItemsOut = -1;
					billLast[j].guidBillsOut = Global.newGuid();
					billLast[j].billsOut = new AppBills();
					billLast[j].billItemsOut = new ArbDbClass.BillItems[1000];
					for (int i = 0; i < billLast[j].billItemsOut.length; i++) {
						billLast[j].billItemsOut[i] = null;
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Global.addError("Acc767", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Linear search by store GUID; returns null when no store matches, which makes setBalance skip
	 * the entry.
	 */
	private BillLast getBillLast(String storeGUID) {
		try {
			for (int i = 0; i < billLast.length; i++) {
				if (billLast[i].storeGUID.equals(storeGUID)) {
					return billLast[i];
				}
			}
			return null;
		} catch (Exception e) {
			Global.addError("Acc768", e);
			return null;
		}
	}

	/**
	 * entryBalanceQty is the difference to post in the chosen unit, and fact converts it to base
	 * quantity. The sign picks the bill: below zero goes to the stock-in pattern, above zero to
	 * the stock-out pattern, and zero posts nothing.
	 */
	public void setBalance(double entryBalanceQty, ListMaterialsAdapter.TListRow row, int selectRow, int unityID, double fact, boolean isReolod) {
		try {

			Global.addMes("setBalance:00");
			
			// Both pattern settings must differ from the zero GUID, otherwise nothing is posted
			// and the user is sent to the settings.
			if (Setting.patternsStoreIn.equals("00000000-0000-0000-0000-000000000000")
				||
				Setting.patternsStoreOut.equals("00000000-0000-0000-0000-000000000000")
					){
				Global.showMes(R.string.mes_please_check_the_settings);
				return;
			}			
			
			
			String storeGUID = row.storeGUID ;
			BillLast billLast = getBillLast(storeGUID);
			if (billLast == null) {
				return;
			}
			if (entryBalanceQty == 0) {
				return;
			}

			boolean isIn = true;
			boolean isAutoEntry = false;
			boolean isAutoWarehouses = true;
			String currencyGUID = Global.infoDB.CurrencyDefGUID;
			String patternGUID;

			Global.addMes("setBalance:01");

			String billDate = editDate.getDate() ;
					
			String billBelongTO = getLang(R.string.inventory_settlement);
			
			Global.addMes("setBalance:02");

			// Example: an entry of -5 with fact 12 adds a stock-in item of 60; an entry of 3 with
			// fact 1 adds a stock-out item of 3.
			if (entryBalanceQty < 0) {
				patternGUID = Setting.patternsStoreIn;

				// Items are appended and never removed. The whole accumulated array is passed to
				// createBill1 under the same bill GUID on every call, so all adjustments for one
				// store and direction in this session share that GUID. Each array starts with
				// 1000 slots and grows when full.
				billLast.indexItemsIn = billLast.indexItemsIn + 1;
				if (billLast.indexItemsIn >= billLast.billItemsIn.length) {
					billLast.billItemsIn = Arrays.copyOf(billLast.billItemsIn, billLast.billItemsIn.length * 2);
				}
				billLast.billItemsIn[billLast.indexItemsIn] = new ArbDbClass.BillItems();
				billLast.billItemsIn[billLast.indexItemsIn].matGUID = row.matGUID ;
				billLast.billItemsIn[billLast.indexItemsIn].price = 0 ;

				// Negated so the stock-in item always carries a positive quantity.
				billLast.billItemsIn[billLast.indexItemsIn].qty = -1.0 * entryBalanceQty * fact ;
				
				billLast.billItemsIn[billLast.indexItemsIn].unity = unityID ;
				billLast.billItemsIn[billLast.indexItemsIn].fact = fact ;

			} else {
				patternGUID = Setting.patternsStoreOut;
				isIn = false;

				billLast.indexItemsOut = billLast.indexItemsOut + 1;
				if (billLast.indexItemsOut >= billLast.billItemsOut.length) {
					billLast.billItemsOut = Arrays.copyOf(billLast.billItemsOut, billLast.billItemsOut.length * 2);
				}
				billLast.billItemsOut[billLast.indexItemsOut] = new ArbDbClass.BillItems();
				billLast.billItemsOut[billLast.indexItemsOut].matGUID = row.matGUID ;
				billLast.billItemsOut[billLast.indexItemsOut].price = 0 ;

				billLast.billItemsOut[billLast.indexItemsOut].qty = entryBalanceQty * fact;
				
				billLast.billItemsOut[billLast.indexItemsOut].unity = unityID ;
				billLast.billItemsOut[billLast.indexItemsOut].fact = fact ;

			}
			
			Global.addMes("setBalance:03");

			// Stays the zero GUID when the pattern row is not found; isAutoEntry then stays false
			// and isAutoWarehouses stays true.
			String accGUID = "00000000-0000-0000-0000-000000000000" ;
			ArbDbCursor cursor = null ;
			
			try {
				String sqlPatterns = " select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, IsAutoEntry, IsAutoWarehouses, IsNotPostWarehouses "
						+ " from BillsPatterns "
						+ " where GUID = '"
						+ patternGUID
						+ "'";
				cursor = Global.con().rawQuery(sqlPatterns);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
						accGUID = cursor.getGuid("DefCashAccGUID");

						isAutoEntry = cursor.getBool("IsAutoEntry");
						// Warehouse posting stays on only when IsAutoWarehouses is set and
						// IsNotPostWarehouses is not.
						if (cursor.getBool("IsAutoWarehouses")) {
							if (cursor.getBool("IsNotPostWarehouses")) {
								isAutoWarehouses = false;
							}
						} else {
							isAutoWarehouses = false;
						}
				}
			} finally {
				if (cursor != null){
					cursor.close();
				}
			}	
			
			Global.addMes("setBalance:04");
			
			int updateFlag = -1;
			// The whole item buffer for this direction is passed each time, together with the
			// store from the edited row and the date currently in the date field.
			if (isIn) {
				billLast.billsIn.createBill1(billLast.guidBillsIn, isAutoEntry,
						false, ArbDbClass.ManufactureType.Manufacture, updateFlag, false,
						patternGUID, billDate, billBelongTO, 0, "00000000-0000-0000-0000-000000000000",
						accGUID, storeGUID, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						0, false, Global.userGUID, currencyGUID, 1,
						billLast.billItemsIn, 
						isAutoWarehouses);
			} else {
				billLast.billsOut.createBill1(billLast.guidBillsOut, isAutoEntry,
						false, ArbDbClass.ManufactureType.Manufacture, updateFlag, false,
						patternGUID, billDate, billBelongTO, 0, "00000000-0000-0000-0000-000000000000",
						accGUID, storeGUID, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						0, false, Global.userGUID, currencyGUID, 1,
						billLast.billItemsOut, 
						isAutoWarehouses);
			}
			
			Global.addMes("setBalance:05");

			// False when clearAllMaterials drives the calls, which reloads once at the end
			// instead.
			if (isReolod){
				execute(selectRow);
			}

		} catch (Exception e) {
			Global.addError("Acc134", e);
		}

	}

	public class refresh_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			execute(-1);
		}
	}

	public class print_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// Read on the UI thread and stored in the field, because getBitmapFromView runs on
				// the worker thread and reads it from there.
				date = editDate.getDate();

				final ProgressDialog dialog = ProgressDialog.show(ListMaterials.this,
						"", getLang(R.string.report_please_wait), true);
				new Thread() {
					public void run() {
						try {
							final Bitmap[] bmp = getBitmapFromView();
							// getBitmapFromView returns null on error, and then no preview opens.
							if (bmp != null) {
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											GeneralPreview.execute(ListMaterials.this,
													Setting.printerReportsDef, null, bmp, false, 1,
													getLang(R.string.inventory_settlement));
										} catch (Exception e) {
											Global.addError("Acc454", e);
										}
									}
								});
							}
						} catch (Exception e) {
							Global.addError("Acc454", e);
						} finally {
							dialog.cancel();
						}
					}
				}.start();

			} catch (Exception e) {
				Global.addError("Acc454", e);
			}
		}
	}

	public Bitmap[] getBitmapFromView() {
		ListMaterialsPrint print = new ListMaterialsPrint();
		try {
			print.title = getLang(R.string.inventory_settlement);

			// The printed date is the one captured when print was pressed, formatted for display.
			print.date = ArbDbFormat.date(date);
			
			print.details = adapter;			
			return  print.Excute(this, Setting.sizeFontPrintReport, Setting.isPrintBoldFontReport);
		} catch (Exception e) {
			Global.addError("Acc453", e);
			return null;
		}
	}

  
	// read barcode mat
	// ------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// 10 is the request code passed to editSearch.execute, so this handles the barcode
		// scanner's result.
		if (requestCode == 10) {
			try {
				if (resultCode == RESULT_OK) {
					String contents = intent.getStringExtra("SCAN_RESULT")
							.trim();
					contents = contents.trim();

					// Setting the text also fires the search watcher, once it is registered, with
					// the raw scanned text.
					editSearch.setText(contents);
					
					String barcodeMatGUID = ArbDbMaterials.funGetBarcodeMat(contents);
					
					// A scan that matches a material narrows the list to that material's GUID; a
					// scan with no match keeps only the plain text search.
					if (!barcodeMatGUID.equals("")) {
						adapter.setSearch(barcodeMatGUID);
					}

				} else if (resultCode == RESULT_CANCELED) {
					Global.showMes(R.string.cancel_barcode);
				}
			} catch (Exception e) {
				Global.addError("Acc347", e);
			}
		}
	}
}
