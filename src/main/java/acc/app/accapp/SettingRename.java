/*
 * Lists name and value pairs through a RenameAdapter and writes new pairs into the Translation
 * table. loadTree builds the adapter on a background thread and attaches it to treeList on the UI
 * thread; it runs at start, on the refresh icon and after every Add. Tapping a row copies its name
 * and value into the two edits. Add then deletes any row with that name before inserting the pair,
 * so editing a tapped row replaces it.
 */
package acc.app.accapp;

import core.RenameAdapter;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.BaseActivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class SettingRename extends BaseActivity {

    public ListView treeList;
    /**
     * Replaced by a new instance on each loadTree; the row click handler reads items and
     * selectedIndex from whichever instance is current.
     */
    public RenameAdapter adapter;
    public ArbDBEditText originEdit,contrastEdit;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_rename);
        try {
            setLayoutColorAndLang();

            /************** TITLEBAR ****************/
            ImageView imgBack = (ImageView) findViewById(R.id.imageMenu);
            imgBack.setOnClickListener(new BackClickListener());
            final ImageView imgRefresh = (ImageView) findViewById(R.id.imageRefresh);
            imgRefresh.setOnClickListener(new RefreshClickListener());

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(getLang(R.string.acc_rename));
            textTitle.setOnClickListener(new TitleClickListener());
            textTitle.setOnLongClickListener(new TitleLongClickListener());

            treeList = (ListView) findViewById(R.id.listTree);
            // The load starts before the two edits are looked up; the worker thread touches only
            // the adapter and treeList, not the edits.
            this.loadTree();
            originEdit = findViewById(R.id.editOrigin);
            contrastEdit = findViewById(R.id.editContrast);

            ArbDbButton butAdd = (ArbDbButton) findViewById(R.id.butAdd);
            butAdd.setOnClickListener(new AddClickListener());

            treeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> arg0,
                                        final View arg1, final int arg2, final long arg3) {
                    try {
                        // arg2 is the tapped row position, used both as the selection index and as
                        // the index into items.
                        adapter.selectedIndex = arg2;
                        originEdit.setText(adapter.items[arg2].name);
                        // The value is cast to String, so an item holding another type throws here
                        // and is logged under Acc1174, with the origin edit already filled.
                        contrastEdit.setText((String) adapter.items[arg2].value);
                        adapter.refresh();
                    } catch (final Exception e) {
                        ArbGlobal.addError("Acc1174", e);
                    }
                }
            });

        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            // Any failure while building the screen logs Acc330 and closes it through
            // errorSettingClose.
            this.errorSettingClose();
        }
    }
    public final void loadTree() {
        // The dialog is indeterminate and shown before the worker starts; the worker cancels it in
        // finally, so it closes whether the adapter builds or throws.
        final ProgressDialog loading = ProgressDialog.show(this, "",AppContext.getLangText(R.string.loading_please_wait), true);
        Thread mThread = new Thread() {
            @Override
            public void run() {
                try {
                    // The adapter is built off the UI thread, but setAdapter changes a view and so
                    // is posted to the UI thread.
                    adapter = new RenameAdapter(SettingRename.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            treeList.setAdapter(adapter);
                        }
                    });
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1175", e);
                } finally {
                    loading.cancel();
                }
            }
        };
        mThread.start();
    }
    public final class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            loadTree();
        }
    }

    public final class AddClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            try {
                String origin = originEdit.getStr();
                String contrast = contrastEdit.getStr();
                // Both fields must be non-empty; otherwise nothing is written, yet the edits are
                // still cleared and the list reloaded below.
                if(!origin.equals("") && !contrast.equals("")) {
                    // quotes are doubled so the name stays inside the SQL string literal
                    AppContext.getDatabase().execSQL("delete from Translation where Name = '"+origin.replace("'", "''")+"'");
                    // Deleting first keeps one row per name for pairs added here; the new Number
                    // is one above the current maximum, for example 8 when the highest is 7.
                    int translationNumber = AppContext.getMaxNumber("Translation") + 1;
                    ArbDbStatement seedStatement = AppContext.getDatabase()
                            .compileStatement(
                                    " insert into Translation "
                                            + " (Number, GUID, Name, Value," +
                                            "ModifiedDate, UserGUID) "
                                            + " values " + " (?, ?, ?, ?, ?, ?) ");
                    // Parameters follow the column order of the insert: Number, GUID, Name, Value,
                    // ModifiedDate, UserGUID, with a fresh GUID for each insert and the current
                    // AppContext.userGuid last.
                    seedStatement.bindInt(1, translationNumber);
                    seedStatement.bindGuid(2, ArbSQLGlobal.newGuid());
                    seedStatement.bindStr(3, origin);
                    seedStatement.bindStr(4, contrast);
                    seedStatement.bindDateTime(5, AppContext.getDateTimeNow());
                    seedStatement.bindGuid(6, AppContext.userGuid);
                    seedStatement.executeInsert();
                }
                originEdit.clearText();
                contrastEdit.clearText();
                // Reloading builds a new adapter, so the inserted pair appears and the previous
                // selection is dropped with the old adapter.
                loadTree();
            } catch (final Exception e) {
                ArbGlobal.addError("Acc1176", e);
            }
        }
    }
}
