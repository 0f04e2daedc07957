/*
 * Edits one row of the PosPatterns table as a card screen. startSetting looks up and initialises
 * every editor, spinner and check box. loadFromCursor copies a row's columns into those widgets by
 * name, and bindValues writes them back as positional parameters, 86 in all, in exactly the order
 * registerColumns lists the columns. The two color fields are the only saved values held outside a
 * widget; setColor1 and setColor2 keep each field and its button background in step, and the inner
 * picker classes feed dialog choices into them. onGuidChanged locks the currency spinner once any
 * Pos row refers to the loaded pattern, and validateInput refuses to save without a bill pattern
 * and a store.
 */
package acc.app.accapp;

import common.BindHelper;
import common.SpinnerKeys;

import acc.app.acclib.BillsPatternsEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.PaymentSpinner;
import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.PosTypeMergeSpinner;
import acc.app.acclib.PosTypeSpinner;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.PrintersEdit;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.StoresEdit;
import acc.app.acclib.TaxesEdit;
import acc.app.acclib.TypeBillSpinner;
import acc.app.acclib.UnitySpinner;
import acc.db.arbdatabase.AccessMode;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BaseCardActivity;
import acc.db.arbdatabase.SqlFormat;

import android.graphics.Color;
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
 * Overrides the BaseCardActivity hooks for layout, reset, load, save, column setup and validation.
 * Every widget field below stays null until startSetting fills it with findViewById, so nothing
 * may use them before that call.
 */
public class CardPosPatterns extends BaseCardActivity {
    /**
     * Lookup editors like this one hold a record GUID: loadFromCursor sets it with setGUID and
     * bindValues reads it back with getGUID.
     */
    public CustomersEdit defCustomer;
    public StoresEdit store;
    /**
     * Four price spinners, each saved as its selected index in DefPrice0 to DefPrice3, all
     * initialised the same way with init(this, false).
     */
    public PriceSpinner defPrice0, defPrice1, defPrice2, defPrice3;
    public PosTypeSpinner posType;
    public PosTypeMergeSpinner posTypeMerge;
    /**
     * payType and payCust get the same four AppSettings payment texts in the same order, so a
     * stored index in DefPayType or DefPayCust means the same choice in either spinner.
     */
    public PaymentSpinner payType, payCust;
    public TypeBillSpinner typeBill, typeBillHost;
    /**
     * Of these two, only stateExternal is initialised with true.
     */
    public StateBillSpinner stateBill, stateExternal;
    public UnitySpinner defUnit;
    public BillsPatternsEdit billsPatterns;
    /**
     * Its chosen GUID is stored in PosReturnGUID of the row being edited; startSetting limits its
     * choices with a filter.
     */
    public PosPatternsEdit posReturn;
    public CurrencySpinner currency;
    public TaxesEdit internalVat;
    public GroupsEdit defGroup;
    public PrintersEdit printers;
    /**
     * The first three are read and written as prices (setPrice, BindHelper.bindPrice); printInfo
     * is read and written as a string.
     */
    public ArbDBEditText defExtra, defDisc, defTax, printInfo;
    /**
     * Each box mirrors one bit column named after the field with an Is prefix, except
     * showHangingBills, which maps to IsShowHoldBills, showClosedBills to IsShowCloseBills and
     * showPayFirstCash to IsShowPayFirst.
     */
    public CheckBox barcode, address, notes, useQuickPrice, tableUsed, showNumberRegester, mandatoryNumberRegester, showHangingBills, showClosedBills, unity, vat, vatRate, calVat, readOnlyVat,
            discRate, discValue, extraRate, extraValue, changePrice, closeAfterPrint,
            printOrdersAuto, validationNumberRegester, mandatoryDeliver, showDate, allowCancel, showEditor, showBarcode, showSearch,
            showTable, table, showOrder, showLocation, showDelivery, showHost, newAfterOrder, showMerge, showType, showStateBill,
            showPayType, allowRepeatNumberRegester, showUserOnlyBills, showState, showPrint, showExtra, showTax, showVat,
            useExtraRatio, useTaxRatio, useDiscRatio, showDisc, showDiscTable, showExtraTable, fieldBonusQty, butDelivery, deleteFinal, showPayFirstCash, showPayFirstBank, showGift,
            showGroupMaster;
    public Button color1Button, color2Button;
    /**
     * Colors in the form returned by AppContext.toStoredColor, which is what bindValues writes;
     * startSetting replaces these initial values by calling setColor1 and setColor2 with
     * Color.WHITE.
     */
    public int color1 = 0xFFFFFF, color2 = 0xFFFFFF;

    @Override
    public final void showLayout() {
        // The layout must be inflated first, because startSetting resolves every view by id and
        // findViewById would return null for all of them otherwise.
        setContentView(R.layout.card_pospatterns);
        startSetting();
    }

    @Override
    public final void startSetting() {
        String lang = getLang(R.string.pos_patterns);
        ((TextView) findViewById(R.id.textTitle)).setText(lang);
        tableName = "PosPatterns";
        // setKeys receives the same Pos table and PosPatternsGUID column that onGuidChanged counts
        // rows against.
        setKeys("Pos", "PosPatternsGUID");
        addDetail("bills_patterns", false, false);
        useTables = true;
        defCustomer = (CustomersEdit) findViewById(R.id.editDefCustGUID);
        // Each lookup editor takes this card as its owner, through attachOwner, setOwner or
        // setOwner(this, false) depending on the editor type.
        defCustomer.attachOwner(this);
        store = (StoresEdit) findViewById(R.id.editStores);
        store.setOwner(this);
        defGroup = (GroupsEdit) findViewById(R.id.editGroupsDef);
        defGroup.setOwner(this, false);
        posType = (PosTypeSpinner) findViewById(R.id.spinnerPosType);
        // A failure to initialise either POS type spinner is logged and setup goes on with the
        // remaining widgets, so the card still opens.
        try {
            posType.init(this, null, SpinnerKeys.posTypeKey);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
        posTypeMerge = (PosTypeMergeSpinner) findViewById(R.id.spinnerPosTypeMerge);
        try {
            posTypeMerge.init(this, null, SpinnerKeys.posTypeMergeKey);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
        payType = (PaymentSpinner) findViewById(R.id.spinnerPayType);
        // Both payment spinners receive the four texts in the same order: cash, bank, customer,
        // debt.
        payType.init(this, AppSettings.payCashText, AppSettings.payBankText, AppSettings.payCustText, AppSettings.payDebtText);
        payCust = (PaymentSpinner) findViewById(R.id.spinnerPayCust);
        payCust.init(this, AppSettings.payCashText, AppSettings.payBankText, AppSettings.payCustText,
                AppSettings.payDebtText);
        defPrice0 = (PriceSpinner) findViewById(R.id.spinnerDefPrice0);
        defPrice0.init(this, false);
        defPrice1 = (PriceSpinner) findViewById(R.id.spinnerDefPrice1);
        defPrice1.init(this, false);
        defPrice2 = (PriceSpinner) findViewById(R.id.spinnerDefPrice2);
        defPrice2.init(this, false);
        defPrice3 = (PriceSpinner) findViewById(R.id.spinnerDefPrice3);
        defPrice3.init(this, false);
        defUnit = (UnitySpinner) findViewById(R.id.spinnerDefUnit);
        defUnit.init(this);
        typeBill = (TypeBillSpinner) findViewById(R.id.spinnerTypeBill);
        typeBill.init(this, false);
        typeBillHost = (TypeBillSpinner) findViewById(R.id.spinnerTypeBillHost);
        typeBillHost.init(this, false);
        stateBill = (StateBillSpinner) findViewById(R.id.spinnerStateBill);
        stateBill.init(this, false);
        stateExternal = (StateBillSpinner) findViewById(R.id.spinnerStateExternal);
        // stateExternal is the only spinner in the card whose init gets true; every other
        // StateBillSpinner and TypeBillSpinner here gets false.
        stateExternal.init(this, true);
        billsPatterns = (BillsPatternsEdit) findViewById(R.id.editBillsPatterns);
        billsPatterns.setOwner(this);
        posReturn = (PosPatternsEdit) findViewById(R.id.editPosReturn);
        posReturn.setOwner(this);
        // Narrows the patterns posReturn offers to rows where both IsView and TypeMerge are 1; the
        // column names in this text must exist for the condition to work.
        posReturn.filter = "IsView = 1 and TypeMerge = 1";
        defExtra = (ArbDBEditText) findViewById(R.id.editDefExtra);
        defDisc = (ArbDBEditText) findViewById(R.id.editDefDisc);
        defTax = (ArbDBEditText) findViewById(R.id.editDefTax);
        printInfo = (ArbDBEditText) findViewById(R.id.editPrintInfo);
        internalVat = (TaxesEdit) findViewById(R.id.editInternalVatGUID);
        // Unlike the other lookup editors, these two are given their label TextView from the
        // layout before setOwner is called.
        internalVat.label = (TextView) findViewById(R.id.textInternalVatGUID);
        internalVat.setOwner(this);
        printers = (PrintersEdit) findViewById(R.id.editPrinters);
        printers.label = (TextView) findViewById(R.id.textPrinters);
        printers.setOwner(this);
        currency = (CurrencySpinner) findViewById(R.id.spinnerCurrency);
        currency.init(this, false, false);
        tableUsed = (CheckBox) findViewById(R.id.checkTableUsed);
        showNumberRegester = (CheckBox) findViewById(R.id.checkShowNumberRegester);
        mandatoryNumberRegester = (CheckBox) findViewById(R.id.checkMandatoryNumberRegester);
        allowRepeatNumberRegester = (CheckBox) findViewById(R.id.checkAllowRepeatNumberRegester);
        validationNumberRegester = (CheckBox) findViewById(R.id.checkValidationNumberRegester);
        printOrdersAuto = (CheckBox) findViewById(R.id.checkPrintOrdersAuto);
        useQuickPrice = (CheckBox) findViewById(R.id.checkUseQuickPrice);
        showUserOnlyBills = (CheckBox) findViewById(R.id.checkShowUserOnlyBills);
        showHangingBills = (CheckBox) findViewById(R.id.checkShowHangingBills);
        showClosedBills = (CheckBox) findViewById(R.id.checkShowClosedBills);
        closeAfterPrint = (CheckBox) findViewById(R.id.checkCloseAfterPrint);
        showPrint = (CheckBox) findViewById(R.id.checkShowPrint);
        showGroupMaster = (CheckBox) findViewById(R.id.checkShowGroupMaster);
        table = (CheckBox) findViewById(R.id.checkTable);
        showTable = (CheckBox) findViewById(R.id.checkShowTable);
        mandatoryDeliver = (CheckBox) findViewById(R.id.checkMandatoryDeliver);
        showHost = (CheckBox) findViewById(R.id.checkShowHost);
        showType = (CheckBox) findViewById(R.id.checkShowType);
        showStateBill = (CheckBox) findViewById(R.id.checkShowStateBill);
        showPayType = (CheckBox) findViewById(R.id.checkShowPayType);
        showDelivery = (CheckBox) findViewById(R.id.checkShowDelivery);
        showSearch = (CheckBox) findViewById(R.id.checkShowSearch);
        showBarcode = (CheckBox) findViewById(R.id.checkShowBarcode);
        unity = (CheckBox) findViewById(R.id.checkUnity);
        vat = (CheckBox) findViewById(R.id.checkVAT);
        vatRate = (CheckBox) findViewById(R.id.checkVATRate);
        calVat = (CheckBox) findViewById(R.id.checkCalVAT);
        readOnlyVat = (CheckBox) findViewById(R.id.checkReadOnlyVAT);
        changePrice = (CheckBox) findViewById(R.id.checkChangePrice);
        barcode = (CheckBox) findViewById(R.id.checkBarcode);
        address = (CheckBox) findViewById(R.id.checkAddress);
        notes = (CheckBox) findViewById(R.id.checkNotes);
        showOrder = (CheckBox) findViewById(R.id.checkShowOrder);
        showDate = (CheckBox) findViewById(R.id.checkShowDate);
        showLocation = (CheckBox) findViewById(R.id.checkShowLocation);
        showState = (CheckBox) findViewById(R.id.checkShowState);
        showGift = (CheckBox) findViewById(R.id.checkShowGift);
        allowCancel = (CheckBox) findViewById(R.id.checkAllowCancel);
        deleteFinal = (CheckBox) findViewById(R.id.checkDeleteFinal);
        butDelivery = (CheckBox) findViewById(R.id.checkButDelivery);
        newAfterOrder = (CheckBox) findViewById(R.id.checkNewAfterOrder);
        showMerge = (CheckBox) findViewById(R.id.checkShowMerge);
        fieldBonusQty = (CheckBox) findViewById(R.id.checkFieldBonusQty);
        extraValue = (CheckBox) findViewById(R.id.checkExtraValue);
        extraRate = (CheckBox) findViewById(R.id.checkExtraRate);
        discValue = (CheckBox) findViewById(R.id.checkDiscValue);
        discRate = (CheckBox) findViewById(R.id.checkDiscRate);
        useExtraRatio = (CheckBox) findViewById(R.id.checkUseExtraRatio);
        useTaxRatio = (CheckBox) findViewById(R.id.checkUseTaxRatio);
        useDiscRatio = (CheckBox) findViewById(R.id.checkUseDiscRatio);
        showDiscTable = (CheckBox) findViewById(R.id.checkShowDiscTable);
        showExtraTable = (CheckBox) findViewById(R.id.checkShowExtraTable);
        showDisc = (CheckBox) findViewById(R.id.checkShowDisc);
        showTax = (CheckBox) findViewById(R.id.checkShowTax);
        showVat = (CheckBox) findViewById(R.id.checkShowVAT);
        showExtra = (CheckBox) findViewById(R.id.checkShowExtra);
        showPayFirstCash = (CheckBox) findViewById(R.id.checkShowPayFirstCash);
        showPayFirstBank = (CheckBox) findViewById(R.id.checkShowPayFirstBank);
        showEditor = (CheckBox) findViewById(R.id.checkShowEditor);
        // Setting white here also stores white in its stored form in color1, replacing the
        // 0xFFFFFF field default; color2 is handled the same way just below.
        color1Button = (Button) findViewById(R.id.buttontColor1);
        color1Button.setOnClickListener(new Color1Picker());
        setColor1(Color.WHITE);
        color2Button = (Button) findViewById(R.id.buttontColor2);
        color2Button.setOnClickListener(new Color2Picker());
        setColor2(Color.WHITE);
        // Outside restaurant mode, the table, host, merge and order options are hidden with GONE.
        // Their widgets still exist, so loadFromCursor still fills them and bindValues still
        // writes their values back unchanged.
        if (!AppSettings.isRestaurant()) {
            findViewById(R.id.layoutTableUsed).setVisibility(View.GONE);
            findViewById(R.id.layoutTable).setVisibility(View.GONE);
            findViewById(R.id.layoutShowTable).setVisibility(View.GONE);
            findViewById(R.id.layoutTypeBillHost).setVisibility(View.GONE);
            findViewById(R.id.layoutShowHost).setVisibility(View.GONE);
            findViewById(R.id.layoutNewAfterOrder).setVisibility(View.GONE);
            findViewById(R.id.layoutShowMerge).setVisibility(View.GONE);
            findViewById(R.id.layoutShowOrder).setVisibility(View.GONE);
        }
        // Without delete-final permission the box is only disabled. setChecked ignores the enabled
        // state, so loadFromCursor can still tick it, and bindValues still saves it.
        if (!AppSettings.canDeleteFinal())
            deleteFinal.setEnabled(false);
        // ready is set before the base startSetting runs, so anything the base class does during
        // that call already sees the card as ready.
        ready = true;
        super.startSetting();
        ((TextView) findViewById(R.id.textTableFields)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.textBillingProperties)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.textOptionsShow)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.textValidityOptions)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.textTotalsFields)).setGravity(Gravity.CENTER);
    }


    @Override
    public final void onReset(boolean isInit) {
        // The base reset gets true whatever isInit holds. This card then puts both colors back to
        // white and clears the print info text, and any exception from those steps is logged under
        // Acc172.
        super.onReset(true);
        try {
            setColor1(Color.WHITE);
            setColor2(Color.WHITE);
            printInfo.clear();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc172", ex);
        }
    }

    @Override
    public final void loadFromCursor(ArbDbCursor cursor1) throws Exception {
        // Columns are read by name, so the order of these reads does not have to follow
        // registerColumns, unlike the binds in bindValues.
        defCustomer.setGUID(cursor1.getGuid("DefCustGUID"));
        billsPatterns.setGUID(cursor1.getGuid("BillsPatternsGUID"));
        posReturn.setGUID(cursor1.getGuid("PosReturnGUID"));
        store.setGUID(cursor1.getGuid("StoreGUID"));
        defGroup.setGUID(cursor1.getGuid("DefGroupGUID"));
        printers.setGUID(cursor1.getGuid("PrinterGUID"));
        // A currency GUID equal to the all-zero GUID string is replaced by
        // AppContext.defaults.defaultCurrency before it is passed to the spinner; later saves bind
        // whatever currency.getGUID returns.
        String currencyGUID = cursor1.getGuid("DefCurrencyGUID");
        if (currencyGUID.equals("00000000-0000-0000-0000-000000000000"))
            currencyGUID = AppContext.defaults.defaultCurrency;
        currency.setGUID(currencyGUID);
        // Spinner columns hold the selected position as an int; setIndex restores it here and
        // bindValues reads it back with getIndex.
        posType.setIndex(cursor1.getInt("Type"));
        posTypeMerge.setIndex(cursor1.getInt("TypeMerge"));
        payType.setIndex(cursor1.getInt("DefPayType"));
        payCust.setIndex(cursor1.getInt("DefPayCust"));
        typeBill.setIndex(cursor1.getInt("DefTypeBill"));
        typeBillHost.setIndex(cursor1.getInt("DefTypeBillHost"));
        stateBill.setIndex(cursor1.getInt("DefStateBill"));
        stateExternal.setIndex(cursor1.getInt("DefStateExternal"));
        defPrice0.setIndex(cursor1.getInt("DefPrice0"));
        defPrice1.setIndex(cursor1.getInt("DefPrice1"));
        defPrice2.setIndex(cursor1.getInt("DefPrice2"));
        defPrice3.setIndex(cursor1.getInt("DefPrice3"));
        defUnit.setIndex(cursor1.getInt("DefUnit"));
        // Default extra, discount and tax amounts are read as doubles and shown through setPrice.
        defExtra.setPrice(cursor1.getDouble("DefExtra"));
        defDisc.setPrice(cursor1.getDouble("DefDisc"));
        defTax.setPrice(cursor1.getDouble("DefTax"));
        printInfo.setStr(cursor1.getStr("PrintInfo"));
        internalVat.setGUID(cursor1.getGuid("InternalVatGUID"));
        tableUsed.setChecked(cursor1.getBool("IsTableUsed"));
        showNumberRegester.setChecked(cursor1.getBool("IsShowNumberRegester"));
        mandatoryNumberRegester.setChecked(cursor1.getBool("IsMandatoryNumberRegester"));
        allowRepeatNumberRegester.setChecked(cursor1.getBool("IsAllowRepeatNumberRegester"));
        validationNumberRegester.setChecked(cursor1.getBool("IsValidationNumberRegester"));
        printOrdersAuto.setChecked(cursor1.getBool("IsPrintOrdersAuto"));
        useQuickPrice.setChecked(cursor1.getBool("IsUseQuickPrice"));
        showUserOnlyBills.setChecked(cursor1.getBool("IsShowUserOnlyBills"));
        showHangingBills.setChecked(cursor1.getBool("IsShowHoldBills"));
        showClosedBills.setChecked(cursor1.getBool("IsShowCloseBills"));
        closeAfterPrint.setChecked(cursor1.getBool("IsCloseAfterPrint"));
        showPrint.setChecked(cursor1.getBool("IsShowPrint"));
        showGroupMaster.setChecked(cursor1.getBool("IsShowGroupMaster"));
        table.setChecked(cursor1.getBool("IsTable"));
        showTable.setChecked(cursor1.getBool("IsShowTable"));
        mandatoryDeliver.setChecked(cursor1.getBool("IsMandatoryDeliver"));
        showHost.setChecked(cursor1.getBool("IsShowHost"));
        showType.setChecked(cursor1.getBool("IsShowType"));
        showStateBill.setChecked(cursor1.getBool("IsShowStateBill"));
        showPayType.setChecked(cursor1.getBool("IsShowPayType"));
        showDelivery.setChecked(cursor1.getBool("IsShowDelivery"));
        showSearch.setChecked(cursor1.getBool("IsShowSearch"));
        showBarcode.setChecked(cursor1.getBool("IsShowBarcode"));
        showOrder.setChecked(cursor1.getBool("IsShowOrder"));
        showDate.setChecked(cursor1.getBool("IsShowDate"));
        showLocation.setChecked(cursor1.getBool("IsShowLocation"));
        showState.setChecked(cursor1.getBool("IsShowState"));
        showGift.setChecked(cursor1.getBool("IsShowGift"));
        allowCancel.setChecked(cursor1.getBool("IsAllowCancel"));
        deleteFinal.setChecked(cursor1.getBool("IsDeleteFinal"));
        butDelivery.setChecked(cursor1.getBool("IsButDelivery"));
        newAfterOrder.setChecked(cursor1.getBool("IsNewAfterOrder"));
        showMerge.setChecked(cursor1.getBool("IsShowMerge"));
        unity.setChecked(cursor1.getBool("IsUnity"));
        vat.setChecked(cursor1.getBool("IsVAT"));
        vatRate.setChecked(cursor1.getBool("IsVATRate"));
        calVat.setChecked(cursor1.getBool("IsCalVAT"));
        readOnlyVat.setChecked(cursor1.getBool("IsReadOnlyVAT"));
        fieldBonusQty.setChecked(cursor1.getBool("IsFieldBonusQty"));
        extraValue.setChecked(cursor1.getBool("IsExtraValue"));
        extraRate.setChecked(cursor1.getBool("IsExtraRate"));
        discValue.setChecked(cursor1.getBool("IsDiscValue"));
        discRate.setChecked(cursor1.getBool("IsDiscRate"));
        useExtraRatio.setChecked(cursor1.getBool("IsUseExtraRatio"));
        useTaxRatio.setChecked(cursor1.getBool("IsUseTaxRatio"));
        useDiscRatio.setChecked(cursor1.getBool("IsUseDiscRatio"));
        showDiscTable.setChecked(cursor1.getBool("IsShowDiscTable"));
        showExtraTable.setChecked(cursor1.getBool("IsShowExtraTable"));
        showDisc.setChecked(cursor1.getBool("IsShowDisc"));
        showTax.setChecked(cursor1.getBool("IsShowTax"));
        showVat.setChecked(cursor1.getBool("IsShowVAT"));
        showExtra.setChecked(cursor1.getBool("IsShowExtra"));
        showPayFirstCash.setChecked(cursor1.getBool("IsShowPayFirst"));
        showPayFirstBank.setChecked(cursor1.getBool("IsShowPayFirstBank"));
        showEditor.setChecked(cursor1.getBool("IsShowEditor"));
        changePrice.setChecked(cursor1.getBool("IsChangePrice"));
        barcode.setChecked(cursor1.getBool("IsBarcode"));
        address.setChecked(cursor1.getBool("IsAddress"));
        notes.setChecked(cursor1.getBool("IsNotes"));
        // Going through setColor1 and setColor2 updates the color fields and the button
        // backgrounds together.
        setColor1(cursor1.getColor("Color1"));
        setColor2(cursor1.getColor("Color2"));
    }

    @Override
    public final int bindValues(ArbDbStatement statement, int startIndex) throws SQLException {
        // startIndex is the index just before this card's first parameter, so the first bind uses
        // startIndex + 1. The method returns the last index it used, startIndex + 86: 7 GUIDs, 13
        // ints, 3 prices, 1 string, 1 GUID, 59 check boxes and 2 colors.
        int order = startIndex;
        // Binds follow the column order of registerColumns one for one, so a field that is added
        // or moved must take the same position in both methods.
        statement.bindGuid(++order, defCustomer.getGUID());
        statement.bindGuid(++order, billsPatterns.getGUID());
        statement.bindGuid(++order, posReturn.getGUID());
        statement.bindGuid(++order, store.getGUID());
        statement.bindGuid(++order, defGroup.getGUID());
        statement.bindGuid(++order, printers.getGUID());
        statement.bindGuid(++order, currency.getGUID());
        // These 13 ints are spinner positions, bound at startIndex + 8 through startIndex + 20.
        statement.bindInt(++order, posType.getIndex());
        statement.bindInt(++order, posTypeMerge.getIndex());
        statement.bindInt(++order, payType.getIndex());
        statement.bindInt(++order, payCust.getIndex());
        statement.bindInt(++order, typeBill.getIndex());
        statement.bindInt(++order, typeBillHost.getIndex());
        statement.bindInt(++order, stateBill.getIndex());
        statement.bindInt(++order, stateExternal.getIndex());
        statement.bindInt(++order, defPrice0.getIndex());
        statement.bindInt(++order, defPrice1.getIndex());
        statement.bindInt(++order, defPrice2.getIndex());
        statement.bindInt(++order, defPrice3.getIndex());
        statement.bindInt(++order, defUnit.getIndex());
        // the helpers return the next index to bind
        order = BindHelper.bindPrice(defExtra, statement, ++order, order, 1);
        order = BindHelper.bindPrice(defDisc, statement, order, order, 1);
        order = BindHelper.bindPrice(defTax, statement, order, order, 1);
        order = BindHelper.bindStr(printInfo, statement, order, order, 1);
        // After printInfo, order holds startIndex + 25, so InternalVatGUID binds there without an
        // increment. The ++order on the next line then moves to startIndex + 26 for the first
        // check box.
        statement.bindGuid(order, internalVat.getGUID());
        // Check boxes fill startIndex + 26 through startIndex + 84 in the order of the Is columns
        // in registerColumns; after the last one, order holds startIndex + 85.
        order = BindHelper.bindChecked(tableUsed, statement, ++order, order, 1);
        order = BindHelper.bindChecked(showNumberRegester, statement, order, order, 1);
        order = BindHelper.bindChecked(mandatoryNumberRegester, statement, order, order, 1);
        order = BindHelper.bindChecked(allowRepeatNumberRegester, statement, order, order, 1);
        order = BindHelper.bindChecked(validationNumberRegester, statement, order, order, 1);
        order = BindHelper.bindChecked(printOrdersAuto, statement, order, order, 1);
        order = BindHelper.bindChecked(useQuickPrice, statement, order, order, 1);
        order = BindHelper.bindChecked(showUserOnlyBills, statement, order, order, 1);
        order = BindHelper.bindChecked(showHangingBills, statement, order, order, 1);
        order = BindHelper.bindChecked(showClosedBills, statement, order, order, 1);
        order = BindHelper.bindChecked(closeAfterPrint, statement, order, order, 1);
        order = BindHelper.bindChecked(showPrint, statement, order, order, 1);
        order = BindHelper.bindChecked(showGroupMaster, statement, order, order, 1);
        order = BindHelper.bindChecked(table, statement, order, order, 1);
        order = BindHelper.bindChecked(showTable, statement, order, order, 1);
        order = BindHelper.bindChecked(mandatoryDeliver, statement, order, order, 1);
        order = BindHelper.bindChecked(showHost, statement, order, order, 1);
        order = BindHelper.bindChecked(showType, statement, order, order, 1);
        order = BindHelper.bindChecked(showStateBill, statement, order, order, 1);
        order = BindHelper.bindChecked(showPayType, statement, order, order, 1);
        order = BindHelper.bindChecked(showDelivery, statement, order, order, 1);
        order = BindHelper.bindChecked(showSearch, statement, order, order, 1);
        order = BindHelper.bindChecked(showBarcode, statement, order, order, 1);
        order = BindHelper.bindChecked(showOrder, statement, order, order, 1);
        order = BindHelper.bindChecked(showDate, statement, order, order, 1);
        order = BindHelper.bindChecked(showLocation, statement, order, order, 1);
        order = BindHelper.bindChecked(showState, statement, order, order, 1);
        order = BindHelper.bindChecked(showGift, statement, order, order, 1);
        order = BindHelper.bindChecked(allowCancel, statement, order, order, 1);
        order = BindHelper.bindChecked(deleteFinal, statement, order, order, 1);
        order = BindHelper.bindChecked(butDelivery, statement, order, order, 1);
        order = BindHelper.bindChecked(newAfterOrder, statement, order, order, 1);
        order = BindHelper.bindChecked(showMerge, statement, order, order, 1);
        order = BindHelper.bindChecked(unity, statement, order, order, 1);
        order = BindHelper.bindChecked(vat, statement, order, order, 1);
        order = BindHelper.bindChecked(vatRate, statement, order, order, 1);
        order = BindHelper.bindChecked(calVat, statement, order, order, 1);
        order = BindHelper.bindChecked(readOnlyVat, statement, order, order, 1);
        order = BindHelper.bindChecked(fieldBonusQty, statement, order, order, 1);
        order = BindHelper.bindChecked(extraValue, statement, order, order, 1);
        order = BindHelper.bindChecked(extraRate, statement, order, order, 1);
        order = BindHelper.bindChecked(discValue, statement, order, order, 1);
        order = BindHelper.bindChecked(discRate, statement, order, order, 1);
        order = BindHelper.bindChecked(useExtraRatio, statement, order, order, 1);
        order = BindHelper.bindChecked(useTaxRatio, statement, order, order, 1);
        order = BindHelper.bindChecked(useDiscRatio, statement, order, order, 1);
        order = BindHelper.bindChecked(showDiscTable, statement, order, order, 1);
        order = BindHelper.bindChecked(showExtraTable, statement, order, order, 1);
        order = BindHelper.bindChecked(showDisc, statement, order, order, 1);
        order = BindHelper.bindChecked(showTax, statement, order, order, 1);
        order = BindHelper.bindChecked(showVat, statement, order, order, 1);
        order = BindHelper.bindChecked(showExtra, statement, order, order, 1);
        order = BindHelper.bindChecked(showPayFirstCash, statement, order, order, 1);
        order = BindHelper.bindChecked(showPayFirstBank, statement, order, order, 1);
        order = BindHelper.bindChecked(showEditor, statement, order, order, 1);
        order = BindHelper.bindChecked(changePrice, statement, order, order, 1);
        order = BindHelper.bindChecked(barcode, statement, order, order, 1);
        order = BindHelper.bindChecked(address, statement, order, order, 1);
        order = BindHelper.bindChecked(notes, statement, order, order, 1);
        // order already holds the free index startIndex + 85, so color1 binds there directly and
        // color2 takes startIndex + 86.
        statement.bindInt(order, color1);
        statement.bindInt(++order, color2);
        // Returns the last index used rather than the next free one, unlike the BindHelper calls
        // above; with startIndex 0 the result is 86.
        return order;
    }

    @Override
    public final void registerColumns() {
        // Registers 84 columns in groups of four and then the two color columns through
        // addColorColumn; bindValues binds one value per column in exactly this order.
        BindHelper.addColumns(this, "DefCustGUID", "BillsPatternsGUID", "PosReturnGUID", "StoreGUID");
        BindHelper.addColumns(this, "DefGroupGUID", "PrinterGUID", "DefCurrencyGUID", "Type");
        BindHelper.addColumns(this, "TypeMerge", "DefPayType", "DefPayCust", "DefTypeBill");
        BindHelper.addColumns(this, "DefTypeBillHost", "DefStateBill", "DefStateExternal", "DefPrice0");
        BindHelper.addColumns(this, "DefPrice1", "DefPrice2", "DefPrice3", "DefUnit");
        BindHelper.addColumns(this, "DefExtra", "DefDisc", "DefTax", "PrintInfo");
        // InternalVatGUID sits between PrintInfo and the flag columns here just as it does in
        // bindValues; the flag columns then follow the same sequence as the bindChecked calls.
        BindHelper.addColumns(this, "InternalVatGUID", "IsTableUsed", "IsShowNumberRegester", "IsMandatoryNumberRegester");
        BindHelper.addColumns(this, "IsAllowRepeatNumberRegester", "IsValidationNumberRegester", "IsPrintOrdersAuto", "IsUseQuickPrice");
        BindHelper.addColumns(this, "IsShowUserOnlyBills", "IsShowHoldBills", "IsShowCloseBills", "IsCloseAfterPrint");
        BindHelper.addColumns(this, "IsShowPrint", "IsShowGroupMaster", "IsTable", "IsShowTable");
        BindHelper.addColumns(this, "IsMandatoryDeliver", "IsShowHost", "IsShowType", "IsShowStateBill");
        BindHelper.addColumns(this, "IsShowPayType", "IsShowDelivery", "IsShowSearch", "IsShowBarcode");
        BindHelper.addColumns(this, "IsShowOrder", "IsShowDate", "IsShowLocation", "IsShowState");
        BindHelper.addColumns(this, "IsShowGift", "IsAllowCancel", "IsDeleteFinal", "IsButDelivery");
        BindHelper.addColumns(this, "IsNewAfterOrder", "IsShowMerge", "IsUnity", "IsVAT");
        BindHelper.addColumns(this, "IsVATRate", "IsCalVAT", "IsReadOnlyVAT", "IsFieldBonusQty");
        BindHelper.addColumns(this, "IsExtraValue", "IsExtraRate", "IsDiscValue", "IsDiscRate");
        BindHelper.addColumns(this, "IsUseExtraRatio", "IsUseTaxRatio", "IsUseDiscRatio", "IsShowDiscTable");
        BindHelper.addColumns(this, "IsShowExtraTable", "IsShowDisc", "IsShowTax", "IsShowVAT");
        BindHelper.addColumns(this, "IsShowExtra", "IsShowPayFirst", "IsShowPayFirstBank", "IsShowEditor");
        BindHelper.addColumns(this, "IsChangePrice", "IsBarcode", "IsAddress", "IsNotes");
        // Color columns come last, matching the two bindInt calls that close bindValues.
        addColorColumn("Color1");
        addColorColumn("Color2");
    }

    @Override
    public final void onGuidChanged(String guid, int tag) {
        // After the base handling, the currency spinner is enabled only when guid is the all-zero
        // string or no Pos row has that PosPatternsGUID. For example, a pattern used by two Pos
        // rows counts 2, so currency is disabled.
        super.onGuidChanged(guid, tag);
        try {
            // The count query runs on the calling thread and only setEnabled is posted to the UI
            // thread; guid passes through SqlFormat.quote before it is joined into the condition.
            // If the count throws, the outer catch ends the method without logging, and the
            // spinner keeps its previous enabled state.
            final boolean enabled = guid.equals("00000000-0000-0000-0000-000000000000") || AppContext.getDatabase().getCount("Pos", "PosPatternsGUID = " + SqlFormat.quote(guid)) == 0;
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The Runnable reads the final local, so the UI thread applies the value
                        // computed for this guid.
                        currency.setEnabled(enabled);
                    } catch (Exception ex1) {
                        ArbGlobal.addError("DB189", ex1);
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    @Override
        public final boolean validateInput() {
            // The bill pattern is checked before the store, so when both are missing only the bill
            // message appears; both must pass before the base validation runs.
            try {
                if (billsPatterns.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                    AppContext.showMessage(R.string.meg_check_bill);
                    return false;
                } else if (store.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                    AppContext.showMessage(R.string.meg_check_store);
                    return false;
                } else
                    return super.validateInput();
            } catch (Exception ex) {
                // Any exception during the checks is logged and counts as a failed validation,
                // which blocks the save.
                ArbGlobal.addError("Acc174", ex);
                return false;
            }
        }

    /**
     * Keeps two forms of the same argument: the field gets AppContext.toStoredColor(color), which
     * bindValues saves and the picker starts from, while the button shows
     * AppContext.toColor(color).
     */
    public final void setColor1(int color) {
        try {
            color1 = AppContext.toStoredColor(color);
            color1Button.setBackgroundColor(AppContext.toColor(color));
        } catch (Exception ex) {
            // A failure is logged, not rethrown, so callers such as onReset and loadFromCursor
            // carry on. The field may already hold the new value if only the button update failed.
            ArbGlobal.addError("Acc1105", ex);
        }
    }

    /**
     * Same two-form update as setColor1, applied to color2 and its button.
     */
    public final void setColor2(int color) {
        try {
            color2 = AppContext.toStoredColor(color);
            color2Button.setBackgroundColor(AppContext.toColor(color));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1106", ex);
        }
    }

    /**
     * Click handler for color1Button: it opens a color picker seeded with the stored color1 and
     * sends the chosen color through setColor1.
     */
    public final class Color1Picker implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            CardPosPatterns cardPos = CardPosPatterns.this;
            try {
                // Picking is skipped only when both the access mode and the lock mode are Block;
                // if either one differs, the dialog still opens.
                if (cardPos.getAccessMode() == AccessMode.Block && cardPos.getLockMode() == AccessMode.Block)
                    return;
                // color1 is read at click time, so the dialog starts from the latest stored value,
                // including one set by loadFromCursor or onReset.
                ArbColorPickerDialog dlg = new ArbColorPickerDialog(cardPos, color1, new ArbColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void colorSelected(Integer color) {
                        // Routing the choice through setColor1 converts it to the stored form and
                        // repaints the button in one step.
                        setColor1(color);
                    }
                });
                // The title comes from the card's language lookup, as the card title does in
                // startSetting.
                dlg.setTitle(cardPos.getLang(R.string.pick_color));
                dlg.show();
            } catch (Exception ex) {
                // If the dialog cannot be built or shown, the error is logged and color1 stays
                // unchanged.
                ArbGlobal.addError("Acc1104", ex);
            }
        }
    }

    /**
     * Same flow as Color1Picker, but for color2Button; it starts from color2 and sends the choice
     * through setColor2.
     */
    public final class Color2Picker implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            CardPosPatterns cardPos = CardPosPatterns.this;
            try {
                // The same rule applies as for the first color: the dialog is skipped only when
                // both modes are Block.
                if (cardPos.getAccessMode() == AccessMode.Block && cardPos.getLockMode() == AccessMode.Block)
                    return;
                // Seeded with color2 as it stands at click time, so the picker reflects the last
                // loaded or chosen value.
                ArbColorPickerDialog dlg = new ArbColorPickerDialog(cardPos, color2, new ArbColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void colorSelected(Integer color) {
                        setColor2(color);
                    }
                });
                dlg.setTitle(cardPos.getLang(R.string.pick_color));
                dlg.show();
            } catch (Exception ex) {
                // A failure here is logged and color2 keeps its previous value.
                ArbGlobal.addError("Acc1103", ex);
            }
        }
    }

}
