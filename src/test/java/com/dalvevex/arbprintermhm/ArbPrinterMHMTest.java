/*
 * Drives an ArbPrinterGolden network printer against a NetworkPrinter listening on port 9100 of
 * the loopback address, and checks the raw ESC/POS bytes it gets. golden() builds the printer on
 * an activity that Robolectric sets up, and untilCut polls the device until its bytes end in the
 * cut command. One test prints a bitmap bill and then a test page; it takes the byte count before
 * the second job so that only the page's bytes are compared. The other test has no listener and
 * checks the offline toast and the state entry recorded for the address.
 */
package com.dalvevex.arbprintermhm;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbprintgeneral.ArbPrinterBase;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbprintgeneral.ArbPrinterGolden;
import com.dalvevex.arbprintgeneral.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import escpos.NetworkPrinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A Golden (ESC/POS) printer on the network, reached as ArbPrinterMHM reaches it: port 9100 of
 * the printer's address, here this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ArbPrinterMHMTest {
    private ArbPrinterGolden golden() {
        ArbCompatActivity act = Robolectric.buildActivity(ArbCompatActivity.class).setup().get();
        return new ArbPrinterGolden(act, "127.0.0.1", 0, ArbPrinterClass.TypeConnection.Network,
                ArbPrinterClass.PrinterCompany.Golden);
    }

    /**
     * The bytes received after the first from ones, once they end in a cut (ESC i).
     */
    private static byte[] untilCut(NetworkPrinter device, int from) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about ten seconds), then fails the test. The
        // trailing return is only there because Java does not treat a call to fail as ending the
        // method.
        for (int i = 0; i < 200; i++) {
            byte[] b = device.received();
            // A match needs at least two bytes past from, and the last two must be ESC (0x1B)
            // followed by 'i' (0x69).
            if (b.length >= from + 2 && b[b.length - 2] == 0x1B && b[b.length - 1] == 0x69) {
                return Arrays.copyOfRange(b, from, b.length);
            }
            Thread.sleep(50);
        }
        fail("the printer got no cut");
        return null;
    }

    @Test
    public void receiptAndTestPageReachNetworkPrinter() throws Exception {
        try (NetworkPrinter device = new NetworkPrinter("127.0.0.1", 9100)) {
            ArbPrinterGolden printer = golden();
            Bitmap bmp = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.BLACK);
            bmp.setPixel(0, 1, Color.WHITE);
            // A 16 by 2 bitmap gives 2 bytes per row, each black dot being a set bit. Row one is
            // all black, FF FF. In row two the first pixel is white, which clears the top bit: 7F
            // FF.
            printer.printBill(bmp, false, 1);
            // GS v 0, 2 bytes x 2 rows, the dots, then the cut
            assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, -1, -1, 0x7F, -1, 0x1B, 0x69},
                    untilCut(device, 0));
            // Waits for the bill's job to end so the test page doesn't interleave with it on the
            // socket.
            while (printer.isPrintBillsRun) {
                Thread.sleep(10);
            }

            ArbPrinterClass.PrintText line = new ArbPrinterClass.PrintText();
            line.title = "Total";
            line.name = "12.50";
            // The bytes already received belong to the bill; untilCut skips that many so only the
            // test page is compared.
            int start = device.received().length;
            printer.printTested(null, new ArbPrinterClass.PrintText[]{line});
            String page = new String(untilCut(device, start), StandardCharsets.ISO_8859_1);
            // ISO-8859-1 maps each byte to one char. The PrintText line's title and name come out
            // as 'Total: 12.50' on the page's first line.
            assertTrue(page, page.startsWith("Total: 12.50\n"));
            assertTrue(page, page.contains("^^^^"));
        }
    }

    @Test
    public void unreachablePrinterIsReportedOffline() {
        // nothing listens on port 9100 of this machine here
        ArbPrinterGolden printer = golden();
        // With nothing to connect to, portOpen returns false and shows the connect error as a
        // toast.
        assertFalse(printer.portOpen());
        assertEquals(printer.act.getString(R.string.connect_the_printer_error), ShadowToast.getTextOfLatestToast());
        // printerBase may hold null slots, hence the null check. The loop returns at the first
        // entry for the address and fails the test if there is none.
        for (ArbPrinterBase.PrinterBase entry : ArbPrinterBase.printerBase) {
            if (entry != null && entry.server.equals("127.0.0.1")) {
                assertFalse(entry.isConnect);
                assertEquals(R.string.printer_is_offline, entry.mes);
                return;
            }
        }
        fail("no printer state for 127.0.0.1");
    }
}
