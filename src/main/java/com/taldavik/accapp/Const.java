/*
 * Holds the R.string id lists behind the fixed-choice spinners, each named by the column it feeds.
 * The "None" variants put R.string.none in front, which moves every stored position up by one
 * compared with the plain list. getItemsTypeBillNone builds such a variant at call time from
 * itemsTypeBill.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbConst;

/**
 * Label lists (R.string ids) of the fixed spinners; a spinner's position is the number stored in
 * the database. Paths and itemsPriceField come from ArbDbConst.
 */
public class Const extends ArbDbConst {

    // Bills/Pos.PayType
    public static int[] itemsPayment = {R.string.cash, R.string.futures, R.string.bank, R.string.credit_card};
    /**
     * The same payment labels with none in front, so cash is position 1 here and position 0 in
     * itemsPayment.
     */
    public static int[] itemsPaymentNone = {R.string.none, R.string.cash, R.string.futures, R.string.bank, R.string.credit_card};

    // Pos.StateBill
    public static int[] itemsState = {R.string.core_state_open, R.string.core_state_hold, R.string.close, R.string.delete};
    /**
     * Open is position 1 here and position 0 in itemsState.
     */
    public static int[] itemsStateNone = {R.string.none, R.string.core_state_open, R.string.core_state_hold, R.string.close, R.string.delete};
    /**
     * Refers to the same array object as itemsState, so a change to one element shows in both.
     */
    public static int[] itemsStateT = itemsState;

    // Pos.TypeBill
    public static int[] itemsTypeBill = {R.string.core_bill_local, R.string.core_bill_takeaway, R.string.core_bill_car, R.string.order_delivery};

    // BillsPatterns.BillType: 0, 3 and 4 are input bills
    public static int[] itemsBillsPatterns = {R.string.core_bill_purchases, R.string.core_bill_sales, R.string.core_bill_purchases_return,
            R.string.core_bill_sales_return, R.string.core_bill_input, R.string.core_bill_output};

    // Accounts.Type - 1
    public static int[] itemsTypeAccount = {R.string.account, R.string.final_accounts, R.string.core_account_distributive};

    // PosPatterns.Type, PosPatterns.TypeMerge
    public static int[] itemsPosPatterns = {R.string.core_pos_touch, R.string.core_bill_sales, R.string.restaurant};
    /**
     * Two labels, so TypeMerge positions are 0 for sales and 1 for sales return.
     */
    public static int[] itemsTypeMerge = {R.string.core_bill_sales, R.string.core_bill_sales_return};

    // labels of ArbDbConst.itemsPriceField
    public static int[] itemsPrice = {R.string.none, R.string.wholesale, R.string.wholesale_half, R.string.distributor,
            R.string.export, R.string.mafraq, R.string.consumer, R.string.offer};
    /**
     * itemsPrice with two more entries at positions 8 and 9 (the last, last customer).
     */
    public static int[] itemsPriceCost = {R.string.none, R.string.wholesale, R.string.wholesale_half, R.string.distributor,
            R.string.export, R.string.mafraq, R.string.consumer, R.string.offer, R.string.the_last, R.string.core_last_customer};

    // cost policies of ArbDbMaterials.getCost (4 and 6 compute as 0 and 5)
    public static int[] itemsPricePolicy = {R.string.maximum, R.string.middle, R.string.the_last, R.string.last_deductions_additions,
            R.string.maximum, R.string.average_purchase, R.string.average_sales};
    /**
     * Policy positions moved up by one: 0 is none, and maximum sits at both 1 and 5.
     */
    public static int[] itemsPricePolicyNone = {R.string.none, R.string.maximum, R.string.middle, R.string.the_last,
            R.string.last_deductions_additions, R.string.maximum, R.string.average_purchase, R.string.average_sales};
    // BillsPatterns.DefCostPrice: the policies, then price fields 1 to 7
    public static int[] itemsPriceAll = {R.string.maximum, R.string.middle, R.string.the_last, R.string.last_deductions_additions,
            R.string.maximum, R.string.average_purchase, R.string.average_sales, R.string.wholesale, R.string.wholesale_half,
            R.string.distributor, R.string.export, R.string.mafraq, R.string.consumer, R.string.offer};

    // index 0 is the material's default unit, then units 1 to 5
    public static int[] itemsUnits = {R.string.core_unit_default, R.string.first_unit, R.string.core_unit_2, R.string.core_unit_3,
            R.string.core_unit_4, R.string.core_unit_5};

    // Materials.Type
    public static int[] itemsTypeMaterial = {R.string.core_material_store, R.string.core_material_service};
    // OffersForm.Type
    public static int[] itemsTypeOffer = {R.string.qty, R.string.discount};
    // UserStatus.State + 1
    public static int[] itemsOperation = {R.string.none, R.string.add, R.string.modified, R.string.delete};
    // order of the account statement: by date, by entry
    public static int[] itemsOrderReport = {R.string.acc_date, R.string.entry};
    // Setting.indexCustScreen
    public static int[] itemsScreen = {R.string.none, R.string.core_screen_second, R.string.core_screen_lcd,
            R.string.core_screen_vfd, R.string.core_screen_second_server};

    // Printers.Company (ArbDbPrinterGlobal.getPrinterName), Printers.Contact (ArbPrinterClass.TypeConnection), Printers.Size
    public static int[] itemsCompanyPrinter = {R.string.general, R.string.core_printer_golden, R.string.core_printer_epson, R.string.core_printer_bixolon};
    /**
     * Three connection kinds, so stored positions run from 0 to 2.
     */
    public static int[] itemsContactPrinter = {R.string.core_printer_bluetooth, R.string.core_printer_network, R.string.core_printer_usb};
    /**
     * Two paper widths, positions 0 and 1.
     */
    public static int[] itemsSizePaper = {R.string.core_paper_58, R.string.core_paper_80};

    /**
     * Returns the shared array itself, so a caller that writes into it changes itemsTypeBill.
     */
    public static int[] getItemsTypeBill() {
        return itemsTypeBill;
    }

    /**
     * Builds a new five-element array on each call, with none at position 0 and itemsTypeBill
     * indices 0 to 3 copied to positions 1 to 4.
     */
    public static int[] getItemsTypeBillNone() {
        return new int[]{R.string.none, itemsTypeBill[0], itemsTypeBill[1], itemsTypeBill[2], itemsTypeBill[3]};
    }
}
