/*
 * Opens a bill screen by reading its pattern row once and copying each column into billsPatterns.
 * It then sets the user's add, modify and delete rights from the pattern and the fiscal-year lock,
 * before startSetting and startChangeCard build the screen. startSetting scopes the table and its
 * where clauses to the pattern and rewires the menu button to AppMenuBills.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Bill screen for one bill pattern. The pattern row named by the "PatternsGUID" extra decides the
 * fields, accounts and defaults; a "GUID" extra opens that bill. Saving, stock and the entry are
 * done by BillsGeneral and BillsBase.
 */
public class Bills extends BillsGeneral {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.bills);
            // If the intent has no extras bundle this line throws, and the catch below closes the
            // screen the same way as for an unknown pattern.
            billsPatternsGUID = getIntent().getExtras().getString("PatternsGUID");
            ArbDbCursor c = null;
            try {
                c = Global.conSync().rawQuery(" select * from BillsPatterns where GUID = " + Conv.quotedGuid(billsPatternsGUID));
                c.moveToFirst();
                // When no pattern row has this GUID the screen is closed and nothing else is set
                // up; the finally block still closes the cursor.
                if (c.isAfterLast()) {
                    errorSettingClose();
                    return;
                }
                titleText = c.getStr(Global.getFieldName());
                billsPatterns.isInput = c.getBool("IsInput");
                billsPatterns.isAutoEntry = c.getBool("IsAutoEntry");
                // IsNotPostWarehouses turns the automatic stock move off, as in AppBills.
                billsPatterns.isAutoWarehouses = c.getBool("IsAutoWarehouses") && !c.getBool("IsNotPostWarehouses");
                billsPatterns.isFieldUnity = c.getBool("IsUnity");
                billsPatterns.isFieldPrice = c.getBool("IsPrice");
                billsPatterns.isFieldNotes = c.getBool("IsNotes");
                billsPatterns.isFieldVAT = c.getBool("IsVAT");
                billsPatterns.isFieldVATCelsius = c.getBool("IsVATRate");
                billsPatterns.isCalVAT = c.getBool("IsCalVAT");
                billsPatterns.isReadOnlyVAT = c.getBool("IsReadOnlyVAT");
                billsPatterns.isFieldDisc = c.getBool("IsDiscValue");
                billsPatterns.isFieldDiscCelsius = c.getBool("IsDiscRate");
                billsPatterns.isFieldExtra = c.getBool("IsExtraValue");
                billsPatterns.isFieldExtraCelsius = c.getBool("IsExtraRate");
                billsPatterns.isFieldCost = c.getBool("IsCostCenterItems");
                billsPatterns.isFieldStore = c.getBool("IsFieldStore");
                billsPatterns.isFieldBonusQty = c.getBool("IsFieldBonusQty");
                billsPatterns.isShowNumberRegester = c.getBool("IsShowNumberRegester");
                billsPatterns.isMandatoryNumberRegester = c.getBool("IsMandatoryNumberRegester");
                billsPatterns.isRateTaxSetting = c.getBool("IsUseTaxRatio");
                billsPatterns.isRateDiscSetting = c.getBool("IsUseDiscRatio");
                billsPatterns.isRateExtraSetting = c.getBool("IsUseExtraRatio");
                billsPatterns.isShowDiscTable = c.getBool("IsShowDiscTable");
                billsPatterns.isShowExtraTable = c.getBool("IsShowExtraTable");
                billsPatterns.isShowDisc = c.getBool("IsShowDisc");
                billsPatterns.isShowTax = c.getBool("IsShowTax");
                billsPatterns.isShowExtra = c.getBool("IsShowExtra");
                billsPatterns.isDeleteFinal = c.getBool("IsDeleteFinal");
                billsPatterns.isForceCostCenter = c.getBool("IsForceCostCenter");
                // DefPrice is stored as a number and turned into the bill's price field through
                // Global.getPriceField.
                billsPatterns.priceFieldBill = Global.getPriceField(c.getInt("DefPrice"));
                billsPatterns.taxDefSetting = c.getDouble("DefTax");
                billsPatterns.discDefSetting = c.getDouble("DefDisc");
                billsPatterns.extraDefSetting = c.getDouble("DefExtra");
                billsPatterns.defGroupGUID = c.getGuid("DefGroupGUID");
                billsPatterns.defCashAccGUID = c.getGuid("DefCashAccGUID");
                billsPatterns.defBankAccGUID = c.getGuid("DefBankAccGUID");
                billsPatterns.defCardAccGUID = c.getGuid("DefCardAccGUID");
                billsPatterns.defDiscAccGUID = c.getGuid("DefDiscAccGUID");
                billsPatterns.defExtraAccGUID = c.getGuid("DefExtraAccGUID");
                billsPatterns.defTaxAccGUID = c.getGuid("DefTaxAccGUID");
                billsPatterns.defVatAccGUID = c.getGuid("DefVatAccGUID");
                billsPatterns.defStoreGUID = c.getGuid("DefStoreGUID");
                billsPatterns.defCostGUID = c.getGuid("CostGUID");
                billsPatterns.defTypeBill = c.getInt("BillType");
                billsPatterns.defTypeRow = c.getInt("Type");
                billsPatterns.defPayType = c.getInt("DefPayType");
                billsPatterns.defCostPrice = c.getInt("DefCostPrice");
                billsPatterns.color1 = Global.getColorHex(c.getColor("Color1"));
                billsPatterns.color2 = Global.getColorHex(c.getColor("Color2"));
            } finally {
                if (c != null) c.close();
            }
            // Rights are checked per pattern, so a user may add bills of one pattern and not of
            // another.
            isAdd = User.isAdd(billsPatternsGUID);
            isModified = User.isModified(billsPatternsGUID);
            isDelete = User.isDelete(billsPatternsGUID);
            isDeleteFinal = billsPatterns.isDeleteFinal;
            // A locked fiscal year overrides the user's rights and makes the bill read-only;
            // isDeleteFinal is left as the pattern sets it.
            if (ArbDbSetting.isLockFiscalYear) {
                isAdd = false;
                isModified = false;
                isDelete = false;
            }
            // startSetting has to follow the pattern load, because its where clauses are built
            // from billsPatternsGUID.
            startSetting();
            startChangeCard();
            // When neither adding nor modifying is allowed, the save area is hidden rather than
            // disabled.
            if (!isAdd && !isModified)
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
        } catch (Exception e) {
            // Any exception while loading ends here and closes the screen through
            // errorSettingClose.
            Global.addError("Acc211", e);
            errorSettingClose();
        }
    }

    @Override
    public void startSetting() {
        // tableName and both where clauses are set before super.startSetting, so they are already
        // in place when the base setup runs.
        tableName = "Bills";
        // Numbers run per pattern; the recycle bin is left out of the browsing.
        whereNumberField = " (Bills.BillsPatternsGUID = " + Conv.quotedGuid(billsPatternsGUID) + ") ";
        whereField = whereNumberField + " and (Bills.IsRecycleBin = 0) ";
        super.startSetting();
        // The menu button opens the bill's menu (post, cost, close) in place of closing.
        findViewById(R.id.imageMenu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppMenuBills menu = new AppMenuBills();
                // isCost is true exactly when the pattern is not an input pattern, and
                // isPostedBill is compared to 1 to give the menu a boolean.
                menu.isCost = !billsPatterns.isInput;
                menu.isPostedBill = isPostedBill == 1;
                menu.execute(Bills.this, v);
            }
        });
    }

    /**
     * Shows the cost of the items up to the bill date, the bill's final total and the profit, as
     * the POS screen does.
     */
    public void showCostBill() {
        // With no rows there is nothing to cost, so a message is shown instead of the dialog.
        if (getTotalRows() == 0) {
            Global.showMes(R.string.no_material);
            return;
        }
        // In demo mode the method returns without any message.
        if (Global.act.isDemoActivity()) return;
        double cost = detailsAdapter.getCostBill(editDate.getDate());
        double total = editTotalFinal.getDouble();
        String message = getLang(R.string.mes_cost_items_invoice) + ": " + ArbDbFormat.price(cost);
        message += "\n\n" + getLang(R.string.total_bill) + ": " + ArbDbFormat.price(total);
        // Example: cost 80 and final total 100 give a profit of 20 and a ratio of 20 * 100 / 80 =
        // 25%.
        message += "\n\n" + getLang(R.string.profit) + ": " + ArbDbFormat.price(total - cost);
        // The ratio divides by cost, so it is left out when cost is 0.
        if (cost != 0)
            message += "\n\n" + getLang(R.string.profit_ratio) + ": " + ArbDbFormat.price((total - cost) * 100 / cost) + "%";
        showMesDialog(message);
    }
}
