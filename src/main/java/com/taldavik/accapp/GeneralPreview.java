/*
 * Shows report bitmaps in a full-screen preview dialog and lets the user print them, share them or
 * save them as a PDF. execute is the entry point: it can copy the source bitmap count times, and
 * each copy opens its own GeneralPreview. The constructor turns the bitmap into the reportBmp page
 * array, shows the dialog and calls reload, which adds one image view per page on the UI thread.
 * The button listeners all read the shared reportBmp and printerCompany. Dismissing the dialog
 * frees every page and sets reportBmp to null, after which createDocument returns without doing
 * anything.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbPDF;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbprintgeneral.ArbPrinterGlobal;

public class GeneralPreview {
    private ArbDbStyleActivity act;
    private Dialog dialog;
    /**
     * Pages that are previewed, printed and exported; this instance frees them in freeReport when
     * the dialog is dismissed.
     */
    private Bitmap[] reportBmp;
    private String printerGUID;
    private ArbPrinterClass.PrinterCompany printerCompany;
    private String titleMain = "";
    /**
     * isReportPrint is passed to bitmapA4 wherever pages are rendered; isReload stops a second
     * reload from starting while one is still pending.
     */
    private boolean isReportPrint = false, isReload = false;

    private GeneralPreview(ArbDbStyleActivity _act, String _printerGUID, Bitmap bitmap, Bitmap[] _reportBmp, boolean _isReportPrint, String _titleMain){
        try {
            Global.addMes("GeneralPreview");
            act = _act;
            titleMain = _titleMain;
            // True only when the caller asks for it and the Setting.isPrintReportIncidentally flag
            // is on.
            isReportPrint = _isReportPrint && Setting.isPrintReportIncidentally;
            reportBmp = _reportBmp;
            printerGUID = _printerGUID;
            // The printer company picks the branch used by the constructor, the preview, printing
            // and PDF export.
            printerCompany = Global.printerGlobal.getPrinterCompany(printerGUID);
            dialog = new Dialog(act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.preview);
            Global.setLayoutLang(dialog, R.id.layout_main);
            Global.setColorLayout(null, dialog, R.id.layout_main, true);
            ((TextView) dialog.findViewById(R.id.textTitle)).setText(_titleMain);
            ((ImageView) dialog.findViewById(R.id.imageMenu)).setOnClickListener(new menu_click());
            ((ImageView) dialog.findViewById(R.id.imagePrint)).setOnClickListener(new print_click());
            ((ImageView) dialog.findViewById(R.id.imageShare)).setOnClickListener(new share_click());
            ((ImageView) dialog.findViewById(R.id.imagePdf)).setOnClickListener(new pdf_click());
            // With a null bitmap, the caller's _reportBmp array is used as it is.
            if (bitmap != null) {
                if (printerCompany == ArbPrinterClass.PrinterCompany.General) {
                    // For General printers the bitmap is converted into a page array; the source
                    // is freed only when that array is not null, and a null result leaves the
                    // preview empty.
                    reportBmp = ArbPrinterGlobal.printerGlobalA4(bitmap);
                    if (reportBmp != null)
                        Global.freeBitmap(bitmap);
                } else {
                    // Other printers get a single page holding a copy of the bitmap.
                    reportBmp = new Bitmap[1];
                    reportBmp[0] = Bitmap.createBitmap(bitmap);
                }
            }
            // Freeing the pages on dismiss covers the menu button as well as touching outside the
            // dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    freeReport();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // Runs after setContentView and show, so layoutPreview already exists when reload adds
            // image views to it.
            reload();
        } catch (Exception ex){
            Global.addError("Acc875", ex);
        }
    }
    
    /**
     * When count is 1 or bitmap is null, one preview opens; otherwise each iteration opens a
     * preview on its own copy. For example, count 3 with an empty title opens three dialogs titled
     * with the preview string plus ": 1", ": 2" and ": 3". With count 0 and a non-null bitmap, no
     * dialog opens and the bitmap is only freed.
     */
    public static void execute(ArbDbStyleActivity _act, String _printerGUID, Bitmap bitmap, Bitmap[] _reportBmp, boolean _isReportPrint, int count, String _titleMain) {
        try{
            if (_titleMain.equals(""))
                _titleMain = Global.getLang(R.string.preview);
            Global.addMes("GeneralPreview count: " + Integer.toString(count));
            if (count == 1 || bitmap == null) {
                new GeneralPreview(_act, _printerGUID, bitmap, _reportBmp, _isReportPrint, _titleMain);
            } else {
                for (int i = 0; i < count; i++) {
                    // Each copy is a new ARGB_8888 bitmap with the source drawn 1:1, so every
                    // dialog can free its own pages without affecting the others.
                    Bitmap bitmapNew = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Rect rect = new Rect(0,0, bitmap.getWidth(), bitmap.getHeight());
                    Canvas canvas = new Canvas(bitmapNew);
                    canvas.drawBitmap(bitmap, rect, rect, null);
                    new GeneralPreview(_act, _printerGUID, bitmapNew, _reportBmp, _isReportPrint, _titleMain + ": " + Integer.toString(i + 1));
                }
                // The original is freed only after every copy has been drawn from it.
                Global.freeBitmap(bitmap);
            }
        } catch (Exception ex){
            Global.addError("Acc874", ex);
        }
    }

    private void reload(){
        if (isReload)
            return;
        isReload = true;
        // The progress dialog is cancelled in the background thread's finally block, which runs
        // once the UI runnable has been posted, not once the views have been added.
        final ProgressDialog progDialog = ProgressDialog.show(act, "", Global.getLang(R.string.print_please_wait), true);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run(){
                            try{
                                if (reportBmp != null) {
                                    LinearLayout layoutPrint = (LinearLayout)dialog.findViewById(R.id.layoutPreview);
                                    for(int i = 0; i < reportBmp.length; i++){
                                        if (reportBmp[i] != null) {
                                            ImageView view = new ImageView(dialog.getContext());
                                            // General pages are rendered through bitmapA4 for
                                            // display, while other printers show the stored bitmap
                                            // directly.
                                            if (printerCompany == ArbPrinterClass.PrinterCompany.General)
                                                view.setImageBitmap(ArbPrinterGlobal.bitmapA4(reportBmp[i], isReportPrint));
                                            else
                                                view.setImageBitmap(reportBmp[i]);
                                            // Five pixels of padding above and below separate the
                                            // pages in the vertical layout.
                                            view.setPadding(0, 5, 0, 5);
                                            layoutPrint.addView(view);
                                        }
                                    }
                                }
                                // Cleared once the views are added, so a later reload can run.
                                isReload = false;
                            } catch (Exception ex){
                                Global.addError("Acc358", ex);
                            }
                        }
                    });
                } catch (Exception ex){
                    Global.addError("Acc358", ex);
                } finally {
                    progDialog.cancel();
                }
            }
        };
        thread.start();
    }

    /**
     * Nulls each slot and then the array, so createDocument's null check stops exports after
     * dismissal.
     */
    private void freeReport(){
        try{
            if (reportBmp != null) {
                for (int i = 0; i < reportBmp.length; i++)
                    if (reportBmp[i] != null) {
                        Global.freeBitmap(reportBmp[i]);
                        reportBmp[i] = null;
                    }
                reportBmp = null;
            }
        } catch (Exception ex){
            Global.addError("Acc339", ex);
        }
    }

    /**
     * Does nothing when there are no pages or when the external write check fails. Otherwise the
     * PDF is built on a background thread, and isShare is passed to pdf.close.
     */
    private void createDocument(final boolean isShare){
        if (reportBmp == null)
            return;
        if (!ArbDbSdcard.isCheckWriteExternal())
            return;

        final ProgressDialog progDialog = ProgressDialog.show(act, "", Global.getLang(R.string.print_please_wait), true);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    ArbDbPDF pdf = new ArbDbPDF(act , Const.defPath, titleMain);
                    for(int i = 0; i < reportBmp.length; i++)
                        if (reportBmp[i] != null){
                            // A page goes through bitmapA4 whole when the printer is General or
                            // the page is at most 1684 pixels tall; taller non-General pages are
                            // sliced.
                            if (printerCompany == ArbPrinterClass.PrinterCompany.General || reportBmp[i].getHeight() <= 1684)
                                pdf.addDocument(ArbPrinterGlobal.bitmapA4(reportBmp[i], isReportPrint));
                            else {
                                // Split tall bitmaps into A4-sized pages, centered horizontally
                                Bitmap bitmap  = reportBmp[i];
                                // Horizontal offset that centres the page on the 1190-pixel-wide
                                // page, e.g. a width of 576 gives (1190 - 576) / 2 = 307.
                                int posXDest = (1190 - bitmap.getWidth()) / 2;
                                int posXSource = 0;
                                // Slices are up to 1684 rows each, e.g. a height of 4000 gives
                                // slices of 1684, 1684 and 632 rows, so three PDF pages.
                                while (posXSource < bitmap.getHeight()){
                                    int height = 1684;
                                    // The last slice takes only the rows left over, and the rest
                                    // of that page stays white.
                                    if (bitmap.getHeight() - posXSource < height)
                                        height = bitmap.getHeight() - posXSource;
                                    Bitmap bitmap_ = Bitmap.createBitmap(1190, 1684, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bitmap_);
                                    canvas.drawColor(Color.WHITE);
                                    // Copies the source rows posXSource to posXSource + height
                                    // onto the top of the white page, unscaled.
                                    canvas.drawBitmap(bitmap, new Rect(0, posXSource, bitmap.getWidth(), posXSource + height), new Rect(posXDest, 0, posXDest + bitmap.getWidth(), height), null);
                                    pdf.addDocument(ArbPrinterGlobal.bitmapA4(bitmap_, isReportPrint));
                                    // Each temporary page is freed once it has been added, so only
                                    // one slice bitmap exists at a time.
                                    Global.freeBitmap(bitmap_);
                                    posXSource += height;
                                }
                            }
                        }
                    sleep(100);
                    pdf.close(isShare);
                } catch (Exception ex){
                    Global.addError("Acc359", ex);
                } finally {
                    progDialog.dismiss();
                }
            }
        };
        thread.start();
    }

    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            try {
                // Dismissing runs the OnDismissListener, which frees the pages.
                dialog.dismiss();
            } catch (Exception ex){
                Global.addError("Acc339", ex);
            }
        }
    }

    private class print_click implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            try {
                // General pages are sent from last to first, each rendered through bitmapA4 as in
                // the preview; other printers get the raw bitmaps in order from first to last.
                if (printerCompany == ArbPrinterClass.PrinterCompany.General) {
                    for(int i = reportBmp.length -1; i >= 0; i--) {
                        if (reportBmp[i] != null) {
                            Bitmap bitmap = ArbPrinterGlobal.bitmapA4(reportBmp[i], isReportPrint);
                            Global.printerGlobal.printReport(act, bitmap, printerGUID);
                        }
                    }
                } else {
                    for(int i = 0; i < reportBmp.length; i++) {
                        if (reportBmp[i] != null) {
                            Global.addMes("printBitmapNew0000");
                            Global.printerGlobal.printReport(act, reportBmp[i], printerGUID);
                        }
                    }
                }
            } catch (Exception ex){
                Global.addError("Acc360", ex);
            }
        }
    }

    private class share_click implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            try {
                // Builds the PDF and passes true to pdf.close for the share path.
                createDocument(true);
            } catch (Exception ex){
                Global.addError("Acc359", ex);
            }
        }
    }

    private class pdf_click implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Same export as share, except that false is passed to pdf.close.
            createDocument(false);
        }
    }
}
