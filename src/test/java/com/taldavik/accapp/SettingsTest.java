package com.taldavik.accapp;

import static com.taldavik.accapp.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbProcessorActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbprintermhm.ArbPrinterMHMClass;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import escpos.NetworkPrinter;

/**
 * Settings & tools as the home menu opens it: its pages save what the program reads, backup and
 * restore, the repairs, the import/export, the printing of each document to the network printer;
 * activation and the home's tools.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static final String PRINTER = PosTest.PRINTER;
    static final String POS_BILL = "C0A80001-0000-4000-8000-0000000000C1";

    static SettingMain openSettings(MainActivity act) throws Exception {
        menu(act, act.getString(R.string.settings_tools));
        return (SettingMain) startNext(act);
    }

    static Activity open(Activity main, String button) throws Exception {
        find(main.getWindow().getDecorView(), button).get(0).performClick();
        return startNext(main);
    }

    /** The page's menu button asks whether to save; OK saves and closes the page. */
    static void save(final Activity page) throws Exception {
        page.findViewById(R.id.imageMenu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(page::isFinishing);
    }

    static void waitProgress() throws Exception {
        waitFor(() -> !(dialog() instanceof ProgressDialog));
    }

    /** The network printer on this machine (port 9100), once another test has let it go. */
    static NetworkPrinter printer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new NetworkPrinter("localhost", 9100);
            } catch (java.net.BindException e) {
                if (i == 1200)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    static String stored(String key, String owner) {
        return ArbDbSetting.getStr(Global.con(), key, "", owner, false);
    }

    @Test
    public void settingsPagesKeepWhatTheProgramReads() throws Exception {
        final MainActivity act = home();
        String errors = ArbSQLGlobal.messageError;
        SettingMain main = openSettings(act);

        // the settings part shows its buttons; demo mode leaves out default accounts, rename and server,
        // and the clinic with its part (EMR)
        View parts = main.findViewById(R.id.layout_parts);
        for (int id : new int[]{R.string.general_setting, R.string.default_setting, R.string.pos_setting, R.string.print_setting,
                R.string.backup, R.string.restore_backups, R.string.import_export, R.string.recycle_balances, R.string.rebuild_database})
            assertTrue(act.getString(id), find(parts, act.getString(id)).get(0).isShown());
        for (int id : new int[]{R.string.accounts_setting, R.string.acc_rename, R.string.server_setting, R.string.clinic_setting})
            assertEquals(0, find(parts, act.getString(id)).size());

        // default settings: the stock warnings the POS reads are stored with the other settings
        SettingDefault def = (SettingDefault) open(main, act.getString(R.string.default_setting));
        for (CheckBox check : new CheckBox[]{def.matWorthlessWarning, def.matMinimumWarning, def.matMaximumWarning, def.matOrderWarning})
            check.setChecked(true);
        save(def);
        for (String key : new String[]{"isMatNegativeWarning", "isMatMinimumWarning", "isMatMaximumWarning", "isMatOrderWarning"})
            assertEquals(key, "true", stored(key, ZERO));

        // POS settings: without the quick balances the home hides them
        assertEquals(View.VISIBLE, act.findViewById(R.id.textBalanceAcc).getVisibility());
        SettingPOS pos = (SettingPOS) open(main, act.getString(R.string.pos_setting));
        pos.showBalancesQuick.setChecked(false);
        save(pos);
        waitFor(() -> act.findViewById(R.id.textBalanceAcc).getVisibility() == View.GONE);

        // print settings: centred reports off, no preview, the orders' printer; read again at the next login
        SettingPrinter print = (SettingPrinter) open(main, act.getString(R.string.print_setting));
        print.reportCenterCheck.setChecked(false);
        print.printPreviewCheck.setChecked(false);
        print.printerOrdersDefEdit.setText("Printer");
        print.printerOrdersDefEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        save(print);
        Setting.isReportCenter = true;
        Setting.reloadSetting();
        assertFalse(Setting.isReportCenter);
        assertFalse(Setting.isPrintPreview);
        assertEquals(PRINTER, Setting.printerOrdersDef);
        print = (SettingPrinter) open(main, act.getString(R.string.print_setting));
        assertFalse(print.reportCenterCheck.isChecked());
        print.quit();

        // the developer settings open on a long press of the title
        main.findViewById(R.id.textTitle).performLongClick();
        assertTrue(startNext(main) instanceof SettingDeveloper);

        // each patterns button opens its card with the type of pattern
        Object[] patterns = {R.string.pos, CardPosPatterns.class, -1, R.string.pos_bonds, CardPosBondsPatterns.class, 4,
                R.string.bills, CardBillsPatterns.class, 1, R.string.standard_bills, CardBillsPatterns.class, 2,
                R.string.smart_input, CardBondsPatterns.class, 0, R.string.bonds, CardBondsPatterns.class, 1,
                R.string.movement_fund, CardBondsPatterns.class, 2, R.string.assembly_and_Disassembly, CardAssemblePatterns.class, 2};
        for (int i = 0; i < patterns.length; i += 3) {
            find(main.findViewById(R.id.layout_patterns), act.getString((Integer) patterns[i])).get(0).performClick();
            Activity card = startNext(act);
            assertEquals(patterns[i + 1], card.getClass());
            assertEquals(patterns[i + 2], card.getIntent().getIntExtra("Type", -1));
            card.finish();
        }

        // import/export: the tables exported to CSV files come back by the import, numbered after a note
        // written since
        find(parts, act.getString(R.string.import_export)).get(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        int notes = Global.con().getCount("Notes", "1 = 1");
        Global.con().execSQL("delete from Notes");
        Global.con().execSQL("insert into Notes (Number, GUID, Code, Name) values (1, '" + Global.newGuid() + "', 'N1', 'New')");
        find(parts, act.getString(R.string.import_export)).get(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(notes + 1, Global.con().getCount("Notes", "1 = 1"));
        assertEquals(notes + 1, (int) Global.con().getDoubleSQL("select count(distinct Number) as N from Notes", "N", 0.0));

        // recycle balances counts the stock again from the documents; the screen closes
        Global.con().execSQL("update Materials set Qty = 99");
        find(parts, act.getString(R.string.recycle_balances)).get(0).performClick();
        waitProgress();
        assertTrue(main.isFinishing());
        assertEquals(0, Global.con().getCount("Materials", "Qty = 99"));

        // rebuild database also writes every bill's entry again
        String entry = Global.con().getValueGuid("Bills", "EntryGUID", "EntryGUID <> '" + ZERO + "'");
        Global.con().execSQL("delete from EntryBondsItems where ParentGUID = '" + entry + "'");
        main = openSettings(act);
        find(main.findViewById(R.id.layout_parts), act.getString(R.string.rebuild_database)).get(0).performClick();
        waitProgress();
        assertTrue(Global.con().getCount("EntryBondsItems", "ParentGUID = '" + entry + "'") > 0);
        assertEquals(errors, ArbSQLGlobal.messageError);
    }

    /**
     * Rename, on a licensed device (demo mode hides it): a renamed text shows on the home and on the
     * screens opened next, and again when the program opens the database anew.
     */
    @Test
    public void renamedTextsShowOnTheHomeAndTheScreens() throws Exception {
        MainActivity act = home();
        String errors = ArbSQLGlobal.messageError;
        ArbDbSecurity.buyApp.isFull = true;
        try {
            SettingRename rename = (SettingRename) open(openSettings(act), act.getString(R.string.acc_rename));
            waitProgress();
            assertEquals(act.getString(R.string.acc_rename), ((TextView) rename.findViewById(R.id.textTitle)).getText().toString());
            for (String[] row : new String[][]{{act.getString(R.string.cards), "Records"}, {act.getString(R.string.card_accounts), "Ledger"}}) {
                ((EditText) rename.findViewById(R.id.editOrigin)).setText(row[0]);
                ((EditText) rename.findViewById(R.id.editContrast)).setText(row[1]);
                rename.findViewById(R.id.butAdd).performClick();
                waitProgress();
            }
            assertEquals(2, Global.con().getCount("Translation", "1 = 1"));
            // the home's part titles are in capitals
            waitFor(() -> find(act.findViewById(R.id.layout_parts), "RECORDS").size() == 1);
            assertEquals(0, find(act.findViewById(R.id.layout_parts), act.getString(R.string.cards).toUpperCase()).size());
            Activity accounts = openFromHome(act, "Ledger");
            assertEquals("Ledger", ((TextView) accounts.findViewById(R.id.textTitle)).getText().toString());

            // the program started again on this device (a new process: no texts held) opens its database by
            // itself; the admin's login
            ArbDbGlobal.translation = null;
            final MainActivity again = start();
            waitFor(() -> dialog() != null && !(dialog() instanceof ProgressDialog));
            login(dialog(), "admin", "");
            waitFor(() -> find(again.findViewById(R.id.layout_parts), "RECORDS").size() == 1);
        } finally {
            ArbDbSecurity.buyApp = new ArbDbClass.BuyApp();
        }
        assertEquals(errors, ArbSQLGlobal.messageError);
    }

    /** Each kind of document goes through ArbDbPrinterGlobal to the printer of its Printers row. */
    @Test
    public void printingEachDocumentReachesTheNetworkPrinter() throws Exception {
        final MainActivity act = home();
        Global.con().execSQL("update Printers set Company = 1, Contact = 1, Server = 'localhost', IsPrintImage = 0 where GUID = '" + PRINTER + "'");
        Setting.isPrintPreview = false;
        Setting.printerOrdersDef = PRINTER;
        final String user = Global.userGUID;
        final String bill = Global.con().getValueGuid("Bills", "GUID", "1 = 1");
        Global.con().execSQL("update Pos set TaxID = 1 where GUID = '" + POS_BILL + "'");
        Global.con().execSQL("insert into Bonds (Number, GUID, AccountGUID, BondsPatternsGUID, Date, Notes) values (1, 'B0000000-0000-0000-0000-000000000001',"
                + " '" + Setting.accBox + "', '8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2', '2021-01-10 00:00:00', 'Bond')");
        Global.con().execSQL("insert into PosBonds (Number, GUID, AccountGUID, ContraAccGUID, Date, Debit, Notes) values (1, 'B0000000-0000-0000-0000-000000000002',"
                + " '" + Setting.accBox + "', '" + Setting.accBank + "', '2021-01-10 00:00:00', 5, 'POS bond')");
        Runnable[] jobs = {
                () -> Global.printerGlobal.printPOS1(act, POS_BILL, PRINTER, false, false, user, false, false),
                () -> Global.printerGlobal.printOrder(act, POS_BILL, null, false, false),
                () -> Global.printerGlobal.printCancel(act, "'" + POS_BILL + "'", PRINTER, false, false),
                () -> Global.printerGlobal.printBill(act, bill, PRINTER, false, user, false, false, false),
                () -> Global.printerGlobal.printTaxID(act, 1, PRINTER, false, user, false),
                () -> Global.printerGlobal.printBond(act, "B0000000-0000-0000-0000-000000000001", PRINTER, false, user, false),
                () -> Global.printerGlobal.printBondPos(act, "B0000000-0000-0000-0000-000000000002", false, user, false),
                () -> Global.printerGlobal.printBarcode(act, PRINTER, "123456", 2, 60, ArbPrinterMHMClass.AlignmentPrinter.Center, 73, 0, "Label", 1),
                () -> Global.printerGlobal.printReport(act, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), PRINTER)};
        String errors = ArbSQLGlobal.messageError;
        try (NetworkPrinter device = printer()) {
            for (int i = 0; i < jobs.length; i++) {
                final int before = device.received().length;
                jobs[i].run();
                waitFor(() -> device.received().length > before);
            }
        }
        assertEquals(1, Global.con().getCount("Bills", "IsPrinted = 1 and GUID = '" + bill + "'"));
        waitFor(() -> Global.con().getCount("PosItems", "Printer = 0 and ParentGUID = '" + POS_BILL + "'") == 0);
        assertEquals(errors, ArbSQLGlobal.messageError);
    }

    @Test
    public void backupRestoredIntoAFreshDatabaseAndBackupToTheFolderAndDrive() throws Exception {
        MainActivity act = home();
        String errors = ArbSQLGlobal.messageError;
        int materials = Global.con().getCount("Materials", "1 = 1");

        // backup now: a copy of the database, shared
        SettingMain main = openSettings(act);
        find(main.findViewById(R.id.layout_parts), act.getString(R.string.backup)).get(0).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri backup = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertTrue(read(backup).length > 2024);
        main.finish();

        // a fresh SQLite database added in the databases management, left empty
        ServerSyncTest.addAndOpen(act, 0, "Fresh");
        chooseEnglish();
        login(dialog(), "admin", "");
        waitFor(() -> dialogHas(R.id.buttonEmpty));
        dialog().findViewById(R.id.buttonEmpty).performClick();
        waitFor(() -> dialog() == null);
        assertEquals("Fresh", Global.con().connection.database);
        assertEquals(0, Global.con().getCount("Materials", "1 = 1"));

        // the backup picked in the file manager is restored into it; opened again from the list of
        // databases, it holds the data of the backup
        final SettingMain restore = openSettings(act);
        find(restore.findViewById(R.id.layout_parts), act.getString(R.string.restore_backups)).get(0).performClick();
        click(dialog(), act.getString(R.string.acc_cancel));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(restore).getNextStartedActivityForResult();
        while (pick.requestCode != 20)
            pick = shadowOf(restore).getNextStartedActivityForResult();
        shadowOf(restore).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(backup));
        waitFor(() -> restore.isFinishing() && dialog() != null);
        assertNull(Global.con());
        click(dialog(), "OK");
        waitFor(() -> dialog() != null && !(dialog() instanceof ProgressDialog));
        login(dialog(), "admin", "");
        assertEquals("Fresh", Global.con().connection.database);
        assertEquals(materials, Global.con().getCount("Materials", "1 = 1"));

        // the general settings' backup: in the backup folder, uploaded to Drive and handed to OneDrive
        Activity general = open(openSettings(act), act.getString(R.string.general_setting));
        ((CheckBox) general.findViewById(R.id.checkServerBackup)).setChecked(true);
        ((CheckBox) general.findViewById(R.id.checkOneBackup)).setChecked(true);
        find(general.getWindow().getDecorView(), act.getString(R.string.backup)).get(0).performClick();
        final File drive = new File(general.getFilesDir(), "drive");
        waitFor(() -> drive.list() != null && drive.list().length == 1);
        assertTrue(drive.list()[0].startsWith("auto_Fresh_"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent oneDrive = shadowOf(general).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri auto = oneDrive.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertTrue(auto.getLastPathSegment().startsWith("Fresh_"));
        assertTrue(read(auto).length > 2024);
        assertEquals(errors, ArbSQLGlobal.messageError);
    }

    @Test
    public void activationRefusesAWrongKeyAndTheHomeTools() throws Exception {
        final MainActivity act = home();
        assertEquals(View.VISIBLE, act.findViewById(R.id.linearActive).getVisibility());

        // without the phone's permission the first taps only ask for it; then the device's code shows
        act.findViewById(R.id.imageActive).performClick();
        assertNull(dialog());
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        act.findViewById(R.id.imageActive).performClick();
        Dialog active = dialog();
        String code = ArbDbSecurity.getEncryptIMEI(act);
        assertFalse(code.equals(""));
        assertEquals(1, find(active.getWindow().getDecorView(), code).size());

        // a wrong key is refused and not kept; the licence server cannot be reached; demo mode stays
        ((EditText) find(active.getWindow().getDecorView(), null).get(0)).setText("ABCD-1234-EFGH");
        click(active, act.getString(R.string.manual_activation));
        assertTrue(active.isShowing());
        assertEquals("", ArbDbSetting.keyRegister);
        final String errors = ArbSQLGlobal.messageError;
        click(active, act.getString(R.string.register));
        waitFor(() -> ArbSQLGlobal.messageError.length() > errors.length());
        assertTrue(ArbSQLGlobal.messageError.contains("license-server.example"));
        assertTrue(ArbDbSecurity.isDemo());
        active.dismiss();

        // the log viewer on a long press of the title; about and what's new
        act.findViewById(R.id.textTitle).performLongClick();
        assertTrue(startNext(act) instanceof ArbDbProcessorActivity);
        Global.showAbout();
        assertNotNull(dialog());
        act.showNewWhat();
        assertTrue(startNext(act) instanceof NewWhatActivity);

        // a theme colour is kept for the user
        act.findViewById(R.id.imageGreen).performClick();
        assertEquals(2, Setting.getInt("styleIndex", -1, Global.userGUID));

        // a long press on a home button adds it to the favourites
        find(act.findViewById(R.id.layout_parts), act.getString(R.string.card_accounts)).get(0).performLongClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), act.getString(R.string.mes_want_add_favorites)).size() == 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Global.con().getCount("Fav", "ButGUID = 'card_accounts' and UserGUID = '" + Global.userGUID + "'") == 1);

        // logout goes back to the splash and the login
        menu(act, act.getString(R.string.logout));
        assertEquals(View.VISIBLE, act.findViewById(R.id.linearLayoutSplash).getVisibility());
        assertEquals("", ArbDbSetting.loginUserName);
    }
}
