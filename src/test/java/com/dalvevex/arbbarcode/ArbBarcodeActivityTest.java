/*
 * Draws "ITEM-4711" as a 200x200 QR bitmap and hands it to the activity through the static
 * ArbCamera.frame. The activity must then finish with RESULT_OK and the text under "SCAN_RESULT".
 * A frame with no code must give RESULT_CANCELED. The finally block resets the static frame so
 * later tests do not see it.
 */
package com.dalvevex.arbbarcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArbBarcodeActivityTest {
    @Test
    public void qrFrameGivesScanResult() throws Exception {
        BitMatrix m = new QRCodeWriter().encode("ITEM-4711", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        ArbCamera.frame = bmp;
        try {
            Activity act = Robolectric.buildActivity(ArbBarcodeActivity.class).setup().get();
            assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
            assertEquals("ITEM-4711", shadowOf(act).getResultIntent().getStringExtra("SCAN_RESULT"));

            // A new ARGB_8888 bitmap is fully transparent and holds no code.
            ArbCamera.frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            act = Robolectric.buildActivity(ArbBarcodeActivity.class).setup().get();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        } finally {
            ArbCamera.frame = null;
        }
    }
}
