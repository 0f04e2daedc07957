/*
 * Edits one row of the Customers table, tied to an account, on top of the shared account card,
 * adding contact, location, tax, address-record, cost, default-price and fingerprint fields to its
 * load, clear, check, bind and save steps. Three radio buttons pick customer-and-supplier,
 * customer or supplier; that choice decides the parent GUID put into the parent field and the
 * group passed to getAccountGuid when binding, and on load it is read back from the account's
 * TypeBalance. Before a save, phone and mobile are checked for repeats through isUniqueValue and
 * for length. Several branches depend on AppInfo.type 7, 11 and 15.
 */
package acc.app.accapp;

import core.AppInfo;
import core.BaseAccountCard;
import core.BindHelper;
import core.DeleteAccountThread;
import core.LocationResultHandler;
import core.Session;

import acc.app.acclib.AddyEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.PriceSpinner;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ServiceLauncher;
import acc.db.arbdatabase.AppSettings2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

import com.taldavik.account.R;

import tasks.CustomerUploadThread;

//نمودج المعلومات الأساسية للزبون
public class CardCustomers extends BaseAccountCard {
	public static final int DEFAULT_INDEX = 0;
	public ArbDBEditText passwordEdit;
	public ArbDBEditText phoneEdit;
	public ArbDBEditText mobileEdit;
	public ArbDBEditText addressEdit;
	public ArbDBEditText address2Edit;
	public ArbDBEditText latitudeEdit;
	public ArbDBEditText longitudeEdit;
	/**
	 * Held as a plain string with no edit field: read from Fingerprint on load, bound as is,
	 * emptied by FingerprintClearListener, and fingerprintLayout is shown only while it is
	 * non-empty.
	 */
	public String fingerprint = "";
	public ArbDBEditText emailEdit;
	public ArbDBEditText taxNumberEdit;
	public ArbDBEditText commercialRegistryEdit;
	public CheckBox viewPosCheck;
	public CheckBox webCheck;

	public RadioButton customerSupplierRadio;
	public RadioButton customerRadio;
	public RadioButton supplierRadio;

	public LinearLayout fingerprintLayout;
	public PriceSpinner priceSpinner;
	public CostEdit costEdit;
	/**
	 * Join date with no edit field: set to today on clear, read from DateJoin on load, and bound
	 * as a date.
	 */
	public String dateJoin;

	public AddyEdit addressEditor;
	public AddyEdit address2Editor;

	@Override
	public final void startSetting() {
		cardTitle = AppContext.getLangText(R.string.card_customers_supplier);

		// نمودج المعلومات الأساسية للزبون
		tableName = "Customers";
		linkAccount = true;
		showBalance = true;

		showParent = true;

		// Pos is added as a related table and Bills as referring to a customer through CustGUID;
		// Phone and Mobile become the second and third search columns.
		addRelatedTable("Pos");

		addLinkedTable("Bills", "CustGUID");

		searchField2 = "Phone";
		searchField3 = "Mobile";

		initCard("card_customers", true, false);

		customerSupplierRadio = (RadioButton) findViewById(R.id.radioCustomerSupplier);
		customerRadio = (RadioButton) findViewById(R.id.radioCustomer);
		supplierRadio = (RadioButton) findViewById(R.id.radioSupplier);

		passwordEdit = (ArbDBEditText) findViewById(R.id.editPassword);
		phoneEdit = (ArbDBEditText) findViewById(R.id.editPhone);
		mobileEdit = (ArbDBEditText) findViewById(R.id.editMobile);
		addressEdit = (ArbDBEditText) findViewById(R.id.editAddress);
		address2Edit = (ArbDBEditText) findViewById(R.id.editAddress2);
		latitudeEdit = (ArbDBEditText) findViewById(R.id.editLatitude);
		longitudeEdit = (ArbDBEditText) findViewById(R.id.editLongitude);
		emailEdit = (ArbDBEditText) findViewById(R.id.editEmail);
		taxNumberEdit = (ArbDBEditText) findViewById(R.id.editTaxNumber);
		commercialRegistryEdit = (ArbDBEditText) findViewById(R.id.editCommercialRegistry);
		viewPosCheck = (CheckBox) findViewById(R.id.checkIsViewPos);
		webCheck = (CheckBox) findViewById(R.id.checkIsWeb);

		((ImageView) findViewById(R.id.imageLocation2))
				.setOnClickListener(new LocationClickListener());
		((ImageView) findViewById(R.id.imageWeb))
				.setOnClickListener(new MapsClickListener());

		// All three radios call applyParentGuid on each check change, so one switch of type runs
		// it for the button turned off and again for the one turned on.
		customerSupplierRadio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						applyParentGuid(CardCustomers.this);
					}
				});

		customerRadio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						applyParentGuid(CardCustomers.this);
					}
				});

		supplierRadio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						applyParentGuid(CardCustomers.this);
					}
				});

		findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);

		if (!AppSettings2.hasPos()) {
			findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
		}

		priceSpinner = (PriceSpinner) findViewById(R.id.spinnerDefPrice);
		priceSpinner.initPrices(this, false);

		costEdit = (CostEdit) findViewById(R.id.editCost);
		costEdit.labelView = (TextView) findViewById(R.id.textCost);
		costEdit.setup(this);

		addressEditor = (AddyEdit) findViewById(R.id.editAddy);
		// Labels are attached only when Flags.useAddy is set; otherwise both address editors are
		// still set up but hidden further down.
		if (Flags.useAddy)
			addressEditor.labelView = (TextView) findViewById(R.id.textAddress);
		addressEditor.setup(this);

		address2Editor = (AddyEdit) findViewById(R.id.editAddy2);
		if (Flags.useAddy)
			address2Editor.labelView = (TextView) findViewById(R.id.textAddress2);
		address2Editor.setup(this);

		((Button) findViewById(R.id.buttontFingerprint))
				.setOnClickListener(new FingerprintClearListener());
		fingerprintLayout = (LinearLayout) findViewById(R.id.layoutFingerprint);

		checkUniqueName = true;

		if (!Flags.useAddy) {
			addressEditor.setVisibility(View.GONE);
			address2Editor.setVisibility(View.GONE);
		}

		if (AppSettings2.useCost())
			findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);

		if (!AppSettings2.useCode) {
			findViewById(R.id.layoutCode).setVisibility(View.GONE);
		}

		// Type 11 preselects customer; types 7 and 11 hide the account part when a customer parent
		// other than the all-zero GUID is configured; type 15 hides the delete section.
		if (AppInfo.type == 11) {
			customerRadio.setChecked(true);
		}

		if ((AppInfo.type == 7 || AppInfo.type == 11)
				&& !AppInfo.Defaults.customerParentGuid.equals("00000000-0000-0000-0000-000000000000")) {
			findViewById(R.id.layoutPartAcc).setVisibility(View.GONE);
		}

		if (AppInfo.type == 15) {
			findViewById(R.id.layoutDelete).setVisibility(View.GONE);
		}

		super.startSetting();

		useCustomerTools = true;
		// The result is false only when both Flags.customerTools and
		// AppSettings2.customerToolsSetting are false, and it is set after the base setup has run.
		useCustomerTools = useCustomerTools && (!Flags.customerTools && !AppSettings2.customerToolsSetting ? false : true);
	}

	@Override
	public final void clearRecord(boolean doPost) {
		super.clearRecord(true);

		try {
			// Types 7 and 11 reset to customer, which fires applyParentGuid through the listeners
			// whenever a radio's state actually changes.
			if (AppInfo.type == 7 || AppInfo.type == 11) {
				customerSupplierRadio.setChecked(false);
				customerRadio.setChecked(true);
				supplierRadio.setChecked(false);
			}

			passwordEdit.setText("");
			phoneEdit.setText("");
			mobileEdit.setText("");
			addressEdit.setText("");
			address2Edit.setText("");
			latitudeEdit.setText("");
			longitudeEdit.setText("");
			emailEdit.setText("");
			taxNumberEdit.setText("");
			commercialRegistryEdit.setText("");
			dateJoin = AppContext.getDateNow();
			costEdit.setGUID(AppInfo.Defaults.costGuid);
			addressEditor.clear();
			address2Editor.clear();
			fingerprint = "";

			// A cleared record has both IsViewPos and IsWeb checked, price index 0, the default
			// cost GUID and the current date.
			viewPosCheck.setChecked(true);
			webCheck.setChecked(true);
			fingerprintLayout.setVisibility(View.GONE);
			priceSpinner.setSelection(0);

		} catch (Exception e) {
			ArbGlobal.addError("Acc176", e);
		}
	}

	@Override
	public final void loadLayout() {
		setContentView(R.layout.card_customers);
		startSetting();
	}

	@Override
	public final void addFields() {
		addField("Password");
		addField("Phone");
		addField("Mobile");
		addField("Address");
		addField("Address2");
		addField("Latitude");
		addField("Longitude");
		addField("Fingerprint");
		addField("Email");
		addField("TaxNumber");
		addField("CommercialRegistry");
		addField("DefPrice");
		addField("IsViewPos");
		addField("IsWeb");
		addField("CostGUID");
		addField("AddyGUID");
		addField("Addy2GUID");
		addField("DateJoin");
		addField("AccountGUID");
	}

	@Override
	public final String getCostGuid() {
		return costEdit.getGUID();
	}

	@Override
	public final String getParentGuid() {

		// Customer uses AppInfo.Defaults.customerParentGuid unless it equals the all-zero GUID,
		// then AppSettings2.parentCustomerDef; supplier uses Flags.parentSupplierDef; with neither
		// checked the customer-and-supplier parent is returned.
		if (customerRadio.isChecked()) {
			if (!AppInfo.Defaults.customerParentGuid.equals("00000000-0000-0000-0000-000000000000")) {
				return AppInfo.Defaults.customerParentGuid;
			} else {
				return AppSettings2.parentCustomerDef;
			}

		} else if (supplierRadio.isChecked()) {
			return Flags.parentSupplierDef;
		}

		return Flags.parentCustomerSupplierDef;
	}

	@Override
	public final void setParentGuid(String guid) {

		// Ignores the all-zero GUID; otherwise stores the new parent in memory and in settings for
		// the checked type, which getParentGuid reads for supplier and customer-and-supplier, and
		// for customer only when no AppInfo default is set.
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
			return;

		if (customerSupplierRadio.isChecked()) {
			Flags.parentCustomerSupplierDef = guid;
			AppSettings2.saveStr("parentCustomerSupplierDef", guid);
		} else if (customerRadio.isChecked()) {
			AppSettings2.parentCustomerDef = guid;
			AppSettings2.setStr("parentCustomerDef", guid);
		} else {
			Flags.parentSupplierDef = guid;
			AppSettings2.setStr("parentSupplierDef", guid);
		}
	}

	@Override
	public final int bindValues(ArbDbStatement st, int i) throws Exception {

		// Values are bound in addFields order from Password to AccountGUID; the index BindHelper
		// returns is used as the next position, and after each direct st bind the code increments
		// i itself.
		i++;
		i = BindHelper.bindStr(passwordEdit, st, i, i, 1);
		i = BindHelper.bindStr(phoneEdit, st, i, i, 1);
		i = BindHelper.bindStr(mobileEdit, st, i, i, 1);
		i = BindHelper.bindStr(addressEdit, st, i, i, 1);
		i = BindHelper.bindStr(address2Edit, st, i, i, 1);
		i = BindHelper.bindStr(latitudeEdit, st, i, i, 1);
		i = BindHelper.bindStr(longitudeEdit, st, i, i, 1);

		st.bindStr(i, fingerprint);

		i++;
		i = BindHelper.bindStr(emailEdit, st, i, i, 1);
		i = BindHelper.bindStr(taxNumberEdit, st, i, i, 1);
		i = BindHelper.bindStr(commercialRegistryEdit, st, i, i, 1);

		st.bindInt(i, priceSpinner.getIndex());

		i++;
		i = BindHelper.bindCheck(viewPosCheck, st, i, i, 1);
		i = BindHelper.bindCheck(webCheck, st, i, i, 1);

		st.bindGuid(i, costEdit.getGUID());

		i++;
		st.bindGuid(i, addressEditor.getGUID());

		i++;
		st.bindGuid(i, address2Editor.getGUID());

		i++;
		st.bindDate(i, dateJoin);

		int twoGroup;

		// Group 1 is customer, 2 supplier and 0 customer-and-supplier, the same numbers loadRecord
		// reads from the account's TypeBalance.
		if (customerRadio.isChecked()) {
			twoGroup = 1;
		} else if (supplierRadio.isChecked()) {
			twoGroup = 2;
		} else {
			twoGroup = 0;
		}

		i++;
		st.bindGuid(i, getAccountGuid(twoGroup));
		return i;
	}

	@Override
	public final void loadRecord(ArbDbCursor c) throws Exception {

		super.loadRecord(c);
		passwordEdit.setText(c.getStr("Password"));
		phoneEdit.setText(c.getStr("Phone"));
		mobileEdit.setText(c.getStr("Mobile"));
		addressEdit.setText(c.getStr("Address"));
		address2Edit.setText(c.getStr("Address2"));
		latitudeEdit.setText(c.getStr("Latitude"));
		longitudeEdit.setText(c.getStr("Longitude"));
		fingerprint = c.getStr("Fingerprint");
		emailEdit.setText(c.getStr("Email"));
		taxNumberEdit.setText(c.getStr("TaxNumber"));
		commercialRegistryEdit.setText(c.getStr("CommercialRegistry"));
		priceSpinner.setSelection(c.getInt("DefPrice"));
		viewPosCheck.setChecked(c.getBool("IsViewPos"));
		webCheck.setChecked(c.getBool("IsWeb"));
		costEdit.setGUID(c.getGuid("CostGUID"));
		addressEditor.setGUID(c.getGuid("AddyGUID"));
		address2Editor.setGUID(c.getGuid("Addy2GUID"));
		dateJoin = c.getDate("DateJoin");
		String accGuid = c.getGuid("AccountGUID");

		// Radios are set from the linked account only when AccountGUID differs from the all-zero
		// GUID; TypeBalance 2 checks supplier alone, and a value outside 0 to 2 leaves all three
		// unchecked.
		if (!accGuid.equals("00000000-0000-0000-0000-000000000000")) {
			int balanetype = AppContext.getAccDb().getValueInt("Accounts", "TypeBalance",
					"GUID = '" + accGuid + "'", 0);

			customerSupplierRadio.setChecked(balanetype == 0);
			customerRadio.setChecked(balanetype == 1);
			supplierRadio.setChecked(balanetype == 2);
		}

		if (fingerprint.equals("")) {
			fingerprintLayout.setVisibility(View.GONE);
		} else {
			fingerprintLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final boolean isBeforeTransactionSave() {
		ArbGlobal.addMes("isBeforeTransactionSave:Customer");
		try {

			String phoneString = phoneEdit.getStr().trim();
			String mobileString = mobileEdit.getStr().trim();

			// في حالة عدم ادخال رقم موبايل للزبون سيتم استخدام الهاتف بدلا منه
			mobileString = !phoneString.equals("")
					&& mobileString.equals("") ? phoneString : mobileString;

			// Repeat checks are skipped for blank numbers or when AppSettings2.allowRepeatedPhone
			// is set, and exclude the current row through currentGuid; the mobile check uses the
			// substituted value, so phone "0551" with an empty mobile is also looked up in the
			// Mobile column.
			if (!AppSettings2.allowRepeatedPhone && !phoneString.equals("")
					&& !isUniqueValue(tableName, "Phone", phoneString, currentGuid, extraWhere)) {
				showMes(R.string.repeater_phone);
				return false;
			}

			// عدم تكرار رقم الموبايل
			if (!AppSettings2.allowRepeatedPhone && !mobileString.equals("")
					&& !isUniqueValue(tableName, "Mobile", mobileString, currentGuid, extraWhere)) {
				showMes(R.string.repeater_mobile);
				return false;
			}

			// عدم خطأ الهاتف
			if (Flags.phoneLength != 0 &&
					phoneString.length() != 0 &&
					phoneString.length() != Flags.phoneLength) {
				// With Flags.phoneLength 10, a 9-digit phone fails here; a phoneLength of 0 or a
				// blank number skips the check.
				showMes(R.string.meg_check_phone);
				return false;
			}

			// عدم خطأ الموبايل
			if (Flags.phoneLength != 0 &&
					mobileString.length() != 0 &&
					mobileString.length() != Flags.phoneLength) {
				showMes(R.string.meg_check_mobile);
				return false;
			}

			return super.isBeforeTransactionSave();

		} catch (Exception e) {
			ArbGlobal.addError("Acc827", e);
			return false;
		}
	}

	@Override
	public final boolean checkRecord() {
		try {

			// An empty address text takes the text of its address editor when that editor holds a
			// value.
			if (addressEdit.getStr().equals("") && !addressEditor.isEmpty()) {
				addressEdit.setText(addressEditor.getStr());
			}

			if (address2Edit.getStr().equals("") && !address2Editor.isEmpty()) {
				address2Edit.setText(address2Editor.getStr());
			}

			// Unlike isBeforeTransactionSave, this writes the phone into the empty mobile field
			// itself rather than into a local copy.
			String phoneString = phoneEdit.getStr().trim();
			String mobileString = mobileEdit.getStr().trim();

			// تساوي الهاتف والموبايل
			if (!phoneString.equals("") && mobileString.equals(""))
				mobileEdit.setText(phoneString);

			return super.checkRecord();

		} catch (Exception e) {
			ArbGlobal.addError("Acc742", e);
			return false;
		}
	}

	@Override
	public final void applyFindText(String c) {
		try {
			TextView view;
			// Search text whose ArbConvert.StrToDouble value is non-zero, such as "12345", fills
			// both phone and mobile; anything else fills the name field.
			if (ArbConvert.StrToDouble(c) == 0) {
				view = editName;
			} else {
				phoneEdit.setText(c);
				view = mobileEdit;
			}
			view.setText(c);
		} catch (Exception e) {
			ArbGlobal.addError("Acc746", e);
		}
	}

	public static boolean isUniqueValue(String table, String item,
			String value, String guid, String addition) {
		try {
			// Counts other rows (GUID differs) whose upper-cased column equals the upper-cased
			// value, adding the extra condition with and when it is given; a count of 0 means
			// unique, and any exception returns false, which isBeforeTransactionSave reports as a
			// repeat.
			String condition = " GUID <> '" + guid + "' and upper(" + item
					+ ") = '" + ArbGlobal.restoreCurrectSQL(value.toUpperCase()) + "' ";
			condition += !addition.equals("") ? " and " + addition : "";
			return AppContext.getMainDb().getCount(table, condition) == 0;
		} catch (Exception e) {
			ArbGlobal.addError("DB242", e);
		}
		return false;
	}

	@Override
	public final void afterSave(boolean masQuery, boolean isChange) {
		// For app type 15 with an activation in Session, the customer's GUID and trimmed name are
		// uploaded on a separate thread before the base after-save work.
		if (AppInfo.type == 15 && Session.activation != null) {
			new CustomerUploadThread(Session.activation, currentGuid, editName
					.getStr().trim()).start();
		}

		super.afterSave(masQuery, isChange);
	}

	@Override
	public final void deleteLinkedAccount() {
		// The account GUID is read before the dialog opens, and the dialog cannot be dismissed
		// without choosing OK or Cancel; OK deletes on a separate thread.
		final String accGuid = accountEdit.getGUID();

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(getLang(R.string.meg_do_want_delete_linked_account));
		dlg.setCancelable(false);

		dlg.setPositiveButton(getLang(R.string.acc_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DeleteAccountThread(accGuid).start();
					}
				});

		dlg.setNegativeButton(getLang(R.string.acc_cancel),
				new CancelListener());
		dlg.create().show();
	}

	public static void applyParentGuid(CardCustomers me) {
		try {
			// The parent field is set only when the card has one; if getParentGuid leaves it empty
			// and an AppInfo default customer parent other than the all-zero GUID exists, that
			// default is used.
			if (me.parentEdit != null) {
				me.parentEdit.setGUID(me.getParentGuid());

				if (!AppInfo.Defaults.customerParentGuid.equals("00000000-0000-0000-0000-000000000000")
						&& me.parentEdit.isEmpty())
					me.parentEdit.setGUID(AppInfo.Defaults.customerParentGuid);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc1069", e);
		}

	}

	public static final class CancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	public final class LocationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// Starts a service launcher whose results go to a LocationResultHandler bound to
				// this card.
				final ServiceLauncher ServiceLauncher = new ServiceLauncher();
				ServiceLauncher.listener = new LocationResultHandler(CardCustomers.this);
				ServiceLauncher.start(CardCustomers.this);
			} catch (Exception e) {
				ArbGlobal.addError("Acc985", e);
			}
		}
	}

	public final class MapsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens a maps query built from the raw latitude and longitude text, separated by a
			// comma.
			ArbInternet.openURL(CardCustomers.this, "http://maps.google.com/maps?q=loc:" + latitudeEdit.getStr() + ","
					+ longitudeEdit.getStr());
		}
	}

	public final class FingerprintClearListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only clears the in-memory value; the Fingerprint column changes on the next save,
			// when bindValues binds the empty string.
			fingerprint = "";
			fingerprintLayout.setVisibility(View.GONE);
		}
	}
}
