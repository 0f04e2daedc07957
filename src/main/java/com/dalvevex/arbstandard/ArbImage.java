/*
 * Bitmap helpers: read a picked picture through its content link, scale a bitmap to a given size,
 * and recycle one.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ArbImage {
    // The picture picked in a file manager (the Intent's data), null when it cannot be read.
    public static Bitmap getBitmapSdcard(Context context, Intent data) {
        // The stream is closed after decoding. decodeStream gives null for data that is not a
        // picture, and a read failure is logged as Arb020 and also gives null.
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            ArbGlobal.addError("Arb020", e);
            return null;
        }
    }

    public static Bitmap getResizedBitmap(Bitmap bmp, float newWidth, float newHeight) {
        // The sizes are cut to whole pixels, so 99.9 becomes 99; filtering smooths the scaled
        // picture.
        return Bitmap.createScaledBitmap(bmp, (int) newWidth, (int) newHeight, true);
    }

    public static void freeBitmap(Bitmap bmp) {
        // Checking first means a second call on the same bitmap does nothing.
        if (!bmp.isRecycled()) bmp.recycle();
    }
}
