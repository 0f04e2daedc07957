/*
 * Provides the edit card for rows of the BondsPatterns table, with the list filtered on a Type
 * value read from the launching intent. startSetting sets the title and hides controls according
 * to that type. It then looks up and wires every control and only afterwards hands over to the
 * base card. declareFields lists the column names, bindFields fills them from the controls in the
 * same order, and loadFields reads them back into the controls. applyColor1 and applyColor2 keep
 * the two colors in color1 and color2 and repaint the matching buttons, and validateSave requires
 * a VAT account whenever a VAT option is ticked.
 */
package acc.app.accapp;

import helpers.BindHelper;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.db.arbdatabase.AccessMode;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BaseCardActivity;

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

public class CardBondsPatterns extends BaseCardActivity {

	/**
	 * Pattern kind taken from the "Type" intent extra. Types 0 and 2 get their own titles, any
	 * value but 1 hides the currency, tie, equivalent and number-register controls, and 2 also
	 * hides the VAT controls. The value is written to the Type column on every save.
	 */
	public int type = 0;
	/**
	 * Colors saved to Color1 and Color2. These initial values are replaced by applyColor1(-1) and
	 * applyColor2(-1) in startSetting and clearFields, and by the stored colors in loadFields.
	 */
	public int color1 = 16777215, color2 = 16777215;
	public AccountsEdit defFaceAccountEdit;
	public AccountsEdit defAccountEdit;
	public AccountsEdit defVatAccountEdit;
	public CostEdit defCostEdit;
	public ArbDBEditText printInfoEdit;
	public CheckBox checkFieldAccount;
	public CheckBox checkFieldDebit;
	public CheckBox checkFieldCredit;
	public CheckBox checkFieldVatValue;
	public CheckBox checkFieldVatRate;
	public CheckBox checkFieldNotes;
	public CheckBox checkFieldCurrency;
	public CheckBox checkFieldTie;
	public CheckBox checkFieldEquivalent;
	public CheckBox checkCostCenter;
	public CheckBox checkCostAccBoth;
	public CheckBox checkShowNumberRegister;
	public CheckBox checkCalVat;
	public CheckBox checkReadOnlyVat;
	public CheckBox checkMandatoryNumberRegister;
	public CheckBox checkEntryEachItem;
	public CheckBox checkAutoPostingAccounts;
	public CheckBox checkDeleteFinal;
	public CheckBox checkAllowModifiedDate;
	public CheckBox checkAllowModifiedTime;
	public CheckBox checkShowUserOnlyBonds;
	public Button buttonColor1;
	public Button buttonColor2;

	/**
	 * Keeps the normalized color for saving but paints the button from the view form of the raw
	 * argument. Any failure is logged under its code rather than thrown.
	 */
	public final void applyColor1(int color) {
		try {
			color1 = AppContext.normalizeColor(color);
			buttonColor1.setBackgroundColor(AppContext
					.toViewColor(color));
		} catch (Exception e) {
			ArbGlobal.addError("Acc1109", e);
		}
	}

	/**
	 * Same as applyColor1, for the second color and its button.
	 */
	public final void applyColor2(int color) {
		try {
			color2 = AppContext.normalizeColor(color);
			buttonColor2.setBackgroundColor(AppContext
					.toViewColor(color));
		} catch (Exception e) {
			ArbGlobal.addError("Acc1110", e);
		}
	}

	/**
	 * Opens a color picker seeded with the current color1; the chosen color comes back through
	 * applyColor1, which stores it and repaints the button.
	 */
	public final class PickColor1Listener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				// Picking is refused only when both adding and editing are blocked, so either
				// right alone is enough to change the color.
				if ((getAddAccess() == AccessMode.Block)
						&& (getEditAccess() == AccessMode.Block)) {
					return;
				}

				ArbColorPickerDialog.OnColorSelectedListener listener = new ArbColorPickerDialog.OnColorSelectedListener() {
					@Override
					public final void colorSelected(Integer color) {
						applyColor1(color);
					}

				};

				ArbColorPickerDialog colorCalendar = new ArbColorPickerDialog(
						CardBondsPatterns.this, color1, listener);

				colorCalendar.setTitle(getLang(R.string.pick_color));
				colorCalendar.show();
			} catch (Exception e) {
				ArbGlobal.addError("Acc1107", e);
			}
		}
	}

	/**
	 * Mirror of PickColor1Listener for color2, with the same access rule and the result routed
	 * through applyColor2.
	 */
	public final class PickColor2Listener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				if ((getAddAccess() == AccessMode.Block)
						&& (getEditAccess() == AccessMode.Block)) {
					return;
				}

				ArbColorPickerDialog.OnColorSelectedListener listener = new ArbColorPickerDialog.OnColorSelectedListener() {
					@Override
					public final void colorSelected(Integer color) {
						applyColor2(color);
					}

				};

				ArbColorPickerDialog colorCalendar = new ArbColorPickerDialog(
						CardBondsPatterns.this, color2, listener);

				colorCalendar.setTitle(getLang(R.string.pick_color));
				colorCalendar.show();
			} catch (Exception e) {
				ArbGlobal.addError("Acc1108", e);
			}
		}
	}

	/**
	 * Inflates the layout before startSetting, since startSetting looks up every view by id.
	 */
	@Override
	public final void createLayout() {
		setContentView(R.layout.card_bondspatterns);
		startSetting();
	}

	/**
	 * Order matters here: every control is found and wired and fieldsReady is set before
	 * super.startSetting runs, so anything the base card then does with these fields finds them
	 * assigned.
	 */
	@Override
	public final void startSetting() {
		type = getExtrasInt("Type");
		String title = AppContext.getLangText(R.string.bonds_patterns);
		
		// The title defaults to bonds patterns; only types 0 and 2 replace it.
		if (type == 0) {
			title = AppContext.getLangText(R.string.smart_input_patterns);
		} else if (type == 2) {
			title = AppContext.getLangText(R.string.movement_fund_patterns);
		}

		((TextView) findViewById(R.id.textTitle)).setText(title);

		tableName = "BondsPatterns";

		initCard("bills_patterns", false, false);

		// For any type other than 1, the currency, tie, equivalent, per-item entry and
		// number-register options are hidden.
		if (type != 1) {
			findViewById(R.id.layoutFieldCurrency).setVisibility(View.GONE);
			findViewById(R.id.layoutFieldTie).setVisibility(View.GONE);
			findViewById(R.id.layoutFieldEquivalent).setVisibility(View.GONE);
			findViewById(R.id.layoutEntryEachItem).setVisibility(View.GONE);
			findViewById(R.id.layoutMandatoryNumberRegester).setVisibility(
					View.GONE);
			findViewById(R.id.layoutShowNumberRegester).setVisibility(View.GONE);
		}

		// Type 2 also drops every VAT control, including the default VAT account picker.
		if (type == 2) {
			findViewById(R.id.layoutFieldVATValue).setVisibility(View.GONE);
			findViewById(R.id.layoutFieldVATRate).setVisibility(View.GONE);
			findViewById(R.id.layoutCalVAT).setVisibility(View.GONE);
			findViewById(R.id.layoutDefVatAcc).setVisibility(View.GONE);
		}

		// The list filter starts from "Type = " and is completed with the current type, so the
		// card works on the Type column of its own kind.
		StringBuilder builder = new StringBuilder("Type = ");
		whereFilter = BindHelper.appendAndBuild(type, builder);

		// Registers the BondsPatternsGUID column of Bonds as a reference to this table and turns
		// reference handling on.
		addReference("Bonds", "BondsPatternsGUID");

		referencesEnabled = true;

		defAccountEdit = (AccountsEdit) findViewById(R.id.editDefAcc);
		defAccountEdit.labelView = (TextView) findViewById(R.id.textDefAcc);
		defAccountEdit.attach(this);

		defFaceAccountEdit = (AccountsEdit) findViewById(R.id.editDefFace);
		defFaceAccountEdit.labelView = (TextView) findViewById(R.id.textDefFace);
		// The face account picker is attached with attachAsFace, unlike the other two account
		// pickers.
		defFaceAccountEdit.attachAsFace(this);

		defVatAccountEdit = (AccountsEdit) findViewById(R.id.editDefVatAcc);
		defVatAccountEdit.labelView = (TextView) findViewById(R.id.textDefVatAcc);
		defVatAccountEdit.attach(this);

		defCostEdit = (CostEdit) findViewById(R.id.editDefCost);
		defCostEdit.attach(this);

		printInfoEdit = (ArbDBEditText) findViewById(R.id.editPrintInfo);

		checkFieldAccount = (CheckBox) findViewById(R.id.checkFieldAccount);
		checkFieldDebit = (CheckBox) findViewById(R.id.checkFieldDebit);
		checkFieldCredit = (CheckBox) findViewById(R.id.checkFieldCredit);
		checkFieldVatValue = (CheckBox) findViewById(R.id.checkFieldVATValue);
		checkFieldVatRate = (CheckBox) findViewById(R.id.checkFieldVATRate);
		checkFieldNotes = (CheckBox) findViewById(R.id.checkFieldNotes);
		checkFieldCurrency = (CheckBox) findViewById(R.id.checkFieldCurrency);
		checkFieldTie = (CheckBox) findViewById(R.id.checkFieldTie);
		checkFieldEquivalent = (CheckBox) findViewById(R.id.checkFieldEquivalent);

		checkCostCenter = (CheckBox) findViewById(R.id.checkCostCenter);
		checkCostAccBoth = (CheckBox) findViewById(R.id.checkCostAccBoth);
		checkShowNumberRegister = (CheckBox) findViewById(R.id.checkShowNumberRegester);
		checkAllowModifiedDate = (CheckBox) findViewById(R.id.checkAllowModifiedDate);
		checkAllowModifiedTime = (CheckBox) findViewById(R.id.checkAllowModifiedTime);
		checkShowUserOnlyBonds = (CheckBox) findViewById(R.id.checkShowUserOnlyBonds);
		checkCalVat = (CheckBox) findViewById(R.id.checkCalVAT);
		checkReadOnlyVat = (CheckBox) findViewById(R.id.checkReadOnlyVAT);
		checkMandatoryNumberRegister = (CheckBox) findViewById(R.id.checkMandatoryNumberRegester);
		checkEntryEachItem = (CheckBox) findViewById(R.id.checkEntryEachItem);
		checkAutoPostingAccounts = (CheckBox) findViewById(R.id.checkAutoPostingAccounts);
		checkDeleteFinal = (CheckBox) findViewById(R.id.checkDeleteFinal);

		buttonColor1 = ((Button) findViewById(R.id.buttontColor1));
		buttonColor1.setOnClickListener(new PickColor1Listener());
		// Gives color1 a value and paints the button before any record is loaded.
		applyColor1(-1);

		buttonColor2 = ((Button) findViewById(R.id.buttontColor2));
		buttonColor2.setOnClickListener(new PickColor2Listener());
		applyColor2(-1);

		fieldsReady = true;

		// The cost center rows are made visible only when the setting allows; otherwise the
		// layout's own visibility stands.
		if (AppSettings2.isCostCenterEnabled()) {
			findViewById(R.id.layoutCostCenter).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutCostAccBoth).setVisibility(View.VISIBLE);
		}

		if ((type != 1) && (type != 3)) {
			findViewById(R.id.layoutEntryEachItem).setVisibility(View.GONE);
		}

		// Without the global permission the delete-final box is disabled, though a loaded value is
		// still shown in it.
		if (!AppSettings2.canDeleteFinal()) {
			checkDeleteFinal.setEnabled(false);
		}

		super.startSetting();

		((TextView) findViewById(R.id.textTableFields))
				.setGravity(Gravity.CENTER);
		((TextView) findViewById(R.id.textBondProperties))
				.setGravity(Gravity.CENTER);
		((TextView) findViewById(R.id.textValidityOptions))
				.setGravity(Gravity.CENTER);
	}

	/**
	 * Column names in save order, 29 in all: four GUIDs, PrintInfo, 21 flags, then Type and the
	 * two colors. bindFields binds values in exactly this sequence.
	 */
	@Override
	public final void declareFields() {
		addField("DefAccGUID");
		addField("DefAccFaceGUID");
		addField("DefVatAccGUID");
		addField("DefCostGUID");
		addField("PrintInfo");
		addField("IsFieldAccount");
		addField("IsFieldDebit");
		addField("IsFieldCredit");
		addField("IsFieldVATValue");
		addField("IsFieldVATRate");
		addField("IsFieldNotes");
		addField("IsFieldCurrency");
		addField("IsFieldTie");
		addField("IsFieldEquivalent");
		addField("IsCostCenter");
		addField("IsCostAccBoth");
		addField("IsShowNumberRegester");
		addField("IsAllowModifiedDate");
		addField("IsAllowModifiedTime");
		addField("IsShowUserOnlyBonds");
		addField("IsCalVAT");
		addField("IsReadOnlyVAT");
		addField("IsMandatoryNumberRegester");
		addField("IsEntryEachItem");
		addField("IsAutoPostingAccounts");
		addField("IsDeleteFinal");
		addField("Type");
		addField("Color1");
		addField("Color2");
	}

	/**
	 * Binds one parameter per declared column, starting at index + 1. It returns the position of
	 * the last one bound (Color2), not the next free one. For example, if index arrives as 0,
	 * DefAccGUID is bound at 1 and each helper call hands its returned position to the next.
	 */
	@Override
	public final int bindFields(ArbDbStatement stmt, int index) throws SQLException {

		index++;

		index = BindHelper.bindAccount(defAccountEdit, stmt, index, index, 1);

		index = BindHelper.bindAccount(defFaceAccountEdit, stmt, index, index, 1);

		index = BindHelper.bindAccount(defVatAccountEdit, stmt, index, index, 1);
		stmt.bindGuid(index, defCostEdit.getGUID());

		// Advances past the cost GUID by hand, since the result of bindGuid is not used for the
		// position.
		index++;

		index = BindHelper.bindString(printInfoEdit, stmt, index, index, 1);

		// The 21 flags follow in the same order as their columns in declareFields.
		index = BindHelper.bindCheck(checkFieldAccount, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkFieldDebit, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkFieldCredit, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkFieldVatValue, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkFieldVatRate, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkFieldNotes, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkFieldCurrency, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkFieldTie, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkFieldEquivalent, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkCostCenter, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkCostAccBoth, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkShowNumberRegister, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkAllowModifiedDate, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkAllowModifiedTime, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkShowUserOnlyBonds, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkCalVat, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkReadOnlyVat, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkMandatoryNumberRegister, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkEntryEachItem, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkAutoPostingAccounts, stmt, index, index, 1);
		index = BindHelper.bindCheck(checkDeleteFinal, stmt, index, index, 1);
		
		// Type comes from the intent rather than a control, so every saved pattern carries the
		// card's own type.
		stmt.bindInt(index, type);
		index++;
		// These are the normalized colors stored by applyColor1 and applyColor2.
		stmt.bindInt(index, color1);
		index++;
		stmt.bindInt(index, color2);

		return index;
	}

	/**
	 * Fills the controls from the cursor row by column name. Type is not read back, so the card
	 * keeps its intent value. The colors go through applyColor1 and applyColor2 so the buttons
	 * repaint.
	 */
	@Override
	public final void loadFields(ArbDbCursor c) throws Exception {
		defAccountEdit.setGUID(c.getGuid("DefAccGUID"));
		defFaceAccountEdit.setGUID(c.getGuid("DefAccFaceGUID"));
		defVatAccountEdit.setGUID(c.getGuid("DefVatAccGUID"));
		defCostEdit.setGUID(c.getGuid("DefCostGUID"));
		printInfoEdit.setStr(c.getStr("PrintInfo"));
		checkFieldAccount.setChecked(c.getBool("IsFieldAccount"));
		checkFieldDebit.setChecked(c.getBool("IsFieldDebit"));
		checkFieldCredit.setChecked(c.getBool("IsFieldCredit"));
		checkFieldVatValue.setChecked(c.getBool("IsFieldVATValue"));
		checkFieldVatRate.setChecked(c.getBool("IsFieldVATRate"));
		checkFieldNotes.setChecked(c.getBool("IsFieldNotes"));
		checkFieldCurrency.setChecked(c.getBool("IsFieldCurrency"));
		checkFieldTie.setChecked(c.getBool("IsFieldTie"));
		checkFieldEquivalent.setChecked(c.getBool("IsFieldEquivalent"));
		checkCostCenter.setChecked(c.getBool("IsCostCenter"));
		checkCostAccBoth.setChecked(c.getBool("IsCostAccBoth"));
		checkShowNumberRegister.setChecked(c.getBool("IsShowNumberRegester"));
		checkAllowModifiedDate.setChecked(c.getBool("IsAllowModifiedDate"));
		checkAllowModifiedTime.setChecked(c.getBool("IsAllowModifiedTime"));
		checkShowUserOnlyBonds.setChecked(c.getBool("IsShowUserOnlyBonds"));
		checkCalVat.setChecked(c.getBool("IsCalVAT"));
		checkReadOnlyVat.setChecked(c.getBool("IsReadOnlyVAT"));
		checkMandatoryNumberRegister.setChecked(c
				.getBool("IsMandatoryNumberRegester"));
		checkEntryEachItem.setChecked(c.getBool("IsEntryEachItem"));
		checkAutoPostingAccounts.setChecked(c.getBool("IsAutoPostingAccounts"));
		checkDeleteFinal.setChecked(c.getBool("IsDeleteFinal"));

		applyColor1(c.getColor("Color1"));
		applyColor2(c.getColor("Color2"));
	}

	/**
	 * Lets the base card clear first, then empties the print info and returns both colors to the
	 * applyColor(-1) values. Failures are logged under Acc172.
	 */
	@Override
	public final void clearFields(boolean add) {
		super.clearFields(true);

		try {
			printInfoEdit.clear();

			applyColor1(-1);
			applyColor2(-1);

		} catch (Exception ex) {
			ArbGlobal.addError("Acc172", ex);
		}
	}

	/**
	 * The GUID is upper-cased before comparing, so the letter case of the stored value does not
	 * matter. Every other record goes through the base deletion.
	 */
	@Override
	public final void deleteRecord() {
		// The built-in pattern with this GUID cannot be deleted
		if (recordGuid
				.toUpperCase().equals("8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2")) {
			AppContext.showMessage(R.string.meg_record_cannot_deleted);
			return;
		}

		super.deleteRecord();
	}

	/**
	 * Save is blocked with a message when VAT calculation, the VAT rate field or the VAT value
	 * field is ticked but no default VAT account is chosen. Otherwise the base validation decides.
	 * An exception is logged and also blocks the save by returning false.
	 */
	@Override
	public final boolean validateSave() {
		try {
			if ((checkCalVat.isChecked()) || (checkFieldVatRate.isChecked())
					|| (checkFieldVatValue.isChecked())) {
				if (defVatAccountEdit.isEmpty()) {
					showMes(R.string.meg_please_sure_tax_account);
					return false;
				}
			}

			return super.validateSave();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1111", ex);
		}

		return false;
	}

}
