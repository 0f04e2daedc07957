/*
 * Edits offer forms stored in the OffersForm table: each form has a name, a group, a material, a
 * quantity, a DiscOffer value and an offer type, plus detail rows in OffersFormItems. onCreate
 * picks a layout and calls initSettings, which configures the inherited operation and then calls
 * startSetting to bind the views. loadRecord reads one row and fills the views on the UI thread.
 * saveInsert and saveUpdate both go through the checks in saveRecord before insertRecord or
 * updateRecord writes the row. After each write, rebuildSources replaces the form's
 * OffersFormSource rows with one row per matching pattern.
 */
package acc.app.accapp;

import common.AddedRunnable;
import common.BaseOperation;
import common.BindHelper;
import common.PrintTask;
import common.SpinnerKeys;
import common.UpdatedRunnable;

import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.OfferTypeSpinner;
import acc.db.arbdatabase.AccessMode;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.ArbDBEditText;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class OffersMaterials extends BaseOperation {

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// The layout is chosen from the global landscape setting; both layouts must define
			// every view id that startSetting looks up.
			if (AppSettings2.landscape) {
				setContentView(R.layout.offers_materials_landscape);
			}
			else {
				setContentView(R.layout.offers_materials_portrait);
			}

			initSettings();
		}
		catch (Exception ex) {
			// Any setup failure is logged under this code and the screen is closed through
			// errorSettingClose; the return keeps onCreate from continuing.
			ArbGlobal.addError("Acc286", ex);
			errorSettingClose();
			return;
		}
	}

	/**
	 * Deletes every OffersFormSource row of parentGuid, then inserts one row per visible
	 * PosPatterns row with TypeMerge 0, then one per BillsPatterns row that passes the filter
	 * below. Because the old rows are deleted first, calling this again after each save does not
	 * duplicate sources. Any database error propagates to the caller.
	 */
	public static void rebuildSources(String parentGuid) throws Exception {
		String sql = BindHelper
				.concatParts(
						"delete from OffersFormSource where ParentGUID = '",
						parentGuid, "'");

		acc.db.arbdatabase.AppContext.getDatabase().execSQL(sql);

		sql = " select GUID from PosPatterns where (IsView = 1) and (TypeMerge = 0) ";

		arb.mhm.arbsqlserver.ArbDbCursor cursor = acc.db.arbdatabase.AppContext
				.getReadDatabase().rawQuery(sql);

		// The counter is shared by both loops, so bill patterns continue the numbering: two pos
		// patterns and three bill patterns give numbers 1 to 5.
		int sourceNumber = 0;

		try {
			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				String guid = cursor.getGuid("GUID");

				sourceNumber++;

				insertSource(sourceNumber, parentGuid, guid);

				cursor.moveToNext();
			}
		}
		finally {
			// The cursor is closed even when insertSource throws, and the exception still reaches
			// the caller.
			cursor.close();
		}

		sql = " select GUID from BillsPatterns where (IsView = 1) and (Type = 1) and (BillType = 1) and (IsNotPostWarehouses = 0) ";

		cursor = acc.db.arbdatabase.AppContext.getReadDatabase().rawQuery(sql);

		try {
			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				String guid = cursor.getGuid("GUID");

				sourceNumber++;

				insertSource(sourceNumber, parentGuid, guid);

				cursor.moveToNext();
			}
		}
		finally {
			cursor.close();
		}
	}

	/**
	 * These views are looked up in startSetting and stay null until it has run.
	 */
	public GroupsEdit groupsEdit;
	public MaterialsEdit materialsEdit;

	public OfferTypeSpinner offerTypeSpinner;

	public ArbDBEditText qtyEdit;

	public ArbDBEditText priceEdit;

	/**
	 * Sets the operation flags and then runs startSetting. Users with a level below 2 get no save
	 * option. startSetting assigns defaultValue again, so values[0] replaces the values[6] set
	 * here.
	 */
	public final void initSettings() {
		operationSettings.hasDetails = true;
		operationSettings.hasSave = true;

		if ((AppSettings2.getUserLevel() < 2)) {
			operationSettings.hasSave = false;
		}

		operationSettings.showNumber = false;
		operationSettings.showSearch = false;
		operationSettings.isLocked = false;
		operationSettings.showHeader = false;
		operationSettings.defaultValue = acc.db.arbdatabase.AppSettings.values[6];

		startSetting();

		gravityLayoutView(R.id.layoutTitleMain);
		gravityLayoutView(R.id.layoutTitleItems);

		// Resetting the flag last means the view setup above leaves the screen with no pending
		// changes.
		hasChanges = false;
	}

	@Override
	public final void startSetting() {
		// Tells the base class to work on OffersForm, identified and sorted by Number, with no
		// filter and with list delete and edit turned off.
		tableName = "OffersForm";
		codeField = "Number";
		nameField = "Name";
		sortField = "Number";
		filter = "";
		allowDelete = false;
		allowEdit = false;

		operationSettings.defaultValue = acc.db.arbdatabase.AppSettings.values[0];
		operationSettings.showSearch = false;
		operationSettings.showNumber = false;

		title = acc.db.arbdatabase.AppContext
				.getString(R.string.offers_materials);

		setupScreen("offers_materials", false, false);

		setListVisible(false);

		nameEdit = (ArbDBEditText) findViewById(R.id.editName);

		groupsEdit = (GroupsEdit) findViewById(R.id.editGroupsMain);
		groupsEdit.titleView = (TextView) findViewById(R.id.textGroupsMain);
		groupsEdit.setup(this, false);

		materialsEdit = (MaterialsEdit) findViewById(R.id.editMaterialsMain);
		materialsEdit.titleView = (TextView) findViewById(R.id.textMaterialsMain);
		materialsEdit.setup(this, false);

		offerTypeSpinner = (OfferTypeSpinner) findViewById(R.id.spinnerType);
		try {
			// A failure to fill the spinner is only logged, and setup carries on.
			offerTypeSpinner.init(this, null, SpinnerKeys.offerTypes);
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc229", ex);
		}

		qtyEdit = (ArbDBEditText) findViewById(R.id.editQtyMain);
		priceEdit = (ArbDBEditText) findViewById(R.id.editDiscMain);

		// Type index 0 enables the quantity and shows the bill details. Index 1 enables the price
		// and hides the details. Any other index disables both and hides the details. INVISIBLE
		// keeps the space the details take in the layout.
		offerTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						try {
							int index = offerTypeSpinner.getIndex();

							qtyEdit.setEnabled(index == 0);
							priceEdit.setEnabled(index == 1);

							if (index == 0) {
								findViewById(R.id.include_bill_details)
										.setVisibility(View.VISIBLE);
							}
							else {
								findViewById(R.id.include_bill_details)
										.setVisibility(View.INVISIBLE);
							}
						}
						catch (Exception ex) {
							ArbGlobal.addError("Acc781", ex);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// In Block access mode the whole save area is hidden.
		if (getAccessMode() == AccessMode.Block) {
			findViewById(R.id.layoutSave).setVisibility(View.GONE);
		}

		// The base setup runs only after the table settings and view fields above have been
		// assigned, and the detail items are loaded last.
		super.startSetting();

		loadItems();
	}

	/**
	 * Builds a select over OffersForm that returns Number twice, as Number and as Code. Searching
	 * "ab" with an empty filter adds " where (coalesce(OffersForm.Name, '') LIKE '%ab%')". Names
	 * that are null count as empty text, and a non-empty filter is added with "and". If anything
	 * throws, the error is logged and the text built so far is returned.
	 */
	@Override
	public final String buildSearchQuery(String searchText) {
		super.buildSearchQuery(searchText);

		String query = "";

		try {
			String where = filter;
			String cond = "";

			if (!searchText.equals("")) {
				// quotes are doubled so the text stays inside the SQL literal
				cond = " (coalesce(OffersForm.Name, '') LIKE '%" + searchText.replace("'", "''")
						+ "%') ";
			}

			query = " select OffersForm.Number as Number, OffersForm.GUID as GUID, OffersForm.Number as Code, OffersForm.Name ";
			query = " select OffersForm.Number as Number, OffersForm.GUID as GUID, OffersForm.Number as Code, OffersForm.Name  from OffersForm ";

			if (!cond.equals("")) {
				query += " where " + cond;

				if (!where.equals("")) {
					query += (" and " + where);
				}
			}
			else {
				if (!where.equals("")) {
					query += " where " + where;
				}
			}
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc259", ex);
		}

		return query;
	}

	@Override
	public final String getItemsTableName() {
		return "OffersFormItems";
	}

	/**
	 * Buttons are disabled before the wait dialog opens; they are not re-enabled here. The dialog
	 * is handed to PrintTask, which runs the print.
	 */
	@Override
	public void clickPrint(View view) {
		try {
			setButtonsEnabled(false);

			ProgressDialog progressDialog = ProgressDialog.show(
					this,
					"",
					acc.db.arbdatabase.AppContext
							.getString(R.string.print_please_wait), true);

			PrintTask printTask = new PrintTask(progressDialog);

			printTask.start();
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc903", ex);
		}
	}

	/**
	 * Reads the row with this GUID. If it exists, fillFields runs and the detail list is pointed
	 * at the form. A Runnable on the UI thread then copies the columns into the views and reloads
	 * the details. The Runnable owns the cursor and closes it. If the row is missing the cursor is
	 * closed at once, and if fillFields throws it is closed before the exception is rethrown.
	 */
	@Override
	public final void loadRecord(String guid, int code) throws Exception {
		super.loadRecord(guid, code);

		String where = BindHelper.concatParts(" where GUID = '", guid, "'");

		String query;

		query = BindHelper
				.concatTwo(
						" select Number, Name, Type, DiscOffer, GroupGUID, MaterialGUID, Qty, SecurityID, ModifiedDate, UserGUID from "
								+ tableName, where);

		arb.mhm.arbsqlserver.ArbDbCursor cursor = acc.db.arbdatabase.AppContext
				.getDatabase().rawQuery(query);

		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			try {
				fillFields(cursor);

				String parentGuid = guid;

				detailList.setParentGuid(parentGuid);
			}
			catch (Exception ex) {
				cursor.close();
				throw ex;
			}

			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					arb.mhm.arbsqlserver.ArbDbCursor cursor2 = cursor;

					try {
						nameEdit.setStr(cursor2.getStr("Name"));
						groupsEdit.setGUID(cursor2.getGuid("GroupGUID"));
						materialsEdit.setGUID(cursor2.getGuid("MaterialGUID"));

						qtyEdit.setQty(cursor2.getDouble("Qty"));
						priceEdit.setPrice(cursor2.getDouble("DiscOffer"));

						offerTypeSpinner.setIndex(cursor2.getInt("Type"));

						refreshView();

						setLoadedState(true);

						updateTotals();
					}
					catch (Exception ex) {
						ArbGlobal.addError("Acc783", ex);
					}
					finally {
						try {
							// Placed in finally so the cursor is closed and the details reloaded
							// even when filling a view fails.
							if (cursor2 != null) cursor2.close();

							detailList.reload();
						}
						catch (Exception ex) {
							ArbGlobal.addError("Acc777", ex);
						}
					}
				}
			});
		}
		else {
			cursor.close();
		}
	}

	/**
	 * Buttons are disabled before the base class prepares a new record; prepareEdit below does the
	 * same for editing.
	 */
	@Override
	public final void prepareNew() {
		setButtonsEnabled(false);

		super.prepareNew();
	}

	@Override
	public final void prepareEdit() {
		setButtonsEnabled(false);

		super.prepareEdit();
	}

	/**
	 * The base result is ignored. Only saveRecord decides success, in insert mode.
	 */
	@Override
	public final boolean saveInsert(boolean addNew, boolean completeMode)
			throws Exception {
		super.saveInsert(addNew, completeMode);

		return saveRecord(addNew, completeMode, true);
	}

	@Override
	public final boolean saveUpdate(boolean addNew, boolean completeMode)
			throws Exception {
		super.saveUpdate(addNew, completeMode);

		return saveRecord(addNew, completeMode, false);
	}

	/**
	 * The form's source rows are removed before the base class deletes its other children.
	 */
	@Override
	public final void deleteChildren() throws Exception {
		String sql = "delete from OffersFormSource where ParentGUID = '"
				+ currentGuid + "'";

		acc.db.arbdatabase.AppContext.getDatabase().execSQL(sql);

		super.deleteChildren();
	}

	@Override
	public void clickSave(View view) {
		setButtonsEnabled(false);

		super.clickSave(view);
	}

	/**
	 * Checks run in this order: no detail rows with type 0, then an empty name, then a quantity of
	 * 0. Each failure shows a message and returns false. A type 1 form with no details passes the
	 * first check. Any exception is logged and also returns false.
	 */
	public final boolean saveRecord(boolean addNew, boolean completeMode, boolean insert) {
		try {
			if (detailList.getCount() == 0
					&& offerTypeSpinner.getIndex() == 0) {
				acc.db.arbdatabase.AppContext
						.showMessage(R.string.meg_no_details);

				return false;
			}

			String groupGuid = groupsEdit.getGUID();
			String materialGuid = materialsEdit.getGUID();

			String name = nameEdit.getStr();
			int type = offerTypeSpinner.getIndex();

			double qty = qtyEdit.getDouble();
			double offer = priceEdit.getDouble();

			if (name.equals("")) {
				acc.db.arbdatabase.AppContext
						.showMessage(R.string.meg_check_name);

				return false;
			}

			// Only an exact zero is rejected; a negative quantity passes this check.
			if (qty == 0) {
				acc.db.arbdatabase.AppContext
						.showMessage(R.string.meg_check_qty);

				return false;
			}

			if (insert) {
				return insertRecord(addNew, groupGuid, materialGuid, qty,
						offer, name, type);
			}
			else {
				return updateRecord(addNew, groupGuid, materialGuid, qty,
						offer, name, type);
			}
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc402", ex);

			return false;
		}
	}

	/**
	 * The number is one more than the value from getNextNumber, and the GUID is new. currentGuid
	 * is set before refreshRecord and rebuildSources, so both work on the inserted row. The UI
	 * work that follows the insert is handed to AddedRunnable with the addNew flag.
	 */
	public final boolean insertRecord(final boolean addNew, String groupGuid,
			String materialGuid, double qty, double offer, String name,
			final int type) {
		try {
			int number = 1 + acc.db.arbdatabase.AppContext.getNextNumber(
					tableName, filter);
			String guid = arb.mhm.arbsqlserver.ArbSQLGlobal.newGuid();

			String sql;

			sql = " insert into " + tableName + " ";
			sql += " (Number, GUID, GroupGUID, MaterialGUID, Qty, DiscOffer, Name, Type, ";
			sql += " ModifiedDate, UserGUID) ";
			sql += " values ";
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			arb.mhm.arbsqlserver.ArbDbStatement statement = acc.db.arbdatabase.AppContext
					.getDatabase().compileStatement(sql);

			// Pre-increment makes the first bind use index 1. The bind order must match the ten
			// columns listed above.
			int index = 0;

			statement.bindInt(++index, number);
			statement.bindGuid(++index, guid);
			statement.bindGuid(++index, groupGuid);
			statement.bindGuid(++index, materialGuid);
			statement.bindDouble(++index, qty);
			statement.bindDouble(++index, offer);
			statement.bindStr(++index, name);
			statement.bindInt(++index, type);
			statement.bindDateTime(++index,
					acc.db.arbdatabase.AppContext.getDateTimeNow());
			statement.bindGuid(++index,
					acc.db.arbdatabase.AppContext.currentUserGuid);

			statement.executeInsert();

			currentGuid = guid;

			refreshRecord(currentGuid, false, operationSettings.isLocked);

			rebuildSources(currentGuid);

			// finish inserting
			this.runOnUiThread(new AddedRunnable(this, addNew));

			acc.db.arbdatabase.AppContext
					.showMessage(R.string.meg_added_successfully);

			return true;
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc1039", ex);
			return false;
		}
	}

	/**
	 * Number and GUID are left as they are. The eight new values are bound first, then currentGuid
	 * fills the ninth placeholder in the WHERE clause.
	 */
	public final boolean updateRecord(final boolean addNew, String groupGuid,
			String materialGuid, double qty, double offer, String name,
			final int type) {
		try {
			String whereCond = " where GUID = ? ";
			String sql = " update " + tableName + " set ";
			sql += " GroupGUID = ?, MaterialGUID = ?, Qty = ?, DiscOffer = ?, Name = ?, ";
			sql += " Type = ?, ModifiedDate = ?, UserGUID = ? ";

			sql += whereCond;

			arb.mhm.arbsqlserver.ArbDbStatement statement = acc.db.arbdatabase.AppContext
					.getDatabase().compileStatement(sql);

			int index = 0;

			statement.bindGuid(++index, groupGuid);
			statement.bindGuid(++index, materialGuid);
			statement.bindDouble(++index, qty);
			statement.bindDouble(++index, offer);
			statement.bindStr(++index, name);
			statement.bindInt(++index, type);
			statement.bindDateTime(++index,
					acc.db.arbdatabase.AppContext.getDateTimeNow());
			statement.bindGuid(++index,
					acc.db.arbdatabase.AppContext.currentUserGuid);
			statement.bindGuid(++index, currentGuid);

			statement.executeUpdate();

			refreshRecord(currentGuid, false, operationSettings.isLocked);

			rebuildSources(currentGuid);

			this.runOnUiThread(new UpdatedRunnable(this, addNew));

			acc.db.arbdatabase.AppContext
					.showMessage(R.string.meg_update_successfully);

			return true;
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc648", ex);

			return false;
		}
	}

	@Override
	public final void clearInputs() {
		super.clearInputs();

		try {
			groupsEdit.clear();
			materialsEdit.clear();

			// New forms start with a quantity of 1, so they pass the zero-quantity check in
			// saveRecord unless the user changes it.
			qtyEdit.setQty(1);

			updateTotals();

			updateButtons();
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc509", ex);
		}
	}

	/**
	 * Writes one source row with a fresh GUID that links the pattern to the parent form. Errors go
	 * to the caller.
	 */
	public static void insertSource(int number, String parentGuid,
			String patternGuid) throws Exception {
		String sql;

		sql = " insert into OffersFormSource  ";
		sql += " (Number, GUID, PatternGUID, ParentGUID) ";
		sql += " values ";
		sql += " (?, ?, ?, ?) ";

		arb.mhm.arbsqlserver.ArbDbStatement statement = acc.db.arbdatabase.AppContext
				.getDatabase().compileStatement(sql);

		int index = 0;

		statement.bindInt(++index, number);
		statement.bindGuid(++index, arb.mhm.arbsqlserver.ArbSQLGlobal.newGuid());
		statement.bindGuid(++index, patternGuid);
		statement.bindGuid(++index, parentGuid);

		statement.executeInsert();
	}

}
