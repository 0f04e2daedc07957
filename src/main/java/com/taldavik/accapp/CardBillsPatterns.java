/*
 * Edits rows of the BillsPatterns table for one value of its Type column, which is taken from the
 * launching intent, by filling in the hooks of the base card class. startSetting names the table,
 * the row filter, the dependent tables and the widgets, then hands over to the base setup.
 * setStartFields lists the columns, getRecordFiled copies a cursor row into the widgets, and
 * addAndModifiedRowFiled binds the widgets back to a statement in the same column order.
 * isCheckBeforeAddModified rejects a save when a chosen option lacks the account it needs, and
 * clearRow resets the colours and payment type for a blank record. Within this class, setColor1
 * and setColor2 are the only writers of the two colour fields.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.BillTypeSpinner;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PriceCostSpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbColorPickerDialog;


/**
 * Widget fields stay null until startSetting looks them up, and every data hook below dereferences
 * them.
 */
public class CardBillsPatterns extends ArbDbCardGeneral {



	/**
	 * Each checkbox is read into and written from the Boolean column named Is plus its suffix. The
	 * one exception is checkShowPayFirstCash, which maps to IsShowPayFirst.
	 */
	private CheckBox checkVAT, checkVATRate, checkUnity;
	private CheckBox checkPrice, checkAutoWarehouses,
			checkNotPostWarehouses, checkCostCenter;
	private CheckBox checkCostBelongsItems, checkCostBelongsCustomer,
			checkCostBelongsAccTotal, checkCostBelongsAccTotalContra,
			checkShowNumberRegester;
	private CheckBox checkFieldBonusQty, checkCostCenterItems,
			checkFieldStore, checkForceCostCenter;
	private CheckBox checkDeleteFinal, checkExtraValue, checkExtraRate,
			checkDiscValue, checkDiscRate;
	private CheckBox checkUseExtraRatio, checkUseTaxRatio, checkUseDiscRatio;
	private CheckBox checkAutoEntry, checkCalVAT, checkMandatoryNumberRegester,
			checkReadOnlyVAT;

	/**
	 * These account pickers, together with the store, group and cost pickers, fill the 13 GUID
	 * columns.
	 */
	private AccountsEdit editDefBillAcc, editDefCashAcc, editDefBankAcc,
			editDefCardAcc;
	private AccountsEdit editDefDiscAcc, editDefExtraAcc, editDefTaxAcc,
			editDefVatAcc, editDefBonusAccGUID, editDefBonusContraAccGUID;
	private GroupsEdit editDefGroup;
	private CostEdit editCost;
	private StoresEdit editDefStore;
	/**
	 * Text fields for the Price-typed DefTax, DefDisc and DefExtra columns, loaded with setPrice
	 * and saved with getDouble.
	 */
	private ArbDBEditText editDefTax, editDefDisc, editDefExtra;
	private PriceCostSpinner spinnerDefCostPrice;
	private PriceSpinner spinnerDefPrice, spinnerDefBonusPrice;
	private CheckBox checkAffectCustPrice, checkAffectLastPrice,
			checkAffectCostPrice;
	private BillTypeSpinner spinnerBillType;
	private PaymentSpinner spinnerPayType;
	private Button buttontColor1, buttontColor2;
	private CheckBox checkNotes, checkShowPayFirstCash, checkShowPayFirstBank,
			checkShowDiscTable, checkShowExtraTable, checkShowDisc,
			checkShowTax, checkShowExtra;
	private CheckBox checkIncludeCustCashEntry;
	/**
	 * Value of the intent's Type extra. It selects the title, filters rows through whereField and
	 * is written to the Type column on save.
	 */
	private int typeBill = 0;
	/**
	 * Colour for the Color1 column, already converted by Global.getColorDB. startSetting, clearRow
	 * and getRecordFiled replace this initial value through setColor1, and the picker dialog opens
	 * on it.
	 */
	public int colorCard1 = 16777215;
	/**
	 * Same as colorCard1, for the Color2 column and the second button.
	 */
	public int colorCard2 = 16777215;



	/**
	 * The layout is inflated before startSetting because every findViewById there looks up views
	 * in this layout.
	 */
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_billspatterns);
		startSetting();
	}




	/**
	 * Configures the card in two try blocks placed around super.startSetting. The first sets table
	 * settings and widgets, and the second centres section headers. Each block logs its own
	 * failure under Acc591, so the base setup still runs when the first block throws.
	 */
	@Override
	public void startSetting() {

		try {
			Bundle bundle;
			String nameOfTable;

			bundle = getIntent().getExtras();
			// Bundle.getInt returns 0 when the Type key is absent, so a launch without it works on
			// rows with Type = 0.
			typeBill = bundle.getInt("Type");

			nameOfTable = Global.getLang(R.string.bills_patterns);
			// Only Type 2 switches the title to standard bills; every other value, including 0,
			// keeps the bills patterns title.
			if (typeBill == 2)
				nameOfTable = Global.getLang(R.string.standard_bills);
			TextView txtTitle = (TextView) findViewById(R.id.textTitle);
			txtTitle.setText(nameOfTable);

			tableName = "BillsPatterns";
			// Example: Type 2 gives the filter "Type = 2". Because addAndModifiedRowFiled writes
			// typeBill to the Type column, records added from this card fall inside the same
			// filter.
			whereField = "Type = " + Integer.toString(typeBill);

			// The array length must equal the number of addDeleteTable calls, which fill indexes 0
			// to 4. Each pair names a table and the column in it that holds a pattern GUID.
			// TransferPatterns and AssemblePatterns each appear twice, once per column.
			deleteTable = new ArbDbSearchActivity.DeleteTables[5];
			addDeleteTable(0, "Bills", "BillsPatternsGUID");
			addDeleteTable(1, "TransferPatterns", "PatternsOutGUID");
			addDeleteTable(2, "TransferPatterns", "PatternsInGUID");
			addDeleteTable(3, "AssemblePatterns", "PatternsInGUID");
			addDeleteTable(4, "AssemblePatterns", "PatternsOutGUID");
			setAllowUser("bills_patterns");
			isOrderCard = true;

			editDefBillAcc = (AccountsEdit) findViewById(R.id.editDefBillAcc);
			editDefBillAcc.textViewID = (TextView) findViewById(R.id.textDefBillAcc);
			editDefBillAcc.execute(this);

			editDefCashAcc = (AccountsEdit) findViewById(R.id.editDefCashAcc);
			editDefCashAcc.textViewID = (TextView) findViewById(R.id.textDefCashAcc);
			editDefCashAcc.execute(this);

			editDefBankAcc = (AccountsEdit) findViewById(R.id.editDefBankAcc);
			editDefBankAcc.textViewID = (TextView) findViewById(R.id.textDefBankAcc);
			editDefBankAcc.execute(this);

			editDefCardAcc = (AccountsEdit) findViewById(R.id.editDefCardAcc);
			editDefCardAcc.textViewID = (TextView) findViewById(R.id.textDefCardAcc);
			editDefCardAcc.execute(this);

			editDefDiscAcc = (AccountsEdit) findViewById(R.id.editDefDiscAcc);
			editDefDiscAcc.textViewID = (TextView) findViewById(R.id.textDefDiscAcc);
			editDefDiscAcc.execute(this);

			editDefExtraAcc = (AccountsEdit) findViewById(R.id.editDefExtraAcc);
			editDefExtraAcc.textViewID = (TextView) findViewById(R.id.textDefExtraAcc);
			editDefExtraAcc.execute(this);

			editDefTaxAcc = (AccountsEdit) findViewById(R.id.editDefTaxAcc);
			editDefTaxAcc.textViewID = (TextView) findViewById(R.id.textDefTaxAcc);
			editDefTaxAcc.execute(this);

			editDefVatAcc = (AccountsEdit) findViewById(R.id.editDefVatAcc);
			editDefVatAcc.textViewID = (TextView) findViewById(R.id.textDefVatAcc);
			editDefVatAcc.execute(this);

			editDefBonusAccGUID = (AccountsEdit) findViewById(R.id.editDefBonusAccGUID);
			editDefBonusAccGUID.textViewID = (TextView) findViewById(R.id.textDefBonusAccGUID);
			editDefBonusAccGUID.execute(this);

			editDefBonusContraAccGUID = (AccountsEdit) findViewById(R.id.editDefBonusContraAccGUID);
			editDefBonusContraAccGUID.textViewID = (TextView) findViewById(R.id.textDefBonusContraAccGUID);
			editDefBonusContraAccGUID.execute(this);

			editDefStore = (StoresEdit) findViewById(R.id.editDefStore);
			editDefStore.textViewID = (TextView) findViewById(R.id.textDefStore);
			editDefStore.execute(this);

			editDefGroup = (GroupsEdit) findViewById(R.id.editDefGroup);
			editDefGroup.textViewID = (TextView) findViewById(R.id.textDefGroup);
			editDefGroup.execute(this);

			// Spinner positions are the stored values: getRecordFiled restores them with
			// setSelection and addAndModifiedRowFiled saves them with getIndex.
			spinnerBillType = (BillTypeSpinner) findViewById(R.id.spinnerBillType);
			spinnerBillType.execute(this);

			spinnerDefPrice = (PriceSpinner) findViewById(R.id.spinnerDefPrice);
			spinnerDefPrice.execute(this, false);

			spinnerDefCostPrice = (PriceCostSpinner) findViewById(R.id.spinnerDefCostPrice);
			spinnerDefCostPrice.execute(this);

			spinnerDefBonusPrice = (PriceSpinner) findViewById(R.id.spinnerDefBonusPrice);
			spinnerDefBonusPrice.execute(this, false);

			spinnerPayType = (PaymentSpinner) findViewById(R.id.spinnerPayType);
			spinnerPayType.execute(this, false, true);

			editCost = (CostEdit) findViewById(R.id.editCost);
			editCost.execute(this);

			editDefExtra = (ArbDBEditText) findViewById(R.id.editDefExtra);
			editDefDisc = (ArbDBEditText) findViewById(R.id.editDefDisc);
			editDefTax = (ArbDBEditText) findViewById(R.id.editDefTax);

			checkAutoEntry = (CheckBox) findViewById(R.id.checkAutoEntry);
			checkAffectCustPrice = (CheckBox) findViewById(R.id.checkAffectCustPrice);
			checkAffectLastPrice = (CheckBox) findViewById(R.id.checkAffectLastPrice);
			checkAffectCostPrice = (CheckBox) findViewById(R.id.checkAffectCostPrice);
			checkAutoWarehouses = (CheckBox) findViewById(R.id.checkAutoWarehouses);
			checkNotPostWarehouses = (CheckBox) findViewById(R.id.checkNotPostWarehouses);
			checkCostCenter = (CheckBox) findViewById(R.id.checkCostCenter);
			checkForceCostCenter = (CheckBox) findViewById(R.id.checkForceCostCenter);
			checkCostBelongsItems = (CheckBox) findViewById(R.id.checkCostBelongsItems);
			checkCostBelongsCustomer = (CheckBox) findViewById(R.id.checkCostBelongsCustomer);
			checkCostBelongsAccTotal = (CheckBox) findViewById(R.id.checkCostBelongsAccTotal);
			checkCostBelongsAccTotalContra = (CheckBox) findViewById(R.id.checkCostBelongsAccTotalContra);
			checkShowNumberRegester = (CheckBox) findViewById(R.id.checkShowNumberRegester);
			checkUnity = (CheckBox) findViewById(R.id.checkUnity);
			checkPrice = (CheckBox) findViewById(R.id.checkPrice);
			checkVAT = (CheckBox) findViewById(R.id.checkVAT);
			checkVATRate = (CheckBox) findViewById(R.id.checkVATRate);
			checkCalVAT = (CheckBox) findViewById(R.id.checkCalVAT);
			checkReadOnlyVAT = (CheckBox) findViewById(R.id.checkReadOnlyVAT);
			checkFieldBonusQty = (CheckBox) findViewById(R.id.checkFieldBonusQty);
			checkCostCenterItems = (CheckBox) findViewById(R.id.checkCostCenterItems);
			checkFieldStore = (CheckBox) findViewById(R.id.checkFieldStore);
			checkDeleteFinal = (CheckBox) findViewById(R.id.checkDeleteFinal);
			checkExtraValue = (CheckBox) findViewById(R.id.checkExtraValue);
			checkExtraRate = (CheckBox) findViewById(R.id.checkExtraRate);
			checkDiscValue = (CheckBox) findViewById(R.id.checkDiscValue);
			checkDiscRate = (CheckBox) findViewById(R.id.checkDiscRate);
			checkUseExtraRatio = (CheckBox) findViewById(R.id.checkUseExtraRatio);
			checkUseTaxRatio = (CheckBox) findViewById(R.id.checkUseTaxRatio);
			checkUseDiscRatio = (CheckBox) findViewById(R.id.checkUseDiscRatio);
			checkShowDiscTable = (CheckBox) findViewById(R.id.checkShowDiscTable);
			checkShowExtraTable = (CheckBox) findViewById(R.id.checkShowExtraTable);
			checkShowDisc = (CheckBox) findViewById(R.id.checkShowDisc);
			checkShowTax = (CheckBox) findViewById(R.id.checkShowTax);
			checkShowExtra = (CheckBox) findViewById(R.id.checkShowExtra);
			checkShowPayFirstCash = (CheckBox) findViewById(R.id.checkShowPayFirstCash);
			checkShowPayFirstBank = (CheckBox) findViewById(R.id.checkShowPayFirstBank);
			checkMandatoryNumberRegester = (CheckBox) findViewById(R.id.checkMandatoryNumberRegester);
			checkIncludeCustCashEntry = (CheckBox) findViewById(R.id.checkIncludeCustCashEntry);

			buttontColor1 = (Button) findViewById(R.id.buttontColor1);
			buttontColor1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The picker opens only while a record is being added or modified; in any
						// other state the click does nothing. The dialog starts on the stored
						// colour and hands the choice to setColor1, which updates both the field
						// and the button.
						if (isAdd || isModified) {
							ArbColorPickerDialog dialog = new ArbColorPickerDialog(
									CardBillsPatterns.this, colorCard1,
									new ArbColorPickerDialog.OnColorSelectedListener() {
										public void colorSelected(
												Integer color) {
											setColor1(color);
										}
									});
							dialog.setTitle(getLang(R.string.pick_color));
							dialog.show();
						}
					} catch (Exception e) {
						Global.addError("Acc206", e);
					}
				}
			});
			// Gives the button and colorCard1 their starting colour before any record is loaded;
			// clearRow applies the same -1 value.
			setColor1(-1);

			buttontColor2 = (Button) findViewById(R.id.buttontColor2);
			buttontColor2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						if (isAdd || isModified) {
							ArbColorPickerDialog dialog = new ArbColorPickerDialog(
									CardBillsPatterns.this, colorCard2,
									new ArbColorPickerDialog.OnColorSelectedListener() {
										public void colorSelected(
												Integer color) {
											setColor2(color);
										}
									});
							dialog.setTitle(getLang(R.string.pick_color));
							dialog.show();
						}
					} catch (Exception e) {
						Global.addError("Acc206", e);
					}
				}
			});
			setColor2(-1);

			checkNotes = (CheckBox) findViewById(R.id.checkNotes);

			isEnableRefreshData = true;

			// In demo mode these options are only disabled for editing. getRecordFiled still sets
			// their checked state and addAndModifiedRowFiled still saves it.
			if (ArbDbSecurity.isDemo()) {
				checkVAT.setEnabled(false);
				checkFieldBonusQty.setEnabled(false);
				checkCostCenterItems.setEnabled(false);
				checkFieldStore.setEnabled(false);
				checkExtraValue.setEnabled(false);
				checkExtraRate.setEnabled(false);
				checkDiscValue.setEnabled(false);
				checkDiscRate.setEnabled(false);
				checkCostCenter.setEnabled(false);
				checkForceCostCenter.setEnabled(false);
				checkCostBelongsItems.setEnabled(false);
				checkCostBelongsCustomer.setEnabled(false);
				checkCostBelongsAccTotal.setEnabled(false);
				checkCostBelongsAccTotalContra.setEnabled(false);
				checkShowNumberRegester.setEnabled(false);
				checkIncludeCustCashEntry.setEnabled(false);
			}

		} catch (Exception e) {
			Global.addError("Acc591", e);
		}

		// Runs after tableName, whereField, deleteTable and the widgets are assigned. It also runs
		// when the block above failed, since that failure is caught there.
		super.startSetting();

		// Headers are centred in a separate block after the base setup, so a missing header view
		// cannot interrupt widget setup or the base setup.
		try {
			TextView textTableFields = (TextView) findViewById(R.id.textTableFields);
			textTableFields.setGravity(Gravity.CENTER);

			TextView textBillingProperties = (TextView) findViewById(R.id.textBillingProperties);
			textBillingProperties.setGravity(Gravity.CENTER);

			TextView textCostCenterFields = (TextView) findViewById(R.id.textCostCenterFields);
			textCostCenterFields.setGravity(Gravity.CENTER);

			TextView textTotalsFields = (TextView) findViewById(R.id.textTotalsFields);
			textTotalsFields.setGravity(Gravity.CENTER);

			TextView textValidityOptions = (TextView) findViewById(R.id.textValidityOptions);
			textValidityOptions.setGravity(Gravity.CENTER);
		} catch (Exception e) {
			Global.addError("Acc591", e);
		}

	}


	/**
	 * Registers 65 columns with their types. addAndModifiedRowFiled binds values in exactly this
	 * order, so a column added, removed or moved here must change at the same position there.
	 * getRecordFiled reads by name and only needs the name to match.
	 */
	@Override
	public void setStartFields() {
		addField("DefBillAccGUID", TTypeField.Guid);
		addField("DefCashAccGUID", TTypeField.Guid);
		addField("DefBankAccGUID", TTypeField.Guid);
		addField("DefCardAccGUID", TTypeField.Guid);
		addField("DefDiscAccGUID", TTypeField.Guid);
		addField("DefExtraAccGUID", TTypeField.Guid);
		addField("DefTaxAccGUID", TTypeField.Guid);
		addField("DefVatAccGUID", TTypeField.Guid);
		addField("DefBonusAccGUID", TTypeField.Guid);
		addField("DefBonusContraAccGUID", TTypeField.Guid);
		addField("DefStoreGUID", TTypeField.Guid);
		addField("DefGroupGUID", TTypeField.Guid);
		addField("CostGUID", TTypeField.Guid);

		addField("DefTax", TTypeField.Price);
		addField("DefDisc", TTypeField.Price);
		addField("DefExtra", TTypeField.Price);
		addField("BillType", TTypeField.Int);
		addField("DefPrice", TTypeField.Int);
		addField("DefCostPrice", TTypeField.Int);
		addField("DefBonusPrice", TTypeField.Int);

		addField("IsAutoEntry", TTypeField.Boolean);
		addField("IsAffectCustPrice", TTypeField.Boolean);
		addField("IsAffectLastPrice", TTypeField.Boolean);
		addField("IsAffectCostPrice", TTypeField.Boolean);
		addField("IsAutoWarehouses", TTypeField.Boolean);
		addField("IsNotPostWarehouses", TTypeField.Boolean);
		addField("IsCostCenter", TTypeField.Boolean);
		addField("IsForceCostCenter", TTypeField.Boolean);

		addField("IsCostBelongsItems", TTypeField.Boolean);
		addField("IsCostBelongsCustomer", TTypeField.Boolean);
		addField("IsCostBelongsAccTotal", TTypeField.Boolean);
		addField("IsCostBelongsAccTotalContra", TTypeField.Boolean);
		addField("IsShowNumberRegester", TTypeField.Boolean);

		addField("IsUnity", TTypeField.Boolean);
		addField("IsPrice", TTypeField.Boolean);
		addField("IsVAT", TTypeField.Boolean);
		addField("IsVATRate", TTypeField.Boolean);
		addField("IsCalVAT", TTypeField.Boolean);
		addField("IsReadOnlyVAT", TTypeField.Boolean);

		addField("IsFieldBonusQty", TTypeField.Boolean);
		addField("IsCostCenterItems", TTypeField.Boolean);
		addField("IsFieldStore", TTypeField.Boolean);
		addField("IsDeleteFinal", TTypeField.Boolean);
		addField("IsExtraValue", TTypeField.Boolean);
		addField("IsExtraRate", TTypeField.Boolean);
		addField("IsDiscValue", TTypeField.Boolean);
		addField("IsDiscRate", TTypeField.Boolean);

		addField("IsUseExtraRatio", TTypeField.Boolean);
		addField("IsUseTaxRatio", TTypeField.Boolean);
		addField("IsUseDiscRatio", TTypeField.Boolean);

		addField("IsShowDiscTable", TTypeField.Boolean);
		addField("IsShowExtraTable", TTypeField.Boolean);
		addField("IsShowDisc", TTypeField.Boolean);
		addField("IsShowTax", TTypeField.Boolean);
		addField("IsShowExtra", TTypeField.Boolean);
		addField("IsShowPayFirst", TTypeField.Boolean);
		addField("IsShowPayFirstBank", TTypeField.Boolean);
		addField("IsMandatoryNumberRegester", TTypeField.Boolean);
		addField("IsIncludeCustCashEntry", TTypeField.Boolean);

		addField("IsNotes", TTypeField.Boolean);
		// IsInput has no widget. Its value is derived from the bill type spinner when saving and
		// is never read back into the card.
		addField("IsInput", TTypeField.Boolean);
		// Type is filled from typeBill, not from a widget.
		addField("Type", TTypeField.Int);
		addField("DefPayType", TTypeField.Int);
		addField("Color1", TTypeField.Int);
		addField("Color2", TTypeField.Int);
	}


	/**
	 * After the base class clears the row, both colours return to the -1 start value. The payment
	 * spinner is set to position 1, which is saved as DefPayType 1 unless the user changes it.
	 */
	@Override
	public void clearRow(boolean isCheckVariables) {
		super.clearRow(isCheckVariables);
		try {
			setColor1(-1);
			setColor2(-1);
			spinnerPayType.setSelection(1);
		} catch (Exception e) {
			Global.addError("Acc172", e);
		}
	}

	/**
	 * Copies one cursor row into the widgets by column name, so the order of these reads is free,
	 * unlike the binding order on save. GUID columns go to the pickers, Price columns to the text
	 * fields, Int columns become spinner positions and Boolean columns become checked states.
	 */
	@Override
	public void getRecordFiled(ArbDbCursor cur) {
		try {
			int index;

			editDefBillAcc.setGUID(cur.getGuid("DefBillAccGUID"));
			editDefCashAcc.setGUID(cur.getGuid("DefCashAccGUID"));
			editDefBankAcc.setGUID(cur.getGuid("DefBankAccGUID"));
			editDefCardAcc.setGUID(cur.getGuid("DefCardAccGUID"));
			editDefDiscAcc.setGUID(cur.getGuid("DefDiscAccGUID"));
			editDefExtraAcc.setGUID(cur.getGuid("DefExtraAccGUID"));
			editDefTaxAcc.setGUID(cur.getGuid("DefTaxAccGUID"));
			editDefVatAcc.setGUID(cur.getGuid("DefVatAccGUID"));
			editDefBonusAccGUID.setGUID(cur.getGuid("DefBonusAccGUID"));
			editDefBonusContraAccGUID.setGUID(cur
					.getGuid("DefBonusContraAccGUID"));
			editDefStore.setGUID(cur.getGuid("DefStoreGUID"));
			editDefGroup.setGUID(cur.getGuid("DefGroupGUID"));
			editCost.setGUID(cur.getGuid("CostGUID"));

			editDefTax.setPrice( cur.getDouble("DefTax"));
			editDefDisc.setPrice( cur.getDouble("DefDisc"));
			editDefExtra.setPrice( cur.getDouble("DefExtra"));

			// Stored integers are used directly as spinner positions; for example, BillType 3
			// selects the fourth entry of spinnerBillType.
			index = cur.getInt("BillType");
			spinnerBillType.setSelection(index);

			index = cur.getInt("DefPrice");
			spinnerDefPrice.setSelection(index);

			index = cur.getInt("DefCostPrice");
			spinnerDefCostPrice.setSelection(index);

			index = cur.getInt("DefBonusPrice");
			spinnerDefBonusPrice.setSelection(index);

			checkAutoEntry.setChecked(cur.getBool("IsAutoEntry"));

			checkAffectCustPrice
					.setChecked(cur.getBool("IsAffectCustPrice"));
			checkAffectLastPrice
					.setChecked(cur.getBool("IsAffectLastPrice"));
			checkAffectCostPrice
					.setChecked(cur.getBool("IsAffectCostPrice"));
			checkAutoWarehouses
					.setChecked(cur.getBool("IsAutoWarehouses"));
			checkNotPostWarehouses.setChecked(cur
					.getBool("IsNotPostWarehouses"));
			checkCostCenter.setChecked(cur.getBool("IsCostCenter"));
			checkForceCostCenter.setChecked(cur
					.getBool("IsForceCostCenter"));
			checkCostBelongsItems.setChecked(cur
					.getBool("IsCostBelongsItems"));
			checkCostBelongsCustomer.setChecked(cur
					.getBool("IsCostBelongsCustomer"));
			checkCostBelongsAccTotal.setChecked(cur
					.getBool("IsCostBelongsAccTotal"));
			checkCostBelongsAccTotalContra.setChecked(cur
					.getBool("IsCostBelongsAccTotalContra"));
			checkShowNumberRegester.setChecked(cur
					.getBool("IsShowNumberRegester"));

			checkUnity.setChecked(cur.getBool("IsUnity"));
			checkPrice.setChecked(cur.getBool("IsPrice"));
			checkVAT.setChecked(cur.getBool("IsVAT"));
			checkVATRate.setChecked(cur.getBool("IsVATRate"));
			checkCalVAT.setChecked(cur.getBool("IsCalVAT"));
			checkReadOnlyVAT.setChecked(cur.getBool("IsReadOnlyVAT"));

			checkFieldBonusQty.setChecked(cur
					.getBool("IsFieldBonusQty"));
			checkCostCenterItems.setChecked(cur
					.getBool("IsCostCenterItems"));
			checkFieldStore.setChecked(cur.getBool("IsFieldStore"));
			checkDeleteFinal.setChecked(cur.getBool("IsDeleteFinal"));

			checkExtraValue.setChecked(cur.getBool("IsExtraValue"));
			checkExtraRate.setChecked(cur.getBool("IsExtraRate"));
			checkDiscValue.setChecked(cur.getBool("IsDiscValue"));
			checkDiscRate.setChecked(cur.getBool("IsDiscRate"));
			checkUseExtraRatio
					.setChecked(cur.getBool("IsUseExtraRatio"));
			checkUseTaxRatio.setChecked(cur.getBool("IsUseTaxRatio"));
			checkUseDiscRatio.setChecked(cur.getBool("IsUseDiscRatio"));

			checkShowDiscTable
					.setChecked(cur.getBool("IsShowDiscTable"));
			checkShowExtraTable.setChecked(cur
					.getBool("IsShowExtraTable"));
			checkShowDisc.setChecked(cur.getBool("IsShowDisc"));
			checkShowTax.setChecked(cur.getBool("IsShowTax"));
			checkShowExtra.setChecked(cur.getBool("IsShowExtra"));
			checkShowPayFirstCash.setChecked(cur
					.getBool("IsShowPayFirst"));
			checkShowPayFirstBank.setChecked(cur
					.getBool("IsShowPayFirstBank"));

			checkMandatoryNumberRegester
					.setChecked(cur.getBool("IsMandatoryNumberRegester"));
			checkIncludeCustCashEntry
					.setChecked(cur.getBool("IsIncludeCustCashEntry"));

			checkNotes.setChecked(cur.getBool("IsNotes"));

			index = cur.getInt("DefPayType");
			spinnerPayType.setSelection(index);

			// Colours go through setColor1 and setColor2 rather than straight into the fields.
			// This way colorCard1 and colorCard2 hold the getColorDB form and the buttons show the
			// colour.
			int color1 = cur.getColor("Color1");
			int color2 = cur.getColor("Color2");
			setColor1(color1);
			setColor2(color2);

		} catch (Exception e) {
			Global.addError("Acc171", e);
		}
	}


	/**
	 * Pre-increments bindIndex before each bind, so the first value goes to bindIndex + 1 and the
	 * return value is the last position used. Example: called with 2, it binds positions 3 to 67
	 * (65 values) and returns 67. If a bind throws, the error is logged and the position reached
	 * so far is returned.
	 */
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement stmt, int bindIndex) {
		try {
			stmt.bindGuid(++bindIndex, editDefBillAcc.getGUID());
			stmt.bindGuid(++bindIndex, editDefCashAcc.getGUID());
			stmt.bindGuid(++bindIndex, editDefBankAcc.getGUID());
			stmt.bindGuid(++bindIndex, editDefCardAcc.getGUID());
			stmt.bindGuid(++bindIndex, editDefDiscAcc.getGUID());
			stmt.bindGuid(++bindIndex, editDefExtraAcc.getGUID());
			stmt.bindGuid(++bindIndex, editDefTaxAcc.getGUID());
			stmt.bindGuid(++bindIndex, editDefVatAcc.getGUID());
			stmt.bindGuid(++bindIndex, editDefBonusAccGUID.getGUID());
			stmt.bindGuid(++bindIndex, editDefBonusContraAccGUID.getGUID());
			stmt.bindGuid(++bindIndex, editDefStore.getGUID());
			stmt.bindGuid(++bindIndex, editDefGroup.getGUID());
			stmt.bindGuid(++bindIndex, editCost.getGUID());

			stmt.bindDouble(++bindIndex, editDefTax.getDouble());
			stmt.bindDouble(++bindIndex, editDefDisc.getDouble());
			stmt.bindDouble(++bindIndex, editDefExtra.getDouble());

			stmt.bindInt(++bindIndex, spinnerBillType.getIndex());
			stmt.bindInt(++bindIndex, spinnerDefPrice.getIndex());
			stmt.bindInt(++bindIndex, spinnerDefCostPrice.getIndex());
			stmt.bindInt(++bindIndex, spinnerDefBonusPrice.getIndex());

			stmt.bindBool(++bindIndex, checkAutoEntry.isChecked());

			stmt.bindBool(++bindIndex, checkAffectCustPrice.isChecked());
			stmt.bindBool(++bindIndex, checkAffectLastPrice.isChecked());
			stmt.bindBool(++bindIndex, checkAffectCostPrice.isChecked());
			stmt.bindBool(++bindIndex, checkAutoWarehouses.isChecked());
			stmt.bindBool(++bindIndex, checkNotPostWarehouses.isChecked());
			stmt.bindBool(++bindIndex, checkCostCenter.isChecked());
			stmt.bindBool(++bindIndex, checkForceCostCenter.isChecked());
			stmt.bindBool(++bindIndex, checkCostBelongsItems.isChecked());
			stmt
					.bindBool(++bindIndex, checkCostBelongsCustomer
							.isChecked());
			stmt.bindBool(++bindIndex, checkCostBelongsAccTotal.isChecked());
			stmt.bindBool(++bindIndex, checkCostBelongsAccTotalContra
					.isChecked());
			stmt.bindBool(++bindIndex, checkShowNumberRegester.isChecked());

			stmt.bindBool(++bindIndex, checkUnity.isChecked());
			stmt.bindBool(++bindIndex, checkPrice.isChecked());
			stmt.bindBool(++bindIndex, checkVAT.isChecked());
			stmt.bindBool(++bindIndex, checkVATRate.isChecked());
			stmt.bindBool(++bindIndex, checkCalVAT.isChecked());
			stmt.bindBool(++bindIndex, checkReadOnlyVAT.isChecked());

			stmt.bindBool(++bindIndex, checkFieldBonusQty.isChecked());
			stmt.bindBool(++bindIndex, checkCostCenterItems.isChecked());
			stmt.bindBool(++bindIndex, checkFieldStore.isChecked());
			stmt.bindBool(++bindIndex, checkDeleteFinal.isChecked());

			stmt.bindBool(++bindIndex, checkExtraValue.isChecked());
			stmt.bindBool(++bindIndex, checkExtraRate.isChecked());
			stmt.bindBool(++bindIndex, checkDiscValue.isChecked());
			stmt.bindBool(++bindIndex, checkDiscRate.isChecked());
			stmt.bindBool(++bindIndex, checkUseExtraRatio.isChecked());
			stmt.bindBool(++bindIndex, checkUseTaxRatio.isChecked());
			stmt.bindBool(++bindIndex, checkUseDiscRatio.isChecked());

			stmt.bindBool(++bindIndex, checkShowDiscTable.isChecked());
			stmt.bindBool(++bindIndex, checkShowExtraTable.isChecked());
			stmt.bindBool(++bindIndex, checkShowDisc.isChecked());
			stmt.bindBool(++bindIndex, checkShowTax.isChecked());
			stmt.bindBool(++bindIndex, checkShowExtra.isChecked());
			stmt.bindBool(++bindIndex, checkShowPayFirstCash.isChecked());
			stmt.bindBool(++bindIndex, checkShowPayFirstBank.isChecked());

			stmt.bindBool(++bindIndex, checkMandatoryNumberRegester
					.isChecked());
			stmt.bindBool(++bindIndex, checkIncludeCustCashEntry
					.isChecked());
			stmt.bindBool(++bindIndex, checkNotes.isChecked());

			// IsInput: bill types 0, 3 and 4 are input bills
			int billType = spinnerBillType.getIndex();
			// Example: spinner position 3 saves IsInput 1, while position 1 or 2 saves 0. The
			// spinner position itself was already saved as BillType.
			if (billType == 0 || billType == 3 || billType == 4)
				billType = 1;
			else
				billType = 0;

			stmt.bindInt(++bindIndex, billType);
			// typeBill fills the Type column, which keeps new rows inside whereField.
			stmt.bindInt(++bindIndex, typeBill);
			stmt.bindInt(++bindIndex, spinnerPayType.getIndex());

			// Colours are saved from the fields set by setColor1 and setColor2, not read back from
			// the buttons.
			stmt.bindInt(++bindIndex, colorCard1);
			stmt.bindInt(++bindIndex, colorCard2);

		} catch (Exception er) {
			Global.addError("Acc174", er);
		}
		return bindIndex;
	}

	/**
	 * The base class check runs first, and a false result there skips these rules. Otherwise the
	 * method shows the message for the first broken rule and returns false.
	 */
	@Override
	public boolean isCheckBeforeAddModified() {
		if (!super.isCheckBeforeAddModified())
			return false;
		try {
			// Not posting to warehouses overrides auto warehouses. The AutoWarehouses box is
			// unchecked here even if a later rule rejects the save.
			if (checkNotPostWarehouses.isChecked()) {
				checkAutoWarehouses.setChecked(false);
			}

			// Auto entry needs both the default bill account and the default cash account.
			// Example: with auto entry on, the bill account set and the cash account clear, the
			// cash account message is shown and false is returned.
			if (checkAutoEntry.isChecked()) {
				if (editDefBillAcc.isClear()) {
					Global.showMes(R.string.meg_check_materials_account);
					return false;
				}

				if (editDefCashAcc.isClear()) {
					Global.showMes(R.string.meg_check_cash_account);
					return false;
				}
			}

			// Bonus price position 0 needs no accounts. Any other position needs both bonus
			// accounts, checked in that order.
			if (spinnerDefBonusPrice.getIndex() != 0) {
				if (editDefBonusAccGUID.isClear()) {
					Global.showMes(R.string.meg_please_sure_gifts_account);
					return false;
				}

				if (editDefBonusContraAccGUID.isClear()) {
					Global.showMes(R.string.meg_please_make_gifts_account);
					return false;
				}
			}

			// Any one of the three VAT options requires the default tax account picker,
			// editDefTaxAcc, to be filled.
			if (checkCalVAT.isChecked() || checkVAT.isChecked()
					|| checkVATRate.isChecked()) {
				if (editDefTaxAcc.isClear()) {
					showMes(R.string.meg_please_sure_tax_account);
					return false;
				}
			}

		} catch (Exception e) {
			Global.addError("Acc206", e);
		}
		return true;
	}

	/**
	 * Keeps two forms of one colour: the getColorDB result in colorCard1, which is saved and
	 * passed to the picker, and the getColorHex result as the button background. Both come from
	 * the same argument, so field and button stay in step.
	 */
	public void setColor1(int color) {
		try {
			colorCard1 = Global.getColorDB(color);
			buttontColor1.setBackgroundColor(Global.getColorHex(color));
		} catch (Exception e) {
			Global.addError("Acc206", e);
		}
	}

	/**
	 * Same as setColor1, for colorCard2 and the second button.
	 */
	public void setColor2(int color) {
		try {
			colorCard2 = Global.getColorDB(color);
			buttontColor2.setBackgroundColor(Global.getColorHex(color));
		} catch (Exception e) {
			Global.addError("Acc206", e);
		}
	}


}
