/*
 * Records a move of goods between two stores as a pair of bills, an outgoing one on the source
 * store and an incoming one on the target store, plus a TransferOperation row that links both.
 * onCreate picks a layout and calls loadPattern, which reads the transfer pattern and its two bill
 * patterns into settings and fields, then startSetting binds the store, date and source widgets.
 * Saving runs through saveNew or saveEdit into saveTransfer, which writes the two bills in turn
 * and flips settings.isStoreIn and the detail list's store between them so getStoreGuid answers
 * for the bill being written. loadRecord restores a saved transfer on the UI thread, and the two
 * source buttons open the linked bills.
 */
package acc.app.accapp;

import common.AppState;
import common.ButtonTextUpdater;
import common.ClickPrintRetryThread;
import common.ClickPrintThread;
import common.BindHelper;
import common.SqlTextBuilder;
import common.BaseOperation;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.SettingsRecord;
import acc.db.arbdatabase.BaseDocumentActivity;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.BillData;
import acc.db.arbdatabase.AppLog;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.LookupData;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

/**
 * The fields below are shared by loading, saving and deleting: loadRecord and resetFields set the
 * bill GUIDs, loadPattern sets the pattern and default-store GUIDs, and startSetting binds the
 * widgets.
 */
public class TransferOperation extends BaseOperation {
	public String title = "";
	/**
	 * saveTransfer uses these two as the keys of the outgoing and incoming bills; resetFields
	 * gives them fresh GUIDs and loadRecord reads them back from the stored row.
	 */
	public String billOutGuid = "00000000-0000-0000-0000-000000000000";
	public String billInGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * loadPattern fills the pattern GUIDs from the transfer pattern, and loadRecord later
	 * overwrites them with the patterns of the bills actually loaded.
	 */
	public String billInPatternGuid = "00000000-0000-0000-0000-000000000000";
	public String defStoreInGuid = "00000000-0000-0000-0000-000000000000";
	public String billOutPatternGuid = "00000000-0000-0000-0000-000000000000";
	public String defStoreOutGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Comes from IsChangeStores; when it is false, startSetting disables a store edit, but only if
	 * the pattern also supplies a default store for that side.
	 */
	public boolean changeStores = true;
	public StoresEdit storesOutEdit;
	public StoresEdit storesInEdit;
	/**
	 * sourceButton00 and sourceLayout00 belong to the incoming bill and the 01 pair to the
	 * outgoing bill, matching the calls in loadRecord and clickSource00/clickSource01.
	 */
	public ArbDbButton sourceButton00;
	public ArbDbButton sourceButton01;
	
	public LinearLayout sourceLayout00;
	public LinearLayout sourceLayout01;

	/**
	 * storesOutEdit and storesInEdit must already be bound by startSetting. For example, stores
	 * named Main and Shop give a search text of "Main", the localized R.string.to word, then
	 * "Shop", joined by single spaces.
	 */
	public static LookupData createTitlePreview(
			TransferOperation transferOpration) {
		LookupData lookupData = new LookupData(0);
		lookupData.title = transferOpration.title;

		lookupData.search = transferOpration.storesOutEdit.getName() + " " + transferOpration.getLang(R.string.to) + " " + transferOpration.storesInEdit.getName();
		
		ArbGlobal.addMes("TitlePreview title: " + lookupData.title);
		ArbGlobal.addMes("TitlePreview search: " + lookupData.search);
		return lookupData;
	}

	/**
	 * Reads the bill's number and its pattern name, posts "Name: Number" to the button and returns
	 * the bill's pattern GUID. When no row matches, or any exception is logged as Acc788, it
	 * returns the all-zero GUID, and updateSourceVisibility then hides that bill's layout.
	 */
	public static String loadBillPatternName(TransferOperation operation, final ArbDbButton sourceButton, String billGuid) {
		String billPatternGuid = "00000000-0000-0000-0000-000000000000";
		ArbDbCursor billCursor = null;
		try {
			try {
				String sql = "select Bills.Number, BillsPatternsGUID, BillsPatterns." + AppContext.getNameField() + " as Name from Bills "
						+ " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
						+ " where Bills.GUID = '" + sqlLiteral(billGuid) + "' ";
				billCursor = AppContext.getDataDb().rawQuery(sql);

				// moveToFirst followed by isAfterLast tells whether the query returned a row; an
				// empty result leaves the default GUID in place.
				billCursor.moveToFirst();
				if (billCursor.isAfterLast() == false) {
					billPatternGuid = billCursor.getGuid("BillsPatternsGUID");
					String billName = billCursor.getStr("Name") + ": " + billCursor.getStr("Number");
					// Going through runOnUiThread lets this run from any thread; on the UI thread
					// Android runs the runnable at once.
					operation.runOnUiThread(new ButtonTextUpdater(sourceButton, billName));
				}
			} finally {
				if (billCursor != null) {
					billCursor.close();
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc788", ex);
		}
		
		return billPatternGuid;
	}

	/**
	 * Doubles single quotes so the value stays inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil; null is returned unchanged.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public final boolean isSearchable() {
		return true;
	}

	/**
	 * The base check runs first; saveTransfer either returns true or throws, so true follows once
	 * the base check passes.
	 */
	@Override
	public final boolean saveEdit(boolean isSaveAndBack, boolean isSilent)
			throws Exception {
		if (!super.saveEdit(isSaveAndBack, isSilent))
			return false;
		saveTransfer(isSaveAndBack, isSilent, false);
		return true;
	}

	/**
	 * Unlike saveEdit, this passes saveTransfer's result straight through.
	 */
	@Override
	public final boolean saveNew(boolean isSaveAndBack, boolean isSilent)
			throws Exception {
		if (!super.saveNew(isSaveAndBack, isSilent))
			return false;
		return saveTransfer(isSaveAndBack, isSilent, true);
	}

	/**
	 * endEditing runs first so pending cell edits are committed before the detail count is read.
	 * Next come the details, then both stores, then the base checks, and the first failure shows
	 * its message and returns false. An exception is logged as Acc1127 and also returns false.
	 */
	@Override
	public final boolean validateInput() {
		try {
			endEditing(false);
			String storeOutGuid = storesOutEdit.getGUID();
			String storeInGuid = storesInEdit.getGUID();
			if (detailList.getCount() == 0) {
				showMes(R.string.meg_no_details);
				return false;
			}
			if (storeOutGuid.equals("00000000-0000-0000-0000-000000000000")) {
				showMes(R.string.meg_check_store);
				return false;
			}
			if (storeInGuid.equals("00000000-0000-0000-0000-000000000000")) {
				showMes(R.string.meg_check_store);
				return false;
			}
			// Equal GUIDs on both sides are rejected with the same message as an all-zero store.
			if (storeInGuid.equals(storeOutGuid)) {
				showMes(R.string.meg_check_store);
				return false;
			}
			
			if (!super.validateInput()) {
				return false;
			}		
		} catch (Exception e) {
			ArbGlobal.addError("Acc1127", e);
			return false;
		}
		return true;
	}

	/**
	 * Matches the exact Number only, scoped by the pattern filter built in startSetting. For
	 * example, text 12 on a non-MSSQL database gives "select Number, GUID, '' as Code, Number as
	 * Name, Date as Date from TransferOperation where (Number = '12') and <filter> order by Date
	 * DESC, Number DESC LIMIT n". On an exception the partly built SQL is logged and returned.
	 */
	@Override
	public final String buildSearchQuery(String filterText) {
		super.buildSearchQuery(filterText);
		String sql = "";
		try {
			String searchFilter = "";
			String filter = this.filter;
			if (!filterText.equals("")) {
				// quotes are doubled so the text stays inside the SQL literal
				String quotedText = filterText.replace("'", "''");
				// On MSSQL the Number column is converted to varchar before it is compared with
				// the quoted text; other engines compare Number with the literal directly.
				if (AppContext.getDataDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
					searchFilter = " (CONVERT(varchar, Number) = '" + quotedText
							+ "') ";
				else
					searchFilter = " (Number = '" + quotedText
							+ "') ";
			}

			sql = " select ";
			// MSSQL caps rows with TOP here, and the LIMIT added after ORDER BY covers the other
			// engines, so each query carries exactly one cap of searchLimit rows.
			if (AppContext.getDataDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				sql = " select  top " + Integer.toString(AppSettings2.searchLimit);

			sql += " Number, GUID, '' as Code, Number as Name, Date as Date from "
					+ tableName;

			if (!searchFilter.equals("")) {
				sql += " where " + searchFilter;

				if (!filter.equals("")) {
					sql += " and " + filter;
				}

			} else {
				if (!filter.equals(""))
					sql += " where " + filter;
			}
			sql += " order by Date DESC, Number DESC ";
			if (AppContext.getDataDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
				sql += " LIMIT " + Integer.toString(AppSettings2.searchLimit);
		} catch (Exception e) {
			ArbGlobal.addError("Acc259", e);
			ArbGlobal.addMes(sql);
		}
		return sql;
	}

	/**
	 * Runs two queries on the definitions database, first joining the transfer pattern to its
	 * outgoing bill pattern, then to its incoming one. If either returns no row, the screen is
	 * closed through errorSettingClose before startSetting is reached. After both reads, settings
	 * are adjusted, auto-entry patterns close the screen, and the item-details panel is hidden in
	 * simple mode, for appType 10, or when the pattern has neither item nor service details.
	 */
	public final void loadPattern() throws Exception {
		patternGuid = getExtrasGUID("PatternsGUID");
		String sql = SqlTextBuilder.append(new StringBuilder(" select TransferPatterns.")
				.append(AppContext.getNameField())
				.append(" as TransferName, "
						+ " TransferPatterns.IsShowSuppliers, TransferPatterns.IsChangeStores, BillsPatterns.* from TransferPatterns "
						+ " inner join BillsPatterns on BillsPatterns.GUID = TransferPatterns.PatternsOutGUID"
						+ " where TransferPatterns.GUID = '"),
				sqlLiteral(patternGuid), "' ");
		ArbDbCursor patternCursor = null;
		try {
			patternCursor = AppContext.getDefinitionsDb().rawQuery(sql);
			patternCursor.moveToFirst();
			if (patternCursor.isAfterLast() == false) {
				title = patternCursor.getStr("TransferName");
				billOutPatternGuid = patternCursor.getGuid("GUID");
				settings.title = patternCursor.getStr("TransferName");
				settings.isPrice = patternCursor.getBool("IsPrice");
				settings.isUnity = patternCursor.getBool("IsUnity");
				settings.isNotes = patternCursor.getBool("IsNotes");
				settings.isAutoEntry = patternCursor.getBool("IsAutoEntry");
				settings.isNotGenerateEntry = patternCursor.getBool("IsNotGenerateEntry");
				changeStores = patternCursor.getBool("IsChangeStores");
				int whatPrice = patternCursor.getInt("DefPrice");
				// DefPrice indexes priceTypes directly; a value outside the array throws, and
				// onCreate logs that as Acc286 and closes the screen.
				settings.defPrice = AppSettings.priceTypes[whatPrice];
				defStoreOutGuid = patternCursor.getGuid("DefStoreGUID");
				settings.isDeleteFinal = patternCursor.getBool("IsDeleteFinal");
			} else {
				errorSettingClose();
				return;
			}
		} finally {
			if (patternCursor != null) {
				patternCursor.close();
			}
		}
		
		sql = SqlTextBuilder.append(new StringBuilder(" select BillsPatterns.* from TransferPatterns "
				+ " inner join BillsPatterns on BillsPatterns.GUID = TransferPatterns.PatternsInGUID "
				+ " where TransferPatterns.GUID = '"),
				sqlLiteral(patternGuid), "' ");
		// Cleared so that, if the second rawQuery throws, the finally below does not close the
		// first cursor a second time.
		patternCursor = null;
		
		try {
			patternCursor = AppContext.getDefinitionsDb().rawQuery(sql);
			patternCursor.moveToFirst();
			if (patternCursor.isAfterLast() == false) {
				billInPatternGuid = patternCursor.getGuid("GUID");
				// These overwrite the outgoing pattern's flags, so the incoming bill pattern
				// decides IsPrice, IsUnity, IsNotes, IsAutoEntry and IsNotGenerateEntry, while
				// DefPrice and IsDeleteFinal stay from the outgoing pattern.
				settings.isPrice = patternCursor.getBool("IsPrice");
				settings.isUnity = patternCursor.getBool("IsUnity");
				settings.isNotes = patternCursor.getBool("IsNotes");
				settings.isAutoEntry = patternCursor.getBool("IsAutoEntry");
				settings.isNotGenerateEntry = patternCursor.getBool("IsNotGenerateEntry");
				defStoreInGuid = patternCursor.getGuid("DefStoreGUID");
			} else {
				errorSettingClose();
				return;
			}
		} finally {
			if (patternCursor != null) {
				patternCursor.close();
			}
		}
		
		// Without the final-delete permission, onLeave always takes the recycle-bin path.
		if (!AppSettings2.canDeleteFinal()) {
			settings.isDeleteFinal = false;
		}
		
		// IsNotGenerateEntry overrides auto entry, so a pattern with both flags set passes the
		// auto-entry check below.
		if (settings.isNotGenerateEntry) {
			settings.isAutoEntry = false;
		}

		settings.isStoreIn = false;
		
		// Patterns that still have auto entry set are not handled by this screen: it logs the flag
		// and closes.
		if (settings.isAutoEntry) {
			ArbGlobal.addMes("isAutoEntry=true");
			errorSettingClose();
			return;
		}

		documentTitle = title;
		startSetting();
		gravityTextView(R.id.layoutCards2);
		if (AppSettings2.isSimpleMode
				|| (!AppState.hasItemsDetails(patternGuid) && !AppState
						.hasServiceDetails(patternGuid)) || AppState.appType == 10) {
			findViewById(R.id.layout_bill_details_items).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Must follow loadPattern, because it reads patternGuid, changeStores and both default stores.
	 * It sets the table and column names and the pattern filter, loads the detail definitions,
	 * binds the widgets, then runs the base startSetting and finally loadBillButtons once every
	 * view it might use is bound.
	 */
	@Override
	public final void startSetting() {
		tableName = "TransferOperation";
		numberColumn = "Number";
		dateColumn = "Date";
		sortColumn = dateColumn;
		
		// patternFilter selects only this transfer pattern; filter adds the recycle-bin clause and
		// is used both by buildSearchQuery and by the numbering in saveTransfer.
		patternFilter = SqlTextBuilder.append(new StringBuilder(" (TransferPatternsGUID = '"), sqlLiteral(patternGuid), "') ");
		filter = SqlTextBuilder.append(new StringBuilder(" (TransferPatternsGUID = '"), sqlLiteral(patternGuid), "') ");
		
		// For pattern g the result is " (TransferPatternsGUID = 'g')  and (IsRecycleBin = 0) ".
		filter = SqlTextBuilder.append(new StringBuilder(), filter, " and (IsRecycleBin = 0) ");
		
		searchEnabled = true;

		// Numbering is not automatic here; saveTransfer computes the next number itself.
		isAutoNumber = false;

		hasDetails = false;

		loadDetails(patternGuid, true, false);

		setupHeader(false);

		dateEdit = (CalendarEdit) this.findViewById(R.id.editDate);
		dateEdit.attach(this);
		
		storesOutEdit = (StoresEdit) this.findViewById(R.id.editStoresOut);
		storesOutEdit.labelView = (TextView) this
				.findViewById(R.id.textStoresOut);
		storesOutEdit.attach(this);

		storesInEdit = (StoresEdit) this.findViewById(R.id.editStoresIn);
		storesInEdit.labelView = (TextView) this.findViewById(R.id.textStoresIn);
		storesInEdit.attach(this);		
		
		sourceButton00 = (ArbDbButton) this.findViewById(R.id.butSource00);
		sourceButton01 = (ArbDbButton) this.findViewById(R.id.butSource01);
		sourceLayout00 = (LinearLayout) this.findViewById(R.id.layoutSource00);
		sourceLayout01 = (LinearLayout) this.findViewById(R.id.layoutSource01);
		
		// A side is locked only when the pattern forbids changing stores and also names a default
		// store for it; otherwise the user can still pick a store.
		if (!changeStores && !defStoreInGuid.equals("00000000-0000-0000-0000-000000000000")) {
			storesInEdit.setEnabled(false);
		}
		
		if (!changeStores && !defStoreOutGuid.equals("00000000-0000-0000-0000-000000000000")) {
			storesOutEdit.setEnabled(false);
		}
		
		super.startSetting();
		
		loadBillButtons();
	}	
	
	/**
	 * Writes the outgoing bill with isStoreIn false and the detail list on the source store, then
	 * the incoming bill with isStoreIn true and the target store, then resets isStoreIn to false.
	 * Only after both bills does it insert or update the TransferOperation row that points at
	 * them. The new path ends with the insert, and the edit path below updates the row whose GUID
	 * is in savedGuid.
	 */
	public final boolean saveTransfer(boolean isSaveAndBack, boolean isSilent,
			boolean isNew) throws Exception {
		String storesOutGuid = storesOutEdit.getGUID();
		String storesInGuid = storesInEdit.getGUID();
		String date = dateEdit.getDate();
		String dateTime = dateEdit.getDateTime();
		String notes = notesEdit.getStr();
		SettingsRecord settingsRecord;
		if (isNew) {
			String billOutGuid = this.billOutGuid;
			String billInGuid = this.billInGuid;
			settingsRecord = AppContext.currentSettings;
			String currencyGuid = settingsRecord.currencyGuid;
			double avgCurrency = 1;
			double avgCurrencyQty = 1;
			String currencyName = "";

			// both bills share one bill data object
			BillData billData = this.createBillData(avgCurrencyQty);

			String billOutPatternGuid = this.billOutPatternGuid;
			String billInPatternGuid = this.billInPatternGuid;
			int shift = 0;

			// Each insertBill call gets a filter on its own bill pattern GUID.
			String billOutFilter = SqlTextBuilder.append(new StringBuilder(" (BillsPatternsGUID = '"),
					billOutPatternGuid, "') ");
			String billInFilter = SqlTextBuilder.append(new StringBuilder(" (BillsPatternsGUID = '"),
					billInPatternGuid, "') ");

			// isStoreIn must be false while the outgoing bill is written, so that getStoreGuid
			// returns the source store.
			settings.isStoreIn = false;

			detailList.setStoreGuid(storesOutGuid);
			
			insertBill(false, isSilent, billOutGuid, date, dateTime,
					billOutPatternGuid, shift, notes,
					"00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", storesOutGuid,
					"00000000-0000-0000-0000-000000000000", billData, currencyGuid,
					avgCurrency, currencyName, billOutFilter, false);

			// Switching to the target store for the incoming bill; its last insertBill argument is
			// true, where the outgoing call passes false.
			settings.isStoreIn = true;

			detailList.setStoreGuid(storesInGuid);
			insertBill(false, isSilent, billInGuid, date, dateTime,
					billInPatternGuid, shift, notes, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
					storesInGuid, "00000000-0000-0000-0000-000000000000", billData, currencyGuid,
					avgCurrency, currencyName, billInFilter, true);
			
			// Restored so that later getStoreGuid calls return the source store again.
			settings.isStoreIn = false;

			// The next number is the maximum among rows matching filter plus one, e.g. a maximum
			// of 41 in this pattern gives 42.
			int number = AppContext.getMaxNumber(tableName, filter) + 1;
			String guid = ArbSQLGlobal.newGuid();
			String sql = BindHelper.join(BindHelper.join(SqlTextBuilder.append(new StringBuilder(" insert into "),
					tableName,
					"  (Number, GUID, Date, DateTime, Notes, BillInGUID, BillOutGUID, TransferPatternsGUID, DeviceSave, DeviceID, SecurityID, IsOffline, ModifiedDate, UserGUID) "),
					" values "), " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			// The 14 placeholders bind by 1-based index in the same order as the column list
			// above, so a column added to the list needs a matching bind at the same position.
			ArbDbStatement statement = AppContext.getDataDb().compileStatement(sql);
			statement.bindInt(1, number);
			statement.bindGuid(2, guid);
			statement.bindDate(3, date);
			statement.bindDateTime(4, dateTime);
			statement.bindStr(5, notes);
			statement.bindGuid(6, billInGuid);
			statement.bindGuid(7, billOutGuid);
			statement.bindGuid(8, patternGuid);
			statement.bindInt(9, AppContext.getDeviceSave());
			statement.bindInt(10, AppSettings2.deviceId);
			statement.bindInt(11, securityId);
			statement.bindBool(12, settingsRecord.isOffline);
			statement.bindDateTime(13, AppContext
					.getDateTimeNow());
			statement.bindGuid(14, AppContext.userGuid);
			statement.executeInsert();
			// savedGuid is the key that the edit path's update uses later.
			savedGuid = guid;
			savedNumber = number;
			showMes(R.string.meg_added_successfully);
			return true;
		}
		String sql;

		String billOutGuid = this.billOutGuid;
		String billInGuid = this.billInGuid;
		// The edit path reads the default currency (IsDef = 1) from the definitions database,
		// whereas the new path takes currencyGuid from currentSettings.
		String currencyGuid = AppContext.getDefinitionsDb().getValueGuid("Currency", "GUID",
				"IsDef = 1");
		double avgCurrency = 1;
		double avgCurrencyQty = 1;
		String currencyName = "";

		// both bills share one bill data object
		BillData billData = this.createBillData(avgCurrencyQty);

		String billOutPatternGuid = this.billOutPatternGuid;
		String billInPatternGuid = this.billInPatternGuid;
		int shift = 0;

		settings.isStoreIn = false;
		
		detailList.setStoreGuid(storesOutGuid);

		// Same order as on insert: outgoing bill on the source store first, then incoming on the
		// target store.
		updateBill(billOutGuid, date, dateTime, billOutPatternGuid,
				shift, notes, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
				storesOutGuid, "00000000-0000-0000-0000-000000000000", billData, currencyGuid,
				avgCurrency, currencyName, false);

		settings.isStoreIn = true;

		detailList.setStoreGuid(storesInGuid);

		updateBill(billInGuid, date, dateTime, billInPatternGuid,
				shift, notes, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", storesInGuid,
				"00000000-0000-0000-0000-000000000000", billData, currencyGuid, avgCurrency, currencyName, true);

		settings.isStoreIn = false;

		// The update is keyed by savedGuid and leaves Number and TransferPatternsGUID as they were
		// stored.
		sql = SqlTextBuilder.append(new StringBuilder(" update "), tableName,
				" set  Date = ?, DateTime = ?, Notes = ?, BillOutGUID = ?, BillInGUID = ?, SecurityID = ?,"
				+ " IsOffline = ?, DeviceSave = ?, DeviceID = ?, ModifiedDate = ?, UserGUID = ? "
				+ " where GUID = ? ");

		ArbDbStatement statement = AppContext.getDataDb().compileStatement(sql);
		statement.bindDate(1, date);
		statement.bindDateTime(2, dateTime);
		statement.bindStr(3, notes);
		statement.bindGuid(4, billOutGuid);
		statement.bindGuid(5, billInGuid);
		statement.bindInt(6, securityId);
		settingsRecord = AppContext.currentSettings;
		statement.bindBool(7, settingsRecord.isOffline);
		statement.bindInt(8, AppContext.getDeviceSave());
		statement.bindInt(9, AppSettings2.deviceId);
		statement.bindDateTime(10, AppContext
				.getDateTimeNow());
		statement.bindGuid(11, AppContext.userGuid);
		statement.bindGuid(12, savedGuid);
		statement.executeUpdate();
		
		showMes(R.string.meg_update_successfully);
		return true;
	}

	/**
	 * With isDeleteFinal set, the base onLeave runs and both bills are finally deleted with their
	 * default stores, the incoming bill flagged true. Otherwise the row goes to the recycle bin,
	 * the bills are recycled only when not in remote mode, and listeners are notified. The local
	 * storeGuid holds billOutGuid, so the second recycleBill call receives the outgoing bill's
	 * GUID.
	 */
	@Override
	public final void onLeave() throws Exception {
		if (settings.isDeleteFinal) {
			super.onLeave();
			AppState
					.deleteBillFinal(billInGuid, defStoreInGuid, true);
			AppState.deleteBillFinal(billOutGuid, defStoreOutGuid,
					false);
		} else {
			String billGuid = this.billInGuid;
			String storeGuid = this.billOutGuid;

			AppLog.moveToRecycleBin("TransferOperation", savedGuid);
			
			if (!AppSettings2.isRemoteMode()) {
				AppState.recycleBill(billGuid, defStoreInGuid, true);
				AppState.recycleBill(storeGuid, defStoreOutGuid, false);
			}
			BaseDocumentActivity.notifyChanged("");
		}
	}
	
	/**
	 * With unsaved changes, the input must validate before the retry print thread starts, and
	 * failed validation prints nothing; an unchanged record goes straight to ClickPrintThread. The
	 * progress dialog is shown before either thread starts.
	 */
	@Override
	public void clickPrint(View view) {
		boolean isPrintAndNew = AppFeatures.printAndNew;
		if (!isUnchanged()) {
			if (validateInput()) {
				try {
					showProgress(view, R.string.print_please_wait, false);
					new ClickPrintRetryThread(TransferOperation.this, view,
							isPrintAndNew).start();

				} catch (Exception e) {
					ArbGlobal.addError("Acc906", e);
				}
			}
		} else {
			showProgress(view, R.string.print_please_wait, false);
			new ClickPrintThread(TransferOperation.this, view, isPrintAndNew)
					.start();
		}
	}	

	/**
	 * Joins both bills to fetch their store GUIDs together with the header fields. The details are
	 * loaded here, while the field updates are posted to the UI thread, which then owns the cursor
	 * and closes it in its finally block.
	 */
	@Override
	public final void loadRecord(String guid, int modifiedSecurityValue) throws Exception {
		super.loadRecord(guid, modifiedSecurityValue);		
		
		String sql = SqlTextBuilder.concat("  select TransferOperation.Number, TransferOperation.Date, TransferOperation.Notes,"
				+ " BillOutGUID, BillInGUID "
				+ ", BillsOut.StoreGUID as StoreOutGUID "
				+ ", BillsIn.StoreGUID as StoreInGUID"
				+ ", TransferOperation.SecurityID, TransferOperation.ModifiedDate, TransferOperation.UserGUID"
				+ " from TransferOperation "
				+ "  inner join Bills as BillsOut on BillsOut.GUID = TransferOperation.BillOutGUID "
				+ "  inner join Bills as BillsIn on BillsIn.GUID = TransferOperation.BillInGUID ",
				BindHelper.surround(" where TransferOperation.GUID = '", sqlLiteral(guid), "'"));

		final ArbDbCursor cursor = AppContext.getDataDb().rawQuery(sql);		
		
		boolean posted = false;
		try {
		cursor.moveToFirst();
		if (cursor.isAfterLast() == false) {
			loadHeader(cursor);
			
			final String billOutGuidValue = cursor.getGuid("BillOutGUID");
			
			// The detail grid is filled from the outgoing bill alone.
			detailList.loadBill(billOutGuidValue);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The cursor is still on the first row here, because nothing moves it
						// between posting and running.
						String date = cursor.getDate("Date");

						dateEdit.setDate(date);

						notesEdit.setText(cursor.getStr("Notes"));
						storesOutEdit.setGUID(cursor.getGuid("StoreOutGUID"));
						storesInEdit.setGUID(cursor.getGuid("StoreInGUID"));
						billOutGuid = cursor.getGuid("BillOutGUID");
						billInGuid = cursor.getGuid("BillInGUID");

						String outGuid = billOutGuid;
						// Button 01 gets the outgoing bill and 00 the incoming bill; the returned
						// pattern GUIDs then drive updateSourceVisibility.
						billOutPatternGuid = loadBillPatternName(TransferOperation.this, sourceButton01, outGuid);
						
						String inGuid = billInGuid;		
						billInPatternGuid = loadBillPatternName(TransferOperation.this, sourceButton00, inGuid);

						updateSourceVisibility();
						
						refreshDetails();
						setLoaded(true);
						
						refreshTotals();
						refreshView();
					} catch (Exception e) {
						ArbGlobal.addError("Acc787", e);
					} finally {
						// The cursor is closed and the detail list refreshed even when loading the
						// fields failed.
						try {
							if (cursor != null){
								cursor.close();
							}
							detailList.refresh();
						} catch (Exception e2) {
							ArbGlobal.addError("Acc777", e2);
						}
					}
				}
			});
			// Once the runnable is posted it owns the cursor; the finally below closes it only
			// when there was no row or posting never happened.
			posted = true;
		}
		} finally {
			if (!posted) {
				cursor.close();
			}
		}
	}

	/**
	 * The reset is posted to the UI thread because resetFields changes views, and it happens only
	 * after save-and-back with isNewAfterAdd set.
	 */
	@Override
	public final void onAfterAdd(final boolean isSaveAndBack, boolean isSilent) {
		super.onAfterAdd(isSaveAndBack, isSilent);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSaveAndBack) {
					if (AppSettings2.isNewAfterAdd)
						resetFields();
				}
			}
		});
	}

	/**
	 * Same rule as onAfterAdd, but gated by isNewAfterEdit.
	 */
	@Override
	public final void onAfterEdit(final boolean isSaveAndBack, boolean isSilent) {
		super.onAfterEdit(isSaveAndBack, isSilent);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSaveAndBack) {
					if (AppSettings2.isNewAfterEdit)
						resetFields();
				}
			}
		});
	}

	/**
	 * Each source layout is shown only when its bill's pattern GUID is not all-zero: layout01 for
	 * the outgoing bill and layout00 for the incoming bill.
	 */
	public final void updateSourceVisibility() {

		if (!billOutPatternGuid.equals("00000000-0000-0000-0000-000000000000")) {
			sourceLayout01.setVisibility(View.VISIBLE);
		} else {
			sourceLayout01.setVisibility(View.GONE);
		}
		
		if (!billInPatternGuid.equals("00000000-0000-0000-0000-000000000000")) {
			sourceLayout00.setVisibility(View.VISIBLE);
		} else {
			sourceLayout00.setVisibility(View.GONE);
		}
	}	
	
	@Override
	public final void resetFields() {
		// Fresh GUIDs are assigned before the base reset, so the next new save inserts both bills
		// under new keys instead of the ones last loaded.
		billOutGuid = ArbSQLGlobal.newGuid();
		billInGuid = ArbSQLGlobal.newGuid();

		super.resetFields();
		try {
			
			// Both source layouts are hidden, and the stores return to the pattern defaults read
			// by loadPattern.
			sourceLayout01.setVisibility(View.GONE);
			sourceLayout00.setVisibility(View.GONE);
			storesOutEdit.setGUID(defStoreOutGuid);
			storesInEdit.setGUID(defStoreInGuid);

			refreshTotals();
			refreshView();
		} catch (Exception e) {
			ArbGlobal.addError("Acc490", e);
		}
	}

	/**
	 * Opens the Bills screen on the incoming bill with its pattern, and does nothing while the
	 * bill GUID is all-zero; errors are logged as Acc784.
	 */
	@Override
	public void clickSource00(View v) {
		try {
			if (billInGuid.equals("00000000-0000-0000-0000-000000000000"))
				return;
			Intent intent = new Intent(this, Bills.class);
			intent.putExtra("PatternsGUID", billInPatternGuid);
			intent.putExtra("GUID", billInGuid);
			startActivity(intent);
		} catch (Exception e) {
			ArbGlobal.addError("Acc784", e);
		}
	}

	/**
	 * Mirror of clickSource00 for the outgoing bill, logging Acc785.
	 */
	@Override
	public void clickSource01(View v) {
		try {
			if (billOutGuid.equals("00000000-0000-0000-0000-000000000000"))
				return;
			Intent intent = new Intent(this, Bills.class);
			intent.putExtra("PatternsGUID", billOutPatternGuid);
			intent.putExtra("GUID", billOutGuid);

			startActivity(intent);
		} catch (Exception e) {
			ArbGlobal.addError("Acc785", e);
		}
	}

	/**
	 * saveTransfer toggles isStoreIn between the two bill writes, so this returns the target store
	 * for the incoming bill and the source store otherwise.
	 */
	@Override
	public final String getStoreGuid() {
		if (settings.isStoreIn) {
			return storesInEdit.getGUID();
		} else {
			return storesOutEdit.getGUID();
		}
	}	
	
	@Override
	public final String getBillOutGuid() {
		return billOutGuid;
	}
	
	/**
	 * The layout must be set before loadPattern, because startSetting looks up views in it. Any
	 * exception is logged as Acc286 and the screen closes.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (AppSettings2.isLandscape) {
				setContentView(R.layout.move_stores_landscape);
			} else {
				setContentView(R.layout.move_stores_portrait);
			}
			loadPattern();

			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleMain2);
			gravityLayoutView(R.id.layoutTitleItems);
		} catch (Exception e) {
			ArbGlobal.addError("Acc286", e);
			errorSettingClose();
		}
	}
}
