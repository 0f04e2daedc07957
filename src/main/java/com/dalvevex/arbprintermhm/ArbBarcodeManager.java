package com.dalvevex.arbprintermhm;

import java.io.ByteArrayOutputStream;

/**
 * ESC/POS commands that print a one-dimensional barcode.
 */
public class ArbBarcodeManager {
    /**
     * type is the GS k symbology of the second form (68 EAN8, 69 CODE39, 70 ITF, 72 CODE93,
     * 73 CODE128), align 0 left, 1 centre, 2 right, width the module width in dots, height the bar
     * height in dots and hri where the digits print (0 none, 1 above, 2 below, 3 both).
     */
    public byte[] get1DBarCode(byte[] data, int type, int align, int width, int height, int hri) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = {0x1B, 0x61, (byte) align,
                0x1D, 0x77, (byte) width,
                0x1D, 0x68, (byte) height,
                0x1D, 0x48, (byte) hri,
                0x1D, 0x6B, (byte) type, (byte) data.length};
        out.write(head, 0, head.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }
}
