package com.dalvevex.arbprintermhm;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps as ESC/POS raster images (GS v 0): a dark, opaque pixel prints a dot.
 */
public class ArbImageESC {
    public byte[] bmpToByte(Bitmap bmp) {
        return raster(bmp, 1, bmp.getHeight());
    }

    /**
     * Every step-th pixel of every step-th row, sent as GS v 0 blocks of at most rows dot rows.
     */
    static byte[] raster(Bitmap bmp, int step, int rows) {
        int w = bmp.getWidth() / step;
        int h = bmp.getHeight() / step;
        int bw = (w + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int y0 = 0; y0 < h; y0 += rows) {
            int n = Math.min(rows, h - y0);
            byte[] head = {0x1D, 0x76, 0x30, 0, (byte) bw, (byte) (bw >> 8), (byte) n, (byte) (n >> 8)};
            out.write(head, 0, head.length);
            for (int y = y0; y < y0 + n; y++) {
                byte[] line = new byte[bw];
                for (int x = 0; x < w; x++) {
                    int c = bmp.getPixel(x * step, y * step);
                    int grey = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                    if (Color.alpha(c) >= 128 && grey < 128) {
                        line[x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
                out.write(line, 0, bw);
            }
        }
        return out.toByteArray();
    }
}
