/*
 * Writes bitmaps as pages of a PDF and then hands the file to the user. The constructor opens a
 * stream in the system directory under mainDir + "documents". addDocument appends one page per
 * bitmap. close writes and closes the document, copies it under the same relative name to the
 * external directory, then shares or opens that copy. Calls must run as construct, add pages, then
 * close once; below KitKat the constructor shows a message and creates no stream or document, and
 * the other methods return early.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Build;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ArbDbPDF {

    private ArbCompatActivity act;
    private String filePdfName;
    private File filePDF;
    private PdfDocument document;
    private OutputStream outPdf;
    private int indexPage = 0;

    public ArbDbPDF(ArbCompatActivity ownAct, String mainDir, String fileTitlePdf){

        try {

            // An empty title falls back to "preview" before the name is corrected.
            String fileTitle = fileTitlePdf.equals("") ? "preview" : fileTitlePdf;

            fileTitle = ArbDbGlobal.correctFileTitle(fileTitle);

            act = ownAct;

            File fileDirectory= ArbDbSdcard.getDirectorySystem();

            // mainDir is joined directly, so it must end with a separator, e.g. "app/" +
            // "documents/Sales.pdf". The stream below writes to filePDF.
            filePdfName = mainDir +  "documents" + File.separator + fileTitle + ".pdf";

            filePDF = new File(fileDirectory, filePdfName);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                ArbDbGlobal.showMes(R.string.mes_not_support_versions_android);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

            outPdf = new FileOutputStream(filePDF);

            document = new PdfDocument();

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB220", ex);
        }

    }

    public void addDocument(Bitmap bitmap){

        if (null == bitmap) return;

        try {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

            // Page numbers start at 1 and rise by one with each added bitmap.
            indexPage += 1;
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(1190, 1684, indexPage).create();

            PdfDocument.Page page = document.startPage(pageInfo);

            Rect genericRect = new Rect(0, 0, 1190, 1684);
            // The whole bitmap is scaled into the full page rectangle and is stretched if its
            // aspect ratio differs.
            page.getCanvas().drawBitmap(bitmap, null, genericRect, null);

            document.finishPage(page);

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB221", ex);
        }

    }

    public void close(final boolean share){

        try {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)return;

            // The finally block closes the document and the stream even when writing fails; that
            // error is logged as DB222, and the copy step below still runs.
            try {
                document.writeTo(outPdf);
                outPdf.flush();
            } finally {
                document.close();
                outPdf.close();
            }

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB222", ex);
        }

        try {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

            File outputFile = new File(ArbDbSdcard.getDirectoryExternal(), filePdfName);

            ArbDbSdcard.copyFileExternal(filePDF, outputFile);

            if (share) {
                ArbInternet.shareFile(act, ArbDbSdcard.getDirectoryExternal(), filePdfName, "pdf", "", false);
            }
            else {
                // Opening the file is posted to the UI thread, while sharing runs on the calling
                // thread.
                act.runOnUiThread(new Runnable() {
                        public void run() {
                            ArbInternet.openFile(act, ArbDbSdcard.getDirectoryExternal(), filePdfName, "application/pdf", false);
                        };
                    }
                );
            }

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB222", ex);
        }

    }

}
