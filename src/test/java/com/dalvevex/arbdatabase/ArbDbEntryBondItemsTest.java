/*
 * Writes a pattern, a bill with a discount and one item straight into the tables, runs
 * ArbDbEntryBondItems on the bill, and reads the entry lines back per account. side sums one
 * column of EntryBondsItems for ENTRY and one account. Both bills use the same ENTRY, so the
 * second run also shows whether rebuilding replaces the old lines.
 */
package com.dalvevex.arbdatabase;

import static org.junit.Assert.assertEquals;

import com.dalvevex.arbsqlserver.ArbDbCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArbDbEntryBondItemsTest {
    static final String CUST = "11111111-0000-0000-0000-000000000001", SALES = "11111111-0000-0000-0000-000000000002",
            DISC = "11111111-0000-0000-0000-000000000003", VAT = "11111111-0000-0000-0000-000000000004",
            ENTRY = "22222222-0000-0000-0000-000000000001";

    static double side(String acc, String column) {
        ArbDbCursor c = ArbDbGlobal.con().rawQuery("select sum(" + column + ") as S from EntryBondsItems where ParentGUID = '"
                + ENTRY + "' and AccountGUID = '" + acc + "'");
        c.moveToFirst();
        double s = c.getDouble("S");
        c.close();
        return s;
    }

    /**
     * IsInput 1 marks a purchase pattern. Each call makes new pattern and bill GUIDs but reuses
     * the fixed account and entry GUIDs.
     */
    static void bill(boolean isInput) throws Exception {
        String pattern = ArbDbGlobal.newGuid(), guid = ArbDbGlobal.newGuid();
        ArbDbGlobal.con().execute("insert into BillsPatterns (Number, GUID, IsInput, DefBillAccGUID, DefCashAccGUID, DefDiscAccGUID, "
                + "DefVatAccGUID) values (9, '" + pattern + "', " + (isInput ? 1 : 0) + ", '" + SALES + "', '" + CUST + "', '"
                + DISC + "', '" + VAT + "')");
        ArbDbGlobal.con().execute("insert into Bills (Number, GUID, BillsPatternsGUID, CustAccGUID, Total, Disc, CurrencyVal, "
                + "EntryGUID) values (1, '" + guid + "', '" + pattern + "', '" + CUST + "', 115, 10, 1, '" + ENTRY + "')");
        ArbDbGlobal.con().execute("insert into BillItems (Number, GUID, ParentGUID, Qty, Price, VAT) values (1, '"
                + ArbDbGlobal.newGuid() + "', '" + guid + "', 1, 100, 15)");
        new ArbDbEntryBondItems(ArbDbGlobal.con()).execute(guid);
    }

    @Test
    public void billEntryBalances() throws Exception {
        ArbDbLoginTest.start();
        // the bill's total holds its items' VAT: 115 with VAT 15, less a discount of 10
        bill(false);
        // The customer is debited 115 less the discount of 10, which is 105. Sales is credited 115
        // less VAT 15, which is 100. The debits 105 + 10 equal the credits 100 + 15.
        assertEquals(105, side(CUST, "Debit"), 0.001);
        assertEquals(100, side(SALES, "Credit"), 0.001);
        assertEquals(10, side(DISC, "Debit"), 0.001);
        assertEquals(15, side(VAT, "Credit"), 0.001);
        // The four lines are customer, sales, discount and VAT.
        assertEquals(4, ArbDbGlobal.con().getCount("EntryBondsItems", "ParentGUID = '" + ENTRY + "'"));

        // a purchase takes the other sides, and rebuilding replaces the old lines
        bill(true);
        assertEquals(105, side(CUST, "Credit"), 0.001);
        assertEquals(100, side(SALES, "Debit"), 0.001);
        // The count stays at four after the second bill, so the first bill's lines were removed,
        // not added to.
        assertEquals(4, ArbDbGlobal.con().getCount("EntryBondsItems", "ParentGUID = '" + ENTRY + "'"));
    }
}
