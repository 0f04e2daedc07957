/*
 * Android screen that records a stock transfer between two stores as a pair of bills (an output
 * bill from the source store and an input bill into the target store) plus one TransferOperation
 * row that links them. onCreate picks the layout, then reloadSettingBill reads both bill patterns
 * from the TransferPatterns row named by the intent's "PatternsGUID" extra and calls startSetting
 * to wire the views and the base class. Saving runs through the addRow and modifiedRow overrides
 * into saveBill, which validates the stores and calls the ten-argument addRow or modifiedRow.
 * Those write both bills by switching the shared billsPatterns.isInput flag and the adapter's
 * store before each bill. getRecord fills the views for a saved transfer on the UI thread, and
 * deleteRow removes both bills before the base deletion.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class TransferOperation extends BillsBase {

	/**
	 * Localized name of the transfer pattern, read in reloadSettingBill.
	 */
	public String billName = "";
	/**
	 * Output bill of the current transfer; a new GUID in clearRow, the saved one in getRecord.
	 * getDetailsGUID returns it, so detail items are keyed to the output side.
	 */
	private String billOutGUID = "00000000-0000-0000-0000-000000000000";
	private String billInGUID = "00000000-0000-0000-0000-000000000000";

	/**
	 * Input bill pattern, first taken from TransferPatterns and then replaced in getRecord by the
	 * pattern actually stored on the saved input bill.
	 */
	private String patternsInGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Defaults read from the input pattern in reloadSettingBill; defStoreInGUID preselects the
	 * target store in clearRow.
	 */
	private String defBillAccInGUID = "00000000-0000-0000-0000-000000000000";
	private String defDiscAccInGUID = "00000000-0000-0000-0000-000000000000";
	private String defCashAccInGUID = "00000000-0000-0000-0000-000000000000";
	private String defBankAccInGUID = "00000000-0000-0000-0000-000000000000";
	private String defExtraAccInGUID = "00000000-0000-0000-0000-000000000000";
	private String defTaxAccInGUID = "00000000-0000-0000-0000-000000000000";
	private String defStoreInGUID = "00000000-0000-0000-0000-000000000000";
	private String defCostInGUID = "00000000-0000-0000-0000-000000000000";
	private int defPayTypeIn = 0;

	/**
	 * Output pattern and its defaults, loaded by the first query of reloadSettingBill;
	 * defStoreOutGUID preselects the source store in clearRow.
	 */
	private String patternsOutGUID = "00000000-0000-0000-0000-000000000000";
	private String defBillAccOutGUID = "00000000-0000-0000-0000-000000000000";
	private String defDiscAccOutGUID = "00000000-0000-0000-0000-000000000000";
	private String defCashAccOutGUID = "00000000-0000-0000-0000-000000000000";
	private String defBankAccOutGUID = "00000000-0000-0000-0000-000000000000";
	private String defExtraAccOutGUID = "00000000-0000-0000-0000-000000000000";
	private String defTaxAccOutGUID = "00000000-0000-0000-0000-000000000000";
	private String defStoreOutGUID = "00000000-0000-0000-0000-000000000000";
	private String defCostOutGUID = "00000000-0000-0000-0000-000000000000";
	private int defPayTypeOut = 0;
	private boolean isShowSuppliers = false;
	/**
	 * Raw DefPrice of the output pattern, -1 until loaded.
	 */
	private int indexOutCast = -1;

	/**
	 * Buttons that open the linked bills; getPatternsBill labels them "pattern name: bill number".
	 */
	private ArbDbButton butSourceIn;
	private ArbDbButton butSourceOut;

	private StoresEdit editStoresIn;
	private StoresEdit editStoresOut;

	/**
	 * Hidden for a new record in clearRow, shown by setStateSource once a saved record's patterns
	 * are known.
	 */
	private LinearLayout layoutSourceIn;
	private LinearLayout layoutSourceOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE)
				setContentView(R.layout.move_stores_landscape);
			else
				setContentView(R.layout.move_stores_portrait);

			// Must follow setContentView because it ends in startSetting, which looks up views in
			// the chosen layout.
			reloadSettingBill();

			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleMain2);
			gravityLayoutView(R.id.layoutTitleItems);
		} catch (Exception e) {
			Global.addError("Acc286", e);
		}
	}

	@Override
	public String getDetailsGUID() {
		// Detail rows of a transfer are loaded and saved under the output bill's GUID.
		return billOutGUID;
	}

	/**
	 * Two queries load the output pattern and then the input pattern of the same TransferPatterns
	 * row; if either join finds nothing, or anything throws, the screen is closed through
	 * errorSettingClose.
	 */
	private void reloadSettingBill() {
		try {
			// A missing extras bundle throws here and lands in the outer catch, which closes the
			// screen.
			billsPatternsGUID = getIntent().getExtras().getString("PatternsGUID");

			// The inner join means a TransferPatterns row whose output pattern does not exist
			// yields no row.
			String sql = " select TransferPatterns." + Global.getFieldName() + " as Name,  TransferPatterns.IsShowSuppliers, BillsPatterns.* from TransferPatterns "
					+ " inner join BillsPatterns on BillsPatterns.GUID = TransferPatterns.PatternsOutGUID" + " where TransferPatterns.GUID = '" + billsPatternsGUID + "' ";
			ArbDbCursor cursor = null;
			try {
				cursor = Global.conSync().rawQuery(sql);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					billName = cursor.getStr("Name");
					// GUID here comes from BillsPatterns.*, so it is the output pattern's own
					// GUID, not the transfer pattern's.
					patternsOutGUID = cursor.getGuid("GUID");
					billsPatterns.isFieldPrice = cursor.getBool("IsPrice");
					billsPatterns.isFieldUnity = cursor.getBool("IsUnity");
					billsPatterns.isFieldNotes = cursor.getBool("IsNotes");
					billsPatterns.isAutoEntry = cursor.getBool("IsAutoEntry");
					// The price field is set only from the output pattern; the second query does
					// not touch it.
					billsPatterns.priceFieldBill = Global.getPriceField(cursor.getInt("DefPrice"));
					defBillAccOutGUID = cursor.getGuid("DefBillAccGUID");
					defDiscAccOutGUID = cursor.getGuid("DefDiscAccGUID");
					defCashAccOutGUID = cursor.getGuid("DefCashAccGUID");
					defBankAccOutGUID = cursor.getGuid("DefBankAccGUID");
					defStoreOutGUID = cursor.getGuid("DefStoreGUID");
					defExtraAccOutGUID = cursor.getGuid("DefExtraAccGUID");
					defTaxAccOutGUID = cursor.getGuid("DefTaxAccGUID");
					defCostOutGUID = cursor.getGuid("CostGUID");
					indexOutCast = cursor.getInt("DefPrice");
					isShowSuppliers = cursor.getBool("IsShowSuppliers");
					defPayTypeOut = cursor.getInt("DefPayType");
				} else {
					errorSettingClose();
					return;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}

			String sql2 = " select BillsPatterns.* from TransferPatterns " + " inner join BillsPatterns on BillsPatterns.GUID = TransferPatterns.PatternsInGUID " + " where TransferPatterns.GUID = '" + billsPatternsGUID + "' ";

			// Same filter as the first query but joined on PatternsInGUID, giving the input
			// pattern's columns.
			ArbDbCursor cursor2 = Global.conSync().rawQuery(sql2);
			try {
				cursor2.moveToFirst();
				if (!cursor2.isAfterLast()) {

					patternsInGUID = cursor2.getGuid("GUID");
					// These flags overwrite the ones set from the output pattern, so after this
					// block they reflect the input pattern.
					billsPatterns.isFieldPrice = cursor2.getBool("IsPrice");
					billsPatterns.isFieldUnity = cursor2.getBool("IsUnity");
					billsPatterns.isFieldNotes = cursor2.getBool("IsNotes");
					billsPatterns.isAutoEntry = cursor2.getBool("IsAutoEntry");
					defBillAccInGUID = cursor2.getGuid("DefBillAccGUID");
					defDiscAccInGUID = cursor2.getGuid("DefDiscAccGUID");
					defCashAccInGUID = cursor2.getGuid("DefCashAccGUID");
					defBankAccInGUID = cursor2.getGuid("DefBankAccGUID");
					defStoreInGUID = cursor2.getGuid("DefStoreGUID");
					defExtraAccInGUID = cursor2.getGuid("DefExtraAccGUID");
					defTaxAccInGUID = cursor2.getGuid("DefTaxAccGUID");
					defCostInGUID = cursor2.getGuid("CostGUID");
					defPayTypeIn = cursor2.getInt("DefPayType");

					// The default side is output; addRow and modifiedRow flip it only while
					// writing the input bill.
					billsPatterns.isInput = false;
				} else {
					errorSettingClose();
					return;
				}
			} finally {
				cursor2.close();
			}

			// isAutoEntry was last written from the input pattern, so this check rejects the
			// screen when that pattern has auto entry set.
			if (billsPatterns.isAutoEntry) {
				Global.addMes("isAutoEntry=true");
				errorSettingClose();
				return;
			}
			
			titleText = billName;

			startSetting();
			
			gravityTextView(R.id.layoutCards2);
			
		} catch (Exception e) {
			Global.addError("Acc286", e);
			errorSettingClose();
		}
	}

	@Override
	public void startSetting() {
		// Configures the base class for the TransferOperation table; whereField limits listing and
		// numbering to transfers of this pattern.
		tableName = "TransferOperation";
		codeField = "Number";
		nameField = "Date";
		latinNameField = "Date";
		whereField = "TransferPatternsGUID = '" + billsPatternsGUID + "'";
		isSearchButton = true;
		isShowCodeCard = false;
		isLatinCard = false;

		titleText = getLang(R.string.stock_transfer);

		// Permissions are checked per transfer pattern, and a locked fiscal year removes all three
		// regardless.
		isAdd = User.isAdd(billsPatternsGUID);
		isModified = User.isModified(billsPatternsGUID);
		isDelete = User.isDelete(billsPatternsGUID);

		if (ArbDbSetting.isLockFiscalYear) {
			isAdd = false;
			isModified = false;
			isDelete = false;
		}
		startButton(false);

		editDate = (CalendarEdit) findViewById(R.id.editDate);
		editDate.execute(this);

		// Each store editor is bound to its caption view before execute is called on it.
		editStoresOut = (StoresEdit) findViewById(R.id.editStoresOut);
		editStoresOut.textViewID = (TextView) findViewById(R.id.textStoresOut);
		editStoresOut.execute(this);

		editStoresIn = (StoresEdit) findViewById(R.id.editStoresIn);
		editStoresIn.textViewID = (TextView) findViewById(R.id.textStoresIn);
		editStoresIn.execute(this);

		// Source00 is the input side and Source01 the output side, matching clickSource00 and
		// clickSource01.
		butSourceIn = (ArbDbButton) findViewById(R.id.butSource00);
		butSourceOut = (ArbDbButton) findViewById(R.id.butSource01);
		layoutSourceIn = (LinearLayout) findViewById(R.id.layoutSource00);
		layoutSourceOut = (LinearLayout) findViewById(R.id.layoutSource01);

		// Called last, after every field the base class reads has been set.
		super.startSetting();
	}

	@Override
	public void clearRow() {
		// Fresh bill GUIDs are assigned before the base reset, so a call to getDetailsGUID made
		// during it already sees the new output bill.
		billOutGUID = Global.newGuid();
		billInGUID = Global.newGuid();
		super.clearRow();

		try {
			// A new record has no saved bills to open, so both source links are hidden.
			layoutSourceOut.setVisibility(View.GONE);
			layoutSourceIn.setVisibility(View.GONE);

			editStoresOut.setGUID(defStoreOutGUID);
			// The target store is preset only when it differs from the source, since saveBill
			// rejects equal stores.
			if (!defStoreInGUID.equals(defStoreOutGUID))
				editStoresIn.setGUID(defStoreInGUID);
			
			reloadTotal();
			startChangeCard();

		} catch (Exception e) {
			Global.addError("Acc490", e);

		}
	}
	
	/**
	 * Shows a source link only when the matching pattern GUID is set, as after getRecord has
	 * looked it up.
	 */
	public void setStateSource() {
	
		if (!patternsOutGUID.equals("00000000-0000-0000-0000-000000000000")) {
			layoutSourceOut.setVisibility(View.VISIBLE);
			
		} else {
			layoutSourceOut.setVisibility(View.GONE);
		}
		
		if (!patternsInGUID.equals("00000000-0000-0000-0000-000000000000")) {
			layoutSourceIn.setVisibility(View.VISIBLE);
			
		} else {
			layoutSourceIn.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void clickSource00(View v) {
		try {
			// Opens the saved input bill in the Bills screen under the pattern it was saved with.
			if (!billInGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Intent intent = new Intent(this, Bills.class);
				intent.putExtra("PatternsGUID", patternsInGUID);
				intent.putExtra("GUID", billInGUID);
				startActivity(intent);
			}
		} catch (Exception e) {
			Global.addError("Acc784", e);
		}
	}
	
	@Override
	public void clickSource01(View v) {
		try {
			// Same as clickSource00, for the output bill.
			if (!billOutGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Intent intent = new Intent(this, Bills.class);
				intent.putExtra("PatternsGUID", patternsOutGUID);
				intent.putExtra("GUID", billOutGUID);
				startActivity(intent);
			}
		} catch (Exception e) {
			Global.addError("Acc785", e);
		}
	}

	/**
	 * Looks up a bill's pattern GUID and returns it; when the bill is found, it also queues a
	 * label such as "Transfer out: 12" for the button on the UI thread. If the bill is not found
	 * or the query fails, the initial placeholder GUID is returned and the label is left as it
	 * was.
	 */
	private String getPatternsBill(String guid, final Button but) {
		String result = "00000000-0000-0000-0000-000000000000";
		ArbDbCursor cursor = null;
		try {
			String sql = "select Bills.Number, BillsPatternsGUID, BillsPatterns." + Global.getFieldName() + " as Name from Bills "
					+ " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " + " where Bills.GUID = '" + guid + "' ";
			cursor = Global.con().rawQuery(sql);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				result = cursor.getGuid("BillsPatternsGUID");
				// Copied into a final local because the Runnable runs later, after the cursor is
				// closed.
				final String origin = cursor.getStr("Name") + ": " + cursor.getStr("Number");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						but.setText(origin);
						
					}
				});
			}
		} catch (Exception e) {
			Global.addError("Acc788", e);
		} finally {
			try {
				if (cursor != null)
					cursor.close();
				cursor = null;
			} catch (Exception e) {
				Global.addError("Acc788", e);
			}
		}
		return result;
	}

	@Override
	public void getRecord(String guid) {
		// The base record load runs first; this method then adds the transfer-specific fields.
		super.getRecord(guid);

		try {
			String where = " where TransferOperation.GUID = '" + guid + "'";

			String sql = "  select TransferOperation.Number, TransferOperation.Date, TransferOperation.Notes, BillOutGUID, BillInGUID "
					+ ", BillsOut.StoreGUID as StoreOutGUID "
					+ ", BillsIn.StoreGUID as StoreInGUID"
					+ ", TransferOperation.SecurityID, TransferOperation.ModifiedDate, TransferOperation.UserGUID";

			// Both joins are inner, so a transfer missing either bill returns no row and the views
			// keep their current contents.
			sql = sql + " from TransferOperation  " + " inner join Bills as BillsOut on BillsOut.GUID = TransferOperation.BillOutGUID  "
					+ " inner join Bills as BillsIn on BillsIn.GUID = TransferOperation.BillInGUID ";

			sql = sql + where;

			// When a row is found, the cursor stays open after this method returns, because the UI
			// runnable reads it later. It is closed inside that runnable.
			final ArbDbCursor recordCursor = Global.con().rawQuery(sql);

			// The cursor is closed here on an empty result or an error; only a found row is handed
			// on to the Runnable.
			boolean isFound = false;
			try {
				recordCursor.moveToFirst();
				isFound = !recordCursor.isAfterLast();
				if (isFound)
					getRecordSecurity(recordCursor);
				else
					recordCursor.close();
			} catch (Exception e) {
				recordCursor.close();
				throw e;
			}
			if (isFound) {

				// Every view update runs on the UI thread, in an order that matters: the bill
				// GUIDs are set before reloadDetails, which loads items under getDetailsGUID.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						try {

							String date = recordCursor.getDate("Date");
							editDate.setDate(date);
							editNotes.setText(recordCursor.getStr("Notes"));
							editStoresOut.setGUID(recordCursor.getGuid("StoreOutGUID"));
							editStoresIn.setGUID(recordCursor.getGuid("StoreInGUID"));
							billOutGUID = recordCursor.getGuid("BillOutGUID");
							billInGUID = recordCursor.getGuid("BillInGUID");
							
							// Each lookup also queues a button label through its own
							// runOnUiThread, which runs after this Runnable finishes.
							patternsOutGUID = getPatternsBill(billOutGUID, butSourceOut);
							patternsInGUID = getPatternsBill(billInGUID, butSourceIn);
					
							setStateSource();

							// Old lines are cleared before reloadDetails(true) reads the items of
							// the loaded bill.
							clearItems();

							reloadDetails(true);
							reloadTotal();

							startChangeCard();
						} catch (Exception e) {
							Global.addError("Acc787", e);
						} finally {
							if (recordCursor != null) {
								recordCursor.close();
							}
						}
					}
				});
				
			}
		} catch (Exception e) {
			Global.addError("Acc786", e);
		}
	}

	@Override
	public void addRowMaster(final View view, final boolean isClear, final boolean isRefresh) {
		// Pending item entry is pushed by addItems(false) before the base handler runs;
		// modifiedRowMaster, clickSave and clickPrintBill take the same first step.
		addItems(false);
		super.addRowMaster(view, isClear, isRefresh);
	}

	@Override
	public void modifiedRowMaster(final View view, final boolean isClear, final boolean isRefresh) {
		addItems(false);
		super.modifiedRowMaster(view, isClear, isRefresh);
	}

	@Override
	public void clickSave(View v) {
		addItems(false);
		super.clickSave(v);
	}

	@Override
	public String getStoreGUIDMain() {
		// Picks the store by the current side, so while addRow or modifiedRow writes the input
		// bill this returns the target store.
		super.getStoreGUIDMain();

		if (billsPatterns.isInput)
			return editStoresIn.getGUID();
		else
			return editStoresOut.getGUID();
	}

	/**
	 * Writes both bills with the same date, notes, total and default currency at rate 1.00, then
	 * inserts the link row. Its number is one above the current maximum among transfers of this
	 * pattern: with a maximum of 7 the new row gets 8. On success currentGuid and currentNumber
	 * point at the new link row; any failure is logged and returns false.
	 */
	public boolean addRow(final boolean isClear, final boolean isRefresh, String date, String notes, String storeOutGUID, String storeInGUID, String costOutGUID, String costInGUID, String billOutGUID, String billInGUID) {
		try {
			
			String currencyValGUID = Global.infoDB.CurrencyDefGUID;

			ArbDbClass.BillTotal billTotal = getTotal();

			// a transfer is stored as an output bill from the source store and an input bill into the target store
			billsPatterns.isInput = false;
			// Every detail line is given the source store before the output bill is written, and
			// the target store before the input bill.
			detailsAdapter.setStoreAll(storeOutGUID);
			addRowBill(false, isRefresh, billOutGUID, date, patternsOutGUID, 0, notes, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", storeOutGUID, costOutGUID, billTotal, currencyValGUID, 1.00, "", false);

			billsPatterns.isInput = true;
			detailsAdapter.setStoreAll(storeInGUID);
			addRowBill(false, isRefresh, billInGUID, date, patternsInGUID, 0, notes, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", storeInGUID, costInGUID, billTotal, currencyValGUID, 1.00, "", true);

			// Resets the side so later calls to getStoreGUIDMain return the source store again.
			billsPatterns.isInput = false;

			int maxNumber = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
			String guid = Global.newGuid();

			String sql = " insert into " + tableName + " ";
			sql = sql + " (Number, GUID, Date, Notes, BillInGUID, BillOutGUID, TransferPatternsGUID" + ", SecurityID, ModifiedDate, UserGUID) ";
			sql = sql + " values ";
			sql = sql + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			// Values are bound as parameters in the column order of the insert list.
			ArbDbStatement stat = Global.con().compileStatement(sql);

			stat.bindInt(1, maxNumber);
			stat.bindGuid(2, guid);
			stat.bindDate(3, date);
			stat.bindStr(4, notes);
			stat.bindGuid(5, billInGUID);
			stat.bindGuid(6, billOutGUID);
			stat.bindGuid(7, billsPatternsGUID);
			stat.bindInt(8, f_SecurityID);
			stat.bindDateTime(9, Global.getDateTimeNow());
			stat.bindGuid(10, Global.userGUID);

			stat.executeInsert();
			currentGuid = guid;
			currentNumber = maxNumber;

			Global.showMes(R.string.meg_added_successfully);
			return true;
		} catch (Exception e) {
			Global.addError("Acc651", e);
			return false;
		}
	}

	@Override
	public void afterAdd(final boolean isClear, final boolean isRefresh) {
		super.afterAdd(isClear, isRefresh);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isClear && ArbDbSetting.isNewAfterAdd)
					clearRow();
			}
		});
	}

	/**
	 * Rewrites both existing bills under the GUIDs held on the screen, then updates the link row
	 * found by currentGuid; the Number column is left unchanged.
	 */
	public boolean modifiedRow(final boolean isClear, final boolean isRefresh, String date, String notes, String storeOutGUID, String storeInGUID, String costOutGUID, String costInGUID, String billOutGUID, String billInGUID) {
		try {

			// The default currency is read here with a query on Currency.IsDef, while addRow takes
			// it from Global.infoDB.
			String currencyValGUID = Global.conSync().getValueGuid("Currency", "GUID", "IsDef = 1");

			ArbDbClass.BillTotal billTotal = getTotal();
			
			billsPatterns.isInput = false;
			detailsAdapter.setStoreAll(storeOutGUID);
			modifiedRowBill(false, isRefresh, billOutGUID, date, patternsOutGUID, 0, notes, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", storeOutGUID, costOutGUID, billTotal, currencyValGUID, 1.00, "", false);

			billsPatterns.isInput = true;
			detailsAdapter.setStoreAll(storeInGUID);
			modifiedRowBill(false, isRefresh, billInGUID, date, patternsInGUID, 0, notes, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", storeInGUID, costInGUID, billTotal, currencyValGUID, 1.00, "", true);

			billsPatterns.isInput = false;		
			
			String sql = " update " + tableName + " ";
			sql = sql + " set  Date = ?, Notes = ?, BillOutGUID = ?, BillInGUID = ?, SecurityID = ?, ModifiedDate = ?, UserGUID = ? ";
			sql = sql + " where GUID = ? ";

			ArbDbStatement stat = Global.con().compileStatement(sql);

			stat.bindDate(1, date);
			stat.bindStr(2, notes);
			stat.bindGuid(3, billOutGUID);
			stat.bindGuid(4, billInGUID);
			stat.bindInt(5, f_SecurityID);
			stat.bindDateTime(6, Global.getDateTimeNow());
			stat.bindGuid(7, Global.userGUID);
			stat.bindGuid(8, currentGuid);

			stat.executeUpdate();
			Global.showMes(R.string.meg_update_successfully);
			return true;
		} catch (Exception e) {
			Global.addError("Acc652", e);
			return false;
		}
	}

	@Override
	public void afterModified(final boolean isClear, final boolean isRefresh) {
		super.afterModified(isClear, isRefresh);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isClear && ArbDbSetting.isNewAfterModified)
					clearRow();
			}
		});
	}

	/**
	 * Rejects the save, with a message, when there are no detail rows, when either store is unset,
	 * or when both stores are the same. For example, choosing one store on both sides stops here
	 * with meg_check_store and writes nothing.
	 */
	public boolean saveBill(final boolean isClear, final boolean isRefresh, final boolean isAdd) {
		try {

			if (getTotalRows() == 0) {
				Global.showMes(R.string.meg_no_details);
				return false;
			}

			String storeOutGuid = editStoresOut.getGUID();
			String storeInGuid = editStoresIn.getGUID();

			if (storeOutGuid.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_store);
				return false;
			}
			if (storeInGuid.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_store);
				return false;
			}
			
			if (storeInGuid.equals(storeOutGuid)) {
				Global.showMes(R.string.meg_check_store);
				return false;
			}

			String date = editDate.getDate();
			String notes = editNotes.getStr();

			boolean isAdded = false;
			// Both cost center arguments are passed as the placeholder GUID, and the bill GUIDs
			// are the ones held on the screen.
			if (isAdd)
				isAdded = addRow(isClear, isRefresh, date, notes, storeOutGuid, storeInGuid,
						"00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", billOutGUID, billInGUID);
			else
				isAdded = modifiedRow(isClear, isRefresh, date, notes, storeOutGuid, storeInGuid,
						"00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", billOutGUID, billInGUID);

			return isAdded;
		} catch (Exception e) {
			Global.addError("Acc402", e);
			return false;
		}
	}

	@Override
	public boolean addRow(final boolean isClear, final boolean isRefresh) throws Exception {
		// The base validation and save must succeed before the bills and the link row are written.
		if (super.addRow(isClear, isRefresh))
			return saveBill(isClear, isRefresh, true);
		else
			return false;
	}

	@Override
	public boolean modifiedRow(final boolean isClear, final boolean isRefresh) throws Exception {
		if (super.modifiedRow(isClear, isRefresh))
			return saveBill(isClear, isRefresh, false);
		else
			return false;
	}

	@Override
	public void deleteRow() throws Exception {
		// the stock the two bills moved goes back first, as AssembleOperation does
		Global.deleteMaterialQty("BillItems", billOutGUID, "00000000-0000-0000-0000-000000000000", false, false);
		// Stock of the input bill is reversed with the fourth argument true, and stock of the
		// output bill with false.
		Global.deleteMaterialQty("BillItems", billInGUID, "00000000-0000-0000-0000-000000000000", true, false);
		// Items are deleted before their parent bills, and both use the GUIDs of the currently
		// loaded record; the base deletion runs last.
		Global.con().execute("delete from BillItems where parentGUID = '" + billOutGUID + "' or parentGUID = '" + billInGUID + "'");
		Global.con().execute("delete from Bills where GUID = '" + billOutGUID + "' or GUID = '" + billInGUID + "'");

		super.deleteRow();
	}

	@Override
	public void clickPrint(View v) {
		// Prints the local-language layout, with preview set by the user setting.
		clickPrintBill(v, false, Setting.isPrintPreview);
	}
	
	/**
	 * Saves pending edits inside a transaction on a background thread and prints only once a saved
	 * record exists. The wait dialog is closed in the outer finally on every path.
	 */
	@Override
	public void clickPrintBill(final View view, final boolean isLatinName, final boolean isPrintPreview) {
		try {
			addItems(false);

			showDialogWait(view, R.string.print_please_wait);
			new Thread(){
				@Override
				public void run() {
					try {

						String guid = currentGuid;

						// set once the record is saved and can be printed
						boolean isNeedSave = false;

						try {
							if (Global.isCheckConnect(TransferOperation.this)) {
								Global.con().transactionBegin();

								// With unsaved changes held, the record is saved first, and
								// printing proceeds only if that save succeeds.
								if (isModifiedHold) {
									if (addOrModified(false, false)) {
										guid = currentGuid;
										isNeedSave = true;
									}
								} else {
									guid = currentGuid;
									isNeedSave = true;
								}
								
								Global.con().transactionSuccess();
							} else {
								closeDialogWait(view);
								Global.showMes(R.string.meg_error_saving);
								return;
							}
						} catch (Exception e) {
							// After a failure the transaction is rolled back, and the connection
							// is checked again.
							Global.addError("Acc419", e);
							Global.con().transactionRollback();
							
							Global.isCheckConnect(TransferOperation.this);
						} finally {
							// Printing runs in finally so it follows the commit; it is skipped
							// when the save did not complete.
							if (isNeedSave) {
								printTransfer(isLatinName, Global.userGUID, isPrintPreview);

								// Either starts a new blank record or reloads the saved one,
								// depending on the print setting.
								if (Setting.isNewAfterPrint)
									clearRowOnThread();
								else
									getRecord(guid);

								startChangeCard();

								stateButton();
							}
						}
					} finally {
						closeDialogWait(view);
					}
				}
			}.start();
		} catch (Exception e) {
			Global.addError("Acc906", e);
		}
	}
	
	/**
	 * Builds the search list query, newest first by date and then number, capped at
	 * Setting.showMaxSearch rows by TOP on MSSQL or LIMIT elsewhere. With find "12" on a non-MSSQL
	 * connection the result is select Number, GUID, '' as Code, Number as Name, Date as Date from
	 * TransferOperation where (Number = '12') and <filter> order by Date DESC, Number DESC LIMIT
	 * n.
	 */
	@Override
	public String getSqlAdapter(String find) {
		String sql = "";
		super.getSqlAdapter(find);

		try {

			String where = getwhereAdapter();
			
			String whereFind = "";
			if (!find.equals("")) {
				// Single quotes are doubled so the text can sit inside a quoted literal; the match
				// is exact on the number, not a prefix.
				String findSafe = find.replace("'", "''");
				if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
					whereFind = " (CONVERT(varchar, Number) = '" + findSafe + "') ";
				else
					whereFind = " (Number = '" + findSafe + "') ";
			}

			sql = " select ";
			if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
				sql = " select  top " + Integer.toString(Setting.showMaxSearch);

			sql = sql + " Number, GUID, '' as Code, Number as Name, Date as Date from " + tableName;

			if (!whereFind.equals("")) {
				sql = sql + " where " + whereFind;

				if (!where.equals(""))
					sql = sql + " and " + where;
			} else {
				if (!where.equals(""))
					sql = sql + " where " + where;
			}

			sql = sql + " order by Date DESC, Number DESC ";

			if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL)
				sql = sql + " LIMIT " + Integer.toString(Setting.showMaxSearch);

		} catch (Exception e) {
			Global.addError("Acc259", e);
			// On failure the partly built query is logged and still returned.
			Global.addMes(sql);
		}
		return sql;
	}
}
