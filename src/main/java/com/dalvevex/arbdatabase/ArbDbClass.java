/*
 * Holds plain data records that are passed between screens, adapters and the database code, most
 * of them public fields with no behaviour. Only MaterialItems and ColorLayout carry logic.
 * MaterialItems checks stock against quantity times the unit factor and recomputes VAT through
 * ArbDbGlobal, and ColorLayout resolves colour resource ids once through the Context. Factors and
 * exchange rates start at 1, so a record left untouched counts its quantities and amounts as they
 * are.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;

/**
 * Records and enums shared by the framework and the app. GUID fields start as the all-zero GUID,
 * text fields as "", so callers can compare them without null checks.
 */
public class ArbDbClass {

    /**
     * The nil GUID as text; every GUID field in these records starts with it until a real GUID is
     * assigned.
     */
    public static final String guidZero = "00000000-0000-0000-0000-000000000000";

    public enum TypeSize { Small, Medium, Large }

    public enum ManufactureType { Manufacture, Assemble }

    public enum CountryRegister { None, Turkey, Saudi, Jordan, Kurdistan, Iraq1, UAE, Malaysia, Lebanon }

    /**
     * One row of a search list or box grid. color -1 means the row has no colour of its own.
     */
    public static class ArRow {
        public int number = 0;
        public String guid = guidZero, code = "", name = "";
        public String hold1 = "", hold2 = "", hold3 = "";
        public String addition1 = "", addition2 = "", notes1 = "";
        public String date = "", time = "";
        public String fact = "", price = "", qty = "", unityName = "", unityID = "";
        public String extra0GUID = guidZero, extra1GUID = guidZero, extra2GUID = guidZero;
        /**
         * ArbDbBoxAdapter fills this from an "as Color" column and paints -1 as white.
         */
        public int color = -1;

        public void setRow(int number, String code, String name, String guid) {
            this.number = number;
            this.code = code;
            this.name = name;
            this.guid = guid;
        }
    }

    public static class BarcodeBalance {
        public String code = "", qty = "", price = "";
    }

    public static class BillTotal {
        public double totalMats, total, discCelsius, disc, discCelsiusTable, discTable, extraCelsiusTable,
                extraTable, extra, extraCelsius, taxCelsius, tax, payCash, payBank, totalFinal, totalNet, vatItems;
    }

    public static class InfoBillPos {
        public String date = "", dateTime = "", dateMigrate = "";
        public int number = 0, numberDay = 0;
    }

    /**
     * One material line of a bill or POS order.
     */
    public static class MaterialItems {
        public int number, unityID, matType, taxType, printer, indexOffer, numberOrder;
        public String guid = guidZero, matGUID = guidZero, costGUID = guidZero, storeGUID = guidZero, taxGUID = guidZero;
        public String matName = "", unityName = "", notes = "", costText = "", storeText = "", taxName = "", barcode = "";
        /**
         * fact starts at 1, so qty * fact equals qty for a line in the base unit; the other
         * doubles start at 0.
         */
        public double price, qty, fact = 1, discCelsius, extraCelsius, disc, extra, bonusQty, vat, vatCelsius,
                taxPrice, warehouse1, total, totalFinal, incQty;
        public boolean isNew, isModify, isOpenMaterials;

        /**
         * A service material (type 1) never runs short; a stock material needs its whole
         * quantity in base units, e.g. 2 boxes of 12 need a stock of 24.
         */
        public boolean isCheckBalance() {
            // Example: with warehouse1 = 30, qty = 2 and fact = 12, the stock after the line is 30
            // - 24 = 6, which passes; qty 3 gives -6 and fails unless matType is non-zero. A
            // remainder of exactly 0 passes.
            return matType != 0 || warehouse1 - qty * fact >= 0;
        }

        /**
         * With the warning setting on, a line that takes the stock below zero is reported.
         */
        public void checkBalance() {
            // Both the automatic warehouse setting and the warning setting must be on; the message
            // quotes the material name after the translated text.
            if (ArbDbSetting.isMatWarehouseAuto && ArbDbSetting.isMatWarehouseWarning && !isCheckBalance())
                ArbDbGlobal.showMes(ArbDbGlobal.getLang(R.string.mes_amount_material_warehouses_negative) + " \"" + matName + "\"");
        }

        /**
         * When the VAT comes from the rate, the amount follows the line's net value.
         */
        public void checkCalOldVAT(boolean isCalVAT, boolean isReadOnlyVAT) {
            // With neither flag set, the stored vat is left as it is.
            if (!isCalVAT && !isReadOnlyVAT)
                return;
            // The base is the line net, quantity times price plus extra minus discount; e.g. 3 x
            // 10 + 2 - 5 = 27 is passed with vatCelsius to getCalcVAT.
            vat = ArbDbGlobal.getCalcVAT(qty * price + extra - disc, vatCelsius);
        }
    }

    public static class PosPatterns {
        public boolean isShowDiscTable, isShowExtraTable, isShowTax, isShowDisc, isFieldVAT, isShowExtra,
                isShowPayFirstCash, isShowPayFirstBank, isCardPayment, isTableUsed, isUseQuickPrice,
                isShowUserOnlyBills, isShowHoldBills, isShowCloseBills, isShowDeleteBills, isCloseAfterPrint,
                isShowPrint, isShowTable, isShowHost, isShowType, isFieldUnity, isFieldBarcode, isShowDateDelivery,
                isFieldNotes, isMandatoryTable, isShowAddress, isShowOrder, isShowDate, isShowLocation, isShowBarcode,
                isShowSearch, isShowMerge, isShowState, isShowGift, isButDelivery, isAllowCancel, isNewAfterOrder,
                isDeleteFinal, isChangePrice, isShowEditor, isRateDiscSetting, isRateTaxSetting, isRateExtraSetting,
                isShowPayType, isCalVAT, isFieldVATCelsius, isFieldDisc, isFieldDiscCelsius, isFieldExtra,
                isFieldExtraCelsius, isFieldBonusQty, isReadOnlyVAT, isButPosNotes;
        public String posName = "", priceField0 = "", priceField1 = "", priceField2 = "", priceField3 = "";
        public String defCustGUID = guidZero, defPrinterGUID = guidZero, defStoreGUID = guidZero,
                defCurrencyGUID = guidZero, defInternalVatGUID = guidZero;
        public int indexPriceField0, indexPriceField1, indexPriceField2, indexPriceField3, typeMerge, defPayType,
                defPayCust, defTypeBill, defStateBill;
        public double extraDefSetting, taxDefSetting, discDefSetting;
    }

    public static class TOptionTable {
        public boolean isEnable, isRate;
        public double amount;
    }

    public static class TTotalItems {
        public double totalFinal, vat, totalMats, total, disc, extra, qtyTotal, qtyFactTotal;
        public boolean isEnable;
        public int itemsCount;
    }

    /**
     * colorSource and colorTarget are colour values; a resource id of 0 stays 0, and callers may
     * put drawable ids in them after construction.
     */
    public static class ColorLayout {
        public int colorSource, colorTarget;

        /**
         * Colours are read once here, so the fields keep these values even if the resources are
         * later resolved differently.
         */
        public ColorLayout(Context context, int source, int target) {
            if (source != 0)
                colorSource = context.getResources().getColor(source);
            if (target != 0)
                colorTarget = context.getResources().getColor(target);
        }
    }

    public static class BuyApp {
        public boolean isFull, isSubscription;
        public int day;
    }

    public static class TButton {
        public int num;
        public String name = "", guid = guidZero;
    }

    public static class CustomizeUsers {
        public String costGUID = guidZero, branchGUID = guidZero, storeGUID = guidZero, custAccGUID = guidZero,
                cashAccGUID = guidZero, bankAccGUID = guidZero, groupGUID = guidZero, storeAccGUID = guidZero;
        public double maxDiscRate;
        public boolean isShowAccountOnly, isShowPatternsOnly;
    }

    public static class AccTree {
        public String guid = guidZero, code = "", name = "", latin = "";
        public int levelParent;
        public boolean isParent;
    }

    public static class EntryItems {
        public String guid = guidZero, accGUID = guidZero, contraGUID = guidZero, costGUID = guidZero,
                currencyGUID = guidZero, parentVatGUID = guidZero, orginalGUID = guidZero;
        public String notes = "", accName = "";
        /**
         * currencyVal starts at 1, so an entry in the default currency converts one to one.
         */
        public double debit, credit, currencyVal = 1, ratio;
    }

    public static class CostItems {
        public String guid = guidZero;
        public double ratio;
    }

    public static class InfoDB {
        public String CurrencyDefGUID = guidZero, CurrencyDefCode = "", CurrencyDefName = "", NamePC = "";
    }

    public static class Translation {
        public String Name = "", Value = "";
    }

    public static class ActiveWeb {
        public boolean isContact, isNotSerial, isBlock, isBlockFull;
        public int activeID;
        public String activeKey = "";
    }

    public static class TTreeNode {
        public String guid = guidZero, code = "", name = "";
        public int level;
        public boolean isParent;
    }

    /**
     * Result of copying one table; a table skipped as unchanged keeps enable true.
     */
    public static class ReturnSync {
        public boolean enable = true;
        public int count;
    }

    public static class TAdapterBonds {
        public int Number;
        public String guid = guidZero, entryGUID = guidZero, itemGUID = guidZero, accGUID = guidZero,
                currencyGUID = guidZero, costGUID = guidZero, taxGUID = guidZero;
        public String notes = "", accName = "", currencyCode = "", costName = "", costCode = "", taxName = "";
        /**
         * currencyTie starts at 1, so a row without an exchange rate keeps its amounts unchanged.
         */
        public double debit, credit, currencyTie = 1, vatValue, vatRate, taxPrice;
        public int taxType;
        // rows are editable unless marked read-only (MovementFundAdapter only ever clears it)
        public boolean isChange, isModified = true, isNew;
    }

    /**
     * One VAT rate of a printed bill; ratio -1 marks a free slot.
     */
    public static class TaxField {
        public String guid = guidZero, name = "";
        public double ratio = -1, vat, price;
    }

    public static class BranchsInfo {
        public String guid = guidZero, CompanyInfo = "", PrintInfo = "";
    }

    public static class BillsPatterns {
        public boolean isShowDiscTable, isShowExtraTable, isInput, isFieldUnity, isFieldPrice, isFieldNotes,
                isFieldVAT, isFieldVATCelsius, isCalVAT, isReadOnlyVAT, isFieldDisc, isFieldCost, isFieldStore,
                isFieldDiscCelsius, isFieldExtra, isFieldExtraCelsius, isFieldBonusQty, isShowNumberRegester,
                isRateTaxSetting, isRateDiscSetting, isRateExtraSetting, isAutoEntry, isShowEditor, isShowTax,
                isShowDisc, isShowExtra, isForceCostCenter, isMandatoryNumberRegester;
        // Bills reads both from its pattern; the transfer, assembly and offer screens keep these:
        // their stock moves, and their rows (no recycle bin) are deleted for good
        public boolean isAutoWarehouses = true, isDeleteFinal = true;
        /**
         * Defaults to "PriceNull", the first entry of ArbDbConst.itemsPriceField.
         */
        public String priceFieldBill = ArbDbConst.itemsPriceField[0];
        public double taxDefSetting, discDefSetting, extraDefSetting;
        public String defGroupGUID = guidZero, defTaxAccGUID = guidZero, defDiscAccGUID = guidZero,
                defExtraAccGUID = guidZero, defVatAccGUID = guidZero, defCashAccGUID = guidZero, defStoreGUID = guidZero,
                defCardAccGUID = guidZero, defBankAccGUID = guidZero, defCostGUID = guidZero;
        public int color1, color2, defTypeBill, defTypeRow, defPayType, defCostPrice;
    }

    public static class TUnitsRow {
        public String barcode = "", name = "";
        public double price, fact;
        public int id;
    }

    public static class TRenameRow {
        public String Name = "", Value = "";
    }

    public static class TExchangeCurrenciesRow {
        public String GUID = guidZero, Code = "", Name = "";
        public double Tie;
        public int color;
    }

    public static class TBondSmart {
        public String date = "", notes = "", numberRegester = "";
        public String accGUID = guidZero, currencyGUID = guidZero, accFaceGUID = guidZero, costGUID = guidZero,
                taxGUID = guidZero;
        /**
         * currencyVal starts at 1, as in EntryItems, so the amount needs no conversion until a
         * rate is set.
         */
        public double currencyVal = 1, amount, taxPrice, vatValue, vatRate;
        public boolean isEnable;
        public int taxType;
    }

    public static class BondsPatterns {
        public boolean isDeleteFinal, isFieldDebit, isCostCenter, isCostAccBoth, isShowNumberRegester,
                isFieldVATValue, isFieldVATRate, isCalVAT, isFieldCurrency, isFieldTie, isFieldEquivalent,
                isEntryEachItem, isMandatoryNumberRegester, isReadOnlyVAT, isFieldCredit, isFieldNotes, isShowEditor;
        public String bondName = "", accountDef = guidZero, accFaceGUID = guidZero, defVatAccGUID = guidZero;
        public int typeBond, color1, color2;
    }

    public static class BillItems {
        public String matGUID = guidZero, costGUID = guidZero, storeGUID = guidZero, taxGUID = guidZero;
        public String notes = "";
        /**
         * fact starts at 1, so qty is in the base unit until another unit's factor is stored.
         */
        public double qty, price, fact = 1, vat, extra, disc, bonusQty;
        public int unity, printer;
    }

    public static class BondItems {
        public String guid = guidZero, accGUID = guidZero, contraGUID = guidZero, parentVatGUID = guidZero;
        public String accName = "", notes = "";
        public double vat, credit, debit;
    }

    public static class AdminUsers {
        public String userGUID = guidZero, name = "";
        public double total;
    }

    public static class CurrencyCard {
        public String Code = "", Name = "", LatinName = "", PartName = "", PartLatinName = "", PartPrecision = "";
    }
}
