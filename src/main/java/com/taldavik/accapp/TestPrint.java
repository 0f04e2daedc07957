/*
 * Draws a printer test page in this order: heading, centred title, rows giving company, user,
 * server and margin values, bottom information and trailing space. The bitmap is then cropped to
 * the height actually used. Each step takes the current y and returns the next one, and failures
 * are logged under an Acc code instead of being thrown.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class TestPrint extends PaperBillPrint {
    public Bitmap Excute(int PreviewSize, boolean IsBold, boolean IsLatinName, int pageBigSize, int footerPrint, String companyTXT, String userName, String server) {
        try {
            isBold = IsBold;
            previewSize = PreviewSize;
            isLatinName = IsLatinName;
            this.footerPrint = footerPrint;

            setBigSize(pageBigSize);
            // A fixed height of 10 is set here, whereas the tax report derives its height from
            // item counts.
            setPageHeight(10);

            Bitmap resultBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawColor(Color.WHITE);

            int y = 0;

            //Heading
            y = drawHeading(canvas, y);

            y = drawTest(canvas, y);

            y = drawDetails(canvas, y, companyTXT, userName, server, footerPrint);

            //Bottom Information
            y = drawInformationBottom(canvas, y);

            y = drawSpace(canvas, y, pageBigSize);

            // Crops to the final y so the returned bitmap is exactly as tall as the drawn content.
            resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), y);

            return resultBitmap;
        } catch (Exception e) {
            Global.addError("Acc574", e);

            return null;
        }
    }

    public int drawTest(Canvas canvas, int y) {
        try {
            //Heading
            rectTextCenter(canvas, new Rect(0, y, canvas.getWidth(), y + getPageRowHeightBig()), Global.getLang(R.string.test_printers), false, 1.5f, false, false);
            y += getPageRowHeightBig();
        } catch (Exception e) {
            Global.addError("Acc065", e);
            // On failure this returns 0 rather than the incoming y.
            return 0;
        }
        return y;
    }

    public int drawDetails(Canvas canvas, int y, String companyTXT, String userName, String server, int footerPrint) {
        // Each inner drawDetails overload call returns the height it used, which is added to y.
        // The value comes first, the label follows an empty field, and the remaining text fields
        // are empty. The user row differs from the others only in its fourth boolean flag.
        try {
            //Information Title.
            y += drawDetails(canvas, y, true, getLangName(R.string.information), "", getLangName(R.string.type), "", "", "", "", "", "", "", "", false, false, false, false, true, false, true, false);

            //Company
            y += drawDetails(canvas, y, true, companyTXT, "", getLangName(R.string.company), "", "", "", "", "", "", "", "", false, false, false, false, true, false, true, false);

            //User
            y += drawDetails(canvas, y, true, userName, "", getLangName(R.string.acc_name), "", "", "", "", "", "", "", "", false, false, false, true, true, false, true, false);

            //Server
            y += drawDetails(canvas, y, true, server, "", getLangName(R.string.server), "", "", "", "", "", "", "", "", false, false, false, false, true, false, true, false);

            //Page margins
            y += drawDetails(canvas, y, true, Integer.toString(footerPrint), "", getLangName(R.string.print_margins), "", "", "", "", "", "", "", "", false, false, false, false, true, false, true, false);
            // Adds half a row; the compound assignment truncates the fraction, so a row height of
            // 25 adds 12.
            y += pageRowHeight * 0.5;

        } catch (Exception e) {
            Global.addError("Acc111", e);
            // On failure y is still advanced by one row, so the next block starts below this one.
            return y + pageRowHeight;
        }
        return y;
    }
}
