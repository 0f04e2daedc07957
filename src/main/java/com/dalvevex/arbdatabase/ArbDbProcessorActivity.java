/*
 * Builds a diagnostics and SQL console screen over the shared database state in ArbDbGlobal.
 * onCreate sets the layout, builds a main tab and an SQL tab, then startProcessor logs counters
 * from the app connection (and the sync connection when present), fills the text views and wires
 * every control to one listener. processor_clicker reads each control's integer tag to pick an
 * action: run SQL typed in the edit box, run a scanned barcode, share logs, or clear and close.
 * Query output and errors go to textMesSQL, and clearMes resets the static counters that both
 * connections share with the rest of the program.
 */
package com.dalvevex.arbdatabase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbprintgeneral.ArbPrinterBase;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbInternet;

//==================================================================================================
public class ArbDbProcessorActivity extends ArbDbStyleActivity {

//==================================================================================================
@Override
protected void onCreate(Bundle savedInstanceState) {
    // The layout must be set before setTab and startProcessor, since both look up views by id and
    // would get null otherwise.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.arb_db_processor);
    setTab();
    startProcessor();
    }

//==================================================================================================
private void setTab() {
    //{
    try {
        // A TabHost taken from a layout, rather than from a TabActivity, needs setup() before any
        // addTab call, or adding a tab throws.
        TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
        tabHost.setup();

        // The main tab holds the counter log; the second tab holds the SQL console with its edit
        // box and result text.
        TabHost.TabSpec spec = tabHost.newTabSpec("tabProcessor");
        spec.setIndicator(getLang(R.string.main));
        spec.setContent(R.id.tabProcessor);

        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tabSQL");
        spec.setIndicator(getLang(R.string.sql));
        spec.setContent(R.id.tabSQL);

        tabHost.addTab(spec);
        }
    catch (Exception e) {
        ArbDbGlobal.addError("DB153", e);
        }
    //}
    }

//==================================================================================================
public void startProcessor() {
    //{
    try {
        // The dimension is read through ArbDbGlobal.activity's resources, not this activity's, and
        // is only logged.
        float dimens=ArbDbGlobal.activity.getResources().getDimension(R.dimen.arb_dimens);

        ArbDbGlobal.addMes("----------------------------------------------");
        ArbDbGlobal.addMes("Dimens: "+Float.toString(dimens));
        ArbDbGlobal.addMes("indexOpenCloseCursor: "+Integer.toString(ArbDbGlobal.indexOpenCloseCursor));

        if(ArbDbGlobal.conAppMaster()!=null) {
            ArbDbGlobal.addMes("IndexBmpPrint: "+Integer.toString(ArbPrinterBase.indexBmpPrint));
            ArbDbGlobal.addMes("IndexBmpRecycle: "+Integer.toString(ArbPrinterBase.indexBmpRecycle));
            // Bitmaps still held is printed minus recycled; for example, 10 printed and 7 recycled
            // logs 3.
            ArbDbGlobal.addMes("IndexBmpMemory: "+
                    Integer.toString(ArbPrinterBase.indexBmpPrint-ArbPrinterBase.indexBmpRecycle));

            ArbDbGlobal.addMes("ProcessorTotal: "+Integer.toString(ArbDbGlobal.conAppMaster().getTotalProcessor()));
            // This count comes from a static on ArbDbSearchEdit, not from the connection, yet
            // clearMes resets it too.
            ArbDbGlobal.addMes("ProcessorEdit: "+Integer.toString(ArbDbSearchEdit.indexProcessorSelect));
            ArbDbGlobal.addMes("ProcessorExecute: "+Integer.toString(ArbDbGlobal.conAppMaster().indexProcessorExecute));
            ArbDbGlobal.addMes("ProcessorQuery: "+Integer.toString(ArbDbGlobal.conAppMaster().indexProcessorQuery));
            ArbDbGlobal.addMes("ProcessorSelect: "+Integer.toString(ArbDbGlobal.conAppMaster().indexProcessorSelect));
            ArbDbGlobal.addMes("ProcessorStatement: "+Integer.toString(ArbDbGlobal.conAppMaster().indexProcessorStatement));

            ArbDbGlobal.addMes("TransactionBegin: "+Integer.toString(ArbDbGlobal.conAppMaster().indexTransactionBegin));
            ArbDbGlobal.addMes("TransactionSuccessful: "+Integer.toString(ArbDbGlobal.conAppMaster().indexTransactionSuccessful));
            ArbDbGlobal.addMes("TransactionRollback: "+Integer.toString(ArbDbGlobal.conAppMaster().indexTransactionRollback));

            // The offline panel is made visible only when a sync connection exists; otherwise it
            // keeps the visibility the layout gives it.
            if(ArbDbGlobal.conSyncMaster()!=null) {
                //{
                findViewById(R.id.scrollOffline).setVisibility(View.VISIBLE);

                ArbDbGlobal.addMes("ProcessorSyncTotal: "+Integer.toString(ArbDbGlobal.conSyncMaster().getTotalProcessor()));
                ArbDbGlobal.addMes("ProcessorSyncExecute: "+Integer.toString(ArbDbGlobal.conSyncMaster().indexProcessorExecute));
                ArbDbGlobal.addMes("ProcessorSyncQuery: "+Integer.toString(ArbDbGlobal.conSyncMaster().indexProcessorQuery));
                ArbDbGlobal.addMes("ProcessorSyncSelect: "+Integer.toString(ArbDbGlobal.conSyncMaster().indexProcessorSelect));
                ArbDbGlobal.addMes("ProcessorSyncStatement: "+Integer.toString(ArbDbGlobal.conSyncMaster().indexProcessorStatement));

                TextView textOffline = (TextView) findViewById(R.id.textOffline);
                textOffline.setText(ArbDbGlobal.conSyncMaster().mesSQL);
                //}
                }
            TextView textSql=(TextView) findViewById(R.id.textSql);
            textSql.setText(ArbDbGlobal.conAppMaster().mesSQL);
            }
        else {
            // Without an app connection only this line is logged, and the SQL text views keep
            // their layout text.
            ArbDbGlobal.addMes("con: NULL");
            }

        // Filled after the counter lines above have been passed to addMes.
        TextView textMes=(TextView) findViewById(R.id.textMes);
        textMes.setText(ArbDbGlobal.messageMain);

        // Tags select the action in processor_clicker
        Button butShareSQL = (Button) findViewById(R.id.butShareSQL);
        // Tag mapping: 7 shares the result, 6 runs the box as a file, 5 runs it as one statement,
        // 4 runs a select, 3 opens the barcode scanner, 2 shares the logs and closes, 1 clears and
        // closes, and 0 (any other tag) only closes.
        butShareSQL.setTag(7);
        butShareSQL.setOnClickListener(new processor_clicker());

        Button buttonFileSQL = (Button) findViewById(R.id.buttonFileSQL);
        buttonFileSQL.setTag(6);
        buttonFileSQL.setOnClickListener(new processor_clicker());

        Button buttonExecuteSQL=(Button) findViewById(R.id.buttonExecuteSQL);
        buttonExecuteSQL.setTag(5);
        buttonExecuteSQL.setOnClickListener(new processor_clicker());

        Button buttonSelectSQL=(Button) findViewById(R.id.buttonSelectSQL);
        buttonSelectSQL.setTag(4);
        buttonSelectSQL.setOnClickListener(new processor_clicker());

        ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode);
        imageBarcode.setTag(3);
        imageBarcode.setOnClickListener(new processor_clicker());

        Button butShare = (Button) findViewById(R.id.butShare);
        butShare.setTag(2);
        butShare.setOnClickListener(new processor_clicker());

        Button butClear=(Button) findViewById(R.id.butClear);
        butClear.setTag(1);
        butClear.setOnClickListener(new processor_clicker());

        Button buttonCancel=(Button) findViewById(R.id.buttonCancel);
        buttonCancel.setTag(0);
        buttonCancel.setOnClickListener(new processor_clicker());
        // A long press on cancel shows the message dialog instead of closing.
        buttonCancel.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

        ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
        imageMenu.setOnClickListener(new close_click());

        // These fields are set only here, so the SQL helpers and the listener depend on
        // startProcessor having run first.
        textMesSQL =(TextView) findViewById(R.id.textMesSQL);
        textSelectSql =(ArbDBEditText) findViewById(R.id.textSelectSql);

        // Prefills the last select that completed in selectSQL, or the default query; note this
        // checks con(), not conAppMaster().
        if(ArbDbGlobal.con()!=null)
            textSelectSql.setText(ArbDbSetting.getStr("select_sql_last", "select * from Groups"));
        }
    catch (Exception e) {
        ArbDbGlobal.addError("DB153", e);
        }
    //}
    }

//==================================================================================================
public static void clearMes() {
    //{
    try {
        // Static so it can reset global state without an instance; each connection is reset only
        // when it exists, so a missing sync connection is skipped.
        ArbDbGlobal.messageMain="";
        ArbDbSearchEdit.indexProcessorSelect =0;

        if(ArbDbGlobal.conAppMaster()!=null) {
            ArbDbGlobal.conAppMaster().mesSQL="";

            ArbDbGlobal.conAppMaster().indexProcessorTotal =0;
            ArbDbGlobal.conAppMaster().indexProcessorExecute =0;
            ArbDbGlobal.conAppMaster().indexProcessorQuery =0;
            ArbDbGlobal.conAppMaster().indexProcessorSelect =0;
            ArbDbGlobal.conAppMaster().indexProcessorStatement =0;

            ArbDbGlobal.conAppMaster().indexTransactionBegin=0;
            ArbDbGlobal.conAppMaster().indexTransactionSuccessful=0;
            ArbDbGlobal.conAppMaster().indexTransactionRollback=0;
            }

        if(ArbDbGlobal.conSyncMaster()!=null) {
            ArbDbGlobal.conSyncMaster().mesSQL="";

            ArbDbGlobal.conSyncMaster().indexProcessorTotal =0;
            ArbDbGlobal.conSyncMaster().indexProcessorExecute =0;
            ArbDbGlobal.conSyncMaster().indexProcessorQuery =0;
            ArbDbGlobal.conSyncMaster().indexProcessorSelect =0;
            ArbDbGlobal.conSyncMaster().indexProcessorStatement =0;

            ArbDbGlobal.conSyncMaster().indexTransactionBegin=0;
            ArbDbGlobal.conSyncMaster().indexTransactionSuccessful=0;
            ArbDbGlobal.conSyncMaster().indexTransactionRollback=0;
            }
        }
    catch (Exception e) {
        ArbDbGlobal.addError("DB146", e);
        }
    //}
    }

//==================================================================================================
@Override
public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    //{
    super.onActivityResult(requestCode, resultCode, intent);

    // Result of the barcode scan: the scanned text is executed as a SQL file
    if (requestCode == 6) {
        //{
        try {
            // Any result code other than OK or canceled is ignored without a message.
            if (resultCode == RESULT_OK) {
                String contents=intent.getStringExtra("SCAN_RESULT");
                execteFile(contents);
                }
            else if(resultCode == RESULT_CANCELED){
                showMes(ArbDbGlobal.getLang(R.string.cancel_barcode));
                }
            }
        catch (Exception e) {
            ArbDbGlobal.addError("DB018", e);
            }
        //}
        }
    //}
    }

//--------------------------------------------------------------------------------------------------
private void execteSQL(String sql) {
    //{
    try {
        // A success message appears only if execSQL returns normally; on any exception the
        // exception text replaces it.
        ArbDbGlobal.conAppMaster().execSQL(sql);
        textMesSQL.setText(getLang(R.string.successfully));
        }
    catch (Exception e) {
        ArbDbGlobal.addError("DB018", e);
        textMesSQL.setText(e.getMessage());
        }
    //}
    }

//--------------------------------------------------------------------------------------------------
private void execteFile(String sql) {
    //{
    try {
        // Cleared first so that any error recorded while the file runs can be detected by
        // comparing with the empty string afterwards.
        ArbDbGlobal.messageError="";
        ArbDbGlobal.conAppMaster().executeFileStr(sql);
        if(ArbDbGlobal.messageError.equals("")) textMesSQL.setText(getLang(R.string.successfully));
        else textMesSQL.setText(ArbDbGlobal.messageError);
        }
    catch (Exception e) {
        ArbDbGlobal.addError("DB018", e);
        textMesSQL.setText(ArbDbGlobal.messageError);
        }
    //}
    }

//--------------------------------------------------------------------------------------------------
private void selectSQL(String sql) {
    //{
    try {
        // Emptied first because each row is appended to whatever the view already shows.
        textMesSQL.setText("");
        ArbDbCursor cursor=ArbDbGlobal.conAppMaster().rawQuery(sql);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                //{
                String mes="";
                // Columns are joined with tab-pipe-tab, but a separator is added only once mes is
                // non-empty, so leading empty columns vanish; for example, columns "", "A", "B"
                // give "A\t|\tB".
                for(int i=0; i<cursor.getColumnCount(); i++) {
                    if(!mes.equals("")) mes+="\t|\t";
                    mes+=cursor.getStr(i);
                    }

                if(!mes.equals("")) {
                    // Rows are built up by reading the view's text back and appending after a
                    // blank line; a row whose columns are all empty adds nothing.
                    String text = textMesSQL.getText().toString();
                    if (!text.equals("")) textMesSQL.setText(text + "\n\n" + mes);
                    else textMesSQL.setText(mes);
                    }

                cursor.moveToNext();
                //}
                }
            }
        finally {
            // The cursor is closed even when reading a row throws, before the outer catch reports
            // the error.
            if (cursor != null) cursor.close();
            }

        // Saved only after every row was read without error, so startProcessor prefills the last
        // query that worked.
        ArbDbSetting.setStr("select_sql_last",sql);
        }
    catch (Exception e) {
        ArbDbGlobal.addError("DB018", e);
        textMesSQL.setText(e.getMessage());
        }
    //}
    }

//--------------------------------------------------------------------------------------------------
private ArbDBEditText textSelectSql;
private TextView textMesSQL;

//==================================================================================================
private class processor_clicker implements View.OnClickListener {
    public void onClick(View view) {
        //{
        try {
            // The tag is an Integer set in startProcessor, unboxed by the cast; a view without a
            // tag would throw here and be logged below.
            int index=(int) view.getTag();

            if(index==7) {
                //{
                ArbInternet.shareText(ArbDbGlobal.activity, "", textMesSQL.getText().toString());
                //}
                }
            else if(index==6) {
                execteFile(textSelectSql.getText().toString());
                }
            else if(index==5) {
                execteSQL(textSelectSql.getText().toString());
                }
            else if(index==4) {
                selectSQL(textSelectSql.getText().toString());
                }
            else if(index==3) {
                ArbDbGlobal.openBarcode(ArbDbProcessorActivity.this);
                }
            else if(index==2) {
                //{
                TextView textMes=(TextView) findViewById(R.id.textMes);
                TextView textSql=(TextView) findViewById(R.id.textSql);
                TextView textOffline=(TextView) findViewById(R.id.textOffline);

                // Each text is shared in its own call; the offline text is shared only when a sync
                // connection exists.
                ArbInternet.shareText(ArbDbGlobal.activity, "", textMes.getText().toString());
                ArbInternet.shareText(ArbDbGlobal.activity, "", textSql.getText().toString());
                if(ArbDbGlobal.conSyncMaster()!=null) {
                    ArbInternet.shareText(ArbDbGlobal.activity, "", textOffline.getText().toString());
                    }

                // Counters are cleared after sharing, so the shared text still holds the values
                // before the reset.
                clearMes();
                finish();
                //}
                }
            else if(index==1) {
                clearMes();
                finish();
                }
            else {
                finish();
                }
            }
        catch (Exception e) {
            ArbDbGlobal.addError("DB084", e);
            }
        //}
        }
    }


//==================================================================================================
}
//**************************************************************************************************
