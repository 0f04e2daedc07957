package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

import java.util.ArrayList;

/**
 * Writes the lines of an accounting entry: those of a bill, built from the bill's totals and its
 * pattern's accounts, or given bond lines.
 */
public class ArbDbEntryBondItems {

    private static final String guidZero = "00000000-0000-0000-0000-000000000000";

    /** When set, takes the place of the bill's own account. */
    public String defCashAccGUID = guidZero;
    /** Added to the notes of the bill account's line. */
    public String notesCust = "";

    private final ArbDbSQL con;
    private ArrayList<ArbDbClass.EntryItems> items;
    private String currencyGUID, notes, costGUID;
    private double currencyVal;

    public ArbDbEntryBondItems(ArbDbSQL con) {
        this.con = con;
    }

    /**
     * Rebuilds the entry lines of a bill. A sale debits the bill's account with the final amount
     * and credits materials, extra, tax and VAT, and debits discount; a purchase (IsInput) takes
     * the other sides. The items' total holds their VAT (added, or inside the price when the rate
     * is negative), which goes to the VAT account when the pattern has one. First payments in cash
     * or by bank move from the bill's account to the pattern's cash or bank account. Example sale:
     * items 115 with VAT 15, discount 10 gives customer debit 105 + discount debit 10 = materials
     * credit 100 + VAT credit 15.
     */
    public void execute(String billGUID) throws Exception {
        String sql = " select Bills.EntryGUID, Bills.CustAccGUID, Bills.CostGUID, Bills.Notes, Bills.Total, Bills.Disc, "
                + " Bills.Extra, Bills.Tax, Bills.PayCash, Bills.PayBank, Bills.CurrencyGUID, Bills.CurrencyVal, "
                + " BillsPatterns.IsInput, BillsPatterns.DefBillAccGUID, BillsPatterns.DefCashAccGUID, "
                + " BillsPatterns.DefBankAccGUID, BillsPatterns.DefDiscAccGUID, BillsPatterns.DefExtraAccGUID, "
                + " BillsPatterns.DefTaxAccGUID, BillsPatterns.DefVatAccGUID, "
                + " (select Coalesce(sum(abs(VAT)), 0) from BillItems where BillItems.ParentGUID = Bills.GUID) as SumVAT "
                + " from Bills inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                + " where Bills.GUID = '" + billGUID.replace("'", "''") + "' ";
        ArbDbCursor c = con.rawQuery(sql);
        try {
            c.moveToFirst();
            if (c.isAfterLast())
                return;
            String entryGUID = c.getGuid("EntryGUID");
            if (entryGUID.equals(guidZero))
                return;
            currencyGUID = c.getGuid("CurrencyGUID");
            currencyVal = c.getDouble("CurrencyVal");
            notes = c.getStr("Notes");
            costGUID = c.getGuid("CostGUID");
            String accGUID = defCashAccGUID.equals(guidZero) ? c.getGuid("CustAccGUID") : defCashAccGUID;
            String billAccGUID = c.getGuid("DefBillAccGUID");
            double side = c.getBool("IsInput") ? -1 : 1;
            double total = c.getDouble("Total"), disc = c.getDouble("Disc"), extra = c.getDouble("Extra");
            double tax = c.getDouble("Tax");
            double vat = c.getGuid("DefVatAccGUID").equals(guidZero) ? 0 : c.getDouble("SumVAT");
            double payCash = c.getDouble("PayCash"), payBank = c.getDouble("PayBank");

            items = new ArrayList<ArbDbClass.EntryItems>();
            add(accGUID, billAccGUID, side * (total - disc + extra + tax), notesCust);
            add(billAccGUID, accGUID, -side * (total - vat), "");
            add(c.getGuid("DefDiscAccGUID"), accGUID, side * disc, "");
            add(c.getGuid("DefExtraAccGUID"), accGUID, -side * extra, "");
            add(c.getGuid("DefTaxAccGUID"), accGUID, -side * tax, "");
            add(c.getGuid("DefVatAccGUID"), accGUID, -side * vat, "");
            String cashAccGUID = c.getGuid("DefCashAccGUID");
            if (!cashAccGUID.equals(accGUID) && !cashAccGUID.equals(guidZero)) {
                add(cashAccGUID, accGUID, side * payCash, "");
                add(accGUID, cashAccGUID, -side * payCash, notesCust);
            }
            String bankAccGUID = c.getGuid("DefBankAccGUID");
            if (!bankAccGUID.equals(accGUID) && !bankAccGUID.equals(guidZero)) {
                add(bankAccGUID, accGUID, side * payBank, "");
                add(accGUID, bankAccGUID, -side * payBank, notesCust);
            }
            con.execute("delete from EntryBondsItems where ParentGUID = '" + entryGUID.replace("'", "''") + "'");
            new ArbPluginEntryBonds().createItems(items.toArray(new ArbDbClass.EntryItems[0]), items.size() - 1,
                    entryGUID, ArbDbGlobal.userGUID, true, true);
        } finally {
            c.close();
        }
    }

    /**
     * Writes rowCount bond lines into the entry entryGUID in one currency.
     */
    public void execute(String entryGUID, ArbDbClass.BondItems[] bondItems, int rowCount, String currencyGUID,
                        double currencyVal) throws Exception {
        ArbDbClass.EntryItems[] entry = new ArbDbClass.EntryItems[rowCount];
        for (int i = 0; i < rowCount; i++) {
            entry[i] = new ArbDbClass.EntryItems();
            entry[i].guid = bondItems[i].guid;
            entry[i].accGUID = bondItems[i].accGUID;
            entry[i].contraGUID = bondItems[i].contraGUID;
            entry[i].debit = bondItems[i].debit;
            entry[i].credit = bondItems[i].credit;
            entry[i].notes = bondItems[i].notes;
            entry[i].parentVatGUID = bondItems[i].parentVatGUID;
            entry[i].currencyGUID = currencyGUID;
            entry[i].currencyVal = currencyVal;
        }
        new ArbPluginEntryBonds().createItems(entry, rowCount - 1, entryGUID, ArbDbGlobal.userGUID, false, true);
    }

    /**
     * A positive amount is a debit, a negative one a credit; nothing is added for 0 or without an
     * account.
     */
    private void add(String accGUID, String contraGUID, double amount, String notesAdd) {
        if (amount == 0 || accGUID.equals(guidZero))
            return;
        ArbDbClass.EntryItems item = new ArbDbClass.EntryItems();
        item.accGUID = accGUID;
        item.contraGUID = contraGUID;
        item.debit = amount > 0 ? amount : 0;
        item.credit = amount < 0 ? -amount : 0;
        item.costGUID = costGUID;
        item.currencyGUID = currencyGUID;
        item.currencyVal = currencyVal;
        item.notes = notesAdd.equals("") ? notes : (notes.equals("") ? notesAdd : notes + " " + notesAdd);
        items.add(item);
    }
}
