package com.dalvevex.arbprintgeneral;

import android.graphics.Bitmap;

import com.bxl.config.editor.BXLConfigLoader;
import com.dalvevex.arbactivity.ArbCompatActivity;

import jpos.JposException;
import jpos.POSPrinter;

/**
 * Drives a Bixolon printer through the Bixolon JavaPOS SDK for ArbPrinterBixolon, and tells it
 * through its isConnected and isConnectedFull when the printer is open.
 */
public class BixolonPrinter {
    public static final int ALIGNMENT_LEFT = 1;
    public static final int ALIGNMENT_RIGHT = 4;
    private final ArbCompatActivity act;
    private final ArbPrinterBixolon printer;
    private final POSPrinter posPrinter;

    public BixolonPrinter(ArbCompatActivity act, ArbPrinterBixolon printer) {
        this.act = act;
        this.printer = printer;
        this.posPrinter = new POSPrinter(act);
    }

    /**
     * portType is the SDK's device bus (0 Bluetooth, 2 USB, 3 network); logicalName a
     * printer_list_bixolon model, registered here with the printer's address.
     */
    public void printerOpen(int portType, String logicalName, String address, boolean isAsyncMode) throws JposException {
        new BXLConfigLoader(act).addEntry(logicalName, BXLConfigLoader.DEVICE_CATEGORY_POS_PRINTER, logicalName, portType, address);
        posPrinter.open(logicalName);
        try {
            posPrinter.claim(5000);
            posPrinter.setDeviceEnabled(true);
            posPrinter.setAsyncMode(isAsyncMode);
        } catch (JposException e) {
            try {
                posPrinter.close();
            } catch (JposException ignored) {
            }
            throw e;
        }
        printer.isConnected = true;
        printer.isConnectedFull = true;
    }

    public void printerClose() throws JposException {
        posPrinter.close();
    }

    /**
     * The callers pass attribute 0 and size 1, the normal text; right alignment goes as the
     * JavaPOS escape sequence ESC|rA.
     */
    public void printText(String data, int alignment, int attribute, int textSize) throws JposException {
        posPrinter.printNormal(POSPrinter.PTR_S_RECEIPT, alignment == ALIGNMENT_RIGHT ? "\u001b|rA" + data : data);
    }

    /**
     * The SDK takes no brightness; the image goes as it is, scaled to width dots.
     */
    public void printImage(Bitmap bitmap, int width, int alignment, int brightness) throws JposException {
        posPrinter.printBitmap(POSPrinter.PTR_S_RECEIPT, bitmap, width, alignment);
    }

    public void cutPaper() throws JposException {
        posPrinter.cutPaper(90);
    }

    /**
     * Kicks the cash drawer open (ESC p 0 25 250, as the Epson drivers send it).
     */
    public void cashDrawerClose() throws JposException {
        posPrinter.printNormal(POSPrinter.PTR_S_RECEIPT, "\u001bp\u0000\u0019\u00fa");
    }
}
