/*
 * Holds the item rows of one bill for a list view: it loads them from the detail table, appends
 * held rows after them, draws each row, and writes every kept row back to the same table. The
 * constructor copies the pattern flags and colours, then calls excute. excute either reads the
 * database through fillSQL, rebuilds the array from the rows already in memory through fillHOLD,
 * or starts with held rows only. Rows marked for deletion are kept in a GUID list shared with the
 * base class. getTotal, getTotalRows, saveDetails and the row colouring all skip or highlight
 * those rows. Money fields are held divided by the currency value and multiplied back when saved,
 * and quantities are held in the chosen unit and multiplied by its factor when saved.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * The rows array, rowCount, sqlCount, selectRow and the pattern flags are inherited fields. The
 * constructor and excute fill them, and every other method reads them.
 */
public class BillsAdapter extends DetailsMaterialAdapter {

    /**
     * The owning screen. It supplies the main store GUID, the layout inflater and the UI thread,
     * and it receives reloadTotal calls.
     */
    private BillsBase act;

    /**
     * The detail table used by every select, insert and delete in this class. The constructor
     * replaces it with tableNameBill when that string is not empty.
     */
    private String tableName = "BillItems";

    /**
     * Copies the display and calculation flags from the pattern and sets the row colours. It then
     * loads the rows and installs the tap handler, so the adapter is ready for the list once it
     * returns.
     */
    public BillsAdapter(BillsBase act, ListView list, ArbDbClass.MaterialItems[] rowsHold, String billGUID, String priceField, ArbDbClass.BillsPatterns pattern, String tableNameBill, String custGUID, double currencyValue, boolean isChangePrice, String costMainGUID, String storeMainGUID, boolean isConfidentialityHigh) {
        super();

        // An empty tableNameBill keeps the default table name.
        if (!tableNameBill.equals("")) {
            this.tableName = tableNameBill;
        }

        this.isConfidentialityHigh = isConfidentialityHigh;
        this.custGUID = custGUID;
        this.isFieldUnity = pattern.isFieldUnity;
        this.isFieldPrice = pattern.isFieldPrice;
        this.isFieldNotes = pattern.isFieldNotes;
        this.isFieldVAT = pattern.isFieldVAT;
        this.isFieldVATCelsius = pattern.isFieldVATCelsius;
        this.isReadOnlyVAT = pattern.isReadOnlyVAT;
        this.isFieldBonusQty = pattern.isFieldBonusQty;
        this.isFieldDisc = pattern.isFieldDisc;
        this.isFieldDiscCelsius = pattern.isFieldDiscCelsius;
        this.isFieldExtra = pattern.isFieldExtra;
        this.isFieldCost = pattern.isFieldCost;
        this.isFieldStore = pattern.isFieldStore;
        this.isFieldExtraCelsius = pattern.isFieldExtraCelsius;
        this.isCalVAT = pattern.isCalVAT;
        this.priceField = priceField;
        this.isInput = pattern.isInput;
        this.isChangePrice = isChangePrice;
        this.list = list;

        this.act = act;

        // actDetails is the base-class reference to the same screen, used by the base class's own
        // helpers.
        actDetails = act;
        this.currencyVal = currencyValue;

        // rowColor1 starts as the global default. If either pattern colour is not -1, both colours
        // are taken from the pattern, even when one of them is -1. Otherwise rowColor2 keeps the
        // value set by the base class.
        rowColor1 = Global.getRowDefaultColor();

        if (pattern.color1 != -1 || pattern.color2 != -1) {
            rowColor1 = pattern.color1;
            rowColor2 = pattern.color2;
        }

        // The selected row is drawn in selectColor. colorNegative is the text colour getView uses
        // for rows that fail the balance check.
        selectColor = Global.getRowSelectColor();

        colorNegative = act.getResources().getColor(R.color.arb_db_mat_negative);

        // -1 means that no row is selected, so no position matches it in getView.
        selectRow = -1;

        // Empties the deletion list before loading, so no marks from earlier use of the shared
        // fields are applied to the new rows.
        clearDeleteDetails();

        // Passes a held count of 0 with isStart true. rowsHold is therefore not read here, and the
        // database path runs unless the bill GUID is the all-zero one or the confidentiality flag
        // is set.
        excute(rowsHold, 0, billGUID, true, custGUID, currencyValue, costMainGUID, storeMainGUID);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                try {
                    // The first tap on a row selects it and redraws the list. A second tap on the
                    // row that is already selected opens editRow instead.
                    if (selectRow != position) {
                        selectRow = position;
                        refresh();
                    } else
                        editRow();
                } catch (Exception ex) {
                    Global.addError("Acc041", ex);
                }
            }
        });
    }

    /**
     * Builds the rows array and returns nothing. index holds the last slot filled from the
     * database, and the held rows are written into the following slots. Example: with 3 database
     * rows and 2 held rows, fillSQL returns 2, so the held rows land in slots 3 and 4 and get the
     * numbers 4 and 5.
     */
    public void excute(ArbDbClass.MaterialItems[] rowsHold, int countRowHold, String billGUID, boolean isStart, String custGUID, double currencyValue, String costMainGUID, String storeMainGUID) {
        try {

            this.custGUID = custGUID;

            int index = -1;

            // For the all-zero bill GUID, or when confidentiality is high, nothing is read. The
            // array is sized for the held rows only and index stays -1, so the held rows start at
            // slot 0.
            if (billGUID.equals("00000000-0000-0000-0000-000000000000") || isConfidentialityHigh) {
                this.rowCount = countRowHold;
                this.rows = new ArbDbClass.MaterialItems[this.rowCount];
            } else {
                // On start the rows are queried again. On later calls fillHOLD keeps the database
                // rows now in memory, with any edits made to them, and only enlarges the array.
                if (isStart)
                    index = fillSQL(billGUID, countRowHold, currencyValue, costMainGUID, storeMainGUID);
                else
                    index = fillHOLD(countRowHold);
            }

            // Held rows are appended after the rows loaded from the database
            for (int i = 0; i < countRowHold; i++) {
                index++;
                this.rows[index] = rowsHold[i];
                this.rows[index].number = index + 1;
                // Held rows are renumbered to follow the loaded rows. isNew selects the formatters
                // used in getView and enables the negative-colour check.
                this.rows[index].isNew = true;
            }
        } catch (Exception ex) {
            Global.addError("Acc041", ex);
        }
    }

    /**
     * Runs a single select for the bill's items and fills the rows array from the cursor. It sets
     * sqlCount, which fillHOLD relies on later. It returns the last index filled, which is -1 when
     * the bill has no items or the query fails before the first row.
     */
    public int fillSQL(String billGUID, int countRowHold, double currencyValue, String costMainGUID, String storeMainGUID) {
        int index = -1;

        try {
            String sqlSaleDetails = " select it.Number as Number ";
            sqlSaleDetails += " , Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Warehouse ";
            sqlSaleDetails += " , it.Printer, it.GUID as GUID, it.MaterialGUID as MaterialGUID, Materials." + Global.getFieldName() + " as MaterialName, it.Price as Price, it.Qty as Qty, it.VAT, it.VATCelsius, it.Notes as Notes ";
            sqlSaleDetails += " ,it.Unity as UnityID ";
            // it.Unity selects which unit name is shown. The values 1 to 4 pick Unit2 to Unit5,
            // and any other value falls back to the base Unity column.
            sqlSaleDetails += " ,case it.Unity ";
            sqlSaleDetails += "   When 1 then Materials.Unit2 ";
            sqlSaleDetails += "   When 2 then Materials.Unit3 ";
            sqlSaleDetails += "   When 3 then Materials.Unit4 ";
            sqlSaleDetails += "   When 4 then Materials.Unit5 ";
            sqlSaleDetails += "   else Materials.Unity ";
            sqlSaleDetails += " end as UnityName ";
            // Fact is the conversion factor of the chosen unit and is 1 for the base unit. Qty and
            // BonusQty are stored multiplied by it, so they are divided by it on load.
            sqlSaleDetails += " ,case it.Unity ";
            sqlSaleDetails += "   When 1 then Materials.Unit2Fact ";
            sqlSaleDetails += "   When 2 then Materials.Unit3Fact ";
            sqlSaleDetails += "   When 3 then Materials.Unit4Fact ";
            sqlSaleDetails += "   When 4 then Materials.Unit5Fact ";
            sqlSaleDetails += "   else 1 ";
            sqlSaleDetails += " end as Fact ";
            // The Coalesce calls turn a missing cost, store or tax into the all-zero GUID and an
            // empty name. This keeps the GUID comparisons below from receiving null.
            sqlSaleDetails += " , Coalesce(Cost.GUID, '00000000-0000-0000-0000-000000000000') as CostGUID ";
            sqlSaleDetails += " , Coalesce(Cost." + Global.getFieldName() + ", '') as CostName ";
            sqlSaleDetails += " , Coalesce(Stores.GUID, '00000000-0000-0000-0000-000000000000') as StoreGUID ";
            sqlSaleDetails += " , Coalesce(Stores." + Global.getFieldName() + ", '') as StoreName ";
            sqlSaleDetails += " , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID ";
            sqlSaleDetails += " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName ";
            sqlSaleDetails += " , Coalesce(Taxes.Price, 0) as TaxPrice ";
            sqlSaleDetails += " , Coalesce(Taxes.Type, 0) as TaxType ";
            sqlSaleDetails += " , it.Disc, it.DiscCelsius, it.Extra, it.ExtraCelsius, it.BonusQty ";
            sqlSaleDetails += " , it.VatGUID, Materials.Type as MatType ";
            sqlSaleDetails += " from " + this.tableName + " as it ";
            sqlSaleDetails += " inner join Materials on Materials.GUID = it.MaterialGUID ";
            sqlSaleDetails += " left join Taxes on Taxes.GUID = TaxGUID ";

            // The Warehouse column is the inventory quantity plus the POS quantity, both taken for
            // the screen's main store only.
            sqlSaleDetails += " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + act.getStoreGUIDMain() + "') ";
            sqlSaleDetails += " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + act.getStoreGUIDMain() + "') ";

            sqlSaleDetails += " left join Cost on Cost.GUID = it.CostGUID ";
            sqlSaleDetails += " left join Stores on Stores.GUID = it.StoreGUID ";
            sqlSaleDetails += " where it.ParentGUID = '" + billGUID + "' ";
            // Rows come back in Number order, so array order follows the stored line numbers.
            sqlSaleDetails += " order by it.Number ";

            ArbDbCursor cur = null;

            double temp;

            try {
                cur = Global.con().rawQuery(sqlSaleDetails);
                // The array has room for the database rows and the held rows, so excute can append
                // the held rows without resizing.
                this.sqlCount = cur.getCountRow();
                this.rowCount = this.sqlCount + countRowHold;
                this.rows = new ArbDbClass.MaterialItems[this.rowCount];

                cur.moveToFirst();

                while (!cur.isAfterLast()) {

                    index++;

                    this.rows[index] = new ArbDbClass.MaterialItems();

                    this.rows[index].number = index + 1;
                    this.rows[index].guid = cur.getGuid("GUID");
                    this.rows[index].matGUID = cur.getGuid("MaterialGUID");
                    this.rows[index].matName = cur.getStr("MaterialName");

                    temp = cur.getDouble("Fact");

                    // A factor of 0 is treated as 1 so the divisions below stay finite. Example: a
                    // stored Qty of 24 with a Fact of 12 loads as a qty of 2.
                    if (temp == 0) temp = 1;

                    this.rows[index].qty = cur.getDouble("Qty") / temp;
                    this.rows[index].fact = temp;

                    // Money values are divided by the currency value, and saveDetails multiplies
                    // them back. Example: a stored price of 150 with a currency value of 1.5 loads
                    // as 100.
                    this.rows[index].price = cur.getDouble("Price") / currencyValue;
                    this.rows[index].notes = cur.getStr("Notes");
                    this.rows[index].printer = cur.getInt("Printer");
                    this.rows[index].unityID = cur.getInt("UnityID");
                    this.rows[index].unityName = cur.getStr("UnityName");
                    this.rows[index].matType = cur.getInt("MatType");
                    this.rows[index].vat = cur.getDouble("VAT") / currencyValue;
                    this.rows[index].vatCelsius = cur.getDouble("VATCelsius");
                    this.rows[index].warehouse1 = cur.getDouble("Warehouse");

                    this.rows[index].disc = cur.getDouble("Disc") / currencyValue;
                    this.rows[index].discCelsius = cur.getDouble("DiscCelsius");

                    this.rows[index].extra = cur.getDouble("Extra") / currencyValue;
                    this.rows[index].extraCelsius = cur.getDouble("ExtraCelsius");

                    this.rows[index].bonusQty = cur.getDouble("BonusQty") / temp;

                    this.rows[index].costGUID = cur.getGuid("CostGUID");
                    this.rows[index].costText = cur.getStr("CostName");
                    this.rows[index].storeGUID = cur.getGuid("StoreGUID");
                    this.rows[index].storeText = cur.getStr("StoreName");

                    // Writes the main store GUID to the message log once for each row read.
                    Global.addMes("storeMainGUID: " + storeMainGUID);

                    // Rows using the bill's main cost center or store are kept empty
                    if (this.rows[index].costGUID.toUpperCase().equals(costMainGUID.toUpperCase())) {
                        // The comparison ignores case. saveDetails writes the main GUID back
                        // wherever it finds the all-zero GUID, so the bill's own cost center and
                        // store survive a load-and-save cycle.
                        this.rows[index].costGUID = "00000000-0000-0000-0000-000000000000";
                        this.rows[index].costText = "";
                    }

                    if (this.rows[index].storeGUID.toUpperCase().equals(storeMainGUID.toUpperCase())) {
                        this.rows[index].storeGUID = "00000000-0000-0000-0000-000000000000";
                        this.rows[index].storeText = "";
                    }

                    // The tax fields are read only when the pattern calculates VAT. Otherwise
                    // taxGUID, taxName, taxPrice and taxType keep the values a new MaterialItems
                    // gives them.
                    if (isCalVAT) {
                        this.rows[index].taxPrice = cur.getDouble("TaxPrice");
                        this.rows[index].taxType = cur.getInt("TaxType");

                        double taxPrice = cur.getDouble("TaxPrice");
                        int taxType = cur.getInt("TaxType");

                        this.rows[index].taxGUID = cur.getGuid("VatGUID");

                        this.rows[index].taxName = cur.getStr("TaxName");

                        // The item's own VatGUID is used first. When it is the all-zero GUID, the
                        // GUID of the tax matched by the Taxes join is used instead.
                        if (this.rows[index].taxGUID.equals("00000000-0000-0000-0000-000000000000"))
                            this.rows[index].taxGUID = cur.getGuid("TaxGUID");

                        // Restore the VAT percentage from the tax only when it matches the stored VAT amount
                        if (this.rows[index].vatCelsius == 0 && taxPrice != 0 && this.rows[index].vat != 0) {
                            this.rows[index].vatCelsius = taxPrice;

                            // A tax type of 0 makes vatCelsius negative. Example: a taxPrice of 15
                            // with type 0 gives a vatCelsius of -15.
                            if (taxType == 0) this.rows[index].vatCelsius = this.rows[index].vatCelsius * -1;

                            // The VAT is recomputed from price × qty + extra − disc and the
                            // candidate vatCelsius. The difference from the stored vat is scaled
                            // by 100 and tested with isBalanceZero. Example: price 10, qty 2, no
                            // extra or discount gives a base of 20. If getCalcVAT(20, 15) returns
                            // 3 and the stored vat is 3, the 15 is kept; any other stored value
                            // resets it to 0.
                            if (!Global.isBalanceZero(((Global.getCalcVAT(((this.rows[index].price * this.rows[index].qty) + this.rows[index].extra - this.rows[index].disc), this.rows[index].vatCelsius) * 100) - (this.rows[index].vat * 100)))) {
                                this.rows[index].vatCelsius = 0;
                            }
                        }
                    }

                    cur.moveToNext();
                }
            } finally {
                // The cursor is closed in finally, so it is released even when a column read
                // throws in the middle of the loop.
                if (cur != null) cur.close();
            }
        } catch (Exception ex) {
            // Errors are logged and not rethrown. The method then returns the index reached so
            // far, and excute places the held rows after it.
            Global.addError("Acc264", ex);
        }

        return index;
    }

    /**
     * Enlarges rows for a new held count while keeping the first sqlCount rows. It copies them
     * field by field into temp, reallocates rows, and copies them back into new objects. This
     * needs sqlCount from an earlier fillSQL and at least that many non-null rows. It returns
     * sqlCount − 1, or -1 when there are none.
     */
    public int fillHOLD(int countRowHold) {
        int index = -1;

        try {
            // The snapshot is needed because rows is replaced below. Without it, the loaded rows
            // would be lost when the new array is allocated.
            ArbDbClass.MaterialItems[] temp = new ArbDbClass.MaterialItems[this.sqlCount];

            for (int i = 0; i < this.sqlCount; i++) {
                temp[i] = new ArbDbClass.MaterialItems();
                // Only the fields listed here are carried over. Every other field of a row gets
                // the value a new MaterialItems gives it.
                temp[i].number = this.rows[i].number;
                temp[i].guid = this.rows[i].guid;
                temp[i].matGUID = this.rows[i].matGUID;
                temp[i].matName = this.rows[i].matName;
                temp[i].qty = this.rows[i].qty;
                temp[i].fact = this.rows[i].fact;
                temp[i].price = this.rows[i].price;
                temp[i].notes = this.rows[i].notes;
                temp[i].printer = this.rows[i].printer;
                temp[i].unityID = this.rows[i].unityID;
                temp[i].unityName = this.rows[i].unityName;
                temp[i].barcode = this.rows[i].barcode;
                temp[i].matType = this.rows[i].matType;
                temp[i].taxGUID = this.rows[i].taxGUID;
                temp[i].taxName = this.rows[i].taxName;
                temp[i].taxPrice = this.rows[i].taxPrice;
                temp[i].taxType = this.rows[i].taxType;
                temp[i].vat = this.rows[i].vat;
                temp[i].vatCelsius = this.rows[i].vatCelsius;
                temp[i].warehouse1 = this.rows[i].warehouse1;
                temp[i].disc = this.rows[i].disc;
                temp[i].discCelsius = this.rows[i].discCelsius;
                temp[i].extra = this.rows[i].extra;
                temp[i].extraCelsius = this.rows[i].extraCelsius;
                temp[i].bonusQty = this.rows[i].bonusQty;
                temp[i].costText = this.rows[i].costText;
                temp[i].costGUID = this.rows[i].costGUID;
                temp[i].storeText = this.rows[i].storeText;
                temp[i].storeGUID = this.rows[i].storeGUID;
            }

            // As in fillSQL, the new size is the database rows plus the held rows, and excute
            // fills the remaining slots.
            this.rowCount = this.sqlCount + countRowHold;

            this.rows = new ArbDbClass.MaterialItems[this.rowCount];

            for (int i = 0; i < this.sqlCount; i++) {
                index++;

                this.rows[index] = new ArbDbClass.MaterialItems();

                this.rows[index].number = temp[i].number;
                this.rows[index].guid = temp[i].guid;
                this.rows[index].matGUID = temp[i].matGUID;
                this.rows[index].matName = temp[i].matName;
                this.rows[index].qty = temp[i].qty;
                this.rows[index].fact = temp[i].fact;
                this.rows[index].price = temp[i].price;
                this.rows[index].notes = temp[i].notes;
                this.rows[index].printer = temp[i].printer;
                this.rows[index].unityID = temp[i].unityID;
                this.rows[index].unityName = temp[i].unityName;
                this.rows[index].barcode = temp[i].barcode;
                this.rows[index].matType = temp[i].matType;
                this.rows[index].taxGUID = temp[i].taxGUID;
                this.rows[index].taxName = temp[i].taxName;
                this.rows[index].taxPrice = temp[i].taxPrice;
                this.rows[index].taxType = temp[i].taxType;
                this.rows[index].vat = temp[i].vat;
                this.rows[index].vatCelsius = temp[i].vatCelsius;
                this.rows[index].warehouse1 = temp[i].warehouse1;
                this.rows[index].disc = temp[i].disc;
                this.rows[index].discCelsius = temp[i].discCelsius;
                this.rows[index].extra = temp[i].extra;
                this.rows[index].extraCelsius = temp[i].extraCelsius;
                this.rows[index].bonusQty = temp[i].bonusQty;
                this.rows[index].costText = temp[i].costText;
                this.rows[index].costGUID = temp[i].costGUID;
                this.rows[index].storeText = temp[i].storeText;
                this.rows[index].storeGUID = temp[i].storeGUID;
            }
        } catch (Exception ex) {
            Global.addError("Acc265", ex);
        }

        return index;
    }

    /**
     * Increments the printer counter of the first row whose GUID equals name, and that counter is
     * saved in the Printer column. No row changes when nothing matches, and the search stops at
     * the first match.
     */
    public void setPrinter(String name) {
        try {
            for (int i = 0; i < this.rowCount; i++)
                if (this.rows[i].guid.equals(name)) {
                    this.rows[i].printer++;
                    break;
                }
        } catch (Exception ex) {
            Global.addError("Acc309", ex);
        }
    }

    /**
     * Stores the index of the first row whose GUID equals name and scrolls the list to it. It does
     * not call refresh itself.
     */
    public void setSelect(String name) {
        try {

            for (int i = 0; i < this.rowCount; i++)
                if (this.rows[i].guid.equals(name)) {
                    this.selectRow = i;
                    this.list.setSelection(this.selectRow);
                    break;
                }
        } catch (Exception ex) {
            Global.addError("Acc304", ex);
        }
    }

    /**
     * Replaces every stored detail row of the bill with the rows kept in memory. Unlike the other
     * methods, it lets exceptions reach the caller, so a failure in the middle can leave some rows
     * inserted.
     */
    public void saveDetails(String billGUID, boolean isNewGuid, boolean isInput, double currencyValue, String costMainGUID, String storeMainGUID) throws Exception {

        // Runs the delete first, which also reverses the warehouse quantities when
        // isAutoWarehouses is set. Without it, reinserted rows would be added next to the old
        // ones.
        deleteDetails(billGUID, isInput);

        String sqlSaleDetails = " insert into " + this.tableName + " ";
        sqlSaleDetails += " (Number, GUID, MaterialGUID, Price, Qty, VAT, VatCelsius, VatGUID, Notes, Printer, Unity, Disc, DiscCelsius, Extra, ExtraCelsius, BonusQty, CostGUID, StoreGUID, TotalFinal, ModifiedDate, UserGUID, ParentGUID) ";
        sqlSaleDetails += " values ";
        sqlSaleDetails += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

        for (int i = 0; i < this.rowCount; i++)
            if (isDeleteDetails(this.rows[i].guid) == -1 && this.rows[i].qty != 0) {

                // The new GUID is written into the row object itself. Later lookups by GUID, such
                // as setPrinter, setSelect and the deletion list, then see the new value.
                if (isNewGuid)
                    this.rows[i].guid = Global.newGuid();

                // A fresh statement is compiled for each row inserted.
                ArbDbStatement stat = Global.con().compileStatement(sqlSaleDetails);

                stat.bindInt(1, this.rows[i].number);
                stat.bindGuid(2, this.rows[i].guid);
                stat.bindGuid(3, this.rows[i].matGUID);
                // Money values are converted back to stored units. Example: a price of 100 with a
                // currency value of 1.5 is saved as 150.
                stat.bindDouble(4, this.rows[i].price * currencyValue);
                // The quantity is converted back to base units. Example: a qty of 2 in a unit with
                // a Fact of 12 is saved as 24.
                stat.bindDouble(5, this.rows[i].qty * this.rows[i].fact);
                stat.bindDouble(6, this.rows[i].vat * currencyValue);
                stat.bindDouble(7, this.rows[i].vatCelsius);
                stat.bindGuid(8, this.rows[i].taxGUID);
                stat.bindStr(9, this.rows[i].notes);
                stat.bindInt(10, this.rows[i].printer);
                stat.bindInt(11, this.rows[i].unityID);
                stat.bindDouble(12, this.rows[i].disc * currencyValue);
                stat.bindDouble(13, this.rows[i].discCelsius);
                stat.bindDouble(14, this.rows[i].extra * currencyValue);
                stat.bindDouble(15, this.rows[i].extraCelsius);
                stat.bindDouble(16, this.rows[i].bonusQty * this.rows[i].fact);

                // The all-zero cost and store GUIDs that fillSQL set for rows on the bill's main
                // values are replaced here by the main GUIDs.
                if (this.rows[i].costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    stat.bindStr(17, costMainGUID);
                else
                    stat.bindStr(17, this.rows[i].costGUID);

                if (this.rows[i].storeGUID.equals("00000000-0000-0000-0000-000000000000"))
                    stat.bindStr(18, storeMainGUID);
                else
                    stat.bindStr(18, this.rows[i].storeGUID);

                // totalFinal is saved as it is held on the row, scaled by the currency value like
                // the other amounts.
                stat.bindDouble(19, this.rows[i].totalFinal * currencyValue);

                stat.bindDateTime(20, Global.getDateTimeNow());
                stat.bindGuid(21, Global.userGUID);
                stat.bindGuid(22, billGUID);
                stat.executeInsert();

                if (isAutoWarehouses) {
                    // Input bills add to the store quantity, output bills subtract from it
                    int inp = -1;

                    // Input bills add the base-unit quantity to the store and other bills subtract
                    // it. Example: a qty of 2 with a Fact of 12 gives +24 for an input bill and
                    // −24 for any other bill.
                    if (isInput) inp = 1;

                    // The stock change goes to the row's own store, or to the main store when the
                    // row holds the all-zero GUID, as in the insert above.
                    String storeGUID = "";
                    if (!this.rows[i].storeGUID.equals("00000000-0000-0000-0000-000000000000"))
                        storeGUID = this.rows[i].storeGUID;
                    else
                        storeGUID = storeMainGUID;

                    Global.setMaterialQtyBill(this.rows[i].matGUID, storeGUID, (inp * (this.rows[i].qty * this.rows[i].fact)));
                }
            }
    }

    /**
     * Deletes every detail row of the bill. When isAutoWarehouses is set, it first passes the
     * table name and bill GUID to Global.deleteMaterialQty while the rows still exist, and only
     * then runs the delete.
     */
    public void deleteDetails(String billGUID, boolean isInput) throws Exception {
        if (isAutoWarehouses)
            Global.deleteMaterialQty(this.tableName, billGUID, this.act.getStoreGUIDMain(), isInput, false);

        String sqlDeleteDetails = " delete from " + this.tableName + " where ParentGUID = '" + billGUID + "'";
        Global.con().execSQL(sqlDeleteDetails);
    }

    /**
     * Counts every slot, including rows marked for deletion and empty slots. getTotalRows counts
     * only the rows that would be saved.
     */
    public int getCountRow() {
        return this.rowCount;
    }

    /**
     * Sums price × qty + extra − disc over the rows not marked for deletion. VAT is added only
     * when vat and qty have the same sign. Example: price 10, qty 2, extra 1, disc 3 and vat 2.7
     * give 18 + 2.7 = 20.7. With qty −2 the row gives −22 and its vat of 2.7 is left out.
     */
    public double getTotal() {
        double total = 0;

        try {
            for (int i = 0; i < this.rowCount; i++)
                if (isDeleteDetails(this.rows[i].guid) == -1) {

                    total += (this.rows[i].price * this.rows[i].qty) + this.rows[i].extra - this.rows[i].disc;

                    if (this.rows[i].vat > 0 && this.rows[i].qty > 0)
                        total += this.rows[i].vat;

                    if (this.rows[i].vat < 0 && this.rows[i].qty < 0)
                        total += this.rows[i].vat;
                }
        } catch (Exception ex) {
            Global.addError("Acc688", ex);
        }

        return total;
    }

    /**
     * Adds qty in each row's chosen unit, not multiplied by Fact, over the rows not marked for
     * deletion. bonusQty is not included.
     */
    public double getTotalQtyMats() {
        double total = 0;

        try {
            for (int i = 0; i < this.rowCount; i++)
                if (isDeleteDetails(this.rows[i].guid) == -1)
                    total += this.rows[i].qty;
        } catch (Exception ex) {
            Global.addError("Acc507", ex);
        }

        return total;
    }

    @Override
    public int getTotalRows() {
        int total = 0;

        try {
            for (int i = 0; i < this.rowCount; i++)
                if (isDeleteDetails(rows[i].guid) == -1 && rows[i].qty != 0)
                    total++;
        } catch (Exception ex) {
            Global.addError("Acc680", ex);
        }

        return total;
    }

    /**
     * Sets the store GUID of every row, including rows marked for deletion. storeText is left as
     * it is.
     */
    public void setStoreAll(String guid) {
        try {
            for (int i = 0; i < this.rowCount; i++)
                this.rows[i].storeGUID = guid;
        } catch (Exception ex) {
            Global.addError("Acc680", ex);
        }
    }

    @Override
    public int getCount() {
        return this.rowCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the views of one inflated row in the view's tag, so a recycled row is bound without
     * repeating the findViewById lookups.
     */
    private class LayoutView {
        TextView textNumber;
        TextView textName;
        TextView textQty;
        TextView textPrice;
        LinearLayout layoutPrice;
        TextView textTotal;
        TextView textNotes;
        TextView textUnity;
        TextView textVAT;
        TextView textVATCelsius;
        TextView textExtra;
        TextView textExtraCelsius;
        TextView textBonusQty;
        TextView textDisc;
        TextView textDiscCelsius;
        TextView textCost;
        TextView textStore;
        LinearLayout linearRemove;
        ImageView imageRemove;

        /**
         * linearRemove gets the background colour but not the text colour, since it holds no text.
         */
        public void setBackgroundColor(int color) {
            this.linearRemove.setBackgroundColor(color);
            this.textNumber.setBackgroundColor(color);
            this.textName.setBackgroundColor(color);
            this.textQty.setBackgroundColor(color);
            this.textPrice.setBackgroundColor(color);
            this.textUnity.setBackgroundColor(color);
            this.textTotal.setBackgroundColor(color);
            this.textNotes.setBackgroundColor(color);
            this.textVAT.setBackgroundColor(color);
            this.textVATCelsius.setBackgroundColor(color);
            this.textDisc.setBackgroundColor(color);
            this.textDiscCelsius.setBackgroundColor(color);
            this.textExtra.setBackgroundColor(color);
            this.textExtraCelsius.setBackgroundColor(color);
            this.textBonusQty.setBackgroundColor(color);
            this.textCost.setBackgroundColor(color);
            this.textStore.setBackgroundColor(color);
        }

        public void setTextColor(int color) {
            this.textNumber.setTextColor(color);
            this.textName.setTextColor(color);
            this.textQty.setTextColor(color);
            this.textPrice.setTextColor(color);
            this.textUnity.setTextColor(color);
            this.textTotal.setTextColor(color);
            this.textNotes.setTextColor(color);
            this.textVAT.setTextColor(color);
            this.textVATCelsius.setTextColor(color);
            this.textDisc.setTextColor(color);
            this.textDiscCelsius.setTextColor(color);
            this.textExtra.setTextColor(color);
            this.textExtraCelsius.setTextColor(color);
            this.textBonusQty.setTextColor(color);
            this.textCost.setTextColor(color);
            this.textStore.setTextColor(color);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutView row = null;

        try {
            LayoutInflater mInflater = this.act.getLayoutInflater();

            if (convertView == null) {
                row = new LayoutView();

                // The view is inflated with no parent, so the root layout parameters of the row
                // layout are not applied from a parent.
                convertView = mInflater.inflate(R.layout.box_details_bill, null);

                row.textNumber = convertView.findViewById(R.id.textNumberAdapter);
                Global.setSizeTextView(row.textNumber);

                row.textName = convertView.findViewById(R.id.textMaterialAdapter);
                Global.setSizeTextView(row.textName);

                row.textQty = convertView.findViewById(R.id.textQtyAdapter);
                Global.setSizeTextView(row.textQty);

                row.textPrice = convertView.findViewById(R.id.textPriceAdapter);
                Global.setSizeTextView(row.textPrice);

                row.textTotal = convertView.findViewById(R.id.textTotalAdapter);
                Global.setSizeTextView(row.textTotal);

                row.textUnity = convertView.findViewById(R.id.textUnityAdapter);
                Global.setSizeTextView(row.textUnity);

                row.textNotes = convertView.findViewById(R.id.textNotesAdapter);
                Global.setSizeTextView(row.textNotes);

                row.textVAT = convertView.findViewById(R.id.textVATAdapter);
                Global.setSizeTextView(row.textVAT);

                row.textVATCelsius = convertView.findViewById(R.id.textVATCelsiusAdapter);
                Global.setSizeTextView(row.textVATCelsius);

                row.textDisc = convertView.findViewById(R.id.textDiscAdapter);
                Global.setSizeTextView(row.textDisc);

                row.textCost = convertView.findViewById(R.id.textCostAdapter);
                Global.setSizeTextView(row.textCost);

                row.textStore = convertView.findViewById(R.id.textStoreAdapter);
                Global.setSizeTextView(row.textStore);

                row.layoutPrice = convertView.findViewById(R.id.layoutPriceAdapter);

                row.textDiscCelsius = convertView.findViewById(R.id.textDiscCelsiusAdapter);
                Global.setSizeTextView(row.textDiscCelsius);

                row.textExtra = convertView.findViewById(R.id.textExtraAdapter);
                Global.setSizeTextView(row.textExtra);

                row.textExtraCelsius = convertView.findViewById(R.id.textExtraCelsiusAdapter);
                Global.setSizeTextView(row.textExtraCelsius);

                row.textBonusQty = convertView.findViewById(R.id.textBonusQtyAdapter);
                Global.setSizeTextView(row.textBonusQty);

                row.imageRemove = convertView.findViewById(R.id.imageRemoveAdapter);

                if (!this.isFieldUnity)
                    convertView.findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);

                // Hiding the price column also hides the total column, because the total is
                // derived from the price.
                if (!this.isFieldPrice) {
                    convertView.findViewById(R.id.layoutPriceAdapter).setVisibility(View.GONE);
                    convertView.findViewById(R.id.layoutTotalAdapter).setVisibility(View.GONE);
                }

                if (!this.isFieldNotes)
                    convertView.findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);

                if (!this.isFieldVAT)
                    convertView.findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);

                // The VATCelsius column follows isFieldVAT. isFieldVATCelsius is not consulted
                // when choosing column visibility.
                if (!this.isFieldVAT)
                    convertView.findViewById(R.id.layoutVATCelsiusAdapter).setVisibility(View.GONE);

                if (!this.isFieldDisc)
                    convertView.findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);

                if (!this.isFieldCost)
                    convertView.findViewById(R.id.layoutCostAdapter).setVisibility(View.GONE);

                if (!this.isFieldStore)
                    convertView.findViewById(R.id.layoutStoreAdapter).setVisibility(View.GONE);

                if (!this.isFieldDiscCelsius)
                    convertView.findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);

                if (!this.isFieldExtra)
                    convertView.findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);

                if (!this.isFieldExtraCelsius)
                    convertView.findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);

                if (!this.isFieldBonusQty)
                    convertView.findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);

                row.linearRemove = convertView.findViewById(R.id.linearRemoveAdapter);

                // The remove image is shown on every inflated row, so any row can be toggled for
                // deletion.
                row.imageRemove.setVisibility(ImageView.VISIBLE);

                convertView.setTag(row);

            } else {
                row = (LayoutView) convertView.getTag();
            }

            // An empty slot, such as one left by a failed load, is drawn blank but keeps remove
            // listeners.
            if (this.rows[position] != null) {
                row.textNumber.setText(Integer.toString(this.rows[position].number));

                row.textName.setText(this.rows[position].matName);

                // New or modified rows use the qtyNone and priceNone formatters. Rows read from
                // the database use the qty and price formatters.
                if (this.rows[position].isNew || this.rows[position].isModify) {
                    row.textQty.setText(ArbDbFormat.qtyNone(this.rows[position].qty));
                    row.textPrice.setText(ArbDbFormat.priceNone(this.rows[position].price));
                    // The total column shows price × qty only, without the extra, discount or VAT
                    // that getTotal adds.
                    row.textTotal.setText(ArbDbFormat.priceNone(this.rows[position].price * this.rows[position].qty));
                    row.textVAT.setText(ArbDbFormat.priceNone(this.rows[position].vat));
                    row.textVATCelsius.setText(ArbDbFormat.priceNone(this.rows[position].vatCelsius));
                    row.textDisc.setText(ArbDbFormat.priceNone(this.rows[position].disc));
                    row.textDiscCelsius.setText(ArbDbFormat.priceNone(this.rows[position].discCelsius));
                    row.textExtra.setText(ArbDbFormat.priceNone(this.rows[position].extra));
                    row.textExtraCelsius.setText(ArbDbFormat.priceNone(this.rows[position].extraCelsius));
                    row.textBonusQty.setText(ArbDbFormat.priceNone(this.rows[position].bonusQty));
                } else {
                    row.textQty.setText(ArbDbFormat.qty(this.rows[position].qty));
                    row.textPrice.setText(ArbDbFormat.price(this.rows[position].price));
                    row.textTotal.setText(ArbDbFormat.price(this.rows[position].price * this.rows[position].qty));
                    row.textVAT.setText(ArbDbFormat.price(this.rows[position].vat));
                    row.textVATCelsius.setText(ArbDbFormat.price(this.rows[position].vatCelsius));
                    row.textDisc.setText(ArbDbFormat.price(this.rows[position].disc));
                    row.textDiscCelsius.setText(ArbDbFormat.price(this.rows[position].discCelsius));
                    row.textExtra.setText(ArbDbFormat.price(this.rows[position].extra));
                    row.textExtraCelsius.setText(ArbDbFormat.price(this.rows[position].extraCelsius));
                    row.textBonusQty.setText(ArbDbFormat.price(this.rows[position].bonusQty));
                }

                row.textCost.setText(this.rows[position].costText);
                row.textStore.setText(this.rows[position].storeText);

                row.textUnity.setText(this.rows[position].unityName);
                row.textNotes.setText(this.rows[position].notes);

                row.linearRemove.setTag(position);
                // New listeners are attached on every bind, and the tag is set to the current
                // position, because recycled views move between positions.
                row.linearRemove.setOnClickListener(new remove_click());

                row.imageRemove.setTag(position);
                row.imageRemove.setOnClickListener(new remove_click());

                row.layoutPrice.setTag(position);
                row.layoutPrice.setOnClickListener(new price_click());

                // For bills that are not input bills, a new row that fails isCheckBalance is drawn
                // in colorNegative. Every other row is drawn in black.
                if (!this.isInput && this.rows[position].isNew && !this.rows[position].isCheckBalance())
                    row.setTextColor(this.colorNegative);
                else
                    row.setTextColor(Color.BLACK);

            } else {
                row.textNumber.setText("");
                row.textName.setText("");
                row.textQty.setText("");
                row.textPrice.setText("");
                row.textTotal.setText("");
                row.textUnity.setText("");
                row.textNotes.setText("");
                row.textVAT.setText("");
                row.textVATCelsius.setText("");
                row.textDisc.setText("");
                row.textDiscCelsius.setText("");
                row.textExtra.setText("");
                row.textExtraCelsius.setText("");
                row.textBonusQty.setText("");
                row.textCost.setText("");
                row.textStore.setText("");

                row.linearRemove.setTag(position);
                row.linearRemove.setOnClickListener(new remove_click());

                row.imageRemove.setTag(position);
                row.imageRemove.setOnClickListener(new remove_click());
            }

            // A row marked for deletion is red, ahead of the selection colour, which is ahead of
            // the alternating colours. Even positions use rowColor2 and odd positions use
            // rowColor1, so position 0 gets rowColor2.
            if (this.rows[position] != null && isDeleteDetails(this.rows[position].guid) != -1)
                row.setBackgroundColor(Color.RED);
            else if (selectRow == position)
                row.setBackgroundColor(selectColor);
            else if (position % 2 == 0)
                row.setBackgroundColor(rowColor2);
            else
                row.setBackgroundColor(rowColor1);

        } catch (Exception ex) {
            Global.addError("Acc036", ex);
        }
        return convertView;
    }

    @Override
    public void refresh() {

        try {
            this.act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception ex) {
                        Global.addError("Acc345", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Global.addError("Acc218", ex);
        }
    }

    public void clearDeleteDetails() {
        // Resets the count of marked rows. The array contents are left in place and are written
        // over by later marks.
        indexDeleteDetails = -1;
    }

    // Toggles the row: marks it for deletion, or clears an existing mark
    public void addDeleteDetails(String guid) {
        try {
            int i = isDeleteDetails(guid);

            if (i != -1) {

                // Unmarking writes the all-zero GUID into the slot instead of removing it, so
                // marking the same row again takes a new slot.
                deleteDetailsRow[i] = "00000000-0000-0000-0000-000000000000";
            } else {

                indexDeleteDetails++;
                deleteDetailsRow[indexDeleteDetails] = guid;
            }
        } catch (Exception ex) {
            Global.addError("Acc221", ex);
        }
    }

    /**
     * Toggles the deletion mark of the row stored in the tapped view's tag, then redraws the list
     * and recalculates the totals. Empty slots and rows whose GUID is empty or the all-zero GUID
     * cannot be marked.
     */
    private class remove_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                int position = (int) (Integer) v.getTag();

                if (position >= 0 && rows[position] != null &&
                        !rows[position].guid.equals("") &&
                        !rows[position].guid.equals("00000000-0000-0000-0000-000000000000")) {

                    addDeleteDetails(rows[position].guid);

                    refresh();

                    reloadTotal();
                }
            } catch (Exception ex) {
                Global.addError("Acc217", ex);
            }
        }
    }

    /**
     * Selects the tapped row, redraws the list, and opens the base class's price dialog for that
     * row. The same GUID checks as remove_click keep unsaved placeholder rows out.
     */
    private class price_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (act == null)
                    return;

                int position = (int) (Integer) v.getTag();

                if (position >= 0 && rows[position] != null &&
                        !rows[position].guid.equals("") &&
                        !rows[position].guid.equals("00000000-0000-0000-0000-000000000000")) {

                    selectRow = position;
                    refresh();

                    showDialogPrice(act, rows[position]);
                }
            } catch (Exception ex) {
                Global.addError("Acc219", ex);
            }
        }
    }

    @Override
    public void reloadTotal() {
        act.reloadTotal();
    }

    @Override
    public void setChangeCard(final boolean isChange) {
        reloadTotal();
    }
}
