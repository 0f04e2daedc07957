package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.taldavik.accapp.UserSteps.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import escpos.NetworkPrinter;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * The POS jobs besides selling (PosTest): tables map, search window, notes, the POS menu, customer
 * display and price checker on the main device; waiter, delivery and kitchen devices through its
 * built-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PosJobsTest {
    static final String TABLE1 = "C0A80001-0000-4000-8000-000000000051";
    static final String TABLE2 = "C0A80001-0000-4000-8000-000000000052";
    static final String WAITER = "C0A80001-0000-4000-8000-000000000071";
    static final String COFFEE = "C0A80001-0000-4000-8000-000000000031";

    /** The box of a box list (tables, bills) with a text that starts with text. */
    static View box(ListView list, String text) {
        for (int r = 0; r < list.getAdapter().getCount(); r++) {
            ViewGroup line = (ViewGroup) list.getAdapter().getView(r, null, list);
            for (int i = 0; i < line.getChildCount(); i++)
                if (hasText(line.getChildAt(i), text))
                    return line.getChildAt(i);
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (hasText(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    /** Presses the POS menu button and the menu's row. */
    static AlertDialog menu(POS pos, int row) {
        pos.findViewById(R.id.imageMenu).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(row);
        return menu;
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void tablesSearchNotesMenuDisplayAndPriceChecker() throws Exception {
        MainActivity act = home();
        ArbDbSetting.isMatWarehouseAuto = true;
        Setting.isPrintPreview = false;
        Setting.indexCustScreen = 2;
        String errors = ArbSQLGlobal.messageError;
        try {
            // the tables map: a free table opens a new bill for it
            Activity map = openFromHome(act, act.getString(R.string.state_tables));
            ListView tables = (ListView) map.findViewById(R.id.listTable);
            waitFor(() -> tables.getAdapter() != null);
            box(tables, "Table 1").performClick();
            POS pos = (POS) startNext(map);
            // a barcode and a name (any case) in the barcode field; the customer display shows each line
            int shown = IWoyouService.lcd.size();
            PosTest.scan(pos, "2001");
            PosTest.scan(pos, "coffee");
            waitFor(() -> pos.detailsAdapter.getTotalRows() == 2);
            assertTrue(IWoyouService.lcd.size() >= shown + 2);
            // a note: the line tapped twice opens its window
            ListView lines = (ListView) pos.findViewById(R.id.listDetails);
            for (int i = 0; i < 2; i++)
                lines.performItemClick(lines.getAdapter().getView(1, null, lines), 1, 1);
            Dialog details = dialog();
            ((TextView) details.findViewById(R.id.editNotes)).setText("No sugar");
            details.findViewById(R.id.buttonOK).performClick();
            pos.editDiscount.setText("1");
            assertEquals(4.5, pos.editNet.getDouble(), 0.001);
            pos.findViewById(R.id.imageAdd).performClick();
            waitFor(() -> Global.con().getCount("Pos", "TableGUID = '" + TABLE1 + "'") == 1);
            assertEquals(1, Global.con().getCount("Pos", "TableGUID = '" + TABLE1 + "' and Disc = 1 and TotalNet = 4.5 and StateBill = 0"));
            assertEquals(1, Global.con().getCount("PosItems", "MaterialGUID = '" + COFFEE + "' and Notes = 'No sugar'"));
            pos.finish();

            // the map shows the open bills' total and the table's; the table opens its bill
            map.findViewById(R.id.imageRefresh).performClick();
            waitFor(() -> text(map, R.id.textTitle).equals("4.5"));
            box(tables, "Table 1").performClick();
            POS bill = (POS) startNext(map);
            waitFor(() -> bill.detailsAdapter.getTotalRows() == 2);
            assertEquals("1", bill.editDiscount.getText().toString());
            assertEquals(4.5, bill.editNet.getDouble(), 0.001);

            // the search window: the bills as boxes; the trial bill opens
            bill.findViewById(R.id.imageNew).performClick();
            bill.findViewById(R.id.imageGrid).performClick();
            box((ListView) dialog().findViewById(R.id.listArbSearch), "1 (1)").performClick();
            waitFor(() -> bill.detailsAdapter.getTotalRows() == 3);
            assertEquals(8.5, bill.editNet.getDouble(), 0.001);

            // the POS menu: the cost is refused in demo, the style turns the touch POS into the sales
            // POS (PosTest), the lock asks again for a wrong password, the settings open, close closes
            ShadowToast.reset();
            AlertDialog menu = menu(bill, 1);
            assertSame(menu, ShadowDialog.getLatestDialog());
            assertNull(ShadowToast.getTextOfLatestToast());
            menu = menu(bill, 2);
            assertSame(menu, ShadowDialog.getLatestDialog());
            assertFalse(bill.isTouchPos);
            menu(bill, 3);
            final AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
            ((TextView) UserSteps.find(lock.getWindow().getDecorView(), null).get(0)).setText("x");
            lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != lock);
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith(Global.getLang(R.string.meg_sure_password)));
            final AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Thread.sleep(500);
            waitFor(() -> !again.isShowing());
            assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
            menu(bill, 4);
            assertTrue(startNext(bill) instanceof SettingPOS);
            menu(bill, 5);
            assertTrue(bill.isFinishing());

            // the price checker: a barcode, then a name in its search window
            Activity checker = openFromHome(act, act.getString(R.string.search_window));
            ((TextView) checker.findViewById(R.id.editBarcode)).setText("2003");
            checker.findViewById(R.id.editBarcode).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals("Chicken sandwich", text(checker, R.id.textName));
            assertEquals("6 USD", text(checker, R.id.textPrice));
            checker.findViewById(R.id.imageSearch).performClick();
            Dialog search = dialog();
            ((TextView) search.findViewById(R.id.editSearch)).setText("cake");
            ListView found = (ListView) search.findViewById(R.id.listMaterial);
            assertEquals(1, found.getAdapter().getCount());
            found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
            assertEquals("Chocolate cake", text(checker, R.id.textName));
            assertEquals("4 USD", text(checker, R.id.textPrice));
            assertFalse(search.isShowing());
            assertEquals(errors, ArbSQLGlobal.messageError);
        } finally {
            CustomerScreen.onDestroy();
            Setting.indexCustScreen = 0;
        }
    }

    /**
     * The main device serves its database (MainServer.refreshServer) and takes a delivery order;
     * the other devices reach it as ClientSQL connections: a waiter's table order, printed by the
     * main device; the delivery driver receives and delivers the order; the kitchen ends an order.
     */
    @Test
    public void waiterDeliveryAndKitchenThroughTheServer() throws Exception {
        try (NetworkPrinter printer = PosTest.printer()) {
            MainActivity act = home();
            ArbDbSQL local = Global.con();
            local.execSQL("update Printers set Company = 1, Contact = 1, Server = 'localhost', IsPrintImage = 0 where GUID = '" + PosTest.PRINTER + "'");
            Setting.isPrintPreview = false;
            String errors = ArbSQLGlobal.messageError;
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            ArbDbSetting.isRunServerSQL = true;
            ArbDbSetting.portSQL = port;
            act.refreshServer();
            assertEquals(View.VISIBLE, act.findViewById(R.id.imageServer).getVisibility());
            ArbSQLClass.TConnection remote = new ArbSQLClass.TConnection(0);
            remote.type = ArbSQLClass.TypeSQL.ClientSQL;
            remote.server = "localhost";
            remote.port = port;
            ArbDbSQL client = new ArbDbSQL(act, remote, false);
            try {
                // a delivery order on the main device's POS: bill type chosen when printing
                Setting.isShowPaymentPrint = false;
                Setting.isShowTypeBillPrint = true;
                java.util.ArrayList<View> patterns = UserSteps.find(act.findViewById(R.id.layout_parts), "POS");
                patterns.get(patterns.size() - 1).performClick();
                POS main = (POS) startNext(act);
                PosTest.scan(main, "2004");
                main.findViewById(R.id.butPrint).performClick();
                dialog().findViewById(R.id.butDelivery).performClick();
                waitFor(() -> local.getCount("Pos", "TypeBill = 3") == 1);
                Setting.isShowTypeBillPrint = false;

                // the waiter: his device's database is the main device's; his table order is
                // saved there and printed by the main device
                assertTrue(client.open());
                ArbDbGlobal.conApp = client;
                TypeApp.modeApp = ModeApp.Waiter1;
                Global.hostGUID = WAITER;
                Global.posPatternsGUID = PosTest.PATTERN;
                Setting.isPrintBillServer = true;
                Activity map = openFromHome(act, act.getString(R.string.state_tables));
                ListView tables = (ListView) map.findViewById(R.id.listTable);
                waitFor(() -> tables.getAdapter() != null);
                box(tables, "Table 2").performClick();
                POS waiter = (POS) startNext(map);
                assertTrue(waiter instanceof PosWaiter);
                PosTest.scan(waiter, "2003");
                waiter.findViewById(R.id.butPrint).performClick();
                waitFor(() -> new String(printer.received(), StandardCharsets.ISO_8859_1).contains("Table 2"));
                assertEquals(1, local.getCount("Pos", "TableGUID = '" + TABLE2 + "' and HostGUID = '" + WAITER + "' and TotalNet = 6"));
                assertTrue(new String(printer.received(), StandardCharsets.ISO_8859_1).contains("Waiter 2"));

                // the delivery driver: receives the order, looks at it (view only in demo), delivers it
                TypeApp.modeApp = ModeApp.Delivery;
                MapDelivery delivery = Robolectric.buildActivity(MapDelivery.class).setup().get();
                final ListView bills = (ListView) delivery.findViewById(R.id.listBills);
                waitFor(() -> bills.getAdapter() != null);
                final ListAdapter before = bills.getAdapter();
                box(bills, "Cash customer").performClick();
                assertEquals(Global.getLang(R.string.order_receive), ((TextView) dialog().findViewById(R.id.buttonCloseBill)).getText().toString());
                dialog().findViewById(R.id.buttonCloseBill).performClick();
                waitFor(() -> bills.getAdapter() != before);
                assertEquals(1, local.getCount("Pos", "TypeBill = 3 and HostGUID = '" + WAITER + "'"));
                box(bills, "Cash customer").performClick();
                dialog().findViewById(R.id.buttonDetails).performClick();
                POS order = (POS) startNext(delivery);
                waitFor(() -> order.detailsAdapter.getTotalRows() == 1);
                assertEquals(View.GONE, order.findViewById(R.id.layoutAdd).getVisibility());
                order.finish();
                assertEquals(Global.getLang(R.string.order_delivery), ((TextView) dialog().findViewById(R.id.buttonCloseBill)).getText().toString());
                dialog().findViewById(R.id.buttonCloseBill).performClick();
                waitFor(() -> local.getCount("Pos", "TypeBill = 3 and StateBill = 2") == 1);
                delivery.finish();

                // the kitchen: the orders with lines not sent; the table's order ended
                TypeApp.modeApp = ModeApp.Part;
                PosOrder kitchen = Robolectric.buildActivity(PosOrder.class).setup().get();
                final ListView orders = (ListView) kitchen.findViewById(R.id.listOrders);
                waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 3);
                View table = orders.getAdapter().getView(2, null, orders);
                assertEquals("Table 2", ((TextView) table.findViewById(R.id.textName)).getText().toString());
                table.performClick();
                final ListView lines = (ListView) kitchen.findViewById(R.id.listDetails);
                waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
                kitchen.findViewById(R.id.butEndOrder).performClick();
                waitFor(() -> orders.getAdapter().getCount() == 2);
                assertEquals(0, local.getCount("PosItems", "Printer = 0 and ParentGUID in (select GUID from Pos where TableGUID = '" + TABLE2 + "')"));
                kitchen.finish();
                assertEquals(errors, ArbSQLGlobal.messageError);
            } finally {
                TypeApp.modeApp = ModeApp.Account;
                ArbDbGlobal.conApp = local;
                Global.hostGUID = ZERO;
                Global.posPatternsGUID = ZERO;
                Setting.isPrintBillServer = false;
                ArbDbSetting.isRunServerSQL = false;
                act.serverSQL.close();
                client.close();
            }
        }
    }

    /**
     * Text that is no barcode, code or name adds nothing; a bill with a discount rate, an extra and
     * a tax rate shows them again when reopened from the search window and keeps them when saved
     * again; a new bill starts without them.
     */
    @Test
    public void searchAndReopenRules() throws Exception {
        POS pos = PosTest.openPos(null, "update PosPatterns set IsShowDisc = 1, IsShowExtra = 1, IsShowTax = 1 where GUID = '" + PosTest.PATTERN + "'");
        String errors = ArbSQLGlobal.messageError;
        PosTest.scan(pos, "no such thing");
        assertEquals(0, pos.detailsAdapter.getTotalRows());
        assertEquals("no such thing", pos.editBarcode.getText().toString());

        PosTest.scan(pos, "1001");
        PosTest.scan(pos, "1001");
        pos.findViewById(R.id.butDiscount).performClick();
        pos.editDiscount.setText("10");
        pos.editExtra.setText("2");
        pos.findViewById(R.id.butTax).performClick();
        pos.editTax.setText("5");
        // 20 less 10%, plus 2, plus 5% tax
        assertEquals(21, pos.editNet.getDouble(), 0.001);
        pos.findViewById(R.id.imageAdd).performClick();
        String saved = "DiscCelsius = 10 and Disc = 2 and Extra = 2 and TaxCelsius = 5 and Tax = 1 and TotalNet = 21";
        waitFor(() -> Global.con().getCount("Pos", saved) == 1);
        // the bill's line is written after its head
        waitFor(() -> Global.con().getCount("PosItems", "ParentGUID in (select GUID from Pos where " + saved + ")") == 1);

        pos.findViewById(R.id.imageNew).performClick();
        waitFor(() -> pos.detailsAdapter.getTotalRows() == 0);
        assertEquals("", pos.editDiscount.getText().toString());
        assertEquals(0, pos.editNet.getDouble(), 0.001);
        pos.findViewById(R.id.imageGrid).performClick();
        box((ListView) dialog().findViewById(R.id.listArbSearch), "1 (1)").performClick();
        waitFor(() -> pos.detailsAdapter.getTotalRows() == 1);
        assertEquals("10", pos.editDiscount.getText().toString());
        assertEquals("%", ((TextView) pos.findViewById(R.id.butDiscount)).getText().toString());
        assertEquals("2", pos.editExtra.getText().toString());
        assertEquals("%", ((TextView) pos.findViewById(R.id.butTax)).getText().toString());
        assertEquals(21, pos.editNet.getDouble(), 0.001);
        pos.findViewById(R.id.imageModified).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains(Global.getLang(R.string.meg_update_successfully)));
        assertEquals(1, Global.con().getCount("Pos", saved));
        assertEquals(errors, ArbSQLGlobal.messageError);
    }

    static final String AHMAD = "C0A80001-0000-4000-8000-000000000001";
    static final String SAMI = "C0A80001-0000-4000-8000-000000000002";

    /** The home button of the default POS pattern, after the part's title of the same name. */
    static POS openPos(MainActivity act) throws Exception {
        java.util.ArrayList<View> patterns = UserSteps.find(act.findViewById(R.id.layout_parts), "POS");
        patterns.get(patterns.size() - 1).performClick();
        return (POS) startNext(act);
    }

    /** Merger and send billing from home, with only the options asked (cancelled materials). */
    static void merge(MainActivity act, boolean isCancellation) throws Exception {
        Activity merge = openFromHome(act, act.getString(R.string.merger_and_send_billing));
        for (int id : new int[]{R.id.checkAssemble, R.id.checkBackup, R.id.checkMigrateBill, R.id.checkPrintTax, R.id.checkMergeOneCash, R.id.checkMergeOneBank})
            ((CheckBox) merge.findViewById(id)).setChecked(false);
        ((CheckBox) merge.findViewById(R.id.checkCancellationMaterials)).setChecked(isCancellation);
        merge.findViewById(R.id.butMigrateAll).performClick();
        waitFor(() -> merge.findViewById(R.id.butMigrateAll).isEnabled() && Global.con().getCount("Pos", "IsExport = 0 and StateBill = 2") == 0);
    }

    /**
     * The bill's customer: chosen in the customer field (or by scanning his QR), he may buy on
     * credit (Futures); the bill keeps him and its pay type, and merging carries both into the
     * bill and its entry (the customer's account is debited).
     */
    @Test
    public void customerAndCreditOfTheBill() throws Exception {
        MainActivity act = home();
        Global.con().execSQL("update PosPatterns set IsCloseAfterPrint = 1 where GUID = '" + PosTest.PATTERN + "'");
        Setting.isPrintPreview = false;
        Setting.isShowPaymentPrint = true;
        Setting.isShowCalculatorAfterPrinting = false;
        String errors = ArbSQLGlobal.messageError;
        POS pos = openPos(act);
        pos.editCustomers.setText("Ahmad");
        pos.editCustomers.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(AHMAD, pos.editCustomers.getGUID());
        PosTest.scan(pos, "2002");
        pos.findViewById(R.id.butPrint).performClick();
        click(dialog(), Global.getLang(R.string.futures));
        dialog().findViewById(R.id.butExternal).performClick();
        waitFor(() -> Global.con().getCount("Pos", "CustomerGUID = '" + AHMAD + "'") == 1 && pos.findViewById(R.id.butPrint).isEnabled());
        assertEquals(1, Global.con().getCount("Pos", "CustomerGUID = '" + AHMAD + "' and PayType = 1 and StateBill = 2 and TotalNet = 3"));

        // the next bill is the cash customer's again; a customer's QR through the camera makes him the customer
        waitFor(() -> pos.editCustomers.getGUID().equals("E7F21F09-86BA-4784-BE31-7E13BB6A9492"));
        pos.findViewById(R.id.imageBarcode).performClick();
        shadowOf(pos).receiveResult(shadowOf(pos).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", SAMI));
        assertEquals(SAMI, pos.editCustomers.getGUID());
        assertEquals("Sami", pos.editCustomers.getText().toString());
        pos.findViewById(R.id.imageGrid).performClick();
        box((ListView) dialog().findViewById(R.id.listArbSearch), "2 (").performClick();
        waitFor(() -> pos.editCustomers.getGUID().equals(AHMAD));
        pos.finish();

        merge(act, false);
        String bill = "CustGUID = '" + AHMAD + "' and PayType = 1 and GUID in (select ExportGUID from Pos where CustomerGUID = '" + AHMAD + "')";
        assertEquals(1, Global.con().getCount("Bills", bill));
        assertEquals(1, Global.con().getCount("EntryBondsItems", "AccountGUID = 'C0A80001-0000-4000-8000-000000000011' and Debit = 3"
                + " and ParentGUID in (select EntryGUID from Bills where " + bill + ")"));
        assertEquals(errors, ArbSQLGlobal.messageError);
    }

    /**
     * A line of a reopened bill cancelled below zero with a cancel note is saved with its note; the
     * day's merging prints the cancel slip to the part's printer (the network printer stand-in).
     */
    @Test
    public void cancelledLineSavedAndItsSlipPrinted() throws Exception {
        try (NetworkPrinter printer = PosTest.printer()) {
            MainActivity act = home();
            Global.con().execSQL("update Printers set Company = 1, Contact = 1, Server = 'localhost', IsPrintImage = 0 where GUID = '" + PosTest.PRINTER + "'");
            Global.con().execSQL("update PosPatterns set IsCloseAfterPrint = 1 where GUID = '" + PosTest.PATTERN + "'");
            Global.con().execSQL("insert into NotesCancel (Number, GUID, Name, IsView, Ord, Color, MaterialGUID, GroupGUID)"
                    + " values (1, 'C0A80001-0000-4000-8000-0000000000E1', 'Spilled', 1, 1, 0, '" + ZERO + "', '" + ZERO + "')");
            Setting.isPrintPreview = false;
            Setting.isShowPaymentPrint = false;
            Setting.isShowTypeBillPrint = false;
            Setting.isShowCalculatorAfterPrinting = false;
            Setting.isAllowNegativeStocks = true;
            String errors = ArbSQLGlobal.messageError;
            try {
                // a coffee sold today, closed when printed
                POS pos = openPos(act);
                PosTest.scan(pos, "2002");
                PosTest.print(pos);
                waitFor(() -> Global.con().getCount("Pos", "StateBill = 2") == 2 && pos.detailsAdapter.getTotalRows() == 0
                        && new String(printer.received(), StandardCharsets.ISO_8859_1).contains("Coffee"));

                // the trial bill reopened: its coffee taken below zero, a cancel note chosen, saved
                pos.findViewById(R.id.imageGrid).performClick();
                box((ListView) dialog().findViewById(R.id.listArbSearch), "1 (1)").performClick();
                waitFor(() -> pos.detailsAdapter.getTotalRows() == 3);
                ListView lines = (ListView) pos.findViewById(R.id.listDetails);
                for (int i = 0; i < 2; i++)
                    lines.getAdapter().getView(0, null, lines).findViewById(R.id.imageDecreasedAdapter).performClick();
                box((ListView) dialog().findViewById(R.id.listArbSearch), "Spilled").performClick();
                assertEquals(2.5, pos.editNet.getDouble(), 0.001);
                ShadowToast.reset();
                pos.findViewById(R.id.imageModified).performClick();
                waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(Global.getLang(R.string.meg_update_successfully)));
                assertEquals(1, Global.con().getCount("PosItems", "MaterialGUID = '" + COFFEE + "' and Qty = -1 and Notes = 'Spilled'"
                        + " and ParentGUID = 'C0A80001-0000-4000-8000-0000000000C1'"));
                assertEquals(1, Global.con().getCount("Pos", "GUID = 'C0A80001-0000-4000-8000-0000000000C1' and StateBill = 2 and TotalNet = 2.5"));
                pos.finish();

                // merging prints the cancelled coffee on its own slip
                final int receipt = printer.received().length;
                merge(act, true);
                assertEquals(2, Global.con().getCount("Pos", "IsExport = 1"));
                waitFor(() -> printer.received().length > receipt);
                assertEquals(errors, ArbSQLGlobal.messageError);
            } finally {
                Setting.isAllowNegativeStocks = false;
            }
        }
    }
}
