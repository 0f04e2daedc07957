package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbprintgeneral.ArbPrinterConst;

/**
 * Base screen of the report previews. The report sets the columns with setColumn and starts the
 * preview with the extras title, date, currency, sql and sql2; the rows are read into a
 * PreviewAdapter, whose subclass hook endReloadAdapter formats them and fills the footers. The
 * print image shows the report as a picture in GeneralPreview (print, PDF, share).
 */
public class ReportPreview extends ArbDbStyleActivity {
    private static PreviewAdapter.ColReport[] colReport;
    public boolean isUseReportWin = false;
    public String sql2 = "";
    public PreviewAdapter adapter;
    private final int[] footerID = {R.id.textFooter0, R.id.textFooter1, R.id.textFooter2, R.id.textFooter3};

    /**
     * Columns of the next preview, set by the report before it starts the preview.
     */
    public static void setColumn(PreviewAdapter.ColReport[] col) {
        colReport = col;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.report_preview);
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);
            isUseReportWin = Setting.isUseDateReportWin();

            Bundle extras = getIntent().getExtras();
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(extras.getString("title"));
            textTitle.setOnClickListener(new clear_mes_click());
            textTitle.setOnLongClickListener(new processor_click());
            ((TextView) findViewById(R.id.textDate)).setText(extras.getString("date", ""));
            ((TextView) findViewById(R.id.textCurrency)).setText(extras.getString("currency", ""));
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new close_click());
            ((ImageView) findViewById(R.id.imagePrint)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (adapter != null)
                            GeneralPreview.execute(ReportPreview.this, Setting.printerReportsDef, getBitmap(), null, true, 1,
                                    ((TextView) findViewById(R.id.textTitle)).getText().toString());
                    } catch (Exception ex) {
                        Global.addError("Acc984", ex);
                    }
                }
            });

            final String sql = extras.getString("sql");
            sql2 = extras.getString("sql2", "");
            final ListView list = (ListView) findViewById(R.id.listReport);
            // The rows are read off the UI thread; the list gets them on the UI thread.
            new Thread() {
                public void run() {
                    try {
                        adapter = new PreviewAdapter(ReportPreview.this, list, Global.con(), colReport, sql, sql2);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                list.setAdapter(adapter);
                            }
                        });
                    } catch (Exception ex) {
                        Global.addError("Acc987", ex);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Global.addError("Acc986", ex);
        }
    }

    /**
     * The report on a page-wide picture: title, date, the shown columns (each as wide as its share
     * of the sizes) with their rows, then the footers.
     */
    public Bitmap getBitmap() {
        GeneralPrint print = new GeneralPrint();
        print.previewSize = Setting.sizeFontPrintReport;
        int width = ArbPrinterConst.pageWidthA4(), height = print.pageRowHeight;
        double sum = 0;
        for (PreviewAdapter.ColReport col : adapter.colReport)
            if (col.isView && col.size1 != 0) sum += col.size1;
        Bitmap bmp = Bitmap.createBitmap(width, height * (adapter.rowCount + 8), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        print.rectTextCenter(canvas, new Rect(0, 0, width, height), ((TextView) findViewById(R.id.textTitle)).getText().toString(), false);
        print.rectTextLeft(canvas, new Rect(0, height, width, height * 2), ((TextView) findViewById(R.id.textDate)).getText().toString(), false);
        for (int row = -1; row < adapter.rowCount; row++) {
            int x = 0;
            for (int col = 0; col < adapter.colReport.length; col++) {
                if (!adapter.colReport[col].isView || adapter.colReport[col].size1 == 0) continue;
                int w = (int) (width * adapter.colReport[col].size1 / sum);
                Rect rect = new Rect(x, height * (row + 3), x + w, height * (row + 4));
                if (row < 0)
                    print.rectTitle(canvas, rect, adapter.colReport[col].name, false, false);
                else
                    print.rectItemReport(canvas, rect, adapter.Row[col][row], Color.WHITE, Color.BLACK);
                x += w;
            }
        }
        for (int i = 0; i < footerID.length; i++)
            print.rectTextLeft(canvas, new Rect(0, height * (adapter.rowCount + 4 + i), width, height * (adapter.rowCount + 5 + i)),
                    ((TextView) findViewById(footerID[i])).getText().toString(), false);
        return bmp;
    }

    /**
     * Called by the adapter once its rows are read, before the list shows them.
     */
    public void endReloadAdapter(PreviewAdapter adapter) {
    }

    /**
     * Shows text in footer index (0 to 3) under the list.
     */
    public void setFooter(final int index, final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    TextView textFooter = (TextView) findViewById(footerID[index]);
                    textFooter.setText(text);
                    textFooter.setVisibility(TextView.VISIBLE);
                } catch (Exception ex) {
                    Global.addError("Acc985", ex);
                }
            }
        });
    }

    /**
     * Caption of the row's own action in the source dialog.
     */
    public String getFieldCustomizeText() {
        return "";
    }

    /**
     * The row's own action, chosen in the source dialog.
     */
    public void showFieldCustomize(String guid) {
    }
}
