package com.dalvevex.arbbarcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

// Stand-in for the device camera of the scan screen (ArbBarcodeActivity). No camera runs here: the frame
// it hands over is the picture set by code (ArbCamera.frame) or the image file named by the scan
// screen's Intent extra "IMAGE_FILE"; null when there is neither.
public class ArbCamera {
    public static Bitmap frame;

    public static Bitmap getFrame(Activity act) {
        String file = act.getIntent().getStringExtra("IMAGE_FILE");
        return file != null ? BitmapFactory.decodeFile(file) : frame;
    }
}
