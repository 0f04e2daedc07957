package com.taldavik.accapp;

import static com.taldavik.accapp.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;
import com.taldavik.acclib.PaymentSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Bills, bonds, entries and stock documents as the home buttons of their patterns open them:
 * fields filled, save pressed, then the rows, the entry and the stock read from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    static final String CASH = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C", SALES = "49EB4A0B-7457-55AF-A2C1-655FD52B4376";
    static final String DISC = "55E87088-CF79-5EA2-A34B-383EB970F64F", EXTRA = "96FBD031-2453-5BD4-BDDC-A7F23C65679C";
    static final String VAT = "23B85B40-5585-58A2-A94F-879E1D7EB21B";
    static final String AHMAD = "C0A80001-0000-4000-8000-000000000001", AHMAD_ACC = "C0A80001-0000-4000-8000-000000000011";
    static final String JUICE = "B7B163A7-C2B3-4644-881C-A257E2FB8DC4", COFFEE = "C0A80001-0000-4000-8000-000000000031";
    static final String STORE = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2", STORE2 = "D0C00000-0000-0000-0000-000000000002";
    static final String SALES_BILLS = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2", PURCHASES = "F920494E-555C-5BD9-AB6C-F543BF6F0831";

    static void guid(Activity a, int id, String g) {
        ((ArbDbSearchEdit) a.findViewById(id)).setGUID(g);
    }

    static void text(Activity a, int id, String t) {
        ((EditText) a.findViewById(id)).setText(t);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses save and waits for its end: the messages of the toast, the last one "saved" or "error while saving". */
    static String save(Activity a) throws Exception {
        return save(a, R.id.butSave);
    }

    static String save(final Activity a, int button) throws Exception {
        ShadowToast.reset();
        a.findViewById(button).performClick();
        final String[] ends = {a.getString(R.string.meg_added_successfully), a.getString(R.string.meg_update_successfully),
                a.getString(R.string.meg_save_successfully), a.getString(R.string.meg_error_saving)};
        final String[] found = {null};
        waitFor(() -> (found[0] = ending(ends)) != null);
        // the save's thread ends after its message: the save button comes back, then the card clears itself
        if (button == R.id.butSave)
            waitFor(() -> a.findViewById(button).isEnabled());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // a printer thread of an earlier screen may have shown its own message since
        String last = ending(ends);
        return last != null ? last : found[0];
    }

    /** The latest message when it ends with one of these texts, else null. */
    static String ending(String[] ends) {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        for (String end : ends)
            if (t != null && t.toString().endsWith(end))
                return t.toString();
        return null;
    }

    /** The last record of the card, as its arrow shows it. */
    static String last(Activity a) throws Exception {
        final com.dalvevex.arbdatabase.ArbDbCardActivity card = (com.dalvevex.arbdatabase.ArbDbCardActivity) a;
        click(a, R.id.imageLast);
        waitFor(() -> !card.currentGuid.equals(ZERO));
        // the record's fields come from its loading thread through the main looper
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return card.currentGuid;
    }

    static double num(String sql) {
        return Global.con().getDoubleSQL(sql, "V", 0.0);
    }

    static int count(String table, String where) {
        return Global.con().getCount(table, where);
    }

    static double stock(String material, String store) {
        return num("select Qty as V from StoresInventory where MaterialGUID = '" + material + "' and StoreGUID = '" + store + "'");
    }

    /** Debit less credit of the entry's lines on the account ("" for all of them). */
    static double side(String entry, String account) {
        return num("select Coalesce(sum(Debit - Credit), 0) as V from EntryBondsItems where ParentGUID = '" + entry + "'"
                + (account.equals("") ? "" : " and AccountGUID = '" + account + "'"));
    }

    static AlertDialog menu(Activity a) {
        click(a, R.id.imageMenu);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String row(AlertDialog menu, int i) {
        return menu.getListView().getAdapter().getItem(i).toString();
    }

    /** Adds an item line: material and quantity, then the add button. */
    static void item(BillsBase bill, String material, String qty) {
        bill.editMaterialsItems.setGUID(material);
        bill.editQtyItems.setText(qty);
        click(bill, R.id.buttonAddItems);
    }

    /** Presses OK on the report's options and waits for its preview to list the rows. */
    static ReportPreview preview(Activity report) throws Exception {
        click(report, R.id.arb_db_buttonOK);
        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        final ReportPreview preview = (ReportPreview) startNext(report);
        waitFor(() -> preview.adapter != null);
        return preview;
    }

    /** Two taps on a row of the preview show its sources; the button opens one. */
    static void source(ReportPreview preview, int row, int button) {
        ListView list = (ListView) preview.findViewById(R.id.listReport);
        list.performItemClick(null, row, row);
        list.performItemClick(null, row, row);
        dialog().findViewById(button).performClick();
    }

    @Test
    public void salesBill() throws Exception {
        MainActivity act = home();
        ArbDbSetting.isMatWarehouseAuto = true;
        // the pattern card's VAT fields and account for sales
        Global.con().execSQL("update BillsPatterns set IsVAT = 1, IsVATRate = 1, DefVatAccGUID = '" + VAT + "' where GUID = '" + SALES_BILLS + "'");
        String errors = ArbSQLGlobal.messageError;
        int bills = count("Bills", "");

        // two juices in cash: the items, the entry (cash against sales) and the stock
        Bills bill = (Bills) openFromHome(act, "Sales");
        item(bill, JUICE, "2");
        assertTrue(save(bill).endsWith(act.getString(R.string.meg_added_successfully)));
        final String sale = last(bill);
        String entry = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + sale + "'");
        assertEquals(bills + 1, count("Bills", ""));
        assertEquals(2.0, num("select Qty as V from BillItems where ParentGUID = '" + sale + "'"), 0);
        assertEquals(5.0, side(entry, CASH), 1e-9);
        assertEquals(-5.0, side(entry, SALES), 1e-9);
        assertEquals(0.0, side(entry, ""), 1e-9);
        assertEquals(-2.0, stock(JUICE, STORE), 0);

        // the entry button opens the bill's entry, read-only, its origin the bill
        assertEquals(View.VISIBLE, bill.findViewById(R.id.butEntryBonds).getVisibility());
        click(bill, R.id.butEntryBonds);
        Activity entryScreen = startNext(bill);
        assertTrue(entryScreen instanceof EntryBonds);
        assertEquals(entry, ((EntryBonds) entryScreen).currentGuid);
        assertFalse(entryScreen.findViewById(R.id.butSave).isEnabled());
        click(entryScreen, R.id.butOrigin);
        assertEquals(sale, shadowOf(entryScreen).getNextStartedActivity().getStringExtra("GUID"));

        // the menu of a posted sale: cost (nothing in demo mode) and close
        AlertDialog menu = menu(bill);
        assertEquals(2, menu.getListView().getAdapter().getCount());
        assertEquals(act.getString(R.string.the_cost_of_bill), row(menu, 0));
        shadowOf(menu).clickOnItem(0);
        assertEquals(menu, ShadowAlertDialog.getLatestAlertDialog());

        // deleting moves the bill and its entry to the recycle bin and gives the stock back
        click(bill, R.id.imageDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> count("Bills", "GUID = '" + sale + "' and IsRecycleBin = 1") == 1 && stock(JUICE, STORE) == 0);
        assertEquals(1, count("EntryBonds", "GUID = '" + entry + "' and IsRecycleBin = 1"));
        assertEquals(0.0, stock(JUICE, STORE), 0);

        // the recycle bin lists the entry; a second tap on its row, then its entry button, opens it
        ReportPreview bin = preview(openFromHome(act, act.getString(R.string.recycle_bin)));
        int row = -1;
        for (int i = 0; i < bin.adapter.rowCount; i++)
            if (bin.adapter.sourcePreview[i].enterGUID.equals(entry))
                row = i;
        source(bin, row, R.id.butEntryBonds);
        Intent open = shadowOf(bin).peekNextStartedActivity();
        assertEquals(EntryBonds.class.getName(), open.getComponent().getClassName());
        assertEquals(entry, open.getStringExtra("GUID"));

        // refused: no items; deferred without a customer. With the customer, his account is debited.
        bills = count("Bills", "");
        click(bill, R.id.imageNew);
        assertTrue(save(bill).contains(act.getString(R.string.meg_no_details)));
        ((PaymentSpinner) bill.findViewById(R.id.spinnerPayment)).setIndex(1);
        item(bill, JUICE, "1");
        assertTrue(save(bill).contains(act.getString(R.string.meg_check_customer)));
        assertEquals(bills, count("Bills", ""));
        bill.editCustomers.setGUID(AHMAD);
        assertTrue(save(bill).endsWith(act.getString(R.string.meg_added_successfully)));
        entry = Global.con().getValueGuid("Bills", "EntryGUID", "Number = (select max(Number) from Bills where BillsPatternsGUID = '"
                + SALES_BILLS + "') and BillsPatternsGUID = '" + SALES_BILLS + "'");
        assertEquals(2.5, side(entry, AHMAD_ACC), 1e-9);

        // a line of -1 refuses the save; once removed, the bill saves with its other line
        click(bill, R.id.imageNew);
        item(bill, JUICE, "1");
        item(bill, COFFEE, "-1");
        assertTrue(save(bill).contains(act.getString(R.string.mes_invoice_cannot_saved_negative_qty)));
        bill.detailsAdapter.getView(1, null, (ListView) bill.findViewById(R.id.listDetails)).findViewById(R.id.imageRemoveAdapter).performClick();
        assertTrue(save(bill).endsWith(act.getString(R.string.meg_added_successfully)));
        assertEquals(0, count("BillItems", "MaterialGUID = '" + COFFEE + "' and ParentGUID = '" + last(bill) + "'"));

        // totals: 4 juices at 2.5 with VAT 10% = 11, discount 1, extra 2, tax 10% of 12 = 13.2
        click(bill, R.id.imageNew);
        bill.editMaterialsItems.setGUID(JUICE);
        text(bill, R.id.editQtyItems, "4");
        text(bill, R.id.editVATCelsiusItems, "10");
        click(bill, R.id.buttonAddItems);
        text(bill, R.id.editDiscount, "1");
        text(bill, R.id.editExtra, "2");
        click(bill, R.id.butTax);
        text(bill, R.id.editTax, "10");
        assertEquals(13.2, bill.editTotalFinal.getDouble(), 1e-9);
        save(bill);
        String guid = last(bill);
        entry = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + guid + "'");
        assertEquals(13.2, num("select TotalFinal as V from Bills where GUID = '" + guid + "'"), 1e-9);
        assertEquals(13.2, side(entry, CASH), 1e-9);
        assertEquals(-10.0, side(entry, SALES), 1e-9);
        assertEquals(1.0, side(entry, DISC), 1e-9);
        assertEquals(-2.0, side(entry, EXTRA), 1e-9);
        assertEquals(-2.2, side(entry, VAT), 1e-9);
        assertEquals(0.0, side(entry, ""), 1e-9);

        // prices of three decimals: 9.999 stays 9.999, shown and saved
        ArbDbSetting.decimalNumberPrice = 3;
        try {
            click(bill, R.id.imageNew);
            bill.editMaterialsItems.setGUID(JUICE);
            text(bill, R.id.editQtyItems, "1");
            text(bill, R.id.editPriceItems, "9.999");
            click(bill, R.id.buttonAddItems);
            assertEquals(9.999, bill.editTotalFinal.getDouble(), 1e-9);
            save(bill);
            assertEquals(9.999, num("select TotalFinal as V from Bills where GUID = '" + last(bill) + "'"), 1e-9);
        } finally {
            ArbDbSetting.decimalNumberPrice = 2;
        }

        // a deferred sale paid 1 in cash at once while the pattern has no cash account: the entry stays balanced
        Global.con().execSQL("update BillsPatterns set DefCashAccGUID = '" + ZERO + "' where GUID = '" + SALES_BILLS + "'");
        click(bill, R.id.imageNew);
        ((PaymentSpinner) bill.findViewById(R.id.spinnerPayment)).setIndex(1);
        bill.editCustomers.setGUID(AHMAD);
        item(bill, JUICE, "1");
        text(bill, R.id.editFirstPaymentCash, "1");
        assertTrue(save(bill).endsWith(act.getString(R.string.meg_added_successfully)));
        entry = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + last(bill) + "'");
        assertEquals(0.0, side(entry, ""), 1e-9);
        assertEquals(errors, ArbSQLGlobal.messageError);
    }

    @Test
    public void postingAndMerge() throws Exception {
        MainActivity act = home();
        ArbDbSetting.isMatWarehouseAuto = true;
        // purchases that wait to be posted (the pattern card's "don't post to warehouses"); a POS bond pattern
        Global.con().execSQL("update BillsPatterns set IsNotPostWarehouses = 1 where GUID = '" + PURCHASES + "'");
        Global.con().execSQL("insert into PosBondsPatterns (Number, GUID, Code, Name, LatinName, IsView, DefAccGUID, Type)"
                + " values (1, 'B4000000-0000-0000-0000-000000000000', '1', 'Cash in', 'Cash in', 1, '" + CASH + "', 0)");
        act.changeSetting();
        shadowOf(Looper.getMainLooper()).idle();
        String errors = ArbSQLGlobal.messageError;
        Bills bill = (Bills) openFromHome(act, "Purchases");
        item(bill, JUICE, "5");
        assertTrue(save(bill).endsWith(act.getString(R.string.meg_added_successfully)));
        final String guid = last(bill);
        assertEquals(1, count("Bills", "GUID = '" + guid + "' and IsPosted = 0"));
        assertEquals(0.0, stock(JUICE, STORE), 0);
        AlertDialog menu = menu(bill);
        assertEquals(act.getString(R.string.post_bill), row(menu, 0));
        shadowOf(menu).clickOnItem(0);
        waitFor(() -> count("Bills", "GUID = '" + guid + "' and IsPosted = 1") == 1);
        menu = menu(bill);
        assertEquals(act.getString(R.string.close), row(menu, 0));
        shadowOf(menu).clickOnItem(0);
        assertTrue(bill.isFinishing());

        // cash in on the POS: a POS bond waiting to be merged
        Activity posBond = openFromHome(act, "Cash in");
        guid(posBond, R.id.editAccounts, CASH);
        guid(posBond, R.id.editAccFace, SALES);
        text(posBond, R.id.editAmount, "7");
        assertTrue(save(posBond).endsWith(act.getString(R.string.meg_added_successfully)));
        assertEquals(7.0, act.getBalanceBondsPOS(), 1e-9);

        // the merge closes the POS bill whose total matches its items and makes a sales bill of it, and
        // makes an entry of the POS bonds
        Activity merge = openFromHome(act, act.getString(R.string.merger_and_send_billing));
        click(merge, R.id.butCloseAllInvoices);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(merge, R.id.butMigrateAll);
        waitFor(() -> count("Pos", "IsExport = 1") == 1 && count("PosBonds", "IsExport = 1") == 1);
        String merged = Global.con().getValueGuid("Pos", "ExportGUID", "IsExport = 1");
        assertEquals(1, count("Bills", "GUID = '" + merged + "' and IsImport = 1 and BillsPatternsGUID = '" + SALES_BILLS + "'"));
        String entry = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + merged + "'");
        assertEquals(8.5, side(entry, CASH), 1e-9);
        assertEquals(0.0, side(entry, ""), 1e-9);
        entry = Global.con().getValueGuid("PosBonds", "ExportGUID", "IsExport = 1");
        assertEquals(7.0, side(entry, CASH), 1e-9);
        assertEquals(0.0, side(entry, ""), 1e-9);

        // the last sales bill is the merged one
        Bills mergedBill = (Bills) openFromHome(act, "Sales");
        assertEquals(merged, last(mergedBill));

        // a merged bill can't be saved; its button lists the POS bills, one opens in the POS
        assertFalse(mergedBill.findViewById(R.id.butSave).isEnabled());
        click(mergedBill, R.id.butIntegratedBilling);
        ListView posBills = (ListView) dialog().findViewById(R.id.listArbSearch);
        ((android.view.ViewGroup) posBills.getAdapter().getView(0, null, posBills)).getChildAt(0).performClick();
        Intent open = shadowOf(mergedBill).getNextStartedActivity();
        assertEquals(POS.class.getName(), open.getComponent().getClassName());
        assertEquals("C0A80001-0000-4000-8000-0000000000C1", open.getStringExtra("GUID"));

        // the same user's POS bonds of two other days: each day gets its own entry, of that day
        String bond = Global.con().getValueGuid("PosBonds", "GUID", "IsExport = 1");
        String[] days = {"2021-01-05 00:00:00", "2021-01-06 00:00:00"};
        for (String day : days)
            Global.con().execSQL("insert into PosBonds (Number, GUID, Date, BondsPatternsGUID, Notes, AccountGUID, ContraAccGUID, Debit, Credit, VAT, VATCelsius, IsExport, EditorGUID)"
                    + " select Number, '" + Global.newGuid() + "', '" + day + "', BondsPatternsGUID, Notes, AccountGUID, ContraAccGUID, Debit, Credit, VAT, VATCelsius, 0, EditorGUID"
                    + " from PosBonds where GUID = '" + bond + "'");
        click(merge, R.id.butMigrateAll);
        waitFor(() -> count("PosBonds", "IsExport = 1") == 3);
        for (String day : days) {
            entry = Global.con().getValueGuid("PosBonds", "ExportGUID", "Date = '" + day + "'");
            assertEquals(7.0, side(entry, CASH), 1e-9);
            assertEquals(1, count("EntryBonds", "GUID = '" + entry + "' and Date = '" + day + "'"));
        }
        assertEquals(errors, ArbSQLGlobal.messageError);
    }

    @Test
    public void bondsAndEntries() throws Exception {
        MainActivity act = home();
        // bond patterns as their card makes them: smart input (type 0), the movement of the cash fund (type 2)
        Global.con().execSQL("insert into BondsPatterns (Number, GUID, Code, Name, LatinName, IsView, Type, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, Ord)"
                + " values (2, 'B0000000-0000-0000-0000-000000000000', '2', 'Smart', 'Smart', 1, 0, 1, 1, 1, 1, 2)");
        Global.con().execSQL("insert into BondsPatterns (Number, GUID, Code, Name, LatinName, IsView, Type, DefAccGUID, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, Ord)"
                + " values (3, 'B2000000-0000-0000-0000-000000000000', '3', 'Fund', 'Fund', 1, 2, '" + CASH + "', 1, 1, 1, 1, 3)");
        act.changeSetting();
        shadowOf(Looper.getMainLooper()).idle();
        String errors = ArbSQLGlobal.messageError;

        // a journal voucher: 50 from sales into the cash, its entry balanced
        Activity bond = openFromHome(act, "Journal voucher");
        guid(bond, R.id.editAccounts, CASH);
        guid(bond, R.id.editAccountsItems, SALES);
        text(bond, R.id.editCredit, "50");
        click(bond, R.id.buttonAddItems);
        assertTrue(save(bond).endsWith(act.getString(R.string.meg_added_successfully)));
        String entry = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + last(bond) + "'");
        assertEquals(50.0, side(entry, CASH), 1e-9);
        assertEquals(0.0, side(entry, ""), 1e-9);

        // an entry with one side only is refused as unbalanced; with both sides it is saved
        int entries = count("EntryBonds", "");
        Activity entryScreen = openFromHome(act, act.getString(R.string.entry_bonds));
        guid(entryScreen, R.id.editAccountsItems, SALES);
        text(entryScreen, R.id.editCredit, "30");
        click(entryScreen, R.id.buttonAddItems);
        assertTrue(save(entryScreen).contains(act.getString(R.string.meg_indus_unbalanced)));
        assertEquals(entries, count("EntryBonds", ""));
        guid(entryScreen, R.id.editAccountsItems, CASH);
        text(entryScreen, R.id.editDebit, "30");
        click(entryScreen, R.id.buttonAddItems);
        assertTrue(save(entryScreen).endsWith(act.getString(R.string.meg_added_successfully)));
        entry = last(entryScreen);
        assertEquals(30.0, side(entry, CASH), 1e-9);
        assertEquals(0.0, side(entry, ""), 1e-9);

        // the opening entry button makes opening entries
        Activity opening = openFromHome(act, act.getString(R.string.open_entry_bond));
        guid(opening, R.id.editAccountsItems, CASH);
        text(opening, R.id.editDebit, "100");
        click(opening, R.id.buttonAddItems);
        guid(opening, R.id.editAccountsItems, SALES);
        text(opening, R.id.editCredit, "100");
        click(opening, R.id.buttonAddItems);
        assertTrue(save(opening).endsWith(act.getString(R.string.meg_added_successfully)));
        assertEquals(1, count("EntryBonds", "IsEntryStart = 1 and GUID = '" + last(opening) + "'"));

        // a smart bond: the amount from its face account to the bond's account
        Activity smart = openFromHome(act, "Smart");
        guid(smart, R.id.editAccounts, CASH);
        guid(smart, R.id.editAccFace, SALES);
        text(smart, R.id.editAmount, "20");
        assertTrue(save(smart).endsWith(act.getString(R.string.meg_added_successfully)));
        entry = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + last(smart) + "'");
        assertEquals(20.0, side(entry, SALES), 1e-9);
        assertEquals(0.0, side(entry, ""), 1e-9);
        // the same bond as saved at a rate of 2 (its lines twice the amount) shows its amount again
        Global.con().execSQL("update Bonds set CurrencyVal = 2 where EntryGUID = '" + entry + "'");
        Global.con().execSQL("update EntryBondsItems set Debit = Debit * 2, Credit = Credit * 2 where ParentGUID = '" + entry + "'");
        final Activity smart2 = openFromHome(act, "Smart");
        last(smart2);
        waitFor(() -> !((EditText) smart2.findViewById(R.id.editAmount)).getText().toString().equals(""));
        assertEquals(20.0, Double.parseDouble(((EditText) smart2.findViewById(R.id.editAmount)).getText().toString()), 1e-9);

        // the cash's movement of the day: a line of 10 is an entry of its own; removed, the entry goes
        entries = count("EntryBonds", "");
        Activity fund = openFromHome(act, "Fund");
        guid(fund, R.id.editAccountsItems, SALES);
        text(fund, R.id.editDebitItems, "10");
        click(fund, R.id.buttonAddItems);
        assertTrue(save(fund).endsWith(act.getString(R.string.meg_save_successfully)));
        assertEquals(entries + 1, count("EntryBonds", ""));
        entry = Global.con().getValueGuid("EntryBonds", "GUID", "Number = (select max(Number) from EntryBonds where IsEntryStart = 0) and IsEntryStart = 0");
        assertEquals(10.0, side(entry, SALES), 1e-9);
        assertEquals(0.0, side(entry, ""), 1e-9);
        ListView lines = (ListView) fund.findViewById(R.id.listDetails);
        int line = lines.getAdapter().getCount() - 1;
        lines.getAdapter().getView(line, null, lines).findViewById(R.id.imageRemove).performClick();
        save(fund);
        assertEquals(entries, count("EntryBonds", ""));
        assertEquals(errors, ArbSQLGlobal.messageError);
    }

    @Test
    public void stockDocuments() throws Exception {
        MainActivity act = home();
        ArbDbSetting.isMatWarehouseAuto = true;
        // a second store; the transfer pattern of the start data (its "store out" and "store in" bills) is on the home
        Global.con().execSQL("insert into Stores (Number, GUID, Code, Name, LatinName, IsView) values (2, '" + STORE2 + "', '2', 'Store 2', 'Store 2', 1)");
        String errors = ArbSQLGlobal.messageError;

        // three juices from the main store to store 2; the same store on both sides is refused
        TransferOperation transfer = (TransferOperation) openFromHome(act, "Stock transfer");
        assertFalse(transfer.isFinishing());
        guid(transfer, R.id.editStoresOut, STORE);
        guid(transfer, R.id.editStoresIn, STORE);
        item(transfer, JUICE, "3");
        assertTrue(save(transfer).contains(act.getString(R.string.meg_check_store)));
        guid(transfer, R.id.editStoresIn, STORE2);
        assertTrue(save(transfer).endsWith(act.getString(R.string.meg_added_successfully)));
        assertEquals(1, count("TransferOperation", ""));
        assertEquals(-3.0, stock(JUICE, STORE), 0);
        assertEquals(3.0, stock(JUICE, STORE2), 0);
        // deleted, its two bills go and the stock comes back
        last(transfer);
        click(transfer, R.id.imageDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> count("TransferOperation", "") == 0 && count("Bills", "") == 2 && stock(JUICE, STORE2) == 0);
        assertEquals(2, count("Bills", ""));
        assertEquals(0.0, stock(JUICE, STORE), 0);
        assertEquals(0.0, stock(JUICE, STORE2), 0);

        // the materials card: the last material made of 2 coffees (its assembled list)
        Activity card = openFromHome(act, act.getString(R.string.card_materials));
        String boxed = last(card);
        ((android.widget.CheckBox) card.findViewById(R.id.checkIsAssemble)).setChecked(true);
        assertTrue(save(card, R.id.imageModified).endsWith(act.getString(R.string.meg_update_successfully)));
        assertEquals(boxed, last(card));
        click(card, R.id.imageAddAdapter);
        android.app.Dialog parts = dialog();
        ((ArbDbSearchEdit) parts.findViewById(R.id.editMaterials)).setGUID(COFFEE);
        ((EditText) parts.findViewById(R.id.editQty)).setText("2");
        parts.findViewById(R.id.buttonOK).performClick();
        assertEquals(1, count("AssembleMaterial", "ParentGUID = '" + boxed + "' and MaterialGUID = '" + COFFEE + "' and Qty = 2"));

        // assembling 3 of it: they come into the store, their 6 coffees go out
        AssembleOperation assemble = (AssembleOperation) openFromHome(act, "Assemble");
        item(assemble, boxed, "3");
        assertTrue(save(assemble).endsWith(act.getString(R.string.meg_added_successfully)));
        assertEquals(1, count("AssembleOperation", ""));
        assertEquals(3.0, stock(boxed, STORE), 0);
        assertEquals(-6.0, stock(COFFEE, STORE), 0);
        // deleted, the stock comes back
        last(assemble);
        click(assemble, R.id.imageDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the delete's thread gives the stock back after it removes the operation
        waitFor(() -> count("AssembleOperation", "") == 0 && stock(COFFEE, STORE) == 0);
        assertEquals(0.0, stock(boxed, STORE), 0);
        assertEquals(0.0, stock(COFFEE, STORE), 0);
        // two levels deeper, a crate of 2 of it and a pallet of 2 crates: one pallet takes 8 coffees
        String crate = "D0C00000-0000-0000-0000-000000000011", pallet = "D0C00000-0000-0000-0000-000000000012";
        String mat = "insert into Materials (GroupGUID, Number, GUID, Code, Name, Unity, IsView, IsAssemble) values ('F26CA28A-7B3D-4D95-86B4-858FB903B692', ";
        String part = "insert into AssembleMaterial (Number, GUID, ParentGUID, MaterialGUID, Qty, Unity) values (1, ";
        Global.con().execSQL(mat + "901, '" + crate + "', '901', 'Crate', 'Piece', 1, 1)");
        Global.con().execSQL(mat + "902, '" + pallet + "', '902', 'Pallet', 'Piece', 1, 1)");
        Global.con().execSQL(part + "'D0C00000-0000-0000-0000-000000000021', '" + crate + "', '" + boxed + "', 2, 0)");
        Global.con().execSQL(part + "'D0C00000-0000-0000-0000-000000000022', '" + pallet + "', '" + crate + "', 2, 0)");
        click(assemble, R.id.imageNew);
        item(assemble, pallet, "1");
        assertTrue(save(assemble).endsWith(act.getString(R.string.meg_added_successfully)));
        assertEquals(1.0, stock(pallet, STORE), 0);
        assertEquals(-8.0, stock(COFFEE, STORE), 0);

        // an offer: its name and its items
        Activity offer = openFromHome(act, act.getString(R.string.offers_materials));
        text(offer, R.id.editName, "Two juices");
        item((BillsBase) offer, JUICE, "2");
        assertTrue(save(offer).endsWith(act.getString(R.string.meg_added_successfully)));
        String offerGUID = Global.con().getValueGuid("OffersForm", "GUID", "Name = 'Two juices'");
        assertEquals(2.0, num("select Qty as V from OffersFormItems where ParentGUID = '" + offerGUID + "'"), 0);

        // the exchange rates bulletin is part of the currencies, which demo mode turns off
        ArbDbSetting.isPartCurrency = true;
        act.changeSetting();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, find(act.findViewById(R.id.layout_parts), act.getString(R.string.exchange_rates_bulletin)).size());
        ArbDbSetting.isPartCurrency = false;
        assertEquals(errors, ArbSQLGlobal.messageError);
    }
}
