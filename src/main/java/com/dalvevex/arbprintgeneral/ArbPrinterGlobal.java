/*
 * Prints images through the Android print framework as one-page PDF jobs, and prepares bitmaps for
 * that by padding them onto a fixed page size or cutting tall ones into page-height slices. An
 * image given as a URI is decoded with power-of-two subsampling so its longer side stays within
 * MAX_PRINT_SIZE, then handed to the Bitmap printing path. That path reads the scale and colour
 * modes at call time and builds a PrintDocumentAdapter: onLayout stores the chosen attributes, and
 * onWrite later uses them to size the PDF page. printPageA4 chains the static helpers: it slices
 * with printerGlobalA4, pads each slice with bitmapA4, and prints each slice as its own job.
 */
package com.dalvevex.arbprintgeneral;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ArbPrinterGlobal {

    /**
     * These values equal PrintAttributes.COLOR_MODE_COLOR and COLOR_MODE_MONOCHROME, because
     * mColorMode is passed straight to PrintAttributes.Builder.setColorMode.
     */
    public static final int COLOR_MODE_COLOR = 2;
    public static final int COLOR_MODE_MONOCHROME = 1;
    private static final String LOG_TAG = "PrintHelperKitkat";
    /**
     * Upper bound on the longer side of an image decoded from a URI. Sampling halves the size
     * until it fits, so a decoded side can end up well below this bound.
     */
    private static final int MAX_PRINT_SIZE = 3500;
    /**
     * FILL scales the bitmap to cover the whole content area and may crop it. FIT scales it to lie
     * entirely inside the area and may leave margins.
     */
    public static final int SCALE_MODE_FILL = 2;
    public static final int SCALE_MODE_FIT = 1;

    /**
     * Decode bitmap from stream using sampling to get bitmap with the
     * requested limit.
     */
    private Bitmap loadConstrainedBitmap(Uri uri, int maxSideLength)
            throws FileNotFoundException {
        // The context is needed to open the URI through the content resolver. A negative limit
        // would keep the halving loop below running forever.
        if (maxSideLength <= 0 || uri == null || mContext == null) {
            throw new IllegalArgumentException("bad argument to getScaledBitmap");
        }
        // Get width and height of stream.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads bounds only: BitmapFactory fills outWidth and outHeight without
        // allocating pixels, so the returned bitmap is ignored.
        options.inJustDecodeBounds = true;
        loadBitmap(uri, options);
        int w = options.outWidth;
        int h = options.outHeight;
        // Non-positive sizes mean the stream could not be read as an image, and the caller gets
        // null rather than an exception.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // Figure out how much to scale down by.
        int imageSide = Math.max(w, h);
        int sampleSize = 1;
        // Halve the longer side until it fits, doubling the sample size each time. Example:
        // 5000x3000 with a limit of 3500 takes one step, giving sampleSize 2 and a decode near
        // 2500x1500.
        while (imageSide > maxSideLength) {
            imageSide >>>= 1;
            sampleSize <<= 1;
        }
        // Rejects images whose shorter side would shrink to zero after sampling. For example,
        // 8000x1 at a limit of 3500 needs sampleSize 4, and 1/4 is 0.
        if (sampleSize <= 0 || 0 >= (Math.min(w, h) / sampleSize)) {
            return null;
        }
        // Do the actual decoding
        BitmapFactory.Options newOptions = new BitmapFactory.Options();
        // loadBitmap opens a new stream for the real decode. inMutable asks for a bitmap that can
        // be drawn on later.
        newOptions.inMutable = true;
        newOptions.inSampleSize = sampleSize;
        return loadBitmap(uri, newOptions);
    }

    /**
     * Opens a fresh stream from the content resolver on each call and closes it whenever one was
     * opened, logging rather than throwing if the close fails. A null decode result is passed
     * through unchanged.
     */
    private Bitmap loadBitmap(Uri uri, BitmapFactory.Options o) throws FileNotFoundException {
        if (uri == null || mContext == null) {
            throw new IllegalArgumentException("bad argument to loadBitmap");
        }
        InputStream is = null;
        try {
            is = mContext.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(is, null, o);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException t) {
                    Log.w(LOG_TAG, "close fail ", t);
                }
            }
        }
    }

    /**
     * Read when printBitmap is called, not when the job is written, so a later change does not
     * affect a job already started.
     */
    int mScaleMode = SCALE_MODE_FILL;
    int mColorMode = COLOR_MODE_COLOR;
    /**
     * Used for the content resolver, the print service and PDF creation. The URI paths reject a
     * null context with IllegalArgumentException.
     */
    final Context mContext;

    public ArbPrinterGlobal(Context context) {
        mContext = context;
    }

    /**
     * Set scaling mode when printing.
     *
     * @param scaleMode The scaling mode. One of:
     *                  <ul>
     *                  <li>{@link #SCALE_MODE_FIT}
     *                  <li>{@link #SCALE_MODE_FILL}
     *                  </ul>
     */
    public void setScaleMode(int scaleMode) {
        mScaleMode = scaleMode;
    }

    public int getScaleMode() {
        return mScaleMode;
    }

    /**
     * Set color mode when printing.
     *
     * @param colorMode The color mode. One of:
     *                  <ul>
     *                  <li>{@link #COLOR_MODE_MONOCHROME}
     *                  <li>{@link #COLOR_MODE_COLOR}
     *                  </ul>
     */
    public void setColorMode(int colorMode) {
        mColorMode = colorMode;
    }

    public int getColorMode() {
        return mColorMode;
    }

    /**
     * Prints a bitmap as a single page, scaled according to the
     * current scale mode.
     *
     * @param jobName Print job name.
     */
    public void printBitmap(final String jobName,
                            final Bitmap bitmap) {

        if (bitmap == null) {
            return;
        }
        // Copied into a final local so that onWrite uses the mode in force at this call.
        final int fittingMode = mScaleMode;
        PrintManager printManager = (PrintManager) mContext
                .getSystemService(Context.PRINT_SERVICE);
        // The requested orientation follows the bitmap: wider than tall gives landscape, while
        // square or taller gives portrait.
        PrintAttributes.MediaSize mediaSize =
                PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            mediaSize =
                    PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE;
        }
        PrintAttributes attr = new PrintAttributes.Builder()
                .setMediaSize(mediaSize)
                .setColorMode(mColorMode).build();
        printManager.print(jobName, new PrintDocumentAdapter() {

            // Set by onLayout and read by onWrite. The print framework lays out before it writes,
            // so the PDF page gets the most recently chosen attributes.
            private PrintAttributes mAttributes;

            @Override
            public void onLayout(PrintAttributes oldPrintAttributes,
                                 PrintAttributes newPrintAttributes,
                                 CancellationSignal cancellationSignal,
                                 LayoutResultCallback layoutResultCallback,
                                 Bundle bundle) {
                mAttributes = newPrintAttributes;
                // The document is always one photo page. Layout reports the content as changed
                // only when the new attributes differ from the old ones.
                PrintDocumentInfo info = new PrintDocumentInfo
                        .Builder(jobName)
                        .setContentType(
                                PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                        .setPageCount(1)
                        .build();
                //Content layout reflow is complete
                layoutResultCallback.onLayoutFinished(info,
                        !newPrintAttributes.equals(oldPrintAttributes));

            }

            @Override
            public void onWrite(PageRange[] pageRanges,
                                ParcelFileDescriptor fileDescriptor,
                                CancellationSignal cancellationSignal,
                                WriteResultCallback writeResultCallback) {
                // Page size and margins come from the attributes stored in onLayout.
                PrintedPdfDocument pdfDocument = new
                        PrintedPdfDocument(mContext, mAttributes);
                try {
                    PdfDocument.Page page = pdfDocument.startPage(1);
                    // Only the width and height of this rectangle are used; the bitmap is centred
                    // on an area of that size measured from the canvas origin.
                    RectF content = new RectF(page.getInfo().getContentRect());
                    //Compute the scale.
                    Matrix matrix = new Matrix();
                    // Example for a 500x700 area and a 1000x1000 bitmap: the width ratio is 0.5
                    // and the height ratio is 0.7. FILL takes 0.7 and draws 700x700 at x offset
                    // -100, cropping the sides. FIT takes 0.5 and draws 500x500 at y offset 100.
                    float scale = content.width() / bitmap.getWidth();
                    if (fittingMode == SCALE_MODE_FILL) {
                        scale = Math.max(scale,
                                content.height() / bitmap.getHeight());
                    } else {
                        scale = Math.min(scale,
                                content.height() / bitmap.getHeight());
                    }
                    matrix.postScale(scale, scale);
                    // An offset turns negative when the scaled bitmap is larger than the area,
                    // which splits the crop evenly between both sides.
                    float translateX = (content.width() -
                            bitmap.getWidth() * scale) / 2;
                    float translateY = (content.height() -
                            bitmap.getHeight() * scale) / 2;
                    matrix.postTranslate(translateX, translateY);
                    //Draw the bitmap.
                    page.getCanvas().drawBitmap(bitmap, matrix, null);
                    pdfDocument.finishPage(page);
                    try {
                        // The single page is written into the descriptor supplied by the
                        // framework. Success reports all pages written; an IOException reports
                        // failure with no message.
                        pdfDocument.writeTo(new FileOutputStream(
                                fileDescriptor.getFileDescriptor()));
                        writeResultCallback.onWriteFinished(new PageRange[]
                                {PageRange.ALL_PAGES});
                    } catch (IOException ioe) {
                        Log.e(LOG_TAG, "Error writing printed content", ioe);
                        writeResultCallback.onWriteFailed(null);
                    }
                } finally {
                    // Runs on success and failure alike, releasing the PDF document and closing
                    // the output descriptor. Any close error is ignored.
                    pdfDocument.close();
                    if (fileDescriptor != null) {
                        try {
                            fileDescriptor.close();
                        } catch (IOException ioe) {
                            /* ignore */
                        }
                    }
                }
            }
        }, attr);
    }

    /**
     * Use when printing from a file represented by a URI.
     * Decodes the stream using the limit of MAX_PRINT_SIZE.
     *
     * @param jobName  The print job name.
     * @param imageFile A {@link Uri} pointing to the image.
     * @throws FileNotFoundException
     */
    public void printBitmap(String jobName, Uri imageFile)
            throws FileNotFoundException {

        // If decoding gives null, for example for an unreadable image, the next call returns
        // without starting a job.
        Bitmap bitmap = loadConstrainedBitmap(imageFile, MAX_PRINT_SIZE);
        printBitmap(jobName, bitmap);
    }

    /**
     * Each slice becomes its own print job named jobName_index, and the whole set repeats
     * numberCopy times, so the copies reuse the same names. An exception at any step stops the
     * remaining jobs and is not passed to the caller.
     */
    public void printPageA4(final String jobName,
                            final Bitmap bmp, int numberCopy) throws Exception {

        try {
            Bitmap[] bitmaps = printerGlobalA4(bmp);
            for (int i = 0; i < numberCopy; i++) {
                for (int i1 = 0; i1 < bitmaps.length; i1++) {
                    // fixWidth is false here, so every slice is padded as a portrait page, even
                    // one wider than tall.
                    printBitmap(jobName + "_" + Integer.toString(i1),
                            bitmapA4(bitmaps[i1], false));
                }
            }
            for (int i1 = 0; i1 < bitmaps.length; i1++) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Landscape is used only when fixWidth is set and the bitmap is wider than tall. Every other
     * case, squares included, goes to portrait.
     */
    public static Bitmap bitmapA4(Bitmap _bmp, boolean fixWidth) {
        if ((_bmp.getWidth() > _bmp.getHeight()) && fixWidth)
            return bitmapLandscapeA4(_bmp);
        else
            return bitmapPortraitA4(_bmp);
    }

    public static Bitmap bitmapPortraitA4(Bitmap _bmp) {
        try {
            final int TARGET_WIDTH = 1190;
            // This height matches PAGE_HEIGHT_A4 in printerGlobalA4, so a full slice fills the
            // page vertically.
            final int TARGET_HEIGHT = 1684;

            // A bitmap already of page size is returned as is, so the caller may get back the same
            // instance.
            if ((_bmp.getWidth() == TARGET_WIDTH)
                    && (_bmp.getHeight() == TARGET_HEIGHT)) {
                return _bmp;
            }
            Bitmap outputBitmap = Bitmap.createBitmap(TARGET_WIDTH, TARGET_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            Canvas combineCanvas = new Canvas(outputBitmap);

            combineCanvas.drawColor(Color.WHITE);
            // Center the source horizontally at the top of the page.
            final Rect srcRect = new Rect(0, 0, _bmp.getWidth(), _bmp.getHeight());
            final Rect dsRect = new Rect(srcRect);
            // A source wider than the page gets a negative left edge and is clipped evenly on both
            // sides, and one taller than the page is clipped at the bottom. Example: a slice 600
            // wide starts at x 295.
            dsRect.left = (TARGET_WIDTH - srcRect.width()) / 2;
            dsRect.right = dsRect.left + srcRect.width();
            dsRect.top = 0;
            dsRect.bottom = _bmp.getHeight();
            combineCanvas.drawBitmap(_bmp, srcRect, dsRect, null);
            return outputBitmap;
        } catch (Exception e) {
        }
        // Reached only when creating or drawing the page fails, and then the original bitmap comes
        // back unpadded.
        return _bmp;
    }

    public static Bitmap bitmapLandscapeA4(Bitmap _bmp) {
        try {
            final int TARGET_WIDTH = 1684;
            final int TARGET_HEIGHT = 1190;

            if ((_bmp.getWidth() == TARGET_WIDTH)
                    && (_bmp.getHeight() == TARGET_HEIGHT)) {
                return _bmp;
            }
            Bitmap outputBitmap = Bitmap.createBitmap(TARGET_WIDTH, TARGET_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            Canvas combineCanvas = new Canvas(outputBitmap);

            combineCanvas.drawColor(Color.WHITE);
            // Center the source horizontally at the top of the page.
            final Rect srcRect = new Rect(0, 0, _bmp.getWidth(), _bmp.getHeight());
            final Rect dsRect = new Rect(srcRect);
            // Same placement as the portrait variant with the page turned, so a source 600 wide
            // starts at x 542 across the 1684-pixel width.
            dsRect.left = (TARGET_WIDTH - srcRect.width()) / 2;
            dsRect.right = dsRect.left + srcRect.width();
            dsRect.top = 0;
            dsRect.bottom = _bmp.getHeight();
            combineCanvas.drawBitmap(_bmp, srcRect, dsRect, null);
            return outputBitmap;
        } catch (Exception e) {
        }
        return _bmp;
    }

    public static Bitmap[] printerGlobalA4(final Bitmap obj) {
        // Null, a recycled bitmap or any failure while slicing yields null rather than an
        // exception.
        if (obj == null)
            return null;
        try {
            if (obj.isRecycled())
                return null;
        } catch (Exception e) {
            return null;
        }
        final int PAGE_HEIGHT_A4 = 1684;
        try {
            int heightA4 = obj.getHeight();
            if (heightA4 > PAGE_HEIGHT_A4) {
                // Split the bitmap into slices of one A4 page height.
                int aa = heightA4 / PAGE_HEIGHT_A4;
                if ((aa * PAGE_HEIGHT_A4) < heightA4) {
                    aa++;
                }
                Bitmap[] a = new Bitmap[aa];
                int k = 0;
                boolean cont = true;
                int opos = 0;
                int oh = 0;
                while (cont) {
                    oh = PAGE_HEIGHT_A4;
                    // The last slice takes the remaining rows. For 4000 rows, slices start at 0,
                    // 1684 and 3368 with heights 1684, 1684 and 632. A height of exactly 3368
                    // stops at the second full slice, so no empty slice is made.
                    if ((opos + PAGE_HEIGHT_A4) >= obj.getHeight()) {
                        oh = obj.getHeight() - (opos);
                        cont = false;
                    }
                    a[k] = Bitmap.createBitmap(obj, 0, opos, obj.getWidth(), oh);
                    k++;
                    opos += PAGE_HEIGHT_A4;
                }
                return a;
            }
            // A bitmap no taller than one page comes back as a single-element array.
            return new Bitmap[]{
                    Bitmap.createBitmap(obj)
            };
        } catch (Exception e) {
            return null;
        }
    }

}
