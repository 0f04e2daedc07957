/*
 * Edits one row of the PosPatterns table on a card screen built on ArbDbCardGeneral, showing each
 * column as a picker, spinner, numeric field or checkbox. loadCreate sets the layout and calls
 * startSetting, which finds every widget, names the table, registers Pos as a dependent table
 * keyed by PosPatternsGUID, applies the restaurant and demo restrictions, and then hands over to
 * the base class. setStartFields lists 71 columns, getRecordFiled copies a cursor row into the
 * widgets by column name, and addAndModifiedRowFiled binds the widget values into a statement by
 * position in that same column order. isCheckBeforeAddModified runs before a save and stops it
 * when a required GUID is the all-zero value.
 */
package com.taldavik.accapp;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosTypeMergeSpinner;
import com.taldavik.acclib.PosTypeSpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.PrintersEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.TaxesEdit;
import com.taldavik.acclib.TypeBillSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

//****************************************
public class CardPosPatterns extends ArbDbCardGeneral
//***************************************
{
    /**
     * Widgets for the GUID, index and price columns; startSetting assigns each one, getRecordFiled
     * fills it from a cursor and addAndModifiedRowFiled reads it back, so a new column needs an
     * entry in all three places plus setStartFields.
     */
    private CustomersEdit editDefCustGUID;
    private StoresEdit editStores;
    private BillsPatternsEdit editBillsPatterns;
    private PosTypeSpinner spinnerPosType;
    private PosTypeMergeSpinner spinnerPosTypeMerge;
    private PaymentSpinner spinnerPayType, spinnerPayCust;
    private PriceSpinner spinnerDefPrice0, spinnerDefPrice1, spinnerDefPrice2, spinnerDefPrice3;
    private TypeBillSpinner spinnerTypeBill, spinnerTypeBillHost;
    private StateBillSpinner spinnerState;
    private ArbDBEditText editDefExtra, editDefDisc, editDefTax;
    private PrintersEdit editPrinters;
    private TaxesEdit editInternalVatGUID;
    //::::::::::::::::::::::::::::::::::
    private CheckBox checkTableUsed, checkUseQuickPrice, checkShowUserOnlyBills, checkShowHangingBills, checkShowClosedBills,
            checkShowDeletedBills, checkCloseAfterPrint, checkShowPrint, checkShowGroupMaster;
    /**
     * One checkbox per Boolean column; several checkbox names differ from their column names
     * (checkShowHangingBills pairs with IsShowHoldBills, checkShowPayFirstCash with
     * IsShowPayFirst), so match them by the getBool and bindBool lines, not by name.
     */
    private CheckBox checkTable, checkShowTable, checkShowHost, checkShowType, checkShowPayType, checkShowDelivery,
            checkShowSearch, checkShowBarcode, checkUnity, checkVAT, checkVATRate, checkCalVAT, checkReadOnlyVAT,
            checkChangePrice, checkBarcode, checkAddress, checkNotes;
    private CheckBox checkShowOrder, checkShowDate, checkShowLocation, checkShowState, checkShowGift, checkAllowCancel;
    private CheckBox checkDeleteFinal, checkButDelivery, checkNewAfterOrder, checkShowMerge, checkFieldBonusQty,
            checkExtraValue, checkExtraRate, checkDiscValue, checkDiscRate;
    private CheckBox checkUseExtraRatio, checkUseTaxRatio, checkUseDiscRatio, checkShowDiscTable, checkShowExtraTable,
            checkShowDisc, checkShowTax, checkShowExtra, checkShowPayFirstCash, checkShowPayFirstBank, checkShowEditor;

    /**
     * The layout is set before startSetting so its findViewById lookups resolve against
     * card_pospatterns; without it every lookup returns null and the first method call on a widget
     * throws inside startSetting's try.
     */
    @Override//استدعاء ملف الواجهة
    public void loadCreate()
    {
        setContentView(R.layout.card_pospatterns);
        startSetting();
    }

    /**
     * Wires the screen in two guarded phases around super.startSetting: first the card's own table
     * settings and widgets, then the centering of the section headings.
     */
    @Override//عند الانتهاء من تحميل الواجهة
    public void startSetting()
    {
        // One try covers all local setup, so an exception is logged as Acc615 and
        // super.startSetting still runs; any widget after the failing line stays null and later
        // reads or writes of it throw in those methods' own try blocks.
        try
        {
            String strTitle = this.getLang(R.string.pos_patterns);//عنوان البطاقة
            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(strTitle);
            //::::::::::::::::::::::::::
            tableName = "PosPatterns";
            // The array has exactly one slot, which the addDeleteTable call at index 0 fills with
            // the Pos table and its PosPatternsGUID column; registering a second dependent table
            // needs a larger array and index 1.
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Pos", "PosPatternsGUID");
            setAllowUser("bills_patterns");
            isOrderCard = true;
            //::::::::::::::::::::::::::
            editDefCustGUID = findViewById(R.id.editDefCustGUID);
            editDefCustGUID.execute(this);
            editStores = findViewById(R.id.editStores);
            editStores.execute(this);
            spinnerPosType = findViewById(R.id.spinnerPosType);
            spinnerPosType.execute(this);
            spinnerPosTypeMerge = findViewById(R.id.spinnerPosTypeMerge);
            spinnerPosTypeMerge.execute(this);
            spinnerPayType = findViewById(R.id.spinnerPayType);
            spinnerPayType.execute(this, false, true);
            spinnerPayCust = findViewById(R.id.spinnerPayCust);
            spinnerPayCust.execute(this, false, true);
            //..................
            spinnerDefPrice0 = findViewById(R.id.spinnerDefPrice0);
            spinnerDefPrice0.execute(this, false);
            spinnerDefPrice1 = findViewById(R.id.spinnerDefPrice1);
            spinnerDefPrice1.execute(this, false);
            spinnerDefPrice2 = findViewById(R.id.spinnerDefPrice2);
            spinnerDefPrice2.execute(this, false);
            spinnerDefPrice3 = findViewById(R.id.spinnerDefPrice3);
            spinnerDefPrice3.execute(this, false);
            //..................
            spinnerTypeBill = findViewById(R.id.spinnerTypeBill);
            spinnerTypeBill.execute(this, false);
            spinnerTypeBillHost = findViewById(R.id.spinnerTypeBillHost);
            spinnerTypeBillHost.execute(this, false);
            spinnerState = findViewById(R.id.spinnerState);
            spinnerState.execute(this, false);
            editBillsPatterns = findViewById(R.id.editBillsPatterns);
            editBillsPatterns.execute(this);
            // The three numeric fields get no execute call here; they are only written with
            // setPrice in getRecordFiled and read with getDouble when saving.
            editDefExtra = findViewById(R.id.editDefExtra);
            editDefDisc = findViewById(R.id.editDefDisc);
            editDefTax = findViewById(R.id.editDefTax);
            editInternalVatGUID = findViewById(R.id.editInternalVatGUID);
            // textViewID is assigned before execute is called on the same picker, and the same
            // order is kept for editPrinters below.
            editInternalVatGUID.textViewID = findViewById(R.id.textInternalVatGUID);
            editInternalVatGUID.execute(this);
            editPrinters = findViewById(R.id.editPrinters);
            editPrinters.textViewID = findViewById(R.id.textPrinters);
            editPrinters.execute(this);
            //====================
            checkTableUsed = findViewById(R.id.checkTableUsed);
            checkUseQuickPrice = findViewById(R.id.checkUseQuickPrice);
            checkShowUserOnlyBills = findViewById(R.id.checkShowUserOnlyBills);
            checkShowHangingBills = findViewById(R.id.checkShowHangingBills);
            checkShowClosedBills = findViewById(R.id.checkShowClosedBills);
            checkShowDeletedBills = findViewById(R.id.checkShowDeletedBills);
            checkCloseAfterPrint = findViewById(R.id.checkCloseAfterPrint);
            checkShowPrint = findViewById(R.id.checkShowPrint);
            checkShowGroupMaster = findViewById(R.id.checkShowGroupMaster);
            checkTable = findViewById(R.id.checkTable);
            checkShowTable = findViewById(R.id.checkShowTable);
            checkShowHost = findViewById(R.id.checkShowHost);
            checkShowType = findViewById(R.id.checkShowType);
            checkShowPayType = findViewById(R.id.checkShowPayType);
            checkShowDelivery = findViewById(R.id.checkShowDelivery);
            checkShowSearch = findViewById(R.id.checkShowSearch);
            checkShowBarcode = findViewById(R.id.checkShowBarcode);
            checkUnity = findViewById(R.id.checkUnity);
            checkVAT = findViewById(R.id.checkVAT);
            checkVATRate = findViewById(R.id.checkVATRate);
            checkCalVAT = findViewById(R.id.checkCalVAT);
            checkReadOnlyVAT = findViewById(R.id.checkReadOnlyVAT);
            checkChangePrice = findViewById(R.id.checkChangePrice);
            checkBarcode = findViewById(R.id.checkBarcode);
            checkAddress = findViewById(R.id.checkAddress);
            checkNotes = findViewById(R.id.checkNotes);
            checkShowOrder = findViewById(R.id.checkShowOrder);
            checkShowDate = findViewById(R.id.checkShowDate);
            checkShowLocation = findViewById(R.id.checkShowLocation);
            checkShowState = findViewById(R.id.checkShowState);
            checkShowGift = findViewById(R.id.checkShowGift);
            checkAllowCancel = findViewById(R.id.checkAllowCancel);
            checkDeleteFinal = findViewById(R.id.checkDeleteFinal);
            checkButDelivery = findViewById(R.id.checkButDelivery);
            checkNewAfterOrder = findViewById(R.id.checkNewAfterOrder);
            checkShowMerge = findViewById(R.id.checkShowMerge);
            checkFieldBonusQty = findViewById(R.id.checkFieldBonusQty);
            checkExtraValue = findViewById(R.id.checkExtraValue);
            checkExtraRate = findViewById(R.id.checkExtraRate);
            checkDiscValue = findViewById(R.id.checkDiscValue);
            checkDiscRate = findViewById(R.id.checkDiscRate);
            checkUseExtraRatio = findViewById(R.id.checkUseExtraRatio);
            checkUseTaxRatio = findViewById(R.id.checkUseTaxRatio);
            checkUseDiscRatio = findViewById(R.id.checkUseDiscRatio);
            checkShowDiscTable = findViewById(R.id.checkShowDiscTable);
            checkShowExtraTable = findViewById(R.id.checkShowExtraTable);
            checkShowDisc = findViewById(R.id.checkShowDisc);
            checkShowTax = findViewById(R.id.checkShowTax);
            checkShowExtra = findViewById(R.id.checkShowExtra);
            checkShowPayFirstCash = findViewById(R.id.checkShowPayFirstCash);
            checkShowPayFirstBank = findViewById(R.id.checkShowPayFirstBank);
            checkShowEditor = findViewById(R.id.checkShowEditor);
            // Outside restaurant mode the table, host, merge and order layouts are hidden, but
            // their widgets stay assigned and are still loaded and saved, so hidden options keep
            // whatever value the row already holds.
            if (Setting.isPosRestaurant() == false)//مطعم
            {
                findViewById(R.id.layoutTableUsed).setVisibility(View.GONE);
                findViewById(R.id.layoutTable).setVisibility(View.GONE);
                findViewById(R.id.layoutShowTable).setVisibility(View.GONE);
                findViewById(R.id.layoutTypeBillHost).setVisibility(View.GONE);
                findViewById(R.id.layoutShowHost).setVisibility(View.GONE);
                findViewById(R.id.layoutNewAfterOrder).setVisibility(View.GONE);
                findViewById(R.id.layoutShowMerge).setVisibility(View.GONE);
                findViewById(R.id.layoutShowOrder).setVisibility(View.GONE);
            }
            // In demo mode six checkboxes are disabled; their loaded value is still bound on save,
            // so a demo user saves these options back unchanged.
            if (ArbDbSecurity.isDemo() == true)
            {
                checkVAT.setEnabled(false);
                checkFieldBonusQty.setEnabled(false);
                checkExtraValue.setEnabled(false);
                checkExtraRate.setEnabled(false);
                checkDiscValue.setEnabled(false);
                checkDiscRate.setEnabled(false);
            }
            // checkDeleteFinal is disabled in every mode, so IsDeleteFinal is only ever written
            // back with the value it was loaded with, or whatever the base class leaves after
            // clearing.
            checkDeleteFinal.setEnabled(false);
            isEnableRefreshData = true;
        } catch (Exception e)
        {
            Global.addError("Acc615", e);
        }
        // Called outside the try, so the base setup runs even when the local setup above failed
        // partway.
        super.startSetting();
        //::::::::::::::::::::::::::
        try
        {
            // Heading centering runs after the base setup in its own try, so a missing heading
            // view is logged as Acc591 without affecting anything done above.
            TextView text = findViewById(R.id.textTableFields);
            text.setGravity(Gravity.CENTER);
            text = findViewById(R.id.textBillingProperties);
            text.setGravity(Gravity.CENTER);
            text = findViewById(R.id.textOptionsShow);
            text.setGravity(Gravity.CENTER);
            text = findViewById(R.id.textValidityOptions);
            text.setGravity(Gravity.CENTER);
            text = findViewById(R.id.textTotalsFields);
            text.setGravity(Gravity.CENTER);

        } catch (Exception e)
        {
            Global.addError("Acc591", e);
        }
    }//end start

    /**
     * Registers the columns in a fixed order: 5 GUIDs, 11 ints, 3 prices and 52 Booleans, 71 in
     * all; addAndModifiedRowFiled binds values in exactly this order, so adding, removing or
     * reordering a field means changing both lists the same way.
     */
    @Override//إضافة الحقول
    public void setStartFields()
    {
        // GUID columns are split: four here and InternalVatGUID after the prices, which the bind
        // order follows.
        addField("DefCustGUID", TTypeField.Guid);
        addField("BillsPatternsGUID", TTypeField.Guid);
        addField("StoreGUID", TTypeField.Guid);
        addField("PrinterGUID", TTypeField.Guid);
        addField("Type", TTypeField.Int);
        addField("TypeMerge", TTypeField.Int);
        addField("DefPayType", TTypeField.Int);
        addField("DefPayCust", TTypeField.Int);
        addField("DefTypeBill", TTypeField.Int);
        addField("DefTypeBillHost", TTypeField.Int);
        addField("DefStateBill", TTypeField.Int);
        // DefPrice0 to DefPrice3 hold spinner positions, stored as ints like the other
        // spinner-backed columns above.
        addField("DefPrice0", TTypeField.Int);
        addField("DefPrice1", TTypeField.Int);
        addField("DefPrice2", TTypeField.Int);
        addField("DefPrice3", TTypeField.Int);
        // Price-typed columns, read with getDouble and bound with bindDouble.
        addField("DefExtra", TTypeField.Price);
        addField("DefDisc", TTypeField.Price);
        addField("DefTax", TTypeField.Price);
        addField("InternalVatGUID", TTypeField.Guid);
        //::::::::::::::::::::::::::::::::
        addField("IsTableUsed", TTypeField.Boolean);
        addField("IsUseQuickPrice", TTypeField.Boolean);
        addField("IsShowUserOnlyBills", TTypeField.Boolean);
        addField("IsShowHoldBills", TTypeField.Boolean);
        addField("IsShowCloseBills", TTypeField.Boolean);
        addField("IsShowDeleteBills", TTypeField.Boolean);
        addField("IsCloseAfterPrint", TTypeField.Boolean);
        addField("IsShowPrint", TTypeField.Boolean);
        addField("IsShowGroupMaster", TTypeField.Boolean);
        //................................
        addField("IsTable", TTypeField.Boolean);
        addField("IsShowTable", TTypeField.Boolean);
        addField("IsShowHost", TTypeField.Boolean);
        addField("IsShowType", TTypeField.Boolean);
        addField("IsShowPayType", TTypeField.Boolean);
        addField("IsShowDelivery", TTypeField.Boolean);
        addField("IsShowSearch", TTypeField.Boolean);
        addField("IsShowBarcode", TTypeField.Boolean);
        addField("IsShowOrder", TTypeField.Boolean);
        addField("IsShowDate", TTypeField.Boolean);
        addField("IsShowLocation", TTypeField.Boolean);
        addField("IsShowState", TTypeField.Boolean);
        addField("IsShowGift", TTypeField.Boolean);
        addField("IsAllowCancel", TTypeField.Boolean);
        addField("IsDeleteFinal", TTypeField.Boolean);
        addField("IsButDelivery", TTypeField.Boolean);
        addField("IsNewAfterOrder", TTypeField.Boolean);
        addField("IsShowMerge", TTypeField.Boolean);
        //................................
        addField("IsUnity", TTypeField.Boolean);
        addField("IsVAT", TTypeField.Boolean);
        addField("IsVATRate", TTypeField.Boolean);
        addField("IsCalVAT", TTypeField.Boolean);
        addField("IsReadOnlyVAT", TTypeField.Boolean);
        //................................
        addField("IsFieldBonusQty", TTypeField.Boolean);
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
        addField("IsShowEditor", TTypeField.Boolean);
        //................................
        addField("IsChangePrice", TTypeField.Boolean);
        addField("IsBarcode", TTypeField.Boolean);
        addField("IsAddress", TTypeField.Boolean);
        addField("IsNotes", TTypeField.Boolean);
    }//end

    /**
     * Only delegates to the base class; no widget of this card is reset here.
     */
    @Override
    public void clearRow(boolean isFull)
    {
        super.clearRow(isFull);
    }//end

    /**
     * Fills the widgets from the current cursor row by column name, so the order of these reads
     * does not need to match setStartFields.
     */
    @Override//قراءة الحقول
    public void getRecordFiled(ArbDbCursor cursor)
    {
        // An exception on any read is logged as Acc171 and skips the remaining lines, leaving
        // those widgets with their previous values.
        try
        {
            editDefCustGUID.setGUID(cursor.getGuid("DefCustGUID"));
            editBillsPatterns.setGUID(cursor.getGuid("BillsPatternsGUID"));
            editStores.setGUID(cursor.getGuid("StoreGUID"));
            editPrinters.setGUID(cursor.getGuid("PrinterGUID"));
            // Each stored int is applied as a spinner position with setIndex.
            spinnerPosType.setIndex(cursor.getInt("Type"));
            spinnerPosTypeMerge.setIndex(cursor.getInt("TypeMerge"));
            spinnerPayType.setIndex(cursor.getInt("DefPayType"));
            spinnerPayCust.setIndex(cursor.getInt("DefPayCust"));
            spinnerTypeBill.setIndex(cursor.getInt("DefTypeBill"));
            spinnerTypeBillHost.setIndex(cursor.getInt("DefTypeBillHost"));
            spinnerState.setIndex(cursor.getInt("DefStateBill"));
            spinnerDefPrice0.setIndex(cursor.getInt("DefPrice0"));
            spinnerDefPrice1.setIndex(cursor.getInt("DefPrice1"));
            spinnerDefPrice2.setIndex(cursor.getInt("DefPrice2"));
            spinnerDefPrice3.setIndex(cursor.getInt("DefPrice3"));
            // Price columns are read as doubles into the numeric fields.
            editDefExtra.setPrice(cursor.getDouble("DefExtra"));
            editDefDisc.setPrice(cursor.getDouble("DefDisc"));
            editDefTax.setPrice(cursor.getDouble("DefTax"));
            editInternalVatGUID.setGUID(cursor.getGuid("InternalVatGUID"));
            // Each Boolean column sets one checkbox; a checkbox that is disabled or inside a
            // hidden layout is still set here.
            checkTableUsed.setChecked(cursor.getBool("IsTableUsed"));
            checkUseQuickPrice.setChecked(cursor.getBool("IsUseQuickPrice"));
            checkShowUserOnlyBills.setChecked(cursor.getBool("IsShowUserOnlyBills"));
            checkShowHangingBills.setChecked(cursor.getBool("IsShowHoldBills"));
            checkShowClosedBills.setChecked(cursor.getBool("IsShowCloseBills"));
            checkShowDeletedBills.setChecked(cursor.getBool("IsShowDeleteBills"));
            checkCloseAfterPrint.setChecked(cursor.getBool("IsCloseAfterPrint"));
            checkShowPrint.setChecked(cursor.getBool("IsShowPrint"));
            checkShowGroupMaster.setChecked(cursor.getBool("IsShowGroupMaster"));
            checkTable.setChecked(cursor.getBool("IsTable"));
            checkShowTable.setChecked(cursor.getBool("IsShowTable"));
            checkShowHost.setChecked(cursor.getBool("IsShowHost"));
            checkShowType.setChecked(cursor.getBool("IsShowType"));
            checkShowPayType.setChecked(cursor.getBool("IsShowPayType"));
            checkShowDelivery.setChecked(cursor.getBool("IsShowDelivery"));
            checkShowSearch.setChecked(cursor.getBool("IsShowSearch"));
            checkShowBarcode.setChecked(cursor.getBool("IsShowBarcode"));
            checkShowOrder.setChecked(cursor.getBool("IsShowOrder"));
            checkShowDate.setChecked(cursor.getBool("IsShowDate"));
            checkShowLocation.setChecked(cursor.getBool("IsShowLocation"));
            checkShowState.setChecked(cursor.getBool("IsShowState"));
            checkShowGift.setChecked(cursor.getBool("IsShowGift"));
            checkAllowCancel.setChecked(cursor.getBool("IsAllowCancel"));
            checkDeleteFinal.setChecked(cursor.getBool("IsDeleteFinal"));
            checkButDelivery.setChecked(cursor.getBool("IsButDelivery"));
            checkNewAfterOrder.setChecked(cursor.getBool("IsNewAfterOrder"));
            checkShowMerge.setChecked(cursor.getBool("IsShowMerge"));
            checkUnity.setChecked(cursor.getBool("IsUnity"));
            checkVAT.setChecked(cursor.getBool("IsVAT"));
            checkVATRate.setChecked(cursor.getBool("IsVATRate"));
            checkCalVAT.setChecked(cursor.getBool("IsCalVAT"));
            checkReadOnlyVAT.setChecked(cursor.getBool("IsReadOnlyVAT"));
            checkFieldBonusQty.setChecked(cursor.getBool("IsFieldBonusQty"));
            checkExtraValue.setChecked(cursor.getBool("IsExtraValue"));
            checkExtraRate.setChecked(cursor.getBool("IsExtraRate"));
            checkDiscValue.setChecked(cursor.getBool("IsDiscValue"));
            checkDiscRate.setChecked(cursor.getBool("IsDiscRate"));
            checkUseExtraRatio.setChecked(cursor.getBool("IsUseExtraRatio"));
            checkUseTaxRatio.setChecked(cursor.getBool("IsUseTaxRatio"));
            checkUseDiscRatio.setChecked(cursor.getBool("IsUseDiscRatio"));
            checkShowDiscTable.setChecked(cursor.getBool("IsShowDiscTable"));
            checkShowExtraTable.setChecked(cursor.getBool("IsShowExtraTable"));
            checkShowDisc.setChecked(cursor.getBool("IsShowDisc"));
            checkShowTax.setChecked(cursor.getBool("IsShowTax"));
            checkShowExtra.setChecked(cursor.getBool("IsShowExtra"));
            checkShowPayFirstCash.setChecked(cursor.getBool("IsShowPayFirst"));
            checkShowPayFirstBank.setChecked(cursor.getBool("IsShowPayFirstBank"));
            checkShowEditor.setChecked(cursor.getBool("IsShowEditor"));
            checkChangePrice.setChecked(cursor.getBool("IsChangePrice"));
            checkBarcode.setChecked(cursor.getBool("IsBarcode"));
            checkAddress.setChecked(cursor.getBool("IsAddress"));
            checkNotes.setChecked(cursor.getBool("IsNotes"));
        } catch (Exception e)
        {
            Global.addError("Acc171", e);
        }
    }

    /**
     * Binds the widget values into the prepared statement and returns the last index it used.
     * Example: startIndex 0 binds parameters 1 through 71 and returns 71.
     */
    @Override//إضافة وتعديل البيانات
    public int addAndModifiedRowFiled(ArbDbStatement st, int startIndex)
    {
        // Binding starts one past startIndex, so the first parameter this card fills is startIndex
        // + 1.
        int index1 = startIndex + 1;
        try
        {
            // The bind order follows setStartFields exactly; a mismatch would put values into the
            // wrong columns with no error, since several neighbours share a type.
            st.bindGuid(index1++, editDefCustGUID.getGUID());
            st.bindGuid(index1++, editBillsPatterns.getGUID());
            st.bindGuid(index1++, editStores.getGUID());
            st.bindGuid(index1++, editPrinters.getGUID());
            st.bindInt(index1++, spinnerPosType.getIndex());
            st.bindInt(index1++, spinnerPosTypeMerge.getIndex());
            st.bindInt(index1++, spinnerPayType.getIndex());
            st.bindInt(index1++, spinnerPayCust.getIndex());
            st.bindInt(index1++, spinnerTypeBill.getIndex());
            st.bindInt(index1++, spinnerTypeBillHost.getIndex());
            st.bindInt(index1++, spinnerState.getIndex());
            st.bindInt(index1++, spinnerDefPrice0.getIndex());
            st.bindInt(index1++, spinnerDefPrice1.getIndex());
            st.bindInt(index1++, spinnerDefPrice2.getIndex());
            st.bindInt(index1++, spinnerDefPrice3.getIndex());
            // Numeric fields are bound as doubles from getDouble, matching the Price type of
            // DefExtra, DefDisc and DefTax.
            st.bindDouble(index1++, editDefExtra.getDouble());
            st.bindDouble(index1++, editDefDisc.getDouble());
            st.bindDouble(index1++, editDefTax.getDouble());
            st.bindGuid(index1++, editInternalVatGUID.getGUID());
            // 52 Boolean binds follow in setStartFields order, each taking isChecked from its
            // checkbox.
            st.bindBool(index1++, checkTableUsed.isChecked());
            st.bindBool(index1++, checkUseQuickPrice.isChecked());
            st.bindBool(index1++, checkShowUserOnlyBills.isChecked());
            st.bindBool(index1++, checkShowHangingBills.isChecked());
            st.bindBool(index1++, checkShowClosedBills.isChecked());
            st.bindBool(index1++, checkShowDeletedBills.isChecked());
            st.bindBool(index1++, checkCloseAfterPrint.isChecked());
            st.bindBool(index1++, checkShowPrint.isChecked());
            st.bindBool(index1++, checkShowGroupMaster.isChecked());
            st.bindBool(index1++, checkTable.isChecked());
            st.bindBool(index1++, checkShowTable.isChecked());
            st.bindBool(index1++, checkShowHost.isChecked());
            st.bindBool(index1++, checkShowType.isChecked());
            st.bindBool(index1++, checkShowPayType.isChecked());
            st.bindBool(index1++, checkShowDelivery.isChecked());
            st.bindBool(index1++, checkShowSearch.isChecked());
            st.bindBool(index1++, checkShowBarcode.isChecked());
            st.bindBool(index1++, checkShowOrder.isChecked());
            st.bindBool(index1++, checkShowDate.isChecked());
            st.bindBool(index1++, checkShowLocation.isChecked());
            st.bindBool(index1++, checkShowState.isChecked());
            st.bindBool(index1++, checkShowGift.isChecked());
            st.bindBool(index1++, checkAllowCancel.isChecked());
            st.bindBool(index1++, checkDeleteFinal.isChecked());
            st.bindBool(index1++, checkButDelivery.isChecked());
            st.bindBool(index1++, checkNewAfterOrder.isChecked());
            st.bindBool(index1++, checkShowMerge.isChecked());
            st.bindBool(index1++, checkUnity.isChecked());
            st.bindBool(index1++, checkVAT.isChecked());
            st.bindBool(index1++, checkVATRate.isChecked());
            st.bindBool(index1++, checkCalVAT.isChecked());
            st.bindBool(index1++, checkReadOnlyVAT.isChecked());
            st.bindBool(index1++, checkFieldBonusQty.isChecked());
            st.bindBool(index1++, checkExtraValue.isChecked());
            st.bindBool(index1++, checkExtraRate.isChecked());
            st.bindBool(index1++, checkDiscValue.isChecked());
            st.bindBool(index1++, checkDiscRate.isChecked());
            st.bindBool(index1++, checkUseExtraRatio.isChecked());
            st.bindBool(index1++, checkUseTaxRatio.isChecked());
            st.bindBool(index1++, checkUseDiscRatio.isChecked());
            st.bindBool(index1++, checkShowDiscTable.isChecked());
            st.bindBool(index1++, checkShowExtraTable.isChecked());
            st.bindBool(index1++, checkShowDisc.isChecked());
            st.bindBool(index1++, checkShowTax.isChecked());
            st.bindBool(index1++, checkShowExtra.isChecked());
            st.bindBool(index1++, checkShowPayFirstCash.isChecked());
            st.bindBool(index1++, checkShowPayFirstBank.isChecked());
            st.bindBool(index1++, checkShowEditor.isChecked());
            st.bindBool(index1++, checkChangePrice.isChecked());
            st.bindBool(index1++, checkBarcode.isChecked());
            st.bindBool(index1++, checkAddress.isChecked());
            // The last bind has no increment, so index1 stays on the index just used and that
            // value is returned.
            st.bindBool(index1, checkNotes.isChecked());
            //-----------------------------------
        } catch (Exception e)
        {
            // On an exception the error is logged as Acc174 and the method still returns the index
            // reached when binding stopped.
            Global.addError("Acc174", e);
        }
        return index1;
    }//end

    /**
     * Save guard: fails when the base check fails, otherwise requires a customer, a bill pattern
     * and a store, each set to something other than the all-zero GUID.
     */
    @Override//فحص البيانات قبل حفظها
    public boolean isCheckBeforeAddModified()
    {
        // Base validation runs first; if it rejects the row, none of this card's messages are
        // shown.
        if (!super.isCheckBeforeAddModified())
            return false;
        boolean isOK = true;
        // The else-if chain reports only the first missing value: with both customer and store
        // empty, only the customer message appears and the method returns false.
        if (editDefCustGUID.getGUID().equals("00000000-0000-0000-0000-000000000000"))
        {
            Global.showMes(R.string.meg_check_customer);
            isOK = false;
        } else if (editBillsPatterns.getGUID().equals("00000000-0000-0000-0000-000000000000"))
        {
            Global.showMes(R.string.meg_check_bill);
            isOK = false;
        } else if (editStores.getGUID().equals("00000000-0000-0000-0000-000000000000"))
        {
            Global.showMes(R.string.meg_check_store);
            isOK = false;
        }
        //..............................
        return isOK;
    }

}//end class
