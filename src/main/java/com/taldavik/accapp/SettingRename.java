/*
 * Keeps a table of text replacements in the Translation table, each pair an original name and the
 * value that replaces it. onCreate sets up the screen and calls reload, which builds a
 * SettingRenameAdapter off the UI thread and then attaches it to the list. Tapping a row marks it
 * selected in the adapter and copies its pair into the two edit fields. The add button writes the
 * pair back, replacing any row with the same name, and reloads. The adapter field is shared by
 * these paths and is replaced on each reload.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class SettingRename extends ArbDbStyleActivity
{
    private ListView listView;
    private ArbDBEditText editOrigin;
    private ArbDBEditText editContrast;

    private SettingRenameAdapter adapter;

    @Override
    protected void onCreate(Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.setting_rename);

        try
        {
            Global.setLayoutLang(this, R.id.layout_main);

            Global.setColorLayout(this, R.id.layout_main, true);

            ((ImageView)findViewById(R.id.imageMenu)).setOnClickListener(new close_click());
            ((ImageView)findViewById(R.id.imageRefresh)).setOnClickListener(new refresh_click());

            TextView textTitle = (TextView)findViewById(R.id.textTitle);
            textTitle.setText(getLang(R.string.acc_rename));
            textTitle.setOnClickListener(new clear_mes_click());
            textTitle.setOnLongClickListener(new processor_click());

            listView = (ListView)findViewById(R.id.listTree);

            // The list is filled before the edit fields are looked up, but the row click handler
            // that reads them is attached afterwards, so they are set by the time a row can be
            // tapped.
            reload();

            editOrigin = (ArbDBEditText)findViewById(R.id.editOrigin);
            editContrast = (ArbDBEditText)findViewById(R.id.editContrast);

            ((ArbDbButton)findViewById(R.id.butAdd)).setOnClickListener(new save_clicker());

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try
                    {
                        // Storing the position lets getView paint this row in the select colour;
                        // refresh then redraws so the highlight moves.
                        adapter.selectRow = position;

                        editOrigin.setText(adapter.rows[position].Name);
                        editContrast.setText(adapter.rows[position].Value);

                        adapter.refresh();
                    }
                    catch (Exception ex)
                    {
                        Global.addError("Acc346", ex);
                    }
                }

            });
        }
        catch (Exception ex)
        {
            Global.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    public class menu_click implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

            finish();
        }
    }

    public class refresh_click implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

            // Builds a new adapter from the database, which also clears the selection because a
            // new adapter starts at -1.
            reload();
        }
    }

    public void reload()
    {
        // The dialog stays up while the query runs and is cancelled in the finally block whether
        // the load succeeds or throws.
        final ProgressDialog progBar = ProgressDialog.show(this, "", Global.getLang(R.string.loading_please_wait), true);

        Thread trd = new Thread() {
            @Override
            public void run() {

                try
                {
                    // The adapter's constructor runs the database query, so it is built on this
                    // worker thread; only setAdapter is posted to the UI thread, where views must
                    // be touched.
                    adapter = new SettingRenameAdapter(SettingRename.this);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            listView.setAdapter(adapter);
                        }
                    });
                }
                catch (Exception ex)
                {
                    Global.addError("Acc346", ex);
                }
                finally
                {
                    progBar.cancel();
                }
            }
        };

        trd.start();
    }

    private class save_clicker implements View.OnClickListener
    {

        @Override
        public void onClick(View view) {

            try {

                String strOrigin = editOrigin.getStr();
                String strContrast = editContrast.getStr();

                // Both fields must be non-empty; otherwise nothing is written and the list is only
                // reloaded.
                if (!strOrigin.equals("") && !strContrast.equals(""))
                {
                    // Quotes are doubled so the name is taken as a literal
                    Global.con().execSQL("delete from Translation where Name = '" + strOrigin.replace("'", "''") + "'");

                    // Deleting first keeps one row per name: saving 'Sales', stored at Number 3
                    // while the largest Number is 7, removes it and inserts it again as Number 8,
                    // so it moves to the end of the list, which is ordered by Number.
                    int Number = Global.getMaxNumber("Translation") + 1;

                    ArbDbStatement stmt = Global.con().compileStatement(
                            " insert into Translation  (Number, GUID, Name, Value," +
                                    "ModifiedDate, UserGUID)" +

                                    "  values " +
                                    "  (?, ?, ?, ?, ?, ?) ");

                    stmt.bindInt(1, Number);
                    stmt.bindGuid(2, Global.newGuid());
                    stmt.bindStr(3, strOrigin);
                    stmt.bindStr(4, strContrast);

                    stmt.bindDateTime(5, Global.getDateTimeNow());
                    stmt.bindGuid(6, Global.userGUID);

                    stmt.executeInsert();
                    // the new text shows at once: on the home, rebuilt, and on the screens opened next
                    Global.reloadTranslation();
                    Global.act.changeSetting();
                }

                // Runs after every click, so the list is rebuilt and the selection cleared even
                // when nothing was saved.
                reload();
            }
            catch (Exception ex)
            {
                Global.addError("Acc346", ex);
            }
        }
    }

}
