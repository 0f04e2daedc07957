/*
 * Edits one row of the BillsPatterns table, an Android card screen whose rows are limited to the
 * Type passed in the launch extras. initView inflates the layout and runs startSetting, which
 * reads that extra, sets the title, table, filter and relations, and binds every widget field
 * before handing over to the base class. loadFromCursor copies a database row into the widgets by
 * column name. bindStatement writes the widgets back positionally in the order declareColumns
 * lists the columns. validateInput blocks saving until the accounts that the chosen options depend
 * on are filled. The two color fields are changed only through setColor1 and setColor2, which keep
 * the stored value and the button paint in step.
 */
package acc.app.accapp;

import helpers.BindHelper;
import helpers.SpinnerKeys;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.BillTypeSpinner;
import acc.app.acclib.CostEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.PaymentSpinner;
import acc.app.acclib.PriceCostSpinner;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.StoresEdit;
import acc.app.acclib.UnitySpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AccessMode;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseCardActivity;
import acc.db.arbdatabase.AppSettings2;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

/**
 * Every widget field below stays null until startSetting looks it up, so bindStatement,
 * loadFromCursor, clearForm and validateInput would throw NullPointerException if they ran before
 * it.
 */
public class CardBillsPatterns extends BaseCardActivity {
	/**
	 * Each check box field is loaded from and saved to one Is... boolean column, in the same
	 * relative order in bindStatement, loadFromCursor and declareColumns.
	 */
	public CheckBox autoEntryCheck;
	public CheckBox notGenerateEntryCheck;
	public CheckBox affectCustPriceCheck;
	public CheckBox affectLastPriceCheck;
	public CheckBox affectCostPriceCheck;
	public CheckBox autoWarehousesCheck;
	public CheckBox notPostWarehousesCheck;
	public CheckBox perpetualInventoryCheck;
	public CheckBox costCenterCheck;
	public CheckBox forceCostCenterCheck;
	public CheckBox costBelongsItemsCheck;
	public CheckBox costBelongsCustomerCheck;
	public CheckBox costBelongsAccTotalCheck;
	public CheckBox costBelongsAccTotalContraCheck;
	public CheckBox showNumberRegisterCheck;
	public CheckBox mandatoryNumberRegisterCheck;
	public CheckBox allowRepeatNumberRegisterCheck;
	public CheckBox validationNumberRegisterCheck;
	public CheckBox unityCheck;
	public CheckBox priceCheck;
	public CheckBox vatCheck;
	public CheckBox vatRateCheck;
	public CheckBox calVatCheck;
	public CheckBox readOnlyVatCheck;
	public CheckBox notesCheck;
	public CheckBox fieldBonusQtyCheck;
	/**
	 * Account pickers hold a GUID that is read and written through getGUID and setGUID;
	 * validateInput treats an empty GUID as "not chosen".
	 */
	public AccountsEdit defBillAccount;
	public CheckBox costCenterItemsCheck;
	public AccountsEdit defCashAccount;
	public CheckBox fieldStoreCheck;
	public AccountsEdit defBankAccount;
	public CheckBox deleteFinalCheck;
	public AccountsEdit defCreditCardAccount;
	public CheckBox extraValueCheck;
	public AccountsEdit defGiftCardAccount;
	public CheckBox extraRateCheck;
	public AccountsEdit defPaypalAccount;
	public CheckBox discValueCheck;
	public AccountsEdit defDiscAccount;
	public CheckBox discRateCheck;
	public AccountsEdit defExtraAccount;
	public CheckBox useExtraRatioCheck;
	public AccountsEdit defTaxAccount;
	public CheckBox useTaxRatioCheck;
	public AccountsEdit defVatAccount;
	public CheckBox useDiscRatioCheck;
	public AccountsEdit defBonusAccount;
	public CheckBox showDiscTableCheck;
	public AccountsEdit defBonusContraAccount;
	public CheckBox showExtraTableCheck;
	public AccountsEdit defCostAccount;
	public CheckBox showDiscCheck;
	public AccountsEdit defStoreAccount;
	public CheckBox showTaxCheck;
	public GroupsEdit defGroup;
	public CheckBox showVatCheck;
	public StoresEdit defStore;
	public CheckBox showExtraCheck;
	/**
	 * Spinner fields are stored as their selected index, not as a value, so the order of items
	 * each spinner is filled with must stay the same for saved rows to reload correctly.
	 */
	public PaymentSpinner payTypeSpinner;
	public CheckBox showPayFirstCashCheck;
	public BillTypeSpinner billTypeSpinner;
	public CheckBox showPayFirstBankCheck;
	public PriceSpinner defPriceSpinner;
	public CheckBox includeCustCashEntryCheck;
	public PriceSpinner defBonusPriceSpinner;
	public CheckBox allowModifiedDateCheck;
	public PriceCostSpinner defCostPriceSpinner;
	public CheckBox allowModifiedTimeCheck;
	public UnitySpinner defUnitSpinner;
	public CheckBox showUserOnlyBillsCheck;
	/**
	 * Cost center picker, saved and loaded as a GUID in the CostGUID column.
	 */
	public CostEdit costEdit;
	/**
	 * Free text written to PrintInfo; clearForm empties it explicitly.
	 */
	public ArbDBEditText printInfoEdit;
	public ArbDBEditText defExtraEdit;
	public Button color1Button;
	public ArbDBEditText defDiscEdit;
	public Button color2Button;
	public ArbDBEditText defTaxEdit;

	/////////////////////////////////////////
	public int billsType = 0;
	/**
	 * Overwritten by setColor1(0xFFFFFFFF) in startSetting and clearForm, so after setup the field
	 * holds whatever AppContext.toDbColor returns, not this literal.
	 */
	public int color1 = 0xFFFFFF;
	/**
	 * Same as color1: replaced through setColor2 during setup and on each clear or load.
	 */
	public int color2 = 0xFFFFFF;
	/////////////////////////////////////////

	@Override
	public final int bindStatement(ArbDbStatement insert, int startIndex) throws SQLException {
		// NOTE: make sure that the types fields matches with the columns in declareColumns() method
		int indexGen = 1 + startIndex;
		// Each helper call returns the next index to use, so the running index is always
		// reassigned from its result rather than incremented here.
		indexGen = BindHelper.bindAccount(defBillAccount, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindAccount(defCashAccount, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindAccount(defBankAccount, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindAccount(defCreditCardAccount, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindAccount(defGiftCardAccount, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindAccount(defPaypalAccount, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindAccount(defDiscAccount, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindAccount(defExtraAccount, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindAccount(defTaxAccount, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindAccount(defVatAccount, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindAccount(defBonusAccount, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindAccount(defBonusContraAccount, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindAccount(defCostAccount, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindAccount(defStoreAccount, insert, indexGen, indexGen, 1);
		// Store, group and cost GUIDs are bound directly, advancing the index by one each time.
		insert.bindGuid(indexGen++, defStore.getGUID());
		insert.bindGuid(indexGen++, defGroup.getGUID());
		insert.bindGuid(indexGen++, costEdit.getGUID());
		// The three numeric defaults go into DefTax, DefDisc and DefExtra through the price
		// helper.
		indexGen = BindHelper.bindPrice(defTaxEdit, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindPrice(defDiscEdit, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindPrice(defExtraEdit, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindText(printInfoEdit, insert, indexGen, indexGen, 1);
		// Spinner positions are written as plain ints and restored with setSelection in
		// loadFromCursor, so each index must mean the same item on both sides.
		insert.bindInt(indexGen++, billTypeSpinner.getIndex());
		insert.bindInt(indexGen++, defPriceSpinner.getIndex());
		insert.bindInt(indexGen++, defCostPriceSpinner.getIndex());
		insert.bindInt(indexGen++, defUnitSpinner.getIndex());
		insert.bindInt(indexGen++, defBonusPriceSpinner.getIndex());
		// The 48 check boxes from here to notesCheck follow exactly the order of the Is... columns
		// in declareColumns; inserting or moving one here without doing the same there shifts
		// every later value into the wrong column.
		indexGen = BindHelper.bindCheck(autoEntryCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(notGenerateEntryCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(affectCustPriceCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(affectLastPriceCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(affectCostPriceCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(autoWarehousesCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(notPostWarehousesCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(perpetualInventoryCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(costCenterCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(forceCostCenterCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(costBelongsItemsCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(costBelongsCustomerCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(costBelongsAccTotalCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(costBelongsAccTotalContraCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(showNumberRegisterCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(mandatoryNumberRegisterCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(allowRepeatNumberRegisterCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(validationNumberRegisterCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(unityCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(priceCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(vatCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(vatRateCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(calVatCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(readOnlyVatCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(fieldBonusQtyCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(costCenterItemsCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(fieldStoreCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(deleteFinalCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(extraValueCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(extraRateCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(discValueCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(discRateCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(useExtraRatioCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(useTaxRatioCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(useDiscRatioCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(showDiscTableCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(showExtraTableCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(showDiscCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(showTaxCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(showVatCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(showExtraCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(showPayFirstCashCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(showPayFirstBankCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(includeCustCashEntryCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(allowModifiedDateCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(allowModifiedTimeCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(showUserOnlyBillsCheck, insert, indexGen, indexGen, 1);
		indexGen = BindHelper.bindCheck(notesCheck, insert, indexGen, indexGen, 1);
		// IsInput is derived, not edited: it is 1 when the bill type index is 0, 3 or 4 and 0
		// otherwise. For example, index 3 gives 1 and index 1 gives 0.
		int billTypeIndex = billTypeSpinner.getIndex();
		insert.bindInt(indexGen++, billTypeIndex == 0 || billTypeIndex == 3 || billTypeIndex == 4 ? 1 : 0);
		// Type is the screen's billsType, so a saved row keeps the type the card was opened with
		// and stays inside its own whereFilter.
		insert.bindInt(indexGen++, billsType);
		insert.bindInt(indexGen++, payTypeSpinner.getIndex());
		// Colors are bound in their database form, as set by setColor1 and setColor2.
		insert.bindInt(indexGen++, color1);
		insert.bindInt(indexGen++, color2);


		// If every bind step leaves indexGen on the next free slot, stepping back one returns the
		// last slot used. With startIndex 0 and one slot per each of the 79 columns, indexGen ends
		// at 80 and 79 is returned.
		indexGen -= 1;
		return indexGen;
	}

	/**
	 * Fills the form from a row by column name, so the order of reads does not matter but each
	 * name must match declareColumns. IsInput and Type are not read back, because they are derived
	 * at save time.
	 */
	@Override
	public final void loadFromCursor(ArbDbCursor cursor) throws Exception {
		defBillAccount.setGUID(cursor.getGuid("DefBillAccGUID"));
		defCashAccount.setGUID(cursor.getGuid("DefCashAccGUID"));
		defBankAccount.setGUID(cursor.getGuid("DefBankAccGUID"));
		defCreditCardAccount.setGUID(cursor.getGuid("DefCardAccGUID"));
		defGiftCardAccount.setGUID(cursor.getGuid("DefGiftAccGUID"));
		defPaypalAccount.setGUID(cursor.getGuid("DefPaypalAccGUID"));
		defDiscAccount.setGUID(cursor.getGuid("DefDiscAccGUID"));
		defExtraAccount.setGUID(cursor.getGuid("DefExtraAccGUID"));
		defTaxAccount.setGUID(cursor.getGuid("DefTaxAccGUID"));
		defVatAccount.setGUID(cursor.getGuid("DefVatAccGUID"));
		defBonusAccount.setGUID(cursor.getGuid("DefBonusAccGUID"));
		defBonusContraAccount.setGUID(cursor.getGuid("DefBonusContraAccGUID"));
		defCostAccount.setGUID(cursor.getGuid("DefCostAccGUID"));
		defStoreAccount.setGUID(cursor.getGuid("DefStoreAccGUID"));
		defStore.setGUID(cursor.getGuid("DefStoreGUID"));
		defGroup.setGUID(cursor.getGuid("DefGroupGUID"));
		costEdit.setGUID(cursor.getGuid("CostGUID"));
		defTaxEdit.setPrice(cursor.getDouble("DefTax"));
		defDiscEdit.setPrice(cursor.getDouble("DefDisc"));
		defExtraEdit.setPrice(cursor.getDouble("DefExtra"));
		printInfoEdit.setStr(cursor.getStr("PrintInfo"));
		// The bill type index is restored as a spinner position; bindStatement later derives
		// IsInput again from the same index.
		int billType = cursor.getInt("BillType");
		billTypeSpinner.setSelection(billType);
		defPriceSpinner.setSelection(cursor.getInt("DefPrice"));
		defCostPriceSpinner.setSelection(cursor.getInt("DefCostPrice"));
		defUnitSpinner.setSelection(cursor.getInt("DefUnit"));
		defBonusPriceSpinner.setSelection(cursor.getInt("DefBonusPrice"));
		autoEntryCheck.setChecked(cursor.getBool("IsAutoEntry"));
		notGenerateEntryCheck.setChecked(cursor.getBool("IsNotGenerateEntry"));
		affectCustPriceCheck.setChecked(cursor.getBool("IsAffectCustPrice"));
		affectLastPriceCheck.setChecked(cursor.getBool("IsAffectLastPrice"));
		affectCostPriceCheck.setChecked(cursor.getBool("IsAffectCostPrice"));
		autoWarehousesCheck.setChecked(cursor.getBool("IsAutoWarehouses"));
		notPostWarehousesCheck.setChecked(cursor.getBool("IsNotPostWarehouses"));
		perpetualInventoryCheck.setChecked(cursor.getBool("IsPerpetualInventory"));
		costCenterCheck.setChecked(cursor.getBool("IsCostCenter"));
		forceCostCenterCheck.setChecked(cursor.getBool("IsForceCostCenter"));
		costBelongsItemsCheck.setChecked(cursor.getBool("IsCostBelongsItems"));
		costBelongsCustomerCheck.setChecked(cursor.getBool("IsCostBelongsCustomer"));
		costBelongsAccTotalCheck.setChecked(cursor.getBool("IsCostBelongsAccTotal"));
		costBelongsAccTotalContraCheck.setChecked(cursor.getBool("IsCostBelongsAccTotalContra"));
		showNumberRegisterCheck.setChecked(cursor.getBool("IsShowNumberRegester"));
		mandatoryNumberRegisterCheck.setChecked(cursor.getBool("IsMandatoryNumberRegester"));
		allowRepeatNumberRegisterCheck.setChecked(cursor.getBool("IsAllowRepeatNumberRegester"));
		validationNumberRegisterCheck.setChecked(cursor.getBool("IsValidationNumberRegester"));
		unityCheck.setChecked(cursor.getBool("IsUnity"));
		priceCheck.setChecked(cursor.getBool("IsPrice"));
		vatCheck.setChecked(cursor.getBool("IsVAT"));
		vatRateCheck.setChecked(cursor.getBool("IsVATRate"));
		calVatCheck.setChecked(cursor.getBool("IsCalVAT"));
		readOnlyVatCheck.setChecked(cursor.getBool("IsReadOnlyVAT"));
		fieldBonusQtyCheck.setChecked(cursor.getBool("IsFieldBonusQty"));
		costCenterItemsCheck.setChecked(cursor.getBool("IsCostCenterItems"));
		fieldStoreCheck.setChecked(cursor.getBool("IsFieldStore"));
		deleteFinalCheck.setChecked(cursor.getBool("IsDeleteFinal"));
		extraValueCheck.setChecked(cursor.getBool("IsExtraValue"));
		extraRateCheck.setChecked(cursor.getBool("IsExtraRate"));
		discValueCheck.setChecked(cursor.getBool("IsDiscValue"));
		discRateCheck.setChecked(cursor.getBool("IsDiscRate"));
		useExtraRatioCheck.setChecked(cursor.getBool("IsUseExtraRatio"));
		useTaxRatioCheck.setChecked(cursor.getBool("IsUseTaxRatio"));
		useDiscRatioCheck.setChecked(cursor.getBool("IsUseDiscRatio"));
		showDiscTableCheck.setChecked(cursor.getBool("IsShowDiscTable"));
		showExtraTableCheck.setChecked(cursor.getBool("IsShowExtraTable"));
		showDiscCheck.setChecked(cursor.getBool("IsShowDisc"));
		showTaxCheck.setChecked(cursor.getBool("IsShowTax"));
		showVatCheck.setChecked(cursor.getBool("IsShowVAT"));
		showExtraCheck.setChecked(cursor.getBool("IsShowExtra"));
		showPayFirstCashCheck.setChecked(cursor.getBool("IsShowPayFirst"));
		showPayFirstBankCheck.setChecked(cursor.getBool("IsShowPayFirstBank"));
		includeCustCashEntryCheck.setChecked(cursor.getBool("IsIncludeCustCashEntry"));
		allowModifiedDateCheck.setChecked(cursor.getBool("IsAllowModifiedDate"));
		allowModifiedTimeCheck.setChecked(cursor.getBool("IsAllowModifiedTime"));
		showUserOnlyBillsCheck.setChecked(cursor.getBool("IsShowUserOnlyBills"));
		notesCheck.setChecked(cursor.getBool("IsNotes"));
		// Pay type is restored with setIndex rather than setSelection, matching how clearForm and
		// bindStatement handle this spinner.
		payTypeSpinner.setIndex(cursor.getInt("DefPayType"));
		// Colors go through the setters so that both the stored field and the button background
		// are refreshed from the row.
		setColor1(cursor.getColor("Color1"));
		setColor2(cursor.getColor("Color2"));
	}

	/**
	 * Inflates the layout first, because every findViewById call in startSetting searches that
	 * layout.
	 */
	@Override
	public final void initView() {
		// Without this layout in place, the lookups in startSetting would return null and the
		// casts and setup calls that follow would throw.
		this.setContentView(R.layout.card_billspatterns);
		startSetting();
	}

	/**
	 * Runs before any row is shown. Widgets must exist here because the base startSetting, called
	 * near the end, takes over once they are bound.
	 */
	@Override
	public final void startSetting() {
		// extras first because we use it when setting 
		billsType = getExtrasInt("Type");

		// set title as default as bills
		String title = AppContext.getLangText(R.string.bills_patterns);
		// if it is standard bills set title to standard bills 
		if (billsType == 2) {
			// Only billsType 2 changes the title; any other value, including 0 when the extra is
			// absent from the bundle, keeps the bills patterns title.
			title = AppContext.getLangText(R.string.standard_bills);
		}
		TextView textTitleView = (TextView) findViewById(R.id.textTitle);
		textTitleView.setText(title);

		// The table name and the where filter are set before super.startSetting runs, so the base
		// card starts with both already in place.
		tableName = "BillsPatterns";
		StringBuilder filter = new StringBuilder("Type = ");
		// The filter text begins as "Type = " and is completed by appendInt from billsType, so the
		// card sees only rows of its own type.
		whereFilter = BindHelper.appendInt(billsType, filter);
		// Add the relational tables
		addRelation("Bills", "BillsPatternsGUID");
		// TransferPatterns and AssemblePatterns are each registered twice, once per in and out
		// column, so a pattern linked in either direction is covered.
		addRelation("TransferPatterns", "PatternsOutGUID");
		addRelation("TransferPatterns", "PatternsInGUID");
		addRelation("AssemblePatterns", "PatternsInGUID");
		addRelation("AssemblePatterns", "PatternsOutGUID");
		// Registers this card's key; the two false flags are passed through unchanged to the base
		// class.
		setCardKey("bills_patterns", false, false);
		// Flag read by the base class for this card.
		isSettingsCard = true;
		// Maps between the selected item and the associated editText
		defBillAccount = (AccountsEdit) findViewById(R.id.editDefBillAcc);
		defBillAccount.accountLabel = (TextView) findViewById(R.id.textDefBillAcc);
		defBillAccount.attachAccounts(this);
		defCashAccount = (AccountsEdit) findViewById(R.id.editDefCashAcc);
		defCashAccount.accountLabel = (TextView) findViewById(R.id.textDefCashAcc);
		defCashAccount.attachAccounts(this);
		defBankAccount = (AccountsEdit) findViewById(R.id.editDefBankAcc);
		defBankAccount.accountLabel = (TextView) findViewById(R.id.textDefBankAcc);
		defBankAccount.attachAccounts(this);
		defCreditCardAccount = (AccountsEdit) findViewById(R.id.editDefCreditCardAcc);
		defCreditCardAccount.accountLabel = (TextView) findViewById(R.id.textDefCreditCardAcc);
		defCreditCardAccount.attachAccounts(this);
		defGiftCardAccount = (AccountsEdit) findViewById(R.id.editDefGiftCardAcc);
		defGiftCardAccount.accountLabel = (TextView) findViewById(R.id.textDefGiftCardAcc);
		defGiftCardAccount.attachAccounts(this);
		defPaypalAccount = (AccountsEdit) findViewById(R.id.editDefPaypalAcc);
		defPaypalAccount.accountLabel = (TextView) findViewById(R.id.textDefPaypalAcc);
		defPaypalAccount.attachAccounts(this);
		defDiscAccount = (AccountsEdit) findViewById(R.id.editDefDiscAcc);
		defDiscAccount.accountLabel = (TextView) findViewById(R.id.textDefDiscAcc);
		defDiscAccount.attachAccounts(this);
		defExtraAccount = (AccountsEdit) findViewById(R.id.editDefExtraAcc);
		defExtraAccount.accountLabel = (TextView) findViewById(R.id.textDefExtraAcc);
		defExtraAccount.attachAccounts(this);
		defTaxAccount = (AccountsEdit) findViewById(R.id.editDefTaxAcc);
		defTaxAccount.accountLabel = (TextView) findViewById(R.id.textDefTaxAcc);
		defTaxAccount.attachAccounts(this);
		defVatAccount = (AccountsEdit) findViewById(R.id.editDefVatAcc);
		defVatAccount.accountLabel = (TextView) findViewById(R.id.textDefVatAcc);
		defVatAccount.attachAccounts(this);
		// The print info field is looked up here, between account pickers; its position among the
		// lookups carries no meaning.
		printInfoEdit = (ArbDBEditText) findViewById(R.id.editPrintInfo);
		defBonusAccount = (AccountsEdit) findViewById(R.id.editDefBonusAcc);
		defBonusAccount.accountLabel = (TextView) findViewById(R.id.textDefBonusAcc);
		defBonusAccount.attachAccounts(this);
		defBonusContraAccount = (AccountsEdit) findViewById(R.id.editDefBonusContraAcc);
		defBonusContraAccount.accountLabel = (TextView) findViewById(R.id.textDefBonusContraAcc);
		defBonusContraAccount.attachAccounts(this);
		defCostAccount = (AccountsEdit) findViewById(R.id.editDefCostAcc);
		defCostAccount.accountLabel = (TextView) findViewById(R.id.textDefCostAcc);
		defCostAccount.attachAccounts(this);
		defStoreAccount = (AccountsEdit) findViewById(R.id.editDefStoreAcc);
		defStoreAccount.accountLabel = (TextView) findViewById(R.id.textDefStoreAcc);
		defStoreAccount.attachAccounts(this);
		defStore = (StoresEdit) findViewById(R.id.editDefStore);
		defStore.storeLabel = (TextView) findViewById(R.id.textDefStore);
		defStore.attachStores(this);
		defGroup = (GroupsEdit) findViewById(R.id.editDefGroup);
		defGroup.groupLabel = (TextView) findViewById(R.id.textDefGroup);
		// Groups are attached with the false flag; stores and costs use their own attach calls
		// without it.
		defGroup.attachGroups(this, false);
		billTypeSpinner = (BillTypeSpinner) findViewById(R.id.spinnerBillType);
		// A failure to fill the bill types is logged and setup goes on, leaving the spinner with
		// whatever items it has.
		try {
			billTypeSpinner.fillBillTypes(this, null, SpinnerKeys.billTypeItems);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc229", ex);
		}
		defPriceSpinner = (PriceSpinner) findViewById(R.id.spinnerDefPrice);
		// The default price and bonus price spinners are set up the same way, with the same false
		// flag, so their indexes refer to the same list.
		defPriceSpinner.setupPrices(this, false);
		defCostPriceSpinner = (PriceCostSpinner) findViewById(R.id.spinnerDefCostPrice);
		// Filling the cost price items can throw; the error is logged and the rest of the screen
		// still gets built.
		try {
			defCostPriceSpinner.fillCostPrices(this, null, SpinnerKeys.costPriceItems);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc229", ex);
		}
		defUnitSpinner = (UnitySpinner) findViewById(R.id.spinnerDefUnit);
		defUnitSpinner.setupUnits(this);
		defBonusPriceSpinner = (PriceSpinner) findViewById(R.id.spinnerDefBonusPrice);
		defBonusPriceSpinner.setupPrices(this, false);
		payTypeSpinner = (PaymentSpinner) findViewById(R.id.spinnerPayType);
		// The pay type choices depend on the same AppSettings2 flags that hide the credit card,
		// gift card and PayPal account rows further down.
		payTypeSpinner.setupPayTypes(this, AppSettings2.isBankPayment, AppSettings2.isCreditCard,
				AppSettings2.isGiftCard, AppSettings2.isPaypal);
		costEdit = (CostEdit) findViewById(R.id.editCost);
		costEdit.attachCosts(this);
		defExtraEdit = (ArbDBEditText) findViewById(R.id.editDefExtra);
		defDiscEdit = (ArbDBEditText) findViewById(R.id.editDefDisc);
		defTaxEdit = (ArbDBEditText) findViewById(R.id.editDefTax);
		autoEntryCheck = (CheckBox) findViewById(R.id.checkAutoEntry);
		notGenerateEntryCheck = (CheckBox) findViewById(R.id.checkNotGenerateEntry);
		affectCustPriceCheck = (CheckBox) findViewById(R.id.checkAffectCustPrice);
		affectLastPriceCheck = (CheckBox) findViewById(R.id.checkAffectLastPrice);
		affectCostPriceCheck = (CheckBox) findViewById(R.id.checkAffectCostPrice);
		autoWarehousesCheck = (CheckBox) findViewById(R.id.checkAutoWarehouses);
		notPostWarehousesCheck = (CheckBox) findViewById(R.id.checkNotPostWarehouses);
		perpetualInventoryCheck = (CheckBox) findViewById(R.id.checkPerpetualInventory);
		costCenterCheck = (CheckBox) findViewById(R.id.checkCostCenter);
		forceCostCenterCheck = (CheckBox) findViewById(R.id.checkForceCostCenter);
		costBelongsItemsCheck = (CheckBox) findViewById(R.id.checkCostBelongsItems);
		costBelongsCustomerCheck = (CheckBox) findViewById(R.id.checkCostBelongsCustomer);
		costBelongsAccTotalCheck = (CheckBox) findViewById(R.id.checkCostBelongsAccTotal);
		costBelongsAccTotalContraCheck = (CheckBox) findViewById(R.id.checkCostBelongsAccTotalContra);
		showNumberRegisterCheck = (CheckBox) findViewById(R.id.checkShowNumberRegester);
		mandatoryNumberRegisterCheck = (CheckBox) findViewById(R.id.checkMandatoryNumberRegester);
		allowRepeatNumberRegisterCheck = (CheckBox) findViewById(R.id.checkAllowRepeatNumberRegester);
		validationNumberRegisterCheck = (CheckBox) findViewById(R.id.checkValidationNumberRegester);
		unityCheck = (CheckBox) findViewById(R.id.checkUnity);
		priceCheck = (CheckBox) findViewById(R.id.checkPrice);
		vatCheck = (CheckBox) findViewById(R.id.checkVAT);
		vatRateCheck = (CheckBox) findViewById(R.id.checkVATRate);
		calVatCheck = (CheckBox) findViewById(R.id.checkCalVAT);
		readOnlyVatCheck = (CheckBox) findViewById(R.id.checkReadOnlyVAT);
		fieldBonusQtyCheck = (CheckBox) findViewById(R.id.checkFieldBonusQty);
		costCenterItemsCheck = (CheckBox) findViewById(R.id.checkCostCenterItems);
		fieldStoreCheck = (CheckBox) findViewById(R.id.checkFieldStore);
		deleteFinalCheck = (CheckBox) findViewById(R.id.checkDeleteFinal);
		extraValueCheck = (CheckBox) findViewById(R.id.checkExtraValue);
		extraRateCheck = (CheckBox) findViewById(R.id.checkExtraRate);
		discValueCheck = (CheckBox) findViewById(R.id.checkDiscValue);
		discRateCheck = (CheckBox) findViewById(R.id.checkDiscRate);
		useExtraRatioCheck = (CheckBox) findViewById(R.id.checkUseExtraRatio);
		useTaxRatioCheck = (CheckBox) findViewById(R.id.checkUseTaxRatio);
		useDiscRatioCheck = (CheckBox) findViewById(R.id.checkUseDiscRatio);
		showDiscTableCheck = (CheckBox) findViewById(R.id.checkShowDiscTable);
		showExtraTableCheck = (CheckBox) findViewById(R.id.checkShowExtraTable);
		showDiscCheck = (CheckBox) findViewById(R.id.checkShowDisc);
		showTaxCheck = (CheckBox) findViewById(R.id.checkShowTax);
		showVatCheck = (CheckBox) findViewById(R.id.checkShowVAT);
		showExtraCheck = (CheckBox) findViewById(R.id.checkShowExtra);
		showPayFirstCashCheck = (CheckBox) findViewById(R.id.checkShowPayFirstCash);
		showPayFirstBankCheck = (CheckBox) findViewById(R.id.checkShowPayFirstBank);
		includeCustCashEntryCheck = (CheckBox) findViewById(R.id.checkIncludeCustCashEntry);
		allowModifiedDateCheck = (CheckBox) findViewById(R.id.checkAllowModifiedDate);
		allowModifiedTimeCheck = (CheckBox) findViewById(R.id.checkAllowModifiedTime);
		showUserOnlyBillsCheck = (CheckBox) findViewById(R.id.checkShowUserOnlyBills);
		// The button must be assigned before setColor1 runs, since setColor1 paints it. Otherwise
		// the call would throw, be logged as Acc1105, and leave color1 updated but unpainted.
		color1Button = (Button) findViewById(R.id.buttontColor1);
		color1Button.setOnClickListener(new PickColor1Listener());
		// Sets the starting white through the setter so that the field holds the database form of
		// the color.
		setColor1(0xFFFFFFFF);
		color2Button = (Button) findViewById(R.id.buttontColor2);
		color2Button.setOnClickListener(new PickColor2Listener());
		setColor2(0xFFFFFFFF);
		notesCheck = (CheckBox) findViewById(R.id.checkNotes);

		// Flag read by the base class; it is set before super.startSetting so the base sees it.
		isFixedCard = true;

		// When the settings forbid final deletion, the box is only disabled; its loaded value is
		// still shown and saved unchanged.
		if (!AppSettings2.canDeleteFinal())
			deleteFinalCheck.setEnabled(false);

		// hide credit card layout if the setting not included
		if (!AppSettings2.isCreditCard) {
			// Hiding the row does not stop the account from being loaded and bound, so a value
			// saved earlier is kept.
			View layout = findViewById(R.id.layoutDefCreditCardAcc);
			layout.setVisibility(View.GONE);
		}

		// hide gift card layout if the setting not included
		if (!AppSettings2.isGiftCard) {
			// Same rule for gift cards: the row is hidden only when isGiftCard is false, and its
			// account is still saved.
			View layout = findViewById(R.id.layoutDefGiftCardAcc);
			layout.setVisibility(View.GONE);
		}

		// hide paypal layout if the setting not included
		if (!AppSettings2.isPaypal) {
			// Same rule for PayPal: the row is hidden when isPaypal is false, and its account
			// column is still written.
			View layout = findViewById(R.id.layoutDefPaypalAcc);
			layout.setVisibility(View.GONE);
		}

		// The base setup runs only after every widget field above is assigned.
		super.startSetting();

		// The section headings are centered after the base setup; they are display only and are
		// not tied to any column.
		TextView currTextView = (TextView) findViewById(R.id.textTableFields);
		currTextView.setGravity(Gravity.CENTER);
		
		currTextView = (TextView) findViewById(R.id.textBillingProperties);
		currTextView.setGravity(Gravity.CENTER);
		
		currTextView = (TextView) findViewById(R.id.textCostCenterFields);
		currTextView.setGravity(Gravity.CENTER);
		
		currTextView = (TextView) findViewById(R.id.textTotalsFields);
		currTextView.setGravity(Gravity.CENTER);
		
		currTextView = (TextView) findViewById(R.id.textValidityOptions);
		currTextView.setGravity(Gravity.CENTER);
	}

	// Set the form to the empty state
	@Override
	public final void clearForm(boolean firstPar) {
		// The base clear always gets true, whatever firstPar holds; the steps below then reset
		// fields this card sets itself.
		super.clearForm(true);
		// If any reset throws, the error is logged as Acc172 and the steps after it are skipped.
		try {
			printInfoEdit.clearText();
			setColor1(0xFFFFFFFF);
			setColor2(0xFFFFFFFF);
			// A cleared form starts with pay type index 1, not 0.
			payTypeSpinner.setIndex(1);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc172", ex);
		}
	}

	/**
	 * The list is positional and must match bindStatement step for step: 14 account GUIDs, 3 other
	 * GUIDs, 3 numbers, the print text, 5 spinner indexes, 48 flags, then IsInput, Type,
	 * DefPayType and the two colors, 79 in all.
	 */
	@Override
	public final void declareColumns() {
		addColumn("DefBillAccGUID");
		addColumn("DefCashAccGUID");
		addColumn("DefBankAccGUID");
		addColumn("DefCardAccGUID");
		addColumn("DefGiftAccGUID");
		addColumn("DefPaypalAccGUID");
		addColumn("DefDiscAccGUID");
		addColumn("DefExtraAccGUID");
		addColumn("DefTaxAccGUID");
		addColumn("DefVatAccGUID");
		addColumn("DefBonusAccGUID");
		addColumn("DefBonusContraAccGUID");
		addColumn("DefCostAccGUID");
		addColumn("DefStoreAccGUID");
		addColumn("DefStoreGUID");
		addColumn("DefGroupGUID");
		addColumn("CostGUID");
		addColumn("DefTax");
		addColumn("DefDisc");
		addColumn("DefExtra");
		addColumn("PrintInfo");
		addColumn("BillType");
		addColumn("DefPrice");
		addColumn("DefCostPrice");
		addColumn("DefUnit");
		addColumn("DefBonusPrice");
		addColumn("IsAutoEntry");
		addColumn("IsNotGenerateEntry");
		addColumn("IsAffectCustPrice");
		addColumn("IsAffectLastPrice");
		addColumn("IsAffectCostPrice");
		addColumn("IsAutoWarehouses");
		addColumn("IsNotPostWarehouses");
		addColumn("IsPerpetualInventory");
		addColumn("IsCostCenter");
		addColumn("IsForceCostCenter");
		addColumn("IsCostBelongsItems");
		addColumn("IsCostBelongsCustomer");
		addColumn("IsCostBelongsAccTotal");
		addColumn("IsCostBelongsAccTotalContra");
		addColumn("IsShowNumberRegester");
		addColumn("IsMandatoryNumberRegester");
		addColumn("IsAllowRepeatNumberRegester");
		addColumn("IsValidationNumberRegester");
		addColumn("IsUnity");
		addColumn("IsPrice");
		addColumn("IsVAT");
		addColumn("IsVATRate");
		addColumn("IsCalVAT");
		addColumn("IsReadOnlyVAT");
		addColumn("IsFieldBonusQty");
		addColumn("IsCostCenterItems");
		addColumn("IsFieldStore");
		addColumn("IsDeleteFinal");
		addColumn("IsExtraValue");
		addColumn("IsExtraRate");
		addColumn("IsDiscValue");
		addColumn("IsDiscRate");
		addColumn("IsUseExtraRatio");
		addColumn("IsUseTaxRatio");
		addColumn("IsUseDiscRatio");
		addColumn("IsShowDiscTable");
		addColumn("IsShowExtraTable");
		addColumn("IsShowDisc");
		addColumn("IsShowTax");
		addColumn("IsShowVAT");
		addColumn("IsShowExtra");
		addColumn("IsShowPayFirst");
		addColumn("IsShowPayFirstBank");
		addColumn("IsIncludeCustCashEntry");
		addColumn("IsAllowModifiedDate");
		addColumn("IsAllowModifiedTime");
		addColumn("IsShowUserOnlyBills");
		addColumn("IsNotes");
		// Filled from the bill type index at save time and never loaded into the form.
		addColumn("IsInput");
		// Filled from billsType, which comes from the launch extras, not from a widget.
		addColumn("Type");
		addColumn("DefPayType");
		addColumn("Color1");
		addColumn("Color2");
	}

	/**
	 * Opens a color picker for the first color unless the user can neither modify nor insert;
	 * having either right is enough to open it.
	 */
	public final class PickColor1Listener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				// Both access modes must be Block for the click to be ignored. With modify blocked
				// but insert allowed, the picker still opens.
				if (getModifyAccess() == AccessMode.Block
						&& getInsertAccess() == AccessMode.Block)
					return;
				// The picker starts from the stored color1 value, and its callback goes through
				// setColor1 so the field and the button change together.
				Dialog dialog = new ArbColorPickerDialog(CardBillsPatterns.this, color1,
						new ArbColorPickerDialog.OnColorSelectedListener() {
							@Override
							public void colorSelected(Integer color) {
								CardBillsPatterns.this.setColor1(color);
							}
						});
				dialog.setTitle(getLang(R.string.pick_color));
				dialog.show();
			} catch (Exception ex) {
				// Any failure while building or showing the dialog is logged under its own code
				// and the click does nothing more.
				ArbGlobal.addError("Acc1104", ex);
			}
		}
	}

	/**
	 * Same as PickColor1Listener, but for the second color and its own error code.
	 */
	public final class PickColor2Listener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				if (getModifyAccess() == AccessMode.Block
						&& getInsertAccess() == AccessMode.Block)
					return;
				// The picker starts from the stored color2 value, and the chosen color is applied
				// through setColor2.
				Dialog dialog = new ArbColorPickerDialog(CardBillsPatterns.this, color2,
						new ArbColorPickerDialog.OnColorSelectedListener() {
							@Override
							public void colorSelected(Integer color) {
								CardBillsPatterns.this.setColor2(color);
							}
						});
				dialog.setTitle(getLang(R.string.pick_color));
				dialog.show();
			} catch (Exception ex) {
				ArbGlobal.addError("Acc1103", ex);
			}
		}
	}

	/**
	 * Stores the database form of the color and paints the button with the view form, both derived
	 * from the same input clr.
	 */
	public final void setColor1(int clr) {
		try {
			// color1 is assigned before painting, so if setBackgroundColor throws, the saved value
			// is already changed.
			color1 = AppContext.toDbColor(clr);
			color1Button.setBackgroundColor(AppContext.toViewColor(clr));
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1105", ex);
		}
	}

	/**
	 * Mirror of setColor1 for color2 and color2Button, logged under its own error code.
	 */
	public final void setColor2(int clr) {
		try {
			// color2 is updated before the button, so a failure while painting still leaves the
			// new value for bindStatement.
			color2 = AppContext.toDbColor(clr);
			color2Button.setBackgroundColor(AppContext.toViewColor(clr));
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1106", ex);
		}
	}

	/**
	 * Runs before saving. It may change the form, then checks the required accounts in a fixed
	 * order and stops at the first problem, showing one message.
	 */
	@Override
	public final boolean validateInput() {
		try {
			// This step changes the form even if a later check fails: an option that does not post
			// warehouses clears automatic warehouses.
			if (notPostWarehousesCheck.isChecked()) {
				autoWarehousesCheck.setChecked(false);
			}
			// Automatic entries need both the bill account and the cash account. If both are
			// empty, only the bill account message is shown.
			if (autoEntryCheck.isChecked()) {
				if (defBillAccount.isEmptyGuid()) {
					showMes(R.string.meg_check_materials_account);
					return false;
				}
				if (defCashAccount.isEmptyGuid()) {
					showMes(R.string.meg_check_cash_account);
					return false;
				}
			}
			// Any bonus price other than index 0 requires the bonus account and its contra
			// account, checked in that order.
			if (defBonusPriceSpinner.getIndex() != 0) {
	
				if (defBonusAccount.isEmptyGuid()) {
					showMes(R.string.meg_please_sure_gifts_account);
					return false;
				}
				if (defBonusContraAccount.isEmptyGuid()) {
					showMes(R.string.meg_please_make_gifts_account);
					return false;
				}
	
	
			}
			// Perpetual inventory requires the cost account first, then the store account.
			if (perpetualInventoryCheck.isChecked()) {
	
				if (defCostAccount.isEmptyGuid()) {
					showMes(R.string.meg_please_sure_cost_account);
					return false;
				}
	
				if (defStoreAccount.isEmptyGuid()) {
					showMes(R.string.meg_please_sure_store_account);
					return false;
				}
			}
			// Any of the three VAT options requires defTaxAccount to be set; defVatAccount is not
			// checked here.
			if (calVatCheck.isChecked() || vatCheck.isChecked()
					|| vatRateCheck.isChecked()) {
				if (defTaxAccount.isEmptyGuid()) {
					showMes(R.string.meg_please_sure_tax_account);
					return false;
				}
			}
			// The base validation runs only after every check on this card passes.
			return super.validateInput();
		} catch (Exception ex) {
			// An exception during validation is logged and counted as a failure, so the row is not
			// saved.
			ArbGlobal.addError("Acc1102", ex);
			return false;
		}
	}

}
