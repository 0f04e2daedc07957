/*
 * Provides the Android card screen for creating, editing and deleting user records in the Users
 * table, built on BaseCardActivity's column, bind and validation hooks. initLayout inflates the
 * layout and runs startSetting, which finds the widgets, picks tabs by AppState.licenseType and
 * then hands over to the base class. Loading a row fills the widgets through loadFromCursor, and
 * saving reads them back through bindInsertValues or bindUpdateValues, whose bind order must match
 * registerColumns and getUpdateColumns. Six ItemsAdapter lists for the current user are rebuilt by
 * the load methods on clear and on record change, and deleteRelatedRows hands them the user's
 * GUID. The fingerprint widgets share the fingerprintMac field, which is written to the Mac
 * column.
 */
package acc.app.accapp;

import common.AppState;
import common.ItemsAdapter;
import common.SpinnerKeys;

import acc.app.acclib.BranchsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.PriceCostSpinner;
import acc.app.acclib.PrintersEdit;
import acc.app.acclib.StoresEdit;
import acc.app.acclib.UserTypeSpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BaseCardActivity;
import acc.db.arbdatabase.DeviceUtil;
import acc.db.arbdatabase.FingerprintReader;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class CardUsers extends BaseCardActivity {

	/**
	 * The two price spinners are shifted by one against the stored AlertPrice and BanPrice values;
	 * see loadFromCursor and the bind methods.
	 */
	public PriceCostSpinner alertPriceSpinner, banPriceSpinner;
	public UserTypeSpinner userTypeSpinner;
	public CheckBox adminCheckBox, userCustomizationCheckBox,
			patternsOnlyCheckBox, offlineOnlyCheckBox;
	
	/**
	 * The fingerprint image starts a reader and shows its state, the delete image clears it, and
	 * the text view shows reader messages.
	 */
	public ImageView fingerprintImage, fingerprintDeleteImage;
	public TextView fingerprintText;
	
	public ArbDBEditText passwordEdit, confirmPasswordEdit, addressEdit,
			maxDiscRateEdit;

	public PrintersEdit printersEdit;
	public StoresEdit storesEdit;
	public BranchsEdit branchEdit;
	public CostEdit costEdit;
	
	/**
	 * Built by the load methods from currentGuid and reused by deleteRelatedRows, so each of these
	 * is replaced whenever its list is reloaded.
	 */
	public ItemsAdapter cardsList, ordersList, billsList, bondsList, 
			reportsList, generalList;
	
	/**
	 * The Mac column value for this user; an empty string means no fingerprint is bound, and every
	 * fingerprint check compares against "".
	 */
	public String fingerprintMac = "";

	@Override
	public final void registerColumns() {

		// Columns are registered in the same order bindInsertValues binds them, Address first and
		// BanPrice last, fifteen in all; adding a column means adding its bind at the same
		// position.
		addColumn("Address");
		addColumn("MaxDiscRate");
		addColumn("Password");
		addColumn("PrinterGUID");
		addColumn("StoreGUID");
		addColumn("CostGUID");
		addColumn("BranchGUID");
		addColumn("Mac");
		addColumn("IsAdmin");
		addColumn("IsUserCustomization");
		addColumn("IsShowPatternsOnly");
		addColumn("IsOfflineWorkOnly");
		addColumn("Type");
		addColumn("AlertPrice");
		addColumn("BanPrice");

	}

	@Override
	public final void startSetting() {
		// Card settings are set before super.startSetting() at the end of this method.
		R_PJ_GUID_ = false;
		hasNumberField = true;
		cardTitle = getLang(R.string.card_users);
		tableName = "Users";
		setPowerTag("card_users",false, false);
		
		addRelatedTable("Bills");
		addRelatedTable("Pos");
		addRelatedTable("Bonds");
		addRelatedTable("EntryBonds");
		
		numberField = "Number";

		// The listeners below change fingerprintMac and then redraw through
		// refreshFingerprintState.
		fingerprintText = findViewById(R.id.textFingerprint);
		
		fingerprintImage = findViewById(R.id.imageFingerprint);
		fingerprintImage.setOnClickListener(new FingerprintClickListener());
		
		fingerprintDeleteImage = findViewById(R.id.imageFingerprintDelete);
		fingerprintDeleteImage.setOnClickListener(new FingerprintDeleteListener()); 
		
		passwordEdit = findViewById(R.id.editPassword);
		confirmPasswordEdit = findViewById(R.id.editConfirmPassword);
		addressEdit = findViewById(R.id.editAddress);
		maxDiscRateEdit = findViewById(R.id.editMaxDiscRate);
		adminCheckBox = findViewById(R.id.checkIsAdmin);
		userCustomizationCheckBox = findViewById(R.id.checkIsUserCustomization);
		patternsOnlyCheckBox = findViewById(R.id.checkIsShowPatternsOnly);
		offlineOnlyCheckBox = findViewById(R.id.checkIsOfflineWorkOnly);
		alertPriceSpinner = findViewById(R.id.spinnerAlertPrice);
		banPriceSpinner = findViewById(R.id.spinnerBanPrice);

		userTypeSpinner = findViewById(R.id.spinnerType);
		// A failure while filling the type spinner is logged as Acc229, and the rest of the setup
		// still runs.
		try {
			userTypeSpinner.load(this, null, SpinnerKeys.USER_TYPE);
		} catch (Exception e) {
			ArbGlobal.addError("Acc229",e);
		}

		branchEdit = findViewById(R.id.editBranchDef);
		branchEdit.labelView = findViewById(R.id.textBranchDef);
		// Each lookup edit gets its label view before init(this) is called.
		branchEdit.init(this);

		printersEdit = findViewById(R.id.editPrinters);
		printersEdit.labelView = findViewById(R.id.textPrinters);
		printersEdit.init(this);
		
		storesEdit = findViewById(R.id.editStores);
		storesEdit.labelView = findViewById(R.id.textStores);
		storesEdit.init(this);
		
		costEdit = findViewById(R.id.editCost);
		costEdit.labelView = findViewById(R.id.textCost);
		costEdit.init(this);

		alertPriceSpinner.init(this);
		banPriceSpinner.init(this);

		if (AppSettings2.isCostEnabled())
			findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
			
		// License types 4 and 13 hide the printer and store rows; the same two values also drop
		// the general tab further down.
		if(AppState.licenseType == 4 ||
			AppState.licenseType == 13){
			
			findViewById(R.id.layoutPrinters).setVisibility(View.GONE);
			findViewById(R.id.layoutStores).setVisibility(View.GONE);
			
		}		
		
		// Every tab spec is built, but only the main tab is always added; the others are added
		// just for the licenseType values listed beside them. Any failure here is logged as Acc196
		// and setup goes on.
		try {
			TabHost tabHost = findViewById(R.id.tab_host);
			tabHost.setup();

			TabHost.TabSpec mainTab = tabHost.newTabSpec("tabMain");
			mainTab.setIndicator(getLang(R.string.main));
			mainTab.setContent(R.id.tabMain);
	        tabHost.addTab(mainTab);
			
			TabHost.TabSpec posTab = tabHost.newTabSpec("tabPOS");
			posTab.setIndicator(getLang(R.string.pos));
			posTab.setContent(R.id.tabPOS);
				
			if(AppState.licenseType == 1 ||
					AppState.licenseType == 11)
				tabHost.addTab(posTab);
			
			TabHost.TabSpec cardsTab = tabHost.newTabSpec("tabCards");
			cardsTab.setIndicator(getLang(R.string.cards));
			cardsTab.setContent(R.id.tabCards);
				
			if(AppState.licenseType == 1 ||
				AppState.licenseType == 12 || 
					AppState.licenseType == 15 ||
					AppState.licenseType == 11)
				tabHost.addTab(cardsTab);
				
			TabHost.TabSpec billsTab = tabHost.newTabSpec("tabBills");
			billsTab.setIndicator(getLang(R.string.bills));
			billsTab.setContent(R.id.tabBills);
				
			if(AppState.licenseType == 1 ||
				AppState.licenseType == 12 ||
					AppState.licenseType == 15)
				tabHost.addTab(billsTab);
			
			TabHost.TabSpec bondsTab = tabHost.newTabSpec("tabBonds");
			bondsTab.setIndicator(getLang(R.string.bonds));
			bondsTab.setContent(R.id.tabBonds);

			if(AppState.licenseType == 1 ||
					AppState.licenseType == 12 ||
					AppState.licenseType == 15)
				tabHost.addTab(bondsTab);

			TabHost.TabSpec reportsTab = tabHost.newTabSpec("tabReports");
			reportsTab.setIndicator(getLang(R.string.reports));
			reportsTab.setContent(R.id.tabReports);
				
			if(AppState.licenseType == 1 ||
				AppState.licenseType == 12 ||
					AppState.licenseType == 15 ||
					AppState.licenseType == 11)
				tabHost.addTab(reportsTab);
				
			TabHost.TabSpec generalTab = tabHost.newTabSpec("tabGeneral");
			generalTab.setIndicator(getLang(R.string.general));
			generalTab.setContent(R.id.tabGeneral);
				
			if(AppState.licenseType != 13 &&
				AppState.licenseType != 4)
				tabHost.addTab(generalTab);

		} catch (Exception e) {
			
			ArbGlobal.addError("Acc196",e);
			
		}
		
		// On an MSSQL database a warning dialog is shown before the base setup runs.
		if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {

			showMesDialog(R.string.mes_warning_best_modify_windows_version);
			
		}
		
		// Base setup runs only after the fields above are set and the widgets are found; the
		// fingerprint text is centred after it.
		super.startSetting();
		
		fingerprintText.setGravity(Gravity.CENTER);
				
	}
	/**
	 * Appends size copies of txt to a, so that a category array keeps pace with a list that just
	 * grew by size entries. Example: a = {"X"}, txt = "Y", size = 2 gives {"X", "Y", "Y"}. With
	 * size 0 the same array a comes back, even if it is null.
	 */
	public static String[] repeatArray(String[] a, String txt, int size) {

		if (size == 0)
			return a;

		String[] aOut = new String[size];

		for (int i = 0; i < size; i++) {
			aOut[i] = txt;
		}

		return concatArrays(a, aOut);

	}

	/**
	 * Returns a new array holding aFirst followed by aSecond; when aFirst is null, aSecond itself
	 * is returned rather than a copy. aSecond must not be null, since its length is read.
	 */
	public static String[] concatArrays(String[] aFirst, String[] aSecond) {

		if (aFirst == null) {

			return aSecond;

		}

		String[] aRet = new String[aFirst.length + aSecond.length];

		for (int i = 0; i < aFirst.length; i++) {

			aRet[i] = aFirst[i];

		}

		for (int i = 0; i < aSecond.length; i++) {

			aRet[aFirst.length + i] = aSecond[i];

		}

		return aRet;

	}

	/**
	 * The admin box is disabled only for the record whose GUID matches the fixed literal in
	 * loadFromCursor, so that record cannot be deleted from this screen.
	 */
	@Override
	public final void deleteUser() {

		if (!adminCheckBox.isEnabled()) {

			showMes(R.string.meg_manager_deleted);

		} else {

			super.deleteUser();

		}

	}

	@Override
	public final void clearForm(boolean doCounter) {
		// The base form is cleared first; then every user widget is reset to its default.
		super.clearForm(true);

		try {

			passwordEdit.setText("");
			confirmPasswordEdit.setText("");

			addressEdit.setText("");
			// A new user starts with a maximum discount rate of 100.
			maxDiscRateEdit.setPrice(100);
			

			printersEdit.clear();
			
			costEdit.clear();

			storesEdit.clear();

			branchEdit.clear();
			
			userTypeSpinner.setIndex(0);
			
			// Index 0 is stored as -1 under the shift used in the bind methods, so a new user
			// saves AlertPrice and BanPrice as -1 unless they are changed.
			alertPriceSpinner.setIndex(0);
			banPriceSpinner.setIndex(0);
			
			fingerprintMac = "";
			
			adminCheckBox.setChecked(false);
			// Re-enabling the admin box here undoes the lock loadFromCursor may have set on the
			// fixed-GUID record.
			adminCheckBox.setEnabled(true);
			
			userCustomizationCheckBox.setChecked(false);
			patternsOnlyCheckBox.setChecked(false);
			offlineOnlyCheckBox.setChecked(false);
			
			// The lists sit in their own try, so a failing list is logged as Acc197 and the
			// fingerprint state is still refreshed.
			try {
				loadCardsList();
				loadOrdersPatterns();
				loadBillsPatterns();
				loadBondsPatterns();
				loadReportsList();
				loadGeneralList();
			} catch (Exception e) {
				ArbGlobal.addError("Acc197",e);
			}
			refreshFingerprintState();
			
		} catch (Exception e) {
			
			ArbGlobal.addError("Acc191",e);
			
		}

	}

	/**
	 * Binds the fifteen registered columns in registerColumns order, starting just after the index
	 * the base class passes in.
	 */
	@Override
	public final void bindInsertValues(ArbDbStatement stmt, int index)  {

		try {

			stmt.bindStr(++index, addressEdit.getStr());
			stmt.bindDouble(++index, maxDiscRateEdit.getDouble());
			// The trimmed password is encrypted and the result is trimmed again before binding.
			stmt.bindStr(++index,
					AppContext.encrypt(
							passwordEdit.getStr().trim()).trim());
			stmt.bindGuid(++index, printersEdit.getGUID());
			stmt.bindGuid(++index, storesEdit.getGUID());
			stmt.bindGuid(++index, costEdit.getGUID());
			stmt.bindGuid(++index, branchEdit.getGUID());
			stmt.bindStr(++index, fingerprintMac);
			stmt.bindBool(++index, adminCheckBox.isChecked());
			stmt.bindBool(++index, userCustomizationCheckBox.isChecked());
			stmt.bindBool(++index, patternsOnlyCheckBox.isChecked());
			stmt.bindBool(++index, offlineOnlyCheckBox.isChecked());
			stmt.bindInt(++index, userTypeSpinner.getIndex());
			stmt.bindInt(++index, alertPriceSpinner.getIndex() - 1); // stored value is one less than the spinner index
			stmt.bindInt(++index, banPriceSpinner.getIndex() - 1); // stored value is one less than the spinner index
			
		} catch (Exception e) {
			
			ArbGlobal.addError("Acc194",e);
			
		}

	}

	@Override
	public final void loadFromCursor(ArbDbCursor c) throws Exception {

		addressEdit.setText(c.getStr("Address"));
		maxDiscRateEdit.setPrice(c.getDouble("MaxDiscRate"));
		// The stored password is never put on screen; both fields get the same fixed placeholder
		// text, which bindUpdateValues and getUpdateColumns test to see whether the password was
		// edited.
		passwordEdit.setText(
				"{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}");
		confirmPasswordEdit.setText(
				"{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}");
		printersEdit.setGUID(c.getGuid("PrinterGUID"));
		storesEdit.setGUID(c.getGuid("StoreGUID"));
		costEdit.setGUID(c.getGuid("CostGUID"));
		branchEdit.setGUID(c.getGuid("BranchGUID"));
		fingerprintMac = c.getStr("Mac");
		adminCheckBox.setChecked(c.getBool("IsAdmin"));
		userCustomizationCheckBox.setChecked(c.getBool("IsUserCustomization"));
		patternsOnlyCheckBox.setChecked(c.getBool("IsShowPatternsOnly"));
		offlineOnlyCheckBox.setChecked(c.getBool("IsOfflineWorkOnly"));
		userTypeSpinner.setIndex(c.getInt("Type"));
		alertPriceSpinner.setIndex(c.getInt("AlertPrice") + 1); // spinner index is one above the stored value
		banPriceSpinner.setIndex(c.getInt("BanPrice") + 1); // spinner index is one above the stored value
		// Only the row whose GUID equals this literal gets a disabled admin box; deleteUser and
		// validateSave both read that disabled state.
		adminCheckBox.setEnabled(
				!"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(c.getGuid("GUID")));
		refreshFingerprintState();

	}

	@Override
	public final void initLayout() {
		// The content view must be set first, because startSetting looks up its widgets with
		// findViewById.
		setContentView(R.layout.card_users);
		startSetting();
	}

	/**
	 * Binds in getUpdateColumns order and returns the last index used. Example: called with index
	 * 0, it returns 15 when the password was edited and 14 when it still holds the placeholder. If
	 * a bind throws, the error is logged as Acc195 and the index reached so far is returned.
	 */
	@Override
	public final int bindUpdateValues(ArbDbStatement stmt, int index)  {
		
		try {

			// A password field still holding the placeholder means unchanged, so no Password value
			// is bound and the stored hash is kept.
			if (!passwordEdit.getStr().
					equals("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}")) {

				stmt.bindStr(++index, AppContext
						.encrypt(passwordEdit.getStr().trim()).trim());

			}

			stmt.bindStr(++index, addressEdit.getStr());
			stmt.bindDouble(++index, maxDiscRateEdit.getDouble());
			stmt.bindGuid(++index, printersEdit.getGUID());
			stmt.bindGuid(++index, storesEdit.getGUID());
			stmt.bindGuid(++index, costEdit.getGUID());
			stmt.bindGuid(++index, branchEdit.getGUID());
			stmt.bindStr(++index, fingerprintMac);
			stmt.bindBool(++index, adminCheckBox.isChecked());
			stmt.bindBool(++index, userCustomizationCheckBox.isChecked());
			stmt.bindBool(++index, patternsOnlyCheckBox.isChecked());
			stmt.bindBool(++index, offlineOnlyCheckBox.isChecked());
			stmt.bindInt(++index, userTypeSpinner.getIndex());
			stmt.bindInt(++index, alertPriceSpinner.getIndex() - 1); // stored value is one less than the spinner index
			stmt.bindInt(++index, banPriceSpinner.getIndex() - 1); // stored value is one less than the spinner index
			
		} catch (Exception e) {
			
			ArbGlobal.addError("Acc195",e);
			
		}

		return index;

	}

	@Override
	public final String getUpdateColumns() {

		// Column order here must match the bind order in bindUpdateValues: Password first, only
		// when edited, then Address through BanPrice.
		if (!passwordEdit.getStr().
				equals("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}"))
			return ", Password = ?, Address = ?, MaxDiscRate = ?, PrinterGUID = ?, StoreGUID = ?, CostGUID = ?, BranchGUID = ?, Mac = ?, IsAdmin = ?, IsUserCustomization = ?, IsShowPatternsOnly = ?, IsOfflineWorkOnly = ?, Type = ?, AlertPrice = ?, BanPrice = ? ";
		else
			return ", Address = ?, MaxDiscRate = ?, PrinterGUID = ?, StoreGUID = ?, CostGUID = ?, BranchGUID = ?, Mac = ?, IsAdmin = ?, IsUserCustomization = ?, IsShowPatternsOnly = ?, IsOfflineWorkOnly = ?, Type = ?, AlertPrice = ?, BanPrice = ? ";
	}

	/**
	 * Removes the user's UserPower rows by ParentGUID and then calls savePowers with the same GUID
	 * on all six list adapters. Each adapter must already be built by its load method; a missing
	 * one ends the loop with an error logged as Acc198.
	 */
	@Override
	public final void deleteRelatedRows(String guid) {

		try {

			String strSql = "delete from UserPower where ParentGUID = '"
					+ guid + "'";

			AppContext.getDatabase().execSQL(strSql);

			ordersList.savePowers(guid);
			cardsList.savePowers(guid);
			billsList.savePowers(guid);
			bondsList.savePowers(guid);
			reportsList.savePowers(guid);
			generalList.savePowers(guid);
			
		} catch (Exception e) {
			
			ArbGlobal.addError("Acc198",e);
			
		}

	}

	/**
	 * The lists are built with currentGuid, so after the base class moves to another record they
	 * are rebuilt on the UI thread for that user.
	 */
	@Override
	public final void onRecordChanged(String action, int row) {
		super.onRecordChanged(action, row);
		runOnUiThread (new Runnable() {

			@Override
			public void run() {
				try {
					try {
						loadCardsList();
						loadOrdersPatterns();
						loadBillsPatterns();
						loadBondsPatterns();
						loadReportsList();
						loadGeneralList();
					} catch (Exception e) {
						ArbGlobal.addError("Acc197",e);
					}
				} catch (Exception e) {
						
					ArbGlobal.addError("Acc194",e);
						
				}
			}
			
		});
	}

	/**
	 * Merges bill, assemble and transfer patterns into one list; for licenseType values other than
	 * 1, 12 and 15 the last two queries get "and (1=2)", which matches no rows. Bill patterns of
	 * Type 0 are left out.
	 */
	public final void loadBillsPatterns() {

		try {

			String strSqlPattern = " select GUID, "
					+ AppContext.getNameField()
					+ " as Name from BillsPatterns  where IsView = 1 and Type <> 0  order by Type, Ord ";

			String strSqlPattern2 = " select GUID, "
					+ AppContext.getNameField()
					+ " as Name from AssemblePatterns  where IsView = 1 "
					+ (AppState.licenseType == 1 ||
					AppState.licenseType == 12 ||
					AppState.licenseType == 15
							? ""
							: " and (1=2) ")
					+ " order by Ord ";

			String strSqlPattern3 = " select GUID, "
					+ AppContext.getNameField()
					+ " as Name from TransferPatterns  where IsView = 1 "
					+ (AppState.licenseType == 1 ||
					AppState.licenseType == 12 ||
					AppState.licenseType == 15
							? ""
							: " and (1=2) ")
					+ " order by Ord ";

			ArbDbCursor c = null;
			ArbDbCursor c2 = null;
			ArbDbCursor c3 = null;

			try {

				c = AppContext.getDatabase().rawQuery(strSqlPattern);
				c2 = AppContext.getDatabase().rawQuery(strSqlPattern2);
				c3 = AppContext.getDatabase().rawQuery(strSqlPattern3);

				// Both arrays are sized to the sum of the three row counts, and i runs on across
				// all three cursors. Example: 5 bill, 2 assemble and 1 transfer rows fill indexes
				// 0-4, 5-6 and 7 of 8 slots.
				String[] Guids = new String[c.getCountRow() + c2.getCountRow()
						+ c3.getCountRow()];

				String[] PatternsText = new String[c.getCountRow()
						+ c2.getCountRow() + c3.getCountRow()];

				int i = 0;

				c.moveToFirst();

				while (!c.isAfterLast()) {

					Guids[i] = c.getGuid("GUID");
					PatternsText[i] = c.getStr("Name");

					i++;

					c.moveToNext();

				}

				c2.moveToFirst();

				while (!c2.isAfterLast()) {

					Guids[i] = c2.getGuid("GUID");
					PatternsText[i] = c2.getStr("Name");

					i++;

					c2.moveToNext();

				}

				c3.moveToFirst();

				while (!c3.isAfterLast()) {

					Guids[i] = c3.getGuid("GUID");
					PatternsText[i] = c3.getStr("Name");

					i++;

					c3.moveToNext();

				}

				ListView list = findViewById(R.id.listUserBills);

				billsList = new ItemsAdapter(this, currentGuid,
						PatternsText, Guids, null, true);

				list.setAdapter(billsList);

			} finally {
				if (c != null) {
					c.close();
				}
				if (c2 != null) {
					c2.close();
				}
				if (c3 != null) {
					c3.close();
				}
			}

		} catch (Exception e) {
		
			ArbGlobal.addError("Acc201",e);
			
		}

	}

	public final void loadCardsList() {

		try {
			ListView list = findViewById(R.id.listUserCards);
			// Tags and display names are parallel arrays: entry i of one goes with entry i of the
			// other, so both must grow in the same order. The base lists hold 29 entries each.
			String[] tagsCardsList = { "chart_accounts",
					"chart_materials", "list_materials", "inventory_store",
					"card_accounts", "card_customers", "card_waiters",
					"card_tables", "card_showrooms", "card_parts",
					"card_groups", "card_materials", "card_stores",
					"card_taxes", "card_prices", "card_branchs",
					"card_printers", "card_notes", "card_notes_cancel",
					"card_appointments", "card_type_appointments",
					"smart_materials", "barcode_printer", "cost_center_card",
					"card_currencies", "exchange_currencies", "offers_materials",
					"card_users", "bills_patterns" };

			String[] namesCardsList = {
					getLang(R.string.chart_accounts),
					getLang(R.string.chart_materials),
					getLang(R.string.inventory_settlement),
					getLang(R.string.manual_inventory),
					getLang(R.string.card_accounts),
					getLang(R.string.card_customers_supplier),
					getLang(R.string.card_waiters),
					getLang(R.string.card_tables),
					getLang(R.string.card_showrooms),
					getLang(R.string.card_parts),
					getLang(R.string.card_groups),
					getLang(R.string.card_materials),
					getLang(R.string.card_stores),
					getLang(R.string.card_taxes),
					getLang(R.string.card_prices),
					getLang(R.string.card_company_branches),
					getLang(R.string.card_printers),
					getLang(R.string.card_notes), getLang(R.string.card_notes_orders),
					getLang(R.string.card_appointments),
					getLang(R.string.types_appointments),
					getLang(R.string.smart_input),
					getLang(R.string.barcode_printer),
					getLang(R.string.card_cost),
					getLang(R.string.card_currencies),
					getLang(R.string.exchange_rates_bulletin),
					getLang(R.string.offers_materials), getLang(R.string.card_users),
					getLang(R.string.accounting_patterns_management)};

			// HR adds 3 entries and clinic adds 3 more, always in that order; with both on the
			// list has 35 entries.
			if (AppSettings2.isHrEnabled()) {

				String[] tagsHrOptions = { "card_employees",
						"card_salary_system", "card_permanences" };
				String[] namesHrOptions = {
						getLang(R.string.card_employees),
						getLang(R.string.calculating_salary_system),
						getLang(R.string.card_permanences) };

				tagsCardsList = CardUsers.concatArrays(tagsCardsList, tagsHrOptions);
				namesCardsList = CardUsers.concatArrays(namesCardsList, namesHrOptions);
			}

			if (AppSettings2.isClinicEnabled()) {

				String[] tagsClinicOptions = { "reviews", "revisions_report",
						"card_patients" };
				String[] namesClinicOptions = {
						getLang(R.string.reviews),
						getLang(R.string.reviews_report),
						getLang(R.string.card_patients) };

				tagsCardsList = CardUsers.concatArrays(tagsCardsList, tagsClinicOptions);
				namesCardsList = CardUsers.concatArrays(namesCardsList, namesClinicOptions);
			}

			cardsList = new ItemsAdapter(this, currentGuid,
					namesCardsList, tagsCardsList, null, true);

			list.setAdapter(cardsList);

		} catch (Exception e) {
			
			ArbGlobal.addError("Acc199",e);
			
		}

	}
	
	public final void loadGeneralList() {

		try {
			ListView list = findViewById(R.id.listUserGeneral);
			// Sixteen base tags, matched by position with the sixteen names below.
			String[] tagsGeneralList = { "confidentiality", "sync", "setting",
					"merger_and_send_billing", "merger_and_send_user_billing",
					"appointments", "state_table", "customer_screen",
					"search_window", "allow_price_change", 
					"show_cost_prices_materials","balances_screen", 
					"allow_discount","allow_extra","allow_futures",
					"allow_sale_none_material"};
			String[] namesGeneralList = { getLang(R.string.confidentiality),
					getLang(R.string.sync), getLang(R.string.acc_setting),
					getLang(R.string.merger_and_send_billing),
					getLang(R.string.merge_all_users),
					getLang(R.string.appointments),
					getLang(R.string.state_tables),
					getLang(R.string.customer_screen),
					getLang(R.string.search_window),
					getLang(R.string.allow_price_change),
					getLang(R.string.show_cost_prices_materials),
					getLang(R.string.show_balances_accounts_screen),
					getLang(R.string.allow_discount),
					getLang(R.string.allow_extra),
					getLang(R.string.allow_sell_futures),
					getLang(R.string.allow_sale_material_found_warehouse)
				};

			if (AppSettings2.isHrEnabled()) {

				String[] tagsHrOptions = { "employee_permanence" };
				String[] namesHrOptions = {
						getLang(R.string.employee_permanence) };

				tagsGeneralList = CardUsers.concatArrays(tagsGeneralList, tagsHrOptions);
				namesGeneralList = CardUsers.concatArrays(namesGeneralList, namesHrOptions);
			}

			if (DeviceUtil.isActivationEnabled()) {

				String[] tagsActivationOptions = { "activation_options",
						"activation_report",
						"activation_movement_report" };
				String[] namesActivationOptions = {
						getLang(R.string.activation_manager),
						getLang(R.string.activation_report),
						getLang(R.string.activation_record) };

				tagsGeneralList = CardUsers.concatArrays(tagsGeneralList, tagsActivationOptions);
				namesGeneralList = CardUsers.concatArrays(namesGeneralList, namesActivationOptions);
			}

			// This adapter and the reports adapter get false as their last argument, where the
			// pattern and card lists pass true.
			generalList = new ItemsAdapter(this, currentGuid,
					namesGeneralList, tagsGeneralList, null, false);

			list.setAdapter(generalList);

		} catch (Exception e) {
			
			ArbGlobal.addError("Acc833",e);
			
		}

	}

	/**
	 * Builds one list of POS patterns followed by POS bond patterns, with the same sizing and
	 * shared index as loadBillsPatterns, and logs failures under the same code, Acc201.
	 */
	public final void loadOrdersPatterns() {

		try {

			ArbDbCursor c = null;
			ArbDbCursor c2 = null;
			
			try {
				
				String strSqlPattern = " select GUID, "
						+ AppContext.getNameField()
						+ " as Name from PosPatterns  where IsView = 1  order by Type, Ord ";
				
				String strSqlPattern2 = " select GUID, "
						+ AppContext.getNameField()
						+ " as Name from PosBondsPatterns  where IsView = 1  order by Type, Ord ";

				c = AppContext.getDatabase().rawQuery(strSqlPattern);
				c2 = AppContext.getDatabase().rawQuery(strSqlPattern2);

				String[] Guids = new String[c.getCountRow()+c2.getCountRow()];

				String[] PatternsText = new String[c.getCountRow()+c2.getCountRow()];

				int i = 0;

				c.moveToFirst();

				while (!c.isAfterLast()) {

					Guids[i] = c.getGuid("GUID");
					PatternsText[i] = c.getStr("Name");

					i++;

					c.moveToNext();

				}

				c2.moveToFirst();

				while (!c2.isAfterLast()) {

					Guids[i] = c2.getGuid("GUID");
					PatternsText[i] = c2.getStr("Name");

					i++;

					c2.moveToNext();

				}

				ListView list = findViewById(R.id.listUserOrders);

				ordersList = new ItemsAdapter(this, currentGuid,
						PatternsText, Guids, null, true);

				list.setAdapter(ordersList);

			} finally {
				if (c != null) {
					c.close();
				}
				if (c2 != null) {
					c2.close();
				}
			}

		} catch (Exception e) {
			
			ArbGlobal.addError("Acc201",e);
			
		}

	}

	public final void loadBondsPatterns() {

		try {
			
			String strSqlPattern = " select GUID, "
					+ AppContext.getNameField()
					+ " as Name from BondsPatterns  where IsView = 1  order by Type, Ord ";

			ArbDbCursor c = null;			

			try {

				c = AppContext.getDatabase().rawQuery(strSqlPattern);

				// Two slots are reserved for the fixed entries at indexes 0 and 1, so query rows
				// start at index 2. Example: 3 bond patterns give 5 entries.
				String[] Guids = new String[c.getCountRow() + 2];

				String[] PatternsText = new String[c.getCountRow() + 2];

				Guids[0] = "entry_bonds";
				PatternsText[0] = getLang(R.string.entry_bonds);
				Guids[1] = "entry_open_bond";
				PatternsText[1] = getLang(R.string.open_entry_bond);

				int i = 2;

				c.moveToFirst();

				while (!c.isAfterLast()) {

					Guids[i] = c.getGuid("GUID");
					PatternsText[i] = c.getStr("Name");

					i++;

					c.moveToNext();

				}

				ListView list = findViewById(R.id.listUserBonds);

				bondsList = new ItemsAdapter(this, currentGuid,
						PatternsText, Guids, null, true);

				list.setAdapter(bondsList);

			} finally {
				if (c != null) {
					c.close();
				}
			}

		} catch (Exception e) {
			
			ArbGlobal.addError("Acc202",e);
			
		}

	}

	/**
	 * Builds three parallel arrays: tags, names and a category label per entry. Each group grows
	 * all three together, and repeatArray adds one category label for each tag the group appended.
	 */
	public final void loadReportsList() {

		try {

			String[] tagsReportsList = { "report_graph"};

			String[] namesReportsList = { getLang(R.string.graph_report) };

			String[] categoryReports = { getLang(R.string.accounts)};

			// licenseType 1 passes both this check and the one below, so it gets both the POS and
			// the accounting reports. Example: licenseType 1 with HR on gives 1 + 9 + 17 + 1 = 28
			// entries; index 0 is under accounts, 1-9 under POS, 10-26 under accounts and 27 under
			// human resources.
			if (AppState.licenseType == 1 ||
					AppState.licenseType == 11) {

				String[] tagsPosOptions = { "sales_report",
						"materials_report", "bills_report", "users_report",
						"bond_report", "bond_movement_report_pos",
						"tax_pos_report", "recycle_bin_pos_report",
						"allow_cancel_order" };

				String[] namesPosOptions = { getLang(R.string.sales_report),
						getLang(R.string.materials_report),
						getLang(R.string.parts_report),
						getLang(R.string.users_report),
						getLang(R.string.bonds_report),
						getLang(R.string.bond_movement_report),
						getLang(R.string.vat_report),
						getLang(R.string.recycle_bin),
						getLang(R.string.allowing_cancellation_orders) };

				tagsReportsList = CardUsers.concatArrays(tagsReportsList, tagsPosOptions);
				namesReportsList = CardUsers.concatArrays(namesReportsList, namesPosOptions);
				categoryReports = CardUsers.repeatArray(categoryReports, getLang(R.string.pos),
						tagsPosOptions.length);
			}

			if (AppState.licenseType == 1 ||
					AppState.licenseType == 12 ||
					AppState.licenseType == 15) {

				String[] tagsAccountingOptions = { "account_statement",
						"balances_customers", "daily_movement_report",
						"article_movement_report", "materials_inventory_report",
						"materials_profits_report", "movements_summary_report",
						"bills_profits_report", "sales_bill_report",
						"tax_bill_report", "report_ledger",
						"bond_movement_report_pos", "tax_bond_report",
						"trial_balance", "final_accounts",
						"record_usage_status", "recycle_bin_report" };
				String[] namesAccountingOptions = {
						getLang(R.string.account_statement),
						getLang(R.string.balances_customers),
						getLang(R.string.daily_movement_report),
						getLang(R.string.article_movement_report),
						getLang(R.string.materials_inventory_report),
						getLang(R.string.materials_profits_report),
						getLang(R.string.movements_summary),
						getLang(R.string.bills_profits_report),
						getLang(R.string.bills_report),
						getLang(R.string.vat_report_department_accounting),
						getLang(R.string.report_ledger),
						getLang(R.string.bond_movement_report),
						getLang(R.string.bond_tax_report),
						getLang(R.string.trial_balance),
						getLang(R.string.final_accounts),
						getLang(R.string.record_usage_status),
						getLang(R.string.recycle_bin)};

				tagsReportsList = CardUsers.concatArrays(tagsReportsList, tagsAccountingOptions);
				namesReportsList = CardUsers.concatArrays(namesReportsList, namesAccountingOptions);
				categoryReports = CardUsers.repeatArray(categoryReports, getLang(R.string.accounts),
						tagsAccountingOptions.length);
			}
			
			if (AppSettings2.isHrEnabled()) {

				String[] tagsHrOptions = { "permanence_report" };
				String[] namesHrOptions = {
						getLang(R.string.permanence_report) };

				tagsReportsList = CardUsers.concatArrays(tagsReportsList, tagsHrOptions);
				namesReportsList = CardUsers.concatArrays(namesReportsList, namesHrOptions);
				categoryReports = CardUsers.repeatArray(categoryReports, getLang(R.string.human_resources),
						tagsHrOptions.length);
			}

			ListView list = findViewById(R.id.listUserReports);

			reportsList = new ItemsAdapter(this, currentGuid,
					namesReportsList, tagsReportsList, categoryReports, false);

			list.setAdapter(reportsList);

		} catch (Exception e) {
			
			ArbGlobal.addError("Acc203",e);
			
		}

	}
	
	/**
	 * Unbinds the fingerprint only on screen; the empty Mac is written when the record is saved.
	 */
	public final class FingerprintDeleteListener implements View.OnClickListener {
		
		@Override
		public void onClick(View view) {
			
			fingerprintMac = "";
			refreshFingerprintState();
			
		}
		
    }
	
	/**
	 * Starts a fingerprint read. On success fingerprintMac becomes this device's MAC address, and
	 * on failure it is reset to empty; the record holds the change only once saved.
	 */
	public final class FingerprintClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View view) {
			
			try {
				
				// Devices below Android M (API 23) get a message and no reader is started.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					fingerprintText.setText(
							getLang(R.string.mes_not_support_versions_android));
					return;
				}
				
				fingerprintText.setText(getLang(R.string.mes_please_press_fingerprint_button));
				fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_wait);

				FingerprintReader reader = new FingerprintReader();
				
				// Progress messages from the reader replace the prompt in the fingerprint text
				// view.
				reader.textCallback = new FingerprintReader.TextCallback() {
					
					@Override
					public void onText(String msg) {
						try {
							fingerprintText.setText(msg);
						} catch(Exception e) {
							ArbGlobal.addError("Acc832",e);
						}
					}
					
				};
				
				reader.resultCallback = new FingerprintReader.ResultCallback() {
					
					@Override
					public void onResult(String msg, boolean success) {
						try {
							if (success) {
								fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_true);
								fingerprintText.setText(msg);
								// It is the device's MAC address, not fingerprint data, that is
								// kept and later written to the Mac column.
								fingerprintMac = DeviceUtil.getMacAddress(CardUsers.this);
								fingerprintDeleteImage.setVisibility(View.VISIBLE);
								
							} else {
								fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_false);
								fingerprintText.setText(msg);
								fingerprintMac = "";
							}
						} catch(Exception e) {
							ArbGlobal.addError("Acc834",e);
						}
					}
					
				};
				
				reader.start(CardUsers.this);

			} catch (Exception e) {

				ArbGlobal.addError("Acc835",e);

			}

		}
		
    }
	
	/**
	 * When a MAC is set, any other user row (GUID different from currentGuid) with the same Mac
	 * blocks the save with a message, so one device MAC is bound to one user at most. An empty MAC
	 * skips this check and goes straight to the base check.
	 */
	@Override
	public final boolean validateFingerprint() throws Exception {

		if (!fingerprintMac.equals("")) {
			
			String strWhere = " GUID <> '" + currentGuid + "' and Mac = '"
					+ fingerprintMac + "' ";

			int usersCount = AppContext.getDatabase().getCount(tableName, strWhere);

			if (usersCount > 0) {

				showMes(R.string.meg_place_device_fingerprint_user);

				return false;

			}
			
		}
		
		return super.validateFingerprint();
		
	}
	
	/**
	 * Shows one of three states: no MAC gives the plain icon with delete hidden, this device's MAC
	 * gives the success icon, and another device's MAC gives the failure icon; delete is visible
	 * in both bound states. The prompt text is reset in every case.
	 */
	public final void refreshFingerprintState() {
		
		try {
			
			if (fingerprintMac.equals("")) {
				
				fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint);
				fingerprintDeleteImage.setVisibility(View.GONE);
				
			} else {
				
				if(fingerprintMac.equals(DeviceUtil.getMacAddress(this))) {
					fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_true);
					fingerprintDeleteImage.setVisibility(View.VISIBLE);
			
				} else {
					fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_false);
					fingerprintDeleteImage.setVisibility(View.VISIBLE);
					
				}
				
			}
			
			fingerprintText.setText(getLang(R.string.mes_put_fingerprint_image));
			
		} catch (Exception e) {

			ArbGlobal.addError("Acc836",e);

		}
	}

	@Override
	public final boolean validateSave() {

		// Admin wins over offline-only: when both are ticked, offline-only is cleared before
		// anything else is checked.
		if(adminCheckBox.isChecked() && offlineOnlyCheckBox.isChecked())
			offlineOnlyCheckBox.setChecked(false);
		
		String password = passwordEdit.getStr();
		String passwordConfirm = confirmPasswordEdit.getStr();

		// On a loaded record both fields hold the same placeholder, so they match unless only one
		// of them was edited.
		if (!passwordConfirm.equals(password)) {
			
			showMes(R.string.meg_check_Password);
			
		} else if (adminCheckBox.isEnabled() || 
				"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(
						AppContext.currentUserGuid.toUpperCase())) {

			return super.validateSave();
			
		} else {
			
			showMes(R.string.meg_you_have_permission_modify_master_user);
			
		}

		return false;
		
	}

}
