/*
 * Renders a five-column materials report as a sequence of page bitmaps for preview or printing.
 * Excute sizes the page from settings and the chosen report printer, draws the header through
 * drawHeader, then a row of column titles, then one cell per column for every row of the details
 * adapter through rectItem, opening a new bitmap whenever the next row would reach the bottom
 * margin. Column order is mirrored when right-to-left layout is enabled. Layout state such as page
 * size, row height and bold mode lives in inherited fields that Excute sets before any drawing
 * starts.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.Arrays;

import com.dalvevex.arbdatabase.ArbStyleActivity;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbprintgeneral.ArbPrinterConst;

public class ListMaterialsPrint extends GeneralPrint {

    public String title="Report";
    public String date="Date";

    /**
     * Source of title texts, cell texts, rowCount and rows; it must be assigned before Excute, and
     * it is read without a null check.
     */
    public ListMaterialsAdapter details;

    private final int countCol=5;

    public ListMaterialsPrint() {
        super();
    }

    /**
     * Fetches the cell text for this row and column from details and draws it in black on a white
     * cell.
     */
    public void rectItem(Canvas canvas, Rect r, int col, int row) {

        String txt="";

        txt=details.getTextCol(row, col);

        rectItemReport(canvas, r, txt, Color.WHITE, Color.BLACK);
    }

    /**
     * Returns the page bitmaps in order, or null if any step throws; slots after the last page
     * stay null, so callers must stop at the first null entry.
     */
    public Bitmap[] Excute(ArbStyleActivity connect, int previewSize, boolean isBold) {

        Bitmap[] report=null;

        try {

            this.isBold = isBold;

            this.previewSize=previewSize;

            // Every title and data row is 45 pixels tall, and the page-break and header arithmetic
            // below builds on this value.
            pageRowHeight=45;
            int lenRec=countCol;

            ArbDbPrinterGlobal.TPrinter p=Global.printerGlobal.getPrinter(Setting.printerReportsDef);

            // Landscape swaps A4 width and height, with 1190 as the fixed landscape height and
            // 1684 as the portrait height.
            if (Setting.isPrintReportIncidentally) {
                pageWidth = ArbPrinterConst.pageHeightA4();
                pageHeight = 1190;
            }else {
                pageWidth = ArbPrinterConst.pageWidthA4();
                pageHeight = 1684;
            }

            boolean isBigSize=false;

            // A non-general printer stretches one bitmap over numReportPages A4 heights, and the
            // last page is cropped at the end instead of being padded to full height.
            if (p.company!= ArbPrinterClass.PrinterCompany.General) {

                setBigSize(p.sizePage);

                this.footerPrint=p.footer;

                pageHeight= (int) (Setting.numReportPages*1684.0);

                isBigSize=true;

            } else {
                isPrintBillA4=true;
            }

            // Starts with room for 40 pages; the page-break code below doubles the array when it
            // runs out.
            report=new Bitmap[40];
            report[0]=Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas newCanvas=new Canvas(report[0]);

            int w=newCanvas.getWidth();
            int h;

            newCanvas.drawColor(Color.WHITE);

            int pTop = 0;
            // Bill-style A4 output leaves one empty row above the header; with 45-pixel rows the
            // header then starts at 45.
            if (isPrintBillA4) {
                pTop += pageRowHeight;
            }

            h=drawHeader(newCanvas, pTop);
            // With the header at 45, drawHeader returns 202, so the title row starts at 247 and
            // the first data row at 292.
            pTop=h+pageRowHeight;

            if (Setting.isUseRightLang) {

                int x = 0;
                // Walks the columns from last to first while x still grows, so the last column
                // lands at the left edge; each column gets pageWidth/5, so a 1000-pixel page gives
                // 200-pixel columns.
                for (int col = lenRec - 1; col >= 0; col--) {

                    int width=pageWidth/countCol;

                    Rect titleRect = new Rect(x, pTop, x + width, pTop + pageRowHeight);
                    x+=width;
                    rectTitle(newCanvas, titleRect, details.getTextTitle(col), false, isBigSize);
                }
                
            } else {

                int x = 0;
                for (int col = 0; col < lenRec; col++) {

                    int width=pageWidth/countCol;

                    Rect titleRect = new Rect(x, pTop, x + width, pTop + pageRowHeight);
                    x+=width;
                    rectTitle(newCanvas, titleRect, details.getTextTitle(col), false, isBigSize);
                }
            }
            
            int j2=0;
            for (int row = 0; row < details.rowCount; row++) {

                // The row is placed one row below the previous one before the bottom-margin check,
                // so the check tests where this row would be drawn.
                pTop = pTop + pageRowHeight;

                // start a new page when the rows reach the bottom space
                if (pTop >= pageHeight - (pageRowHeight *2+ getSpaceHeight())) {

                    if (isBigSize) {
                        this.drawSpace(newCanvas, pTop + pageRowHeight, p.sizePage);
                    }

                    j2++;

                    if (j2 >= report.length) {
                        report = Arrays.copyOf(report, report.length * 2);
                    }

                    report[j2]=Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
                    newCanvas=new Canvas(report[j2]);

                    newCanvas.drawColor(Color.WHITE);

                    // Continuation pages carry no header or column titles; rows resume at 67,
                    // since 45 × 1.5 is truncated.
                    pTop = (int) (pageRowHeight * 1.5);
                }

                if (Setting.isUseRightLang) {
                    
                    int x2 = 0;
                    for (int col = lenRec - 1; col >= 0; col--) {

                        int width=pageWidth/countCol;

                        // A null row draws nothing and x does not advance, but its vertical slot
                        // is still used, leaving a blank line.
                        if (details.rows[row] != null) {
                            Rect r = new Rect(x2, pTop, x2 + width, pTop + pageRowHeight);
                            rectItem(newCanvas, r, col, row);
                            x2 += width;
                        }
                    }
                    
                } else {
                    int x = 0;
                    for (int col = 0; col < lenRec; col++) {

                        int width=pageWidth/countCol;

                        if (details.rows[row] != null) {
                            Rect r = new Rect(x, pTop, x + width, pTop + pageRowHeight);
                            rectItem(newCanvas, r, col, row);
                            x += width;
                        }
                    }
                }
            }

            pTop = pTop + pageRowHeight;

            // For non-general printers the last page is cut to the height drawSpace returns,
            // dropping the unused part of the tall bitmap.
            if (isBigSize) {
                h=drawSpace(newCanvas, pTop, p.sizePage);

                Bitmap bmpEndReport=report[j2];
                report[j2]= Bitmap.createBitmap(report[j2], 0, 0, bmpEndReport.getWidth(), h);
            }

        } catch (Exception ex) {

            Global.addError("Acc709", ex);
            return null;

        }
        return report;
    }

    /**
     * Draws the title in a two-row band and the date one half-row lower, aligned right or left by
     * language, and returns the y just below the date; if drawing throws, it returns 0.
     */
    public int drawHeader(Canvas newCanvas, int pTop) {

        int a=0;

        try {

            Rect rect = new Rect(0, pTop, newCanvas.getWidth(), pTop + pageRowHeight * 2);
            rectTextCenter(newCanvas, rect, title, false, 2, true, false);

            pTop = pTop + (int) (pageRowHeight * 2.5);

            if (Setting.isUseRightLang) {
                rect = new Rect(0, pTop, newCanvas.getWidth(), pTop + pageRowHeight);
                rectTextRight(newCanvas, rect, " " + date, false, true);
            } else {
                rect = new Rect(0, pTop, newCanvas.getWidth(), pTop + pageRowHeight);
                rectTextLeft(newCanvas, rect, " " + date, false, true);
            }

            a=pTop + pageRowHeight;

        } catch (Exception ex) {
            Global.addError("Acc456", ex);
        }

        return a;
    }

}
