package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.taldavik.accapp.UserSteps.*;

import android.content.Intent;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbsqlserver.ArbDbCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import escpos.NetworkPrinter;

/**
 * Sales on the POS screen as the home button of the default POS pattern opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PosTest {
    static final String PATTERN = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
    static final String PRINTER = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
    static final String MAT1 = "A3A64551-835E-5172-B7A7-4BDCA3620FB1";
    static final String MAT2 = "D51E8A9C-ADF8-5552-96B5-57F9E82BD0A1";
    static final String TABLE = "E1000000-0000-0000-0000-000000000001";

    /**
     * A new device: new database, English, the admin, the Simplified start with its materials; the
     * data statements run; then the default POS pattern as its home button opens it, or for a
     * table as the tables map does.
     */
    static POS openPos(String table, String... data) throws Exception {
        MainActivity act = start();
        openDatabase();
        chooseEnglish();
        login(dialog(), "admin", "");
        waitFor(() -> dialogHas(R.id.buttonSimplified));
        dialog().findViewById(R.id.buttonSimplified).performClick();
        waitFor(() -> dialog() == null && Global.con().getCount("Materials", "") > 0);
        for (String sql : data) {
            Global.con().execSQL(sql);
        }
        ArbDbSetting.isMatWarehouseAuto = true;
        Setting.isPrintPreview = false;
        if (table == null) {
            // the pattern's button, after the part's title of the same name
            java.util.ArrayList<View> pos = find(act.findViewById(R.id.layout_parts), "POS");
            pos.get(pos.size() - 1).performClick();
            return (POS) startNext(act);
        }
        Intent intent = new Intent(act, POS.class).putExtra("PatternsGUID", PATTERN).putExtra("TableGUID", table);
        POS pos = Robolectric.buildActivity(POS.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return pos;
    }

    static void scan(POS pos, String barcode) throws Exception {
        pos.editBarcode.setText(barcode);
        pos.editBarcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
    }

    static void print(POS pos) throws Exception {
        final View but = pos.findViewById(R.id.butPrint);
        but.performClick();
        waitFor(but::isEnabled);
    }

    // the receipt printer's port may be held a while by another printing test
    static NetworkPrinter printer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new NetworkPrinter("localhost", 9100);
            } catch (java.net.BindException e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    static double value(String sql) {
        ArbDbCursor cur = Global.con().rawQuery(sql);
        try {
            cur.moveToFirst();
            return cur.getDouble(0);
        } finally {
            cur.close();
        }
    }

    @Test
    public void saleByBarcodeAndTouchPaidAndPrinted() throws Exception {
        try (NetworkPrinter device = printer()) {
            POS pos = openPos(null, "update Printers set Company = 1, Contact = 1, Server = 'localhost', IsPrintImage = 0, IsOpenDrawer = 1 where GUID = '" + PRINTER + "'");
            Global.printerGlobal.closeAll(); // earlier tests' connection to this printer keeps their settings
            Setting.isShowPaymentPrint = true;
            Setting.isShowCalculatorAfterPrinting = true;
            assertTrue(pos.isTouchPos);

            scan(pos, "1001");
            scan(pos, "1001");
            ListView grid = (ListView) pos.findViewById(R.id.listMaterials);
            View line = grid.getAdapter().getView(0, null, grid);
            ((ViewGroup) line).getChildAt(1).performClick();
            waitFor(() -> pos.detailsAdapter.getTotalRows() == 2);
            assertEquals(40, pos.editNet.getDouble(), 0.001);

            // payment cash, bill type takeaway, the calculator cleared: its OK fills in the total (nothing remains) and pays it
            print(pos);
            ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layoutPayment)).getChildAt(0).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.butExternal).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.butClear).performClick();
            View ok = ShadowDialog.getLatestDialog().findViewById(R.id.butOK);
            ok.performClick();
            assertEquals(0, ((ArbDBEditTotal) ShadowDialog.getLatestDialog().findViewById(R.id.editRemaining)).getDouble(), 0.001);
            ok.performClick();
            waitFor(() -> Global.con().getCount("Pos", "1 = 1") == 1 && pos.findViewById(R.id.butPrint).isEnabled());

            String bill = Global.con().getValueGuid("Pos", "GUID", "1 = 1");
            assertEquals(1, Global.con().getCount("Pos", "Number = 1 and TotalNet = 40 and Paid = 40 and PayType = 0 and TypeBill = 1"
                    + " and PosPatternsGUID = '" + PATTERN + "' and CustomerGUID = 'E7F21F09-86BA-4784-BE31-7E13BB6A9492'"));
            assertEquals(2, Global.con().getCount("PosItems", "ParentGUID = '" + bill + "'"));
            assertEquals(2, value("select Qty from PosItems where MaterialGUID = '" + MAT1 + "'"), 0.001);
            assertEquals(-2, value("select QtyPos from Materials where GUID = '" + MAT1 + "'"), 0.001);
            assertEquals(-1, value("select Qty from StoresPos where MaterialGUID = '" + MAT2 + "'"), 0.001);

            waitFor(() -> new String(device.received(), StandardCharsets.ISO_8859_1).contains("40"));
            // the drawer's pulse, ESC p 0 t1 t2
            waitFor(() -> new String(device.received(), StandardCharsets.ISO_8859_1).contains("\u001Bp\u0000\u0019\u00FA"));

            // the menu button's POS menu: its first row opens the catalogue
            pos.findViewById(R.id.imageMenu).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertEquals(PosMenu.class.getName(), shadowOf(pos).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * A table's bill: no sale without items; VAT included in the price (tax type 0) or added to it, the bill's
     * discount rate and extra, a material's offer discount, and a box of 12 sold by its barcode.
     */
    @Test
    public void billRules() throws Exception {
        String mat = "insert into Materials (GroupGUID, Number, GUID, Code, Name, IsView, IsViewPos, Unity, Barcode, Consumer, TaxGUID, Unit2, Unit2Fact, Barcode2, Consumer2)"
                + " values ('FB227440-A08C-50EB-AABA-A34148B694C4', ";
        POS pos = openPos(TABLE, "update PosPatterns set IsCalVAT = 1 where GUID = '" + PATTERN + "'",
                "insert into Taxes (Number, GUID, Name, IsView, Price, Type) values (1, 'B1000000-0000-0000-0000-000000000001', 'Inc', 1, 15, 0)",
                "insert into Taxes (Number, GUID, Name, IsView, Price, Type) values (2, 'B1000000-0000-0000-0000-000000000002', 'Ex', 1, 15, 1)",
                mat + "3, 'C1000000-0000-0000-0000-000000000003', '3', 'Inc', 1, 1, 'Piece', '3001', 115, 'B1000000-0000-0000-0000-000000000001', '', 0, '', 0)",
                mat + "4, 'C1000000-0000-0000-0000-000000000004', '4', 'Ex', 1, 1, 'Piece', '4001', 100, 'B1000000-0000-0000-0000-000000000002', '', 0, '', 0)",
                mat + "5, 'C1000000-0000-0000-0000-000000000005', '5', 'Boxed', 1, 1, 'Piece', '5001', 1, '00000000-0000-0000-0000-000000000000', 'Box', 12, '5002', 10)",
                "insert into OffersForm (GUID, Type, MaterialGUID, DiscOffer, IsDiscRate, IsFullDate) values ('D1000000-0000-0000-0000-000000000001', 1, '" + MAT1 + "', 10, 1, 1)");
        Setting.isShowPaymentPrint = false;
        Setting.isShowTypeBillPrint = false;
        Setting.isShowCalculatorAfterPrinting = false;

        print(pos);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(Global.getLang(R.string.no_material)));
        assertEquals(0, Global.con().getCount("Pos", "1 = 1"));

        pos.editDiscount.setText("10");
        pos.findViewById(R.id.butDiscount).performClick();
        pos.editExtra.setText("5");
        for (String barcode : new String[]{"3001", "4001", "1001", "5002"}) {
            scan(pos, barcode);
        }
        // lines 115 (VAT in), 100 + 15 VAT, 10 - 10%, a box at 10: 249; less 10%, plus 5
        assertEquals(229.1, pos.editNet.getDouble(), 0.001);
        print(pos);
        waitFor(() -> Global.con().getCount("Pos", "1 = 1") == 1);

        assertEquals(1, Global.con().getCount("Pos", "TableGUID = '" + TABLE + "' and TotalNet = 229.1 and Total = 249 and DiscCelsius = 10 and Disc = 23.4 and Extra = 5"));
        assertEquals(-15, value("select VAT from PosItems where MaterialGUID = 'C1000000-0000-0000-0000-000000000003'"), 0.001);
        assertEquals(15, value("select VAT from PosItems where MaterialGUID = 'C1000000-0000-0000-0000-000000000004'"), 0.001);
        assertEquals(1, Global.con().getCount("PosItems", "MaterialGUID = '" + MAT1 + "' and DiscCelsius = 10 and Disc = 1"));
        assertEquals(1, Global.con().getCount("PosItems", "MaterialGUID = 'C1000000-0000-0000-0000-000000000005' and Unity = 1 and Qty = 12 and Price = 10"));
        assertEquals(-12, value("select QtyPos from Materials where GUID = 'C1000000-0000-0000-0000-000000000005'"), 0.001);
    }

    /** Presses the POS menu button and the menu's row with this text. */
    static void menuRow(POS pos, int text) {
        pos.findViewById(R.id.imageMenu).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            if (menu.getListView().getAdapter().getItem(i).toString().equals(Global.getLang(text)))
                shadowOf(menu).clickOnItem(i);
    }

    /** Whether the bill's first line has the touch style's + and -. */
    static boolean hasPlusMinus(POS pos) {
        ListView lines = (ListView) pos.findViewById(R.id.listDetails);
        return lines.getAdapter().getView(0, null, lines).findViewById(R.id.imagePlusAdapter).hasOnClickListeners();
    }

    /**
     * The POS menu's "Change display format" turns the touch POS into the sales POS at once (no
     * materials grid, lines without + and -), the next opening of the pattern keeps it, and the
     * row turns it back.
     */
    @Test
    public void changeDisplayFormatIsKeptForThePattern() throws Exception {
        POS pos = openPos(null);
        assertTrue(pos.isTouchPos);
        scan(pos, "1001");
        assertTrue(hasPlusMinus(pos));

        menuRow(pos, R.string.change_display_format);
        assertFalse(pos.isTouchPos);
        assertEquals(View.GONE, pos.findViewById(R.id.listMaterials).getVisibility());
        assertFalse(hasPlusMinus(pos));
        assertEquals(1, pos.detailsAdapter.getTotalRows());
        pos.finish();

        POS again = Robolectric.buildActivity(POS.class, pos.getIntent()).setup().get();
        assertFalse(again.isTouchPos);
        assertEquals(View.GONE, again.findViewById(R.id.listMaterials).getVisibility());
        menuRow(again, R.string.change_display_format);
        assertTrue(again.isTouchPos);
        assertEquals(View.VISIBLE, again.findViewById(R.id.listMaterials).getVisibility());
        assertEquals(0, Setting.getStylePos(PATTERN));
    }

    /**
     * The cash customer's bill is not offered Futures (credit) in the payment dialog; a bill
     * without a customer is not saved (meg_check_customer).
     */
    @Test
    public void noCreditForTheCashCustomerAndNoBillWithoutCustomer() throws Exception {
        POS pos = openPos(null);
        Setting.isShowPaymentPrint = true;
        Setting.isShowCalculatorAfterPrinting = false;
        scan(pos, "1001");
        assertEquals("E7F21F09-86BA-4784-BE31-7E13BB6A9492", pos.editCustomers.getGUID());
        pos.findViewById(R.id.butPrint).performClick();
        android.app.Dialog payment = ShadowDialog.getLatestDialog();
        assertTrue(find(payment.getWindow().getDecorView(), Global.getLang(R.string.futures)).isEmpty());
        payment.dismiss();

        pos.editCustomers.setText("");
        pos.editCustomers.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowToast.reset();
        pos.findViewById(R.id.butPrint).performClick();
        click(ShadowDialog.getLatestDialog(), Global.getLang(R.string.cash));
        ShadowDialog.getLatestDialog().findViewById(R.id.butExternal).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && pos.findViewById(R.id.butPrint).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(Global.getLang(R.string.meg_check_customer)));
        assertEquals(0, Global.con().getCount("Pos", "1 = 1"));
    }
}
