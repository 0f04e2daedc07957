package com.dalvevex.arbprintermhm;

import android.graphics.Bitmap;

/**
 * Bitmaps for the Xprinter models as GS v 0 raster images. size 1 prints a dot per pixel, size 2
 * a dot per 2x2 pixels (half size).
 */
public class ArbImageXprinter {
    /**
     * The whole image in one block.
     */
    public byte[] bmpToByte1(Bitmap bmp, int size) {
        return ArbImageESC.raster(bmp, size, bmp.getHeight());
    }

    /**
     * The image in blocks of 24 dot rows, for models with a small receive buffer.
     */
    public byte[] bmpToByte2(Bitmap bmp, int size) {
        return ArbImageESC.raster(bmp, size, 24);
    }
}
