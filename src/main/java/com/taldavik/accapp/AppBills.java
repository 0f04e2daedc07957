/*
 * Saves a bill and everything hanging off it. createBill1 first rejects negative quantities and
 * reads the bill pattern. It then inserts a new Bills header or rewrites an existing one, writes
 * one BillItems row per item (or per expanded component when manufacturing), adjusts stock through
 * Global.setMaterialQtyBill, and can create or refresh the linked accounting entry.
 * getManufactureFormItems flattens a material's assembly or manufacture form, recursively, into a
 * list of leaf components with base-unit quantities and prices, which createBill1 uses either to
 * expand items or to cost them. setManufacture resolves defaults from two bill patterns, may
 * record a ManufactureOperation, then calls createBill1 twice: first for the finished-product
 * input bill, then for the raw-material output bill.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Stateless bill writer: createBill1 and setManufacture share no fields, so one instance can be
 * reused for several bills, as setManufacture does.
 */
public class AppBills {
    /**
     * Header totals come from the caller except TotalMats, TotalFinal, Payment and PaymentID,
     * which are derived here; in manufacture modes the header totals are later overwritten with
     * the computed component cost. Null entries in billItems are skipped everywhere.
     */
    public void createBill1(String guidBills,boolean isAutoEntry,  boolean isManufacture,  ArbDbClass.ManufactureType typeManufacture, int indexManufactureCast,boolean isManufactureCost,
                           String billsPatterns,String date
            ,String notesBill  ,int payType
            ,String custGUID    ,String custAccGUID    ,String defStoreGUID    ,double total1, double totalNet,double disc,double discCelsius,double extra,double extraCelsius,double tax,double taxCelsius,   double payCash ,double payBank ,boolean isImport
            ,String userGUID,String currencyGUID,double currencyVal  , ArbDbClass.BillItems[] billItems,boolean isPosted) throws Exception  {
        // TotalFinal is the net plus both payments, e.g. totalNet 100, payCash 30, payBank 20
        // gives 150.
        double totalFinal  = totalNet + payCash + payBank;

        // Validation runs before any write, so a negative quantity leaves the database untouched;
        // the first offending item found in array order stops the save.
        for(int i = 0; i < billItems.length; i++){
            if (billItems[i]!=null)
                if (billItems[i].qty < 0) {
                    // Code and name are looked up only to build a readable message; a missing
                    // material yields empty strings from the "" defaults.
                    String matCode =Global.conSync().getValue("Materials","Code","GUID = '" + billItems[i].matGUID + "'" ,"");
                    String matName =Global.conSync().getValue("Materials","Name","GUID = '" + billItems[i].matGUID + "'" ,"");
                    String message = Global.getLang(R.string.mes_invoice_cannot_saved_negative_qty) + ": " + matCode + "-" + matName + " = " + ArbDbFormat.qty(billItems[i].qty);
                    Global.showMes(message);
                    // The message is both shown to the user and carried by the exception, so
                    // callers can log or rethrow it.
                    throw new Exception(message);
                }
        }


        // Defaults apply when the pattern row is missing: the bill is treated as an output bill
        // and the all-zero cost GUID is used.
        boolean isInput = false;
        String pateernCostGUID = "00000000-0000-0000-0000-000000000000";
        String query = " select IsInput, CostGUID from BillsPatterns  where GUID = '" + billsPatterns + "' ";
        ArbDbCursor csr = null;
        try {
            csr = Global.conSync().rawQuery(query);
            csr.moveToFirst();
            if (!csr.isAfterLast()) {
                isInput = csr.getBool("IsInput");
                // The pattern's cost centre becomes the header CostGUID and the fallback for any
                // item whose own costGUID is the all-zero GUID.
                pateernCostGUID = csr.getGuid("CostGUID");
            }
        } finally {
            // The cursor is closed even when the query or a getter throws.
            if (csr != null)
                csr.close();
        }


        // TotalMats is the sum of item values in the base unit, with only negative VAT folded in.
        // Example: qty 6, price 12, fact 3 gives 24; a vat of -2 makes it 22, while a vat of +2
        // would leave 24.
        double totalMats = 0;
        for(int i = 0; i < billItems.length; i++){
            if (billItems[i]!=null ) {
                // A fact of 0 here divides by zero and produces Infinity or NaN rather than an
                // exception, because the arithmetic is on doubles.
                totalMats += billItems[i].qty * billItems[i].price / billItems[i].fact;
                if (billItems[i].vat < 0) {
                    totalMats += billItems[i].vat ;
                }

            }
        }

        // PaymentID encodes the payment mix: -1 when both cash and bank are non-zero, 1 for bank
        // only, and 0 for cash only or no payment. Example: payCash 50, payBank 0 gives 0.
        double payment = payCash + payBank;
        int paymentID = 0;
        if (payCash != 0 && payBank != 0) paymentID = -1;
        else if (payBank != 0) paymentID = 1;

        // Stays all-zero for a new bill, which later tells the auto-entry step to create an entry
        // rather than update one.
        String entryGUID = "00000000-0000-0000-0000-000000000000";

        // A GUID not yet present in Bills means an insert; otherwise the existing header is
        // rewritten in place and its items are rebuilt.
        if (Global.con().getCount("Bills", "GUID = '" + guidBills + "'") == 0) {
            // Numbers run per pattern: the next bill gets the highest number already used within
            // this BillsPatternsGUID, plus one.
            int max = ArbDbGlobal.getMaxNumber("Bills", "BillsPatternsGUID = '" + billsPatterns + "'" );
            max++;
            ArbDbStatement statment = Global.con().compileStatement(" insert into Bills " +
                    " (Number, Date, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, CostGUID, " +
                    " TotalMats, Total, TotalFinal, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, " +
                    " Tax, TaxCelsius, Payment, PaymentID, PayCash, PayBank, IsPrinted, " +
                    " IsImport, EntryGUID, Color, " +
                    " GUID, CurrencyGUID, CurrencyVal, IsPosted, " +
                    " DeviceSave, ModifiedDate, EditorGUID, UserGUID) " +
                    " values " +
                    " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            // Bind indexes follow the 35 columns listed in the insert in order, so adding a column
            // means shifting every later index.
            statment.bindInt(1, max);
            statment.bindDate(2, date);
            statment.bindStr(3, notesBill);
            statment.bindGuid(4, billsPatterns);
            statment.bindInt(5, payType);
            statment.bindGuid(6, custGUID);
            statment.bindGuid(7, custAccGUID);
            statment.bindGuid(8, defStoreGUID);
            statment.bindGuid(9, pateernCostGUID);
            statment.bindDouble(10, totalMats);
            statment.bindDouble(11, total1);
            statment.bindDouble(12, totalFinal);
            statment.bindDouble(13, totalNet);
            statment.bindDouble(14, disc);
            statment.bindDouble(15, discCelsius);
            statment.bindDouble(16, extra);
            statment.bindDouble(17, extraCelsius);
            statment.bindDouble(18, tax);
            statment.bindDouble(19, taxCelsius);
            statment.bindDouble(20, payment);
            statment.bindInt(21, paymentID);
            statment.bindDouble(22, payCash);
            statment.bindDouble(23, payBank);
            // A freshly saved bill is never marked printed.
            statment.bindInt(24, 0);

            if (isImport) statment.bindInt(25, 1);
            else statment.bindInt(25, 0);
            // New bills start unlinked from any entry; EntryGUID is filled in only if the
            // auto-entry block below creates one.
            statment.bindGuid(26, "00000000-0000-0000-0000-000000000000");
            statment.bindInt(27, 0xFFFFFF);
            statment.bindGuid(28, guidBills);
            statment.bindGuid(29, currencyGUID);
            statment.bindDouble(30, currencyVal);
            if (isPosted) statment.bindInt(31, 1);
            else statment.bindInt(31, 0);
            statment.bindInt(32, Global.getDeviceSave());
            statment.bindDateTime(33, Global.getDateTimeNow());
            // EditorGUID and UserGUID both receive the same value: the caller's userGUID, or the
            // session's Global.userGUID when the all-zero GUID is passed.
            if (userGUID.equals("00000000-0000-0000-0000-000000000000"))
                statment.bindGuid(34, Global.userGUID);
            else
                statment.bindGuid(34, userGUID);
            if (userGUID.equals("00000000-0000-0000-0000-000000000000"))
                statment.bindGuid(35, Global.userGUID);
            else
                statment.bindGuid(35, userGUID);
            statment.executeInsert();
        } else {

            // The existing EntryGUID is read before anything is deleted so the same entry can be
            // reused by updateEntryBonds further down instead of creating a second one.
            entryGUID = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + guidBills + "'");
            // The old entry lines and bill lines are removed because the loop below reinserts
            // every item; without these deletes an edited bill would keep its previous lines as
            // well.
            Global.con().execSQL("delete from EntryBondsItems where ParentGUID = '" + entryGUID + "'");

            Global.con().execSQL("delete from BillItems where ParentGUID = '" + guidBills + "'" );
            // Number is left out of the update, so an edited bill keeps its original sequence
            // number even if its pattern changes.
            ArbDbStatement statment = Global.con().compileStatement(" update Bills set " +
                    " Date = ?,  Notes = ?,  BillsPatternsGUID = ?, PayType = ?,  CustGUID = ?,  CustAccGUID = ?,  StoreGUID = ?,  CostGUID = ?," +
                    " TotalMats = ?,  Total = ?,  TotalFinal = ?,  TotalNet = ?,  Disc = ?,  DiscCelsius = ?,  Extra = ?,  ExtraCelsius = ?," +
                    " Tax = ?,  TaxCelsius = ?,  Payment = ?,  PaymentID = ?,  PayCash = ?,  PayBank = ?,  IsPrinted = ?," +
                    " IsImport = ?,  EntryGUID = ?," +
                    " CurrencyGUID = ?,  CurrencyVal = ?,  IsPosted = ?," +
                    " DeviceSave = ?,  ModifiedDate = ?,  EditorGUID = ?,  UserGUID = ? " +
                    " where GUID = ? ");
            statment.bindDate(1, date);
            statment.bindStr(2, notesBill);
            statment.bindGuid(3, billsPatterns);
            statment.bindInt(4, payType);
            statment.bindGuid(5, custGUID);
            statment.bindGuid(6, custAccGUID);
            statment.bindGuid(7, defStoreGUID);
            statment.bindGuid(8, pateernCostGUID);
            statment.bindDouble(9, totalMats);
            statment.bindDouble(10, total1);
            statment.bindDouble(11, totalFinal);
            statment.bindDouble(12, totalNet);
            statment.bindDouble(13, disc);
            statment.bindDouble(14, discCelsius);
            statment.bindDouble(15, extra);
            statment.bindDouble(16, extraCelsius);
            statment.bindDouble(17, tax);
            statment.bindDouble(18, taxCelsius);
            statment.bindDouble(19, payment);
            statment.bindInt(20, paymentID);
            statment.bindDouble(21, payCash);
            statment.bindDouble(22, payBank);
            // Rewriting a bill resets IsPrinted to 0.
            statment.bindInt(23, 0);

            if (isImport) statment.bindInt(24, 1); else statment.bindInt(24, 0);
            // Rebinds the EntryGUID read above, keeping the link to the existing entry.
            statment.bindGuid(25,entryGUID);
            statment.bindGuid(26,currencyGUID);
            statment.bindDouble(27,currencyVal);
            if (isPosted) statment.bindInt(28, 1); else statment.bindInt(28, 0);
            statment.bindInt(29, Global.getDeviceSave());
            statment.bindDateTime(30, Global.getDateTimeNow());
            if (userGUID.equals("00000000-0000-0000-0000-000000000000"))
                statment.bindGuid(31, Global.userGUID);
            else
                statment.bindGuid(31, userGUID);
            if (userGUID.equals("00000000-0000-0000-0000-000000000000"))
                statment.bindGuid(32, Global.userGUID);
            else
                statment.bindGuid(32, userGUID);
            // The WHERE GUID is the 33rd bind, after all 32 SET values.
            statment.bindGuid(33, guidBills);
            statment.executeUpdate();
        }

        Global.addMes("createBill****");
        // totalCost accumulates the cost of what this bill actually writes; totalCast holds the
        // second figure used by the auto-entry check; billItemNumber numbers BillItems rows from 1
        // across all items, including expanded components.
        double totalCost = 0;
        double totalCast = 0;
        int billItemNumber = 0;
        for(int i = 0; i < billItems.length; i++){
            if (billItems[i]!=null ) {
                Global.addMes("createBill: " + i);

                if (isManufacture) {
                    Global.addMes("isManufacture: " + indexManufactureCast );
                     // In manufacture mode each bill item is replaced by its flattened components;
                     // the bill item itself is not written as a line.
                     ArbDbClass.BillItems[] asm = getManufactureFormItems(billItems[i].matGUID, defStoreGUID, pateernCostGUID, date,typeManufacture,indexManufactureCast);
                    for(int j = 0; j < asm.length; j++) {
                        if (asm[j]!=null) {

                            // Line value for one component: component price times base quantity
                            // times the bill quantity, plus extra, minus disc, plus VAT only when
                            // positive. Example: price 4, qty 0.5, bill qty 10 gives 20 before
                            // adjustments.
                            double totalItem = (asm[j].price  * asm[j].qty * billItems[i].qty) + asm[j].extra - asm [j].disc;
                            if (asm[j].vat > 0) totalItem += asm[j].vat ;


                            billItemNumber++;
                            ArbDbStatement statment = Global.con().compileStatement(" insert into BillItems  (Number, GUID, MaterialGUID, Price, Qty, VAT, VatGUID, Disc, Extra, TotalFinal, Unity, CostGUID, StoreGUID, Notes, Printer, ModifiedDate, UserGUID, ParentGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                            statment.bindInt(1, billItemNumber);
                            statment.bindGuid(2, Global.newGuid());
                            statment.bindGuid(3, asm[j].matGUID);
                            statment.bindDouble(4, asm[j].price * currencyVal);
                            // Multiplying the base quantity by fact undoes the division in
                            // getManufactureFormItems, so the stored Qty is in the component's own
                            // unit. Example: form Qty 24 in a unit of fact 12 gives asm.qty 2,
                            // stored as 24 times the bill qty.
                            statment.bindDouble(5, asm[j].qty * asm[j].fact * billItems[i].qty);
                            statment.bindDouble(6, asm[j].vat * currencyVal);
                            statment.bindGuid(7, "00000000-0000-0000-0000-000000000000");
                            // Discount and extra come from the parent bill item, while the
                            // component's own disc and extra feed only into totalItem above.
                            statment.bindDouble(8, billItems[i].disc * currencyVal);
                            statment.bindDouble(9, billItems[i].extra * currencyVal);
                            statment.bindDouble(10, totalItem * currencyVal);
                            statment.bindInt(11, asm[j].unity);


                            // The cost centre and store fall back to the pattern's cost and the
                            // default store when the parent item carries the all-zero GUID.
                            if (billItems [i].costGUID.equals("00000000-0000-0000-0000-000000000000"))
                                statment.bindStr(12, pateernCostGUID);
                            else
                                statment.bindStr(12, billItems [i].costGUID);

                            if (billItems [i].storeGUID.equals("00000000-0000-0000-0000-000000000000"))
                                statment.bindStr(13, defStoreGUID);
                            else
                                statment.bindStr(13, billItems [i].storeGUID);
                            statment.bindStr(14, asm[j].notes);
                            statment.bindInt(15, asm[j].printer);

                            statment.bindDateTime(16, Global.getDateTimeNow());
                            if (userGUID.equals("00000000-0000-0000-0000-000000000000"))
                                statment.bindGuid(17, Global.userGUID);
                            else
                                statment.bindGuid(17, userGUID);
                            statment.bindGuid(18, guidBills);

                            statment.executeInsert();

                            // Cost is tracked in the bill's values before the currencyVal scaling
                            // applied to the stored columns.
                            totalCost += asm[j].qty * billItems[i].qty * asm[j].price;
                            String storeGUID = asm[j].storeGUID;
                            if (storeGUID.equals("00000000-0000-0000-0000-000000000000"))
                                storeGUID = defStoreGUID;
                             // Components are always taken out of stock here, whatever the
                             // pattern's IsInput, because consuming them is what manufacturing
                             // means.
                             Global.setMaterialQtyBill(asm[j].matGUID, storeGUID, (asm[j].qty * billItems[i].qty)* -1);
                        }
                    }
                } else {

                    // Outside manufacture mode the line price is the item's own price, unless
                    // isManufactureCost with a valid cost index asks for a cost rebuilt from the
                    // item's form.
                    double cost = billItems[i].price;
                    if (isManufactureCost) {
                        if ((indexManufactureCast != -1)){

                            ArbDbClass.BillItems[] asm = getManufactureFormItems(billItems[i].matGUID, defStoreGUID, pateernCostGUID, date, typeManufacture, indexManufactureCast);
                            cost = 0;
                            for (int j = 0; j < asm.length; j++) {
                                if (asm[j] != null) {
                                    // Components come back per base unit of the parent, so
                                    // multiplying by the item's fact gives a cost per the item's
                                    // unit. Example: components at price 3 qty 0.5 and price 4 qty
                                    // 1 with fact 2 give 3 + 8 = 11.
                                    cost += asm[j].price * asm[j].qty * billItems[i].fact;
                                }
                            }
                        }
                    }
                    // Same shape as TotalMats: quantity divided by fact times cost, then extra and
                    // disc, with positive VAT added after.
                    double totalItem = (billItems[i].qty * cost/ billItems[i].fact)+ billItems[i].extra - billItems[i].disc;
                    if (billItems[i].vat > 0) totalItem += billItems[i].vat ;



                    billItemNumber++;
                    // Unlike the component insert, this one also stores BonusQty and the item's
                    // taxGUID, so its bind indexes are one higher from VAT onward.
                    ArbDbStatement statment = Global.con().compileStatement(" insert into BillItems  (Number, GUID, MaterialGUID, Price, Qty, BonusQty, VAT, VatGUID, Disc, Extra, TotalFinal, Unity, CostGUID, StoreGUID, Notes, Printer, ModifiedDate, UserGUID, ParentGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                    statment.bindInt(1, billItemNumber);
                    statment.bindGuid(2, Global.newGuid());
                    statment.bindGuid(3, billItems[i].matGUID);
                    statment.bindDouble(4, cost * currencyVal);
                    statment.bindDouble(5, billItems[i].qty);
                    statment.bindDouble(6, billItems[i].bonusQty);
                    statment.bindDouble(7, billItems[i].vat * currencyVal);
                    statment.bindGuid(8, billItems[i].taxGUID);
                    statment.bindDouble(9, billItems[i].disc * currencyVal);
                    statment.bindDouble(10, billItems[i].extra * currencyVal);
                    statment.bindDouble(11, totalItem  * currencyVal);
                    statment.bindInt(12, billItems[i].unity);

                    if (billItems [i].costGUID.equals("00000000-0000-0000-0000-000000000000"))
                        statment.bindStr(13, pateernCostGUID);
                    else
                        statment.bindStr(13, billItems [i].costGUID);

                    if (billItems [i].storeGUID.equals("00000000-0000-0000-0000-000000000000"))
                        statment.bindStr(14, defStoreGUID);
                    else
                        statment.bindStr(14, billItems [i].storeGUID);

                    statment.bindStr(15, billItems[i].notes);
                    statment.bindInt(16, billItems[i].printer);

                    statment.bindDateTime(17, Global.getDateTimeNow());
                    if (userGUID.equals("00000000-0000-0000-0000-000000000000"))
                        statment.bindGuid(18, Global.userGUID);
                    else
                        statment.bindGuid(18, userGUID);
                    statment.bindGuid(19, guidBills);

                    statment.executeInsert();

                    String storeGUID = billItems [i].storeGUID;
                    if (storeGUID.equals("00000000-0000-0000-0000-000000000000"))
                            storeGUID = defStoreGUID;

                    // The pattern's IsInput decides the direction of the stock move: input bills
                    // add the quantity, other bills subtract it. The item's own quantity, not the
                    // base quantity, is passed.
                    if (isInput) {
                        Global.setMaterialQtyBill(billItems[i].matGUID, storeGUID, billItems[i].qty);
                    } else {
                        Global.setMaterialQtyBill(billItems[i].matGUID, storeGUID, billItems[i].qty * -1);
                    }
                    // Accumulated in the base unit times the possibly rebuilt cost, matching the
                    // line value without extra, discount or VAT.
                    totalCost += (billItems[i].qty / billItems[i].fact) * cost;
                }
            }
        }

        // A manufacture bill's header shows the summed component cost in all four total columns,
        // replacing the totals the caller passed.
        if (isManufacture) {
            ArbDbStatement statment = Global.con().compileStatement(" update Bills set  Total = ? , TotalMats = ? , TotalFinal = ? , TotalNet = ?  where GUID = ? ");
            statment.bindDouble(1, totalCost);
            statment.bindDouble(2, totalCost);
            statment.bindDouble(3, totalCost);
            statment.bindDouble(4, totalCost);
            statment.bindGuid(5, guidBills);
            statment.executeUpdate();
            totalCast = totalCost;
        } else if (isManufactureCost && (indexManufactureCast != -1)) {
            // Same overwrite for a bill whose item prices were rebuilt from component costs; the
            // values are written into the SQL text with Double.toString rather than bound.
            String sqlupdate= " update Bills set  Total = " + Double.toString(totalCost) + " , TotalMats = " + Double.toString(totalCost) + " , TotalFinal = " + Double.toString(totalCost) + " , TotalNet = " + Double.toString(totalCost) +
                    " where GUID = '" + guidBills + "'  ";

            Global.con().execute(sqlupdate);
            totalCast = totalCost;
        } else {
            // In plain mode the two variables just carry the caller's gross and net totals, so the
            // auto-entry check below still sees whether the bill has any value.
            totalCast = total1;
            totalCost = totalNet;
        }

        if (isAutoEntry) {
            // A bill whose totals are both zero gets no entry, and with an existing entry that
            // entry is left as it was.
            if (totalCast != 0 || totalCost != 0) {
                if (userGUID.equals("00000000-0000-0000-0000-000000000000"))
                    userGUID = Global.userGUID;

                if (entryGUID.equals("00000000-0000-0000-0000-000000000000")){
                    // A new entry is created when the bill had none. An edited bill keeps its old
                    // entry and refreshes its date, user and currency; its old lines were already
                    // deleted above.
                    entryGUID = ArbDbEntryBonds.addEntryBonds(date, "", userGUID, currencyGUID,currencyVal,  0);
                }else{
                    ArbDbEntryBonds.updateEntryBonds(entryGUID, date, "", userGUID, currencyGUID, currencyVal, 0);
                }
                // The link and line generation run only when a usable entry GUID came back; the
                // update re-saves the link for edited bills as well.
                if (!entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    ArbDbStatement statment = Global.con().compileStatement(" update Bills set  EntryGUID = ?  where GUID = ? ");
                    statment.bindGuid(1, entryGUID);
                    statment.bindGuid(2, guidBills);
                    statment.executeUpdate();

                    ArbDbEntryBondItems ebEngine = new ArbDbEntryBondItems(Global.con());
                    // The customer's display field, chosen by Global.getFieldName(), is handed to
                    // the entry generator before it builds lines for this bill; an unknown
                    // customer gives an empty string.
                    ebEngine.notesCust = Global.con().getValueStr("Customers", Global.getFieldName(), "GUID = '" + custGUID + "'", "");
                    ebEngine.execute(guidBills);
                }
            }
        }

    }

    /**
     * Collects into a fixed 1000-slot buffer and then copies out exactly index + 1 entries, so a
     * material with no form rows returns an empty array. More than 1000 leaf components would
     * raise ArrayIndexOutOfBoundsException.
     */
    private ArbDbClass.BillItems[] getManufactureFormItems(String matGUID, String defStoreGUID, String costGUID1, String date,  ArbDbClass.ManufactureType typeManufacture,int indexManufactureCast) throws Exception {
        ArbDbClass.BillItems[] items = new ArbDbClass.BillItems[1000];
        int index = getManufactureFormItems(items, -1, matGUID, defStoreGUID, costGUID1, date, 1 ,typeManufacture,indexManufactureCast);
        ArbDbClass.BillItems[] result = new ArbDbClass.BillItems[index + 1];
        for(int i = 0; i <= index; i++){
            result[i] = items[i];
        }
        return result;
    }

    // Fills items from the material's form; components that have their own form are expanded recursively
    private int getManufactureFormItems(ArbDbClass.BillItems[] items, int index, String matGUID, String defStoreGUID, String costGUID1, String date, double currencrQty, ArbDbClass.ManufactureType typeManufacture,int indexManufactureCast) throws Exception {
        // Returns the index of the last filled slot; a row adds itself only when its own expansion
        // added nothing. The quantity multiplier starts at 1 in the wrapper and shrinks or grows
        // with each level.
        String query;

        boolean isloop = false;
        // Assemble reads AssembleMaterial with price 0 and follows the parent's IsPriceFromDetail
        // flag, only for parents flagged IsAssemble, ordered by line Number, and it always
        // recurses. Other types read the manufacture form with its stored prices, always allow a
        // cost lookup, and recurse only when Setting.isManufacturedMaterial is set.
        if (typeManufacture == ArbDbClass.ManufactureType.Assemble){
            query =
                    " select it.MaterialGUID as MaterialGUID, 0 as Price, it.Qty as Qty  ,it.Unity as Unity, MatMain.IsPriceFromDetail  " +
                            " ,case it.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as Fact  " +
                            " from AssembleMaterial as it  inner join Materials on Materials.GUID = it.MaterialGUID  inner join Materials as MatMain on MatMain.GUID = it.ParentGUID  " +
                            " where it.ParentGUID = '" + matGUID + "' and MatMain.IsAssemble = 1  Order by it.Number ";

            isloop = true;
        }else{
            isloop =  Setting.isManufacturedMaterial;
            query =
                    " select it.MaterialGUID as MaterialGUID, it.Price as Price, it.Qty as Qty  ,it.Unity as Unity, 1 as IsPriceFromDetail  " +
                            " ,case it.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as Fact  " +
                            " from ManufactureFormItems as it  inner join ManufactureForm on ManufactureForm.GUID = it.ParentGUID  inner join Materials on Materials.GUID = it.MaterialGUID  " +
                            " where ManufactureForm.MaterialGUID = '" + matGUID + "' ";
        }
        ArbDbCursor csr = null;
        try {
        csr = Global.con().rawQuery(query);
        csr.moveToFirst();
        while (!csr.isAfterLast()) {

            // Fact comes from the unit chosen on the row: Unity 1 to 4 map to Unit2Fact to
            // Unit5Fact, anything else is 1. A zero fact is forced to 1 to avoid dividing by zero.
            double fact = csr.getDouble("Fact");
            if (fact == 0) fact = 1;

            int newIndex = index;
            if (isloop) {
                // The row's base-unit Qty, scaled by the parent quantity, becomes the multiplier for the sub-components' quantities.
                newIndex = getManufactureFormItems(items, index, csr.getGuid("MaterialGUID"), defStoreGUID, costGUID1, date, (csr.getDouble("Qty") / fact) * currencrQty ,typeManufacture,indexManufactureCast);
            }

            // Equal indexes mean the recursive call found no sub-components, so this row is a leaf
            // and is appended; otherwise its sub-components already sit in the buffer and replace
            // it.
            if (index == newIndex) {
                index = index + 1;
                items[index] = new ArbDbClass.BillItems();
                items[index].matGUID = csr.getGuid("MaterialGUID");
                // The base quantity is scaled by the parent's multiplier. Example: a parent row
                // Qty 24 at fact 12 passes 2 down; a child Qty 3 at fact 1 is stored as 6.
                items[index].qty = (csr.getDouble("Qty") / fact) * currencrQty ;
                items[index].price = csr.getDouble("Price");
                items[index].notes = "";
                items[index].printer = 0;
                items[index].unity = csr.getInt("Unity");
                items[index].fact = fact;


                boolean IsPriceFromDetail = csr.getBool("IsPriceFromDetail");
                // With a cost index given and detail pricing allowed, the form price is replaced
                // by the material's computed cost times fact. An Assemble row on a parent not
                // flagged for detail pricing keeps price 0.
                if ((indexManufactureCast != -1) && (IsPriceFromDetail) ) {
                    items[index].price = Materials.getCost(items[index].matGUID, indexManufactureCast, false,false,"", date) * fact;
                    ArbDbGlobal.addMes("getManufactureFormItems: " + items[index].price);
                }

            }else index = newIndex;

            csr.moveToNext();
        }
        } finally {
            if (csr != null)
                csr.close();
        }
        return index;
    }


    /**
     * Input-bill settings come from Setting.patternsReadyProductIn and output-bill settings from
     * Setting.patternsRawProductsOut. Store and account arguments given as the all-zero GUID are
     * filled from those patterns' defaults.
     */
    public static void setManufacture(boolean isCreateManufacture, String accountInGUID, String accountOutGUID, String storeInGUID, String storeOutGUID, String billInGUID,String billOutGUID, String date, ArbDbClass.BillItems[] billItems) throws Exception
    {
        String currencyGUID = Global.infoDB.CurrencyDefGUID;
        boolean isAutoEntryIn = false;
        boolean isAutoEntryOut = false;
        boolean isPosted = true;

        ArbDbCursor csr = null;
        try {
            String query = " select IsAutoEntry, DefCashAccGUID, DefStoreGUID, IsAutoWarehouses, IsNotPostWarehouses from BillsPatterns "
                    + " where GUID = '" + Setting.patternsReadyProductIn + "' ";
            csr = Global.conSync().rawQuery(query);
            csr.moveToFirst();
            if (!csr.isAfterLast()) {
                isAutoEntryIn = csr.getBool("IsAutoEntry");
                if (storeInGUID.equals("00000000-0000-0000-0000-000000000000"))
                    storeInGUID =  csr.getGuid("DefStoreGUID");
                if (accountInGUID.equals("00000000-0000-0000-0000-000000000000"))
                    accountInGUID = csr.getGuid("DefCashAccGUID");
                // isPosted requires warehouse auto-posting to be on and the no-post flag off.
                isPosted = csr.getBool("IsAutoWarehouses") && !csr.getBool("IsNotPostWarehouses");
            }
        } finally {
            if (csr != null)
                csr.close();
        }

        try {
            String query = " select IsAutoEntry, DefCashAccGUID, DefStoreGUID, IsAutoWarehouses, IsNotPostWarehouses from BillsPatterns "
                    + " where GUID = '" + Setting.patternsRawProductsOut + "' ";
            csr = Global.conSync().rawQuery(query);
            csr.moveToFirst();
            if (!csr.isAfterLast()) {
                isAutoEntryOut = csr.getBool("IsAutoEntry");
                if (storeOutGUID.equals("00000000-0000-0000-0000-000000000000"))
                    storeOutGUID = csr.getGuid("DefStoreGUID");
                if (accountOutGUID.equals("00000000-0000-0000-0000-000000000000"))
                    accountOutGUID = csr.getGuid("DefCashAccGUID");
                // isPosted is assigned again here, so when this pattern row exists its flags
                // decide isPosted for both bills.
                isPosted = csr.getBool("IsAutoWarehouses") && !csr.getBool("IsNotPostWarehouses");
            }
        } finally {
            if (csr != null)
                csr.close();
        }

        // The copies receive last-resort defaults, a fixed store GUID and Setting.accBox, when a
        // pattern left them unset, and the rest of the method uses only these copies.
        String storeInGUID_ = storeInGUID;
        String storeOutGUID_ = storeOutGUID;
        String accountInGUID_ = accountInGUID;
        String accountOutGUID_ = accountOutGUID;
        if (storeInGUID_.equals("00000000-0000-0000-0000-000000000000"))
            storeInGUID_ = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";
        if (storeOutGUID_.equals("00000000-0000-0000-0000-000000000000"))
            storeOutGUID_ = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";
        if (accountInGUID_.equals("00000000-0000-0000-0000-000000000000"))
            accountInGUID_ = Setting.accBox;
        if (accountOutGUID_.equals("00000000-0000-0000-0000-000000000000"))
            accountOutGUID_ = Setting.accBox;

        // Creating a run generates both bill GUIDs and records them in a new ManufactureOperation.
        // Otherwise the passed GUIDs are used, and createBill1 updates those bills because their
        // rows already exist.
        if (isCreateManufacture) {
            billInGUID = Global.newGuid();
            billOutGUID = Global.newGuid();

            // Operation numbers run across the whole table: the highest number so far, plus one.
            int max = ArbDbGlobal.getMaxNumber("ManufactureOperation", "") + 1;
            String operationGUID = Global.newGuid();
            ArbDbStatement statment = Global.con().compileStatement(" insert into ManufactureOperation " +
                    " (Number, GUID, Date, Notes, AccountInGUID, AccountOutGUID, BillInGUID, BillOutGUID, ModifiedDate, UserGUID) " +
                    " values " +
                    " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            statment.bindInt(1, max);
            statment.bindGuid(2, operationGUID);
            statment.bindDate(3, date);
            statment.bindStr(4, "");
            statment.bindGuid(5, accountInGUID_);
            statment.bindGuid(6, accountOutGUID_);
            statment.bindGuid(7, billInGUID);
            statment.bindGuid(8, billOutGUID);
            statment.bindDateTime(9, Global.getDateTimeNow());
            statment.bindGuid(10, Global.userGUID);
            statment.executeInsert();
        }

        // Sums quantity times price without fact, for the caller-supplied totals of the input
        // bill.
        double totalBill = 0;
        for (int i = 0; i < billItems.length; i++) {
            if (billItems[i]!=null ) {
                totalBill += billItems[i].qty * billItems[i].price;
            }
        }

        AppBills billEngine = new AppBills();
        // Input bill: the items themselves, no customer, no payment, currency value 1.
        // isManufactureCost is true, so when Setting.indexManufactureCast is not -1 each price is
        // rebuilt from form costs and the header totals become that cost.
        billEngine.createBill1(billInGUID, isAutoEntryIn , false,ArbDbClass.ManufactureType.Manufacture,Setting.indexManufactureCast, true,
                Setting.patternsReadyProductIn, date, "", 0, "00000000-0000-0000-0000-000000000000", accountInGUID_, storeInGUID_, totalBill, totalBill, 0, 0, 0, 0, 0, 0, 0, 0, false
                , Global.userGUID, currencyGUID, 1.0, billItems, isPosted);


        for (int i = 0; i < billItems.length; i++) {
            if (billItems[i]!=null ) {
                totalBill += billItems[i].qty * billItems[i].price;
            }
        }

        // Output bill: isManufacture is true, so every item is expanded into its form components
        // and the components are taken out of the output store, with header totals set to the
        // summed component cost.
        billEngine.createBill1(billOutGUID, isAutoEntryOut ,  true ,ArbDbClass.ManufactureType.Manufacture,Setting.indexManufactureCast, false,
                Setting.patternsRawProductsOut, date, "", 0, "00000000-0000-0000-0000-000000000000", accountOutGUID_, storeOutGUID_, totalBill, totalBill, 0, 0, 0, 0, 0, 0, 0, 0, false
                , Global.userGUID, currencyGUID, 1.0, billItems, isPosted);

    }

}
