package com.taldavik.accapp;

import static com.taldavik.accapp.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import escpos.NetworkPrinter;

/**
 * Other databases from the databases management: this device's built-in server reached by a client
 * over loopback, a MySQL database on MariaDB, and the sync of each with this device.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    static ListView list(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = list(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Databases management: adds a database of this type (the list's type index) with these fields
     * (name, server, database, user, password, port), selects it and opens it.
     */
    static void addAndOpen(MainActivity act, int type, String... fields) throws Exception {
        menu(act, act.getString(R.string.databases_management));
        final Dialog databases = dialog();
        click(databases, act.getString(R.string.add));
        Dialog field = dialog();
        ArrayList<View> edits = find(field.getWindow().getDecorView(), null);
        ((Spinner) ((ViewGroup) edits.get(0).getParent()).getChildAt(0)).setSelection(type);
        for (int i = 0; i < fields.length; i++)
            ((EditText) edits.get(i)).setText(fields[i]);
        click(field, "OK");
        ListView rows = list(databases.getWindow().getDecorView());
        int row = rows.getAdapter().getCount() - 1;
        rows.performItemClick(null, row, row);
        click(databases, "OK");
        waitFor(() -> dialog() != null && dialog() != databases && !(dialog() instanceof ProgressDialog));
    }

    static void runMenu(MainActivity act, int row) throws Exception {
        menu(act, act.getString(row));
        waitFor(() -> !(dialog() instanceof ProgressDialog));
    }

    @Test
    public void clientOfThisDeviceIsAnsweredByItsServerOverLoopback() throws Exception {
        // the device's register has its servers on (their settings page is locked in demo mode)
        ArbDbSetting.isRunServerSQL = true;
        ArbDbSetting.isRunServerHosts = true;
        MainActivity act = home();
        try {
            String errors = ArbSQLGlobal.messageError;
            assertEquals(View.VISIBLE, act.findViewById(R.id.imageServer).getVisibility());
            assertNotNull(act.hostsSQL);
            int materials = Global.con().getCount("Materials", "1 = 1");
            Global.con().execSQL("update Printers set Company = 1, Contact = 1, Server = 'localhost', IsPrintImage = 0 where GUID = '" + PosTest.PRINTER + "'");

            // a client of another device: this one, at its server's port
            addAndOpen(act, 4, "Other device", "localhost", "", "", "", Integer.toString(Setting.portSQL));
            login(dialog(), "admin", "");
            assertEquals(ArbSQLClass.TypeSQL.ClientSQL, Global.getTypeCon());
            assertEquals(materials, Global.con().getCount("Materials", "1 = 1"));

            // the server's list of connected devices shows the client
            act.findViewById(R.id.imageServer).performClick();
            ServerAdapter clients = (ServerAdapter) list(dialog().getWindow().getDecorView()).getAdapter();
            assertEquals(1, clients.getCount());
            assertEquals(ArbDbGlobal.conApp.getIP(), clients.row[0].server);
            dialog().dismiss();

            // printing via the server device: a receipt printed by the client's POS comes out of the
            // server's printer
            Setting.isPrintBillServer = true;
            Setting.isPrintPreview = false;
            ArrayList<View> posButtons = find(act.findViewById(R.id.layout_parts), "POS");
            posButtons.get(posButtons.size() - 1).performClick();
            POS pos = (POS) startNext(act);
            try (NetworkPrinter device = SettingsTest.printer()) {
                pos.printPOS(SettingsTest.POS_BILL, ZERO, false, false, Global.userGUID, false);
                waitFor(() -> new String(device.received(), StandardCharsets.ISO_8859_1).contains("8.5"));
            }

            // sync: the main database's rows come into this device's sync database; then its images
            runMenu(act, R.string.sync);
            assertEquals(materials, ArbDbGlobal.conSyncMaster().getCount("Materials", "1 = 1"));
            runMenu(act, R.string.sync_image);
            assertEquals(errors, ArbSQLGlobal.messageError);
        } finally {
            act.serverSQL.close();
            act.hostsSQL.close();
            ArbDbSetting.isRunServerSQL = false;
            ArbDbSetting.isRunServerHosts = false;
            Setting.isPrintBillServer = false;
        }
    }

    @Test
    public void mySqlDatabaseOnMariaDBUpdatedAndSynced() throws Exception {
        MainActivity act = home();
        String errors = ArbSQLGlobal.messageError;
        String name = "arbtest_" + System.nanoTime();
        addAndOpen(act, 1, "Office", "localhost", name, "arbtest", "arbtest");
        try {
            // a new database on the server: the scripts make it, then the language, login and trial data
            chooseEnglish();
            login(dialog(), "admin", "");
            chooseTrial();
            assertEquals(ArbSQLClass.TypeSQL.MySQL, Global.getTypeCon());
            int materials = Global.con().getCount("Materials", "1 = 1");
            assertTrue(materials > 0);

            // update database (the repair) runs on MySQL; sync copies the main database to this device
            Global.con().execSQL("update Materials set Qty = 99");
            runMenu(act, R.string.update_database);
            assertEquals(0, Global.con().getCount("Materials", "Qty = 99"));
            runMenu(act, R.string.sync);
            assertEquals(materials, ArbDbGlobal.conSyncMaster().getCount("Materials", "1 = 1"));
            assertEquals(errors, ArbSQLGlobal.messageError);
        } finally {
            Global.con().execSQL("drop database " + name);
        }
    }
}
