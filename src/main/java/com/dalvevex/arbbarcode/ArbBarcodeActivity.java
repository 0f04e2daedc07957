/*
 * Shows a scan prompt, then on each resume takes a frame from ArbCamera, turns its pixels into a
 * luminance source, binarizes it with ZXing's HybridBinarizer and lets MultiFormatReader try the
 * formats it supports. A decoded text ends the activity as its result. A frame with no code only
 * logs a message to ArbGlobal and leaves the screen open, so the next resume tries again.
 */
package com.dalvevex.arbbarcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

// Scan screen: decodes the camera frame with ZXing and returns the code as the extra "SCAN_RESULT" with
// RESULT_OK. Without a readable code it waits; going back returns RESULT_CANCELED.
public class ArbBarcodeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.arb_barcode_scan);
        setContentView(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bitmap frame = ArbCamera.getFrame(this);
        // With no frame, nothing is decoded on this resume and the prompt stays.
        if (frame == null) return;
        try {
            int w = frame.getWidth(), h = frame.getHeight();
            // One int per pixel, row by row with stride w, as RGBLuminanceSource expects; a 640 by
            // 480 frame needs 307200 entries.
            int[] pixels = new int[w * h];
            frame.getPixels(pixels, 0, w, 0, 0, w, h);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            String code = new MultiFormatReader().decode(bitmap).getText();
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
            finish();
        } catch (NotFoundException e) {
            ArbGlobal.addMes("Barcode: none found");
        }
    }
}
