/*
 * Builds an ImageView that keeps the bitmap's aspect ratio as its bounds adjust, makes it the
 * content of a new Dialog and shows the dialog at once.
 */
package com.dalvevex.arbstandard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

// Shows a picture in a dialog.
public class ArbDialogImage {
    public void Execute(Context context, Bitmap bmp) {
        Dialog dialog = new Dialog(context);
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(bmp);
        dialog.setContentView(image);
        dialog.show();
    }
}
