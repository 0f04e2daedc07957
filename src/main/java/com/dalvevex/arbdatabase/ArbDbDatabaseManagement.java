/*
 * Lists the saved database connections from the local table db, lets the user add or edit one and
 * opens the selected one, online or offline. execute must run first: it opens the local Database
 * file and builds the non-cancelable list dialog (createDialog), which supplies list and
 * butOffline to reloadDatabase. OK and Offline copy the adapter's selected row into the shared
 * main connection and hand it to the activity. Add and row edits open a second field dialog, which
 * setInfoDatabase can fill from a scanned card and saveField writes back to db, with fieldGUID
 * choosing insert or update.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * The list of databases (table db of the local Database file): add, modify, remove (in
 * ArbDbDatabaseAdapter), select and open one, online or offline. Type codes as the adapter reads
 * them: 0 SQLite2, 1 MySQL, 2 MSSQL, 3 Web, 4 ClientSQL. A database that opened once is opened
 * again without the list (ArbDbSetting.isLogAutomaticallyDB).
 */
public class ArbDbDatabaseManagement {

    /**
     * The order follows the type codes 0 to 4, so a spinner position is the code saved in Type and
     * the one getTypeCode returns.
     */
    private static final String[] typeNames = {"SQLite", "MySQL", "MS SQL Server", "Web", "Client"};

    private ArbDbMainActivity act;
    private Dialog dialog, dialogField;
    private ListView list;
    private Button butOffline;
    private ArbDbDatabaseAdapter adapter;
    private ArbDBEditText editText, editServer, editDatabase, editUsername, editPassword, editPort;
    private Spinner spinnerType;
    /**
     * Empty while the field dialog describes a new database; otherwise the GUID of the row being
     * edited, which makes saveField update instead of insert.
     */
    private String fieldGUID = "";

    /**
     * Shows the list, with text as a message when it is not empty. A new manager opens the saved
     * database at once when isLogAutomaticallyDB is set.
     */
    public void execute(boolean isNew, String text) {
        try {
            act = ArbDbGlobal.activity;
            // The local file must be open before the adapter reads table db and before saveField
            // writes to it.
            if (ArbDbGlobal.conDB == null)
                ArbDbGlobal.openConnectionDB1(act);
            // Without isNew the dialog built earlier is reused; reloadDatabase depends on the list
            // and butOffline that createDialog sets.
            if (isNew || dialog == null)
                createDialog();
            // A new adapter re-reads table db, so rows added or changed since the last call are
            // listed.
            reloadDatabase();
            if (!text.equals(""))
                ArbDbGlobal.showMes(text);
            // The automatic open needs a selected row in range, e.g. with 3 rows a selectRow of -1
            // or 3 shows the list instead.
            if (isNew && ArbDbSetting.isLogAutomaticallyDB && adapter.selectRow >= 0
                    && adapter.selectRow < adapter.getCountRow()) {
                openDB();
                // Returning here skips dialog.show, so the list never appears.
                return;
            }
            dialog.show();
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB374", ex);
        }
    }

    public void reloadDatabase() {
        // Each reload replaces the adapter, so selectRow is read from the new one afterwards.
        adapter = new ArbDbDatabaseAdapter(act, list, this, butOffline);
        list.setAdapter(adapter);
    }

    /**
     * Opens the selected database in place of the current one.
     */
    public void openDB() {
        // An out-of-range selection (none chosen, or an empty list) only shows a message and
        // leaves the dialog open.
        int i = adapter.selectRow;
        if (i < 0 || i >= adapter.getCountRow()) {
            ArbDbGlobal.showMes(R.string.meg_please_check_connection_settings);
            return;
        }
        ArbDbDatabaseAdapter.TDatabase row = adapter.row[i];
        // The row is copied into the shared main connection object itself, so any code holding
        // typeConnectionMain sees the new values.
        ArbSQLClass.TConnection con = ArbDbGlobal.typeConnectionMain;
        con.type = row.type;
        con.text = row.text;
        con.server = row.server;
        con.database = row.database;
        con.username = row.username;
        con.password = row.password;
        con.port = row.port;
        // The chosen index is stored and written with the other settings before the dialog closes.
        ArbDbSetting.indexSelectDB = i;
        ArbDbSetting.writeRegister();
        dialog.dismiss();
        // When the activity's openDB returns false, openConnection is called instead.
        if (!act.openDB(con))
            act.openConnection();
    }

    /**
     * Field dialog of row pos, or of a new database when pos is -1.
     */
    public void showField(int pos) {
        // A new dialog on every call; the edit fields and spinner below are replaced, and
        // saveField and setInfoDatabase use these latest ones.
        dialogField = new Dialog(act);
        dialogField.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        spinnerType = new Spinner(act);
        spinnerType.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, typeNames));
        layout.addView(spinnerType);
        editText = addEdit(layout, ArbDbGlobal.getLang(R.string.database));
        editServer = addEdit(layout, ArbDbGlobal.getLang(R.string.server));
        editDatabase = addEdit(layout, "Database");
        editUsername = addEdit(layout, ArbDbGlobal.getLang(R.string.user));
        editPassword = addEdit(layout, "Password");
        editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editPort = addEdit(layout, "Port");
        editPort.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Reset first, so adding after an edit cannot update the previously edited row.
        fieldGUID = "";
        if (pos >= 0) {
            ArbDbDatabaseAdapter.TDatabase row = adapter.row[pos];
            fieldGUID = row.guid;
            // The stored enum is turned back into a spinner position; any type not matched by
            // getTypeCode shows as position 0.
            spinnerType.setSelection(getTypeCode(row.type));
            editText.setText(row.text);
            editServer.setText(row.server);
            editDatabase.setText(row.database);
            editUsername.setText(row.username);
            editPassword.setText(row.password);
            // A port of 0 is shown empty; saveField turns the text back into a number with
            // StrToInt.
            editPort.setText(row.port == 0 ? "" : Integer.toString(row.port));
        }
        LinearLayout buttons = new LinearLayout(act);
        buttons.addView(getButton(ArbDbGlobal.getLang("OK"), new View.OnClickListener() {
            public void onClick(View v) {
                // On false the dialog stays open so the name can be entered.
                if (saveField())
                    dialogField.dismiss();
            }
        }));
        buttons.addView(getButton(ArbDbGlobal.getLang(R.string.barcode), new View.OnClickListener() {
            public void onClick(View v) {
                // Request code 8 keeps this scan apart from the login card's 9.
                ArbDbGlobal.openBarcode(act, 8);
            }
        }));
        buttons.addView(getButton(ArbDbGlobal.getLang("Cancel"), new View.OnClickListener() {
            public void onClick(View v) {
                dialogField.dismiss();
            }
        }));
        layout.addView(buttons);
        dialogField.setContentView(layout);
        dialogField.show();
    }

    /**
     * A scanned database card: Text;Type;Server;Database;Username;Password;Port, trailing parts
     * may be left out.
     */
    public void setInfoDatabase(String info) {
        // A scan that arrives when no field dialog is showing is ignored.
        if (dialogField == null || !dialogField.isShowing() || info == null)
            return;
        // A limit of -1 keeps trailing empty parts: "Shop;1;;" clears server and database, while
        // "Shop;1;host" sets name, type 1 and server and leaves the rest unchanged.
        String[] part = info.split(";", -1);
        // Indexes follow the card layout; slot 1 is null because the type goes to the spinner.
        ArbDBEditText[] edits = {editText, null, editServer, editDatabase, editUsername, editPassword, editPort};
        for (int i = 0; i < part.length && i < edits.length; i++) {
            if (i == 1)
                spinnerType.setSelection(Math.max(0, Math.min(4, ArbConvert.StrToInt(part[1].trim()))));
            else
                edits[i].setText(part[i].trim());
        }
    }

    /**
     * Writes the field dialog into db; false, with a message, when the name is missing.
     */
    public boolean saveField() {
        try {
            String text = editText.getStr().trim();
            if (text.equals("")) {
                ArbDbGlobal.showMes(R.string.meg_check_name);
                return false;
            }
            // An empty database name falls back to the name, e.g. Text "Shop" stores Database
            // "Shop".
            String database = editDatabase.getStr().trim().equals("") ? text : editDatabase.getStr().trim();
            String sql;
            // An insert binds all 11 parameters; an update binds only the first 7, with the GUID
            // as parameter 8.
            if (fieldGUID.equals(""))
                sql = " insert into db (Text, Server, [Database], Username, Password, Type, Port, Number, Date, IsView, GUID) "
                        + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            else
                sql = " update db set Text = ?, Server = ?, [Database] = ?, Username = ?, Password = ?, Type = ?, Port = ? "
                        + " where GUID = ? ";
            ArbDbStatement stmt = ArbDbGlobal.conDB.compileStatement(sql);
            stmt.bindStr(1, text);
            stmt.bindStr(2, editServer.getStr().trim());
            stmt.bindStr(3, database);
            stmt.bindStr(4, editUsername.getStr().trim());
            // Unlike the other fields, the password is not trimmed, so spaces are kept as typed.
            stmt.bindStr(5, editPassword.getStr());
            stmt.bindInt(6, spinnerType.getSelectedItemPosition());
            stmt.bindInt(7, ArbConvert.StrToInt(editPort.getStr().trim()));
            if (fieldGUID.equals("")) {
                // Number is one above the current maximum, e.g. 5 gives 6.
                stmt.bindInt(8, ArbDbGlobal.conDB.getValueMax("db", "Number", "") + 1);
                stmt.bindStr(9, ArbDbGlobal.getDateNow());
                stmt.bindBool(10, true);
                stmt.bindStr(11, ArbDbGlobal.newGuid());
                stmt.executeInsert();
            } else {
                stmt.bindStr(8, fieldGUID);
                stmt.executeUpdate();
            }
            // The list is rebuilt so the saved row shows at once.
            reloadDatabase();
            return true;
        } catch (Exception ex) {
            // Returning false keeps the field dialog open.
            ArbDbGlobal.addError("DB375", ex);
            return false;
        }
    }

    private void createDialog() {
        dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        TextView textTitle = new TextView(act);
        textTitle.setText(ArbDbGlobal.getLang(R.string.databases_management));
        layout.addView(textTitle);
        list = new ListView(act);
        // Height 0 with weight 1 lets the list take the space left above the buttons.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(act);
        buttons.addView(getButton(ArbDbGlobal.getLang("OK"), new View.OnClickListener() {
            public void onClick(View v) {
                openDB();
            }
        }));
        butOffline = getButton("Offline", new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set before openDB; closeDB in the main activity clears it again.
                ArbDbGlobal.isConOffline1 = true;
                openDB();
            }
        });
        buttons.addView(butOffline);
        buttons.addView(getButton(ArbDbGlobal.getLang(R.string.add), new View.OnClickListener() {
            public void onClick(View v) {
                showField(-1);
            }
        }));
        buttons.addView(getButton(ArbDbGlobal.getLang("Cancel"), new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling with no app database open ends the program, since nothing else is
                // left to show.
                if (ArbDbGlobal.conApp == null)
                    act.closeAll();
            }
        }));
        layout.addView(buttons);
        dialog.setContentView(layout);
        // Only the buttons can close the list.
        dialog.setCancelable(false);
    }

    private ArbDBEditText addEdit(LinearLayout layout, String hint) {
        ArbDBEditText edit = new ArbDBEditText(act);
        edit.setHint(hint);
        edit.setSingleLine(true);
        layout.addView(edit);
        return edit;
    }

    private Button getButton(String text, View.OnClickListener listener) {
        Button button = new Button(act);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * The inverse of the spinner order; SQLite and any unmatched type give 0.
     */
    private static int getTypeCode(ArbSQLClass.TypeSQL type) {
        if (type == ArbSQLClass.TypeSQL.MySQL) return 1;
        if (type == ArbSQLClass.TypeSQL.MSSQL) return 2;
        if (type == ArbSQLClass.TypeSQL.Web) return 3;
        if (type == ArbSQLClass.TypeSQL.ClientSQL) return 4;
        return 0;
    }
}
