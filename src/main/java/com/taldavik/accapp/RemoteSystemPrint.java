/*
 * Draws a small slip for one Pos record, with the date and time on one line and the daily number
 * large and centred below it. Excute configures the PaperBillPrint base, draws onto a white bitmap
 * through drawBill and drawSpace, and crops the bitmap to the height that was actually used.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class RemoteSystemPrint extends PaperBillPrint {

    public RemoteSystemPrint(){
	    super();
    }

    /**
     * Returns null when anything fails, after logging the error as Acc617.
     */
    public Bitmap Excute(String bondGUID, int previewSize, boolean isBold, int _pageWidth, int _footerPrint){
        try{
            this.isBold = isBold;
            this.previewSize = previewSize;
            footerPrint = _footerPrint;

            // Called after the fields are set; the bitmap below is then created from pageWidth and
            // pageHeight.
            setBigSize(_pageWidth);

            Bitmap bitmapTemp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bitmapTemp);
            cv.drawColor(Color.WHITE);
            int pageTop = 0;

            pageTop = drawBill(bondGUID, cv);
            pageTop = drawSpace(cv, pageTop, _pageWidth);

            // crop the page to the height actually drawn
            Bitmap bitmap = null;
            // The height is the final pageTop; Bitmap.createBitmap throws for a height of zero or
            // less, and that error is caught above.
            bitmap = Bitmap.createBitmap(bitmapTemp, 0, 0, bitmapTemp.getWidth(), pageTop);

            return bitmap;
        } catch(Exception e){
            Global.addError("Acc617", e);
            return null;
        }
    }

    public int drawBill(String bondGUID, Canvas cv){
        try{
            String sql = " select Pos.NumberDay, Pos.Date, Pos.DateTime from Pos where Pos.GUID = '" + bondGUID + "'";
            ArbDbCursor cursor = null;

	        String numberDay = "";
            String date = "";

            try{
                cursor = Global.con().rawQuery(sql);

                cursor.moveToFirst();
                // When no Pos row has this GUID, both strings stay empty and the slip is drawn
                // blank.
                if (cursor.isAfterLast() == false){
	                numberDay = Global.converNumberDay(cursor.getInt("NumberDay"));
                    date = ArbDbFormat.date(cursor.getDate("Date"));
	                date += "       " + ArbDbFormat.time(cursor.getDateTime("DateTime"));
                }
            } finally {
                if (cursor != null){
                    cursor.close();
                }
            }

            int pageTop = 0;

            int pageRight = cv.getWidth();
            int pageLeft = 0;
            Rect rect = new Rect(pageLeft, pageTop, pageRight, pageTop + pageRowHeight);

            rectTextLeft(cv, rect, date, false);
            pageTop += pageRowHeight;

	        // The number box is four rows tall, but the cursor advances 4.5 rows for a margin; the
	        // compound assignment truncates, so a row height of 25 adds 112.
	        rect = new Rect(pageLeft, pageTop, pageRight, pageTop + (pageRowHeight * 4));
	        rectTextCenter(cv, rect, numberDay, true, 4);
	        pageTop += (pageRowHeight * 4.5);

            return pageTop;
        } catch(Exception e){
            Global.addError("Acc062", e);
            // Returning 0 makes Excute continue drawing from the top of the page.
            return 0;
        }
    }


}
