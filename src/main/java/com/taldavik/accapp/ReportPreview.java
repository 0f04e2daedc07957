package com.taldavik.accapp;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * Base screen of the report previews. The report sets the columns with setColumn and starts the
 * preview with the extras title, date, currency, sql and sql2; the rows are read into a
 * PreviewAdapter, whose subclass hook endReloadAdapter formats them and fills the footers.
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
