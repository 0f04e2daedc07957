package com.taldavik.accapp;

import static com.taldavik.accapp.UserSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;
import com.taldavik.acclib.CustomersEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import escpos.NetworkPrinter;

/**
 * The reports as the home buttons open them, on the trial data (a cash purchase of 30 from Fresh
 * Food Co, a sale of 17 on credit to Ahmad and a POS bill of 8.5, all on 2021-01-10): options,
 * preview rows and totals, the rows' sources, print, PDF and share.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    static final String SALE = "C0A80001-0000-4000-8000-000000000082";
    static final String SALE_ENTRY = "C0A80001-0000-4000-8000-000000000092";
    static final String AHMAD = "C0A80001-0000-4000-8000-000000000001";
    static final String AHMAD_ACCOUNT = "C0A80001-0000-4000-8000-000000000011";
    static final String CASH_ACCOUNT = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    static final String PAYMENT = "C0A80001-0000-4000-8000-000000000093";

    /**
     * Lets the report load its saved options (on its own thread), sets its dates, presses OK and
     * shows the preview with its rows.
     */
    static ReportPreview preview(final Activity report, String start, String end) throws Exception {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        ((GeneralReport) report).editStartDate.setDate(start);
        ((GeneralReport) report).editEndDate.setDate(end);
        report.findViewById(R.id.arb_db_buttonOK).performClick();
        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        final ReportPreview preview = (ReportPreview) startNext(report);
        waitFor(() -> ((ListView) preview.findViewById(R.id.listReport)).getAdapter() != null);
        return preview;
    }

    static ReportPreview preview(MainActivity act, int button, String start, String end) throws Exception {
        return preview(openFromHome(act, act.getString(button)), start, end);
    }

    static String footer(ReportPreview preview, int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    /** The shown text of the rows in the column of this field. */
    static String[] column(ReportPreview preview, String field) {
        for (int col = 0; col < preview.adapter.colReport.length; col++)
            if (preview.adapter.colReport[col].field.equals(field))
                return Arrays.copyOf(preview.adapter.Row[col], preview.adapter.rowCount);
        return null;
    }

    /** Taps the row twice, as a user opens its sources, and returns the sources dialog. */
    static Dialog sources(ReportPreview preview, int row) {
        ListView list = (ListView) preview.findViewById(R.id.listReport);
        list.performItemClick(null, row, row);
        list.performItemClick(null, row, row);
        return dialog();
    }

    /** The network printer stand-in on port 9100, once another test running here lets it go. */
    static NetworkPrinter printer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new NetworkPrinter("localhost", 9100);
            } catch (java.net.BindException e) {
                if (i == 3000) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** The showing dialog that has this view. */
    static Dialog shown(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(id) != null)
                return dialog;
        return null;
    }

    @Test
    public void everyReportFromItsHomeButtonAndTablesExportImport() throws Exception {
        MainActivity act = home();
        String errors = ArbSQLGlobal.messageError;
        // button, rows, first footer
        Object[] reports = {
                R.string.sales_report, 1, "Net: 8.5",
                R.string.materials_report, 3, "Total: 8.5",
                R.string.parts_report, 1, "Total: 8.5",
                R.string.users_report, 1, "Box: 8.5",
                R.string.vat_report, 1, "Total before tax: 8.5",
                R.string.recycle_bin, 0, "Total debit: 0",
                R.string.account_statement, 9, "Total debtor: 47",
                R.string.balances_customers, 2, "Total debtor: 17",
                R.string.daily_movement_report, 4, "Total: 47",
                R.string.article_movement_report, 4, "Total: 47",
                R.string.materials_inventory_report, 3, "Total: 20",
                R.string.materials_profits_report, 3, "Sales value: 17",
                R.string.bills_profits_report, 1, "Net: 17",
                R.string.bills_report, 2, "Net: 47",
                R.string.report_ledger, 9, "Total debtor: 47",
                R.string.trial_balance, 4, "Total debit: 47",
                R.string.record_usage_status, 0, ""};
        for (int i = 0; i < reports.length; i += 3) {
            String name = act.getString((Integer) reports[i]);
            ReportPreview preview = preview(act, (Integer) reports[i], "2021-01-01", "2021-12-31");
            assertEquals(name, reports[i + 1], preview.adapter.rowCount);
            assertEquals(name, reports[i + 2], footer(preview, R.id.textFooter0));
        }
        assertEquals(errors, ArbSQLGlobal.messageError);

        // the tables exported as text files from the settings' import/export, and imported back
        menu(act, act.getString(R.string.settings_tools));
        Activity settings = startNext(act);
        find(settings.findViewById(R.id.layout_parts), act.getString(R.string.import_export)).get(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File customers = new File(ArbDbSdcard.getDirectoryExternal(), Const.defPath + "Customers.csv");
        String text = new String(Files.readAllBytes(customers.toPath()), "UTF-8");
        assertTrue(text, text.startsWith("GUID,") && text.contains(AHMAD + ",121101,Ahmad,"));
        Global.con().execSQL("delete from Customers where GUID = '" + AHMAD + "'");
        find(settings.findViewById(R.id.layout_parts), act.getString(R.string.import_export)).get(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Ahmad", Global.con().getValueStr("Customers", "Name", "GUID = '" + AHMAD + "'", ""));
        assertEquals(4, Global.con().getCount("Customers", ""));
        assertEquals(errors, ArbSQLGlobal.messageError);
    }

    @Test
    public void rowsOpenTheirSourcesAndPreviewsPrintSaveAndShare() throws Exception {
        MainActivity act = home();
        // the bills report: a row opens its bill
        ReportPreview bills = preview(act, R.string.bills_report, "2021-01-01", "2021-12-31");
        assertArrayEquals(new String[]{"Purchases", "Sales"}, column(bills, "TypeBill"));
        sources(bills, 1).findViewById(R.id.butBill).performClick();
        Intent bill = shadowOf(bills).getNextStartedActivity();
        assertEquals(Bills.class.getName(), bill.getComponent().getClassName());
        assertEquals(SALE, bill.getStringExtra("GUID"));

        // a trial balance row opens the ledger of its account, with only that account's entries
        ReportPreview trial = preview(act, R.string.trial_balance, "2021-01-01", "2021-12-31");
        assertEquals("Ahmad", column(trial, "AccName")[1]);
        sources(trial, 1).findViewById(R.id.butLedgerReport).performClick();
        ReportPreview ledger = preview(startNext(trial), "2021-01-01", "2021-12-31");
        assertEquals("Ahmad", column(ledger, "Date")[0]);
        assertEquals(4, ledger.adapter.rowCount);
        // a daily movement row opens the movement of its material
        ReportPreview daily = preview(act, R.string.daily_movement_report, "2021-01-01", "2021-12-31");
        sources(daily, 0).findViewById(R.id.butArticleMovementReport).performClick();
        ReportPreview juice = preview(startNext(daily), "2021-01-01", "2021-12-31");
        assertArrayEquals(new String[]{"Orange juice", "Orange juice"}, column(juice, "Name"));
        assertArrayEquals(new String[]{"10", ""}, column(juice, "QtyIn"));

        // the recycle bin lists the deleted sale and restores it; its bill opens
        Global.con().execSQL("update Bills set IsRecycleBin = 1 where GUID = '" + SALE + "'");
        Global.con().execSQL("update EntryBonds set IsRecycleBin = 1 where GUID = '" + SALE_ENTRY + "'");
        ReportPreview bin = preview(act, R.string.recycle_bin, "2021-01-01", "2021-12-31");
        assertEquals(1, bin.adapter.rowCount);
        assertEquals("Total debit: 17", footer(bin, R.id.textFooter0));
        sources(bin, 0).findViewById(R.id.butFieldCustomize).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ArbSQLGlobal.messageError, 0, Global.con().getCount("Bills", "IsRecycleBin = 1") + Global.con().getCount("EntryBonds", "IsRecycleBin = 1"));
        assertEquals(SALE, shadowOf(bin).getNextStartedActivity().getStringExtra("GUID"));

        // the record usage status shows who deleted the POS bill, in red
        Global.con().execSQL("insert into UserStatus (Number, GUID, State, TableID, Notes, CardGUID, UserGUID, ModifiedDate) values "
                + "(1, '" + Global.newGuid() + "', 2, 0, '', 'C0A80001-0000-4000-8000-0000000000C1', '" + Global.userGUID + "', '2021-01-11 10:00:00')");
        ReportPreview status = preview(act, R.string.record_usage_status, "2021-01-01", "2021-12-31");
        assertEquals(1, status.adapter.rowCount);
        assertEquals("Delete", column(status, "StateName")[0]);
        assertEquals(Color.RED, status.adapter.color[0]);

        // the bills report printed on the network printer, saved as PDF, shared
        Global.con().execSQL("update Printers set Company = 1, Contact = 1, Server = 'localhost' where GUID = '" + Setting.printerReportsDef + "'");
        final File pdf = new File(ArbDbSdcard.getDirectoryExternal(), Const.defPath + "documents/" + bills.getIntent().getStringExtra("title") + ".pdf");
        try (NetworkPrinter printer = printer()) {
            bills.findViewById(R.id.imagePrint).performClick();
            waitFor(() -> shown(R.id.imagePdf) != null);
            final Dialog preview = shown(R.id.imagePdf);
            preview.findViewById(R.id.imagePrint).performClick();
            waitFor(() -> printer.received().length > 1000);
            // the PDF: the file in the documents folder, opened; its pages are drawn by
            // android.graphics.pdf.PdfDocument, which Robolectric does not host (no native PDF backend)
            preview.findViewById(R.id.imagePdf).performClick();
            waitFor(() -> shadowOf(bills).peekNextStartedActivity() != null);
            Intent open = shadowOf(bills).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("application/pdf", open.getType());
            assertTrue(pdf.exists());
            assertArrayEquals(Files.readAllBytes(pdf.toPath()), read(open.getData()));
            preview.findViewById(R.id.imageShare).performClick();
            waitFor(() -> shadowOf(bills).peekNextStartedActivity() != null);
            Intent share = shadowOf(bills).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertArrayEquals(Files.readAllBytes(pdf.toPath()), read((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)));
        }
    }

    @Test
    public void datesOpeningBalanceAndEmptyResult() throws Exception {
        MainActivity act = home();
        String errors = ArbSQLGlobal.messageError;
        // both date bounds are taken whole: the day of the bills alone shows them, the day after none
        assertEquals(4, preview(act, R.string.daily_movement_report, "2021-01-10", "2021-01-10").adapter.rowCount);
        ReportPreview none = preview(act, R.string.daily_movement_report, "2021-01-11", "2021-12-31");
        assertEquals(0, none.adapter.rowCount);
        assertEquals("Total: 0", footer(none, R.id.textFooter0));
        none = preview(act, R.string.sales_report, "2020-01-01", "2021-01-09");
        assertEquals(0, none.adapter.rowCount);

        // Ahmad pays 10 in cash on 2021-02-01: from that day on, his sale of 17 is the opening balance
        Global.con().execSQL("insert into EntryBonds (Number, GUID, Date, Notes) values (3, '" + PAYMENT + "', '2021-02-01 00:00:00', 'Payment')");
        Global.con().execSQL("insert into EntryBondsItems (Number, GUID, ParentGUID, AccountGUID, Debit, Credit) values "
                + "(1, '" + Global.newGuid() + "', '" + PAYMENT + "', '" + AHMAD_ACCOUNT + "', 0, 10), "
                + "(2, '" + Global.newGuid() + "', '" + PAYMENT + "', '" + CASH_ACCOUNT + "', 10, 0)");
        ReportPreview trial = preview(act, R.string.trial_balance, "2021-02-01", "2021-12-31");
        assertArrayEquals(new String[]{"Cash", "Ahmad", "Sales", "Purchases"}, column(trial, "AccName"));
        assertArrayEquals(new String[]{"", "17", "", "30"}, column(trial, "PreviousDebit"));
        assertArrayEquals(new String[]{"30", "", "17", ""}, column(trial, "PreviousCredit"));
        assertArrayEquals(new String[]{"10", "", "", ""}, column(trial, "PeriodDebit"));
        assertArrayEquals(new String[]{"", "10", "", ""}, column(trial, "PeriodCredit"));
        // the period debits stand under the debtor heading
        assertEquals(act.getString(R.string.period_balance_debtor), trial.adapter.colReport[3].name);
        assertArrayEquals(new String[]{"10", "", "", ""}, Arrays.copyOf(trial.adapter.Row[3], trial.adapter.rowCount));
        assertArrayEquals(new String[]{"", "7", "", "30"}, column(trial, "LastDebit"));
        assertArrayEquals(new String[]{"20", "", "17", ""}, column(trial, "LastCredit"));
        assertEquals("Total debit: 10", footer(trial, R.id.textFooter0));
        // Ahmad's statement with reconciliations: the opening balance, the payment, the totals
        Activity report = openFromHome(act, act.getString(R.string.account_statement));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        ((CustomersEdit) report.findViewById(R.id.editCustomers)).setGUID(AHMAD);
        ((CheckBox) report.findViewById(R.id.checkReconciliation)).setChecked(true);
        ReportPreview statement = preview(report, "2021-02-01", "2021-12-31");
        assertArrayEquals(new String[]{"", "Previous balance", "", "Total", "Current balance"}, column(statement, "Notes"));
        assertArrayEquals(new String[]{"", "17", "", "17", "7"}, column(statement, "Debit"));
        assertArrayEquals(new String[]{"", "", "10", "10", ""}, column(statement, "Credit"));
        // the payment's reconciliation of the account is refused in demo mode, as the code decides
        Dialog sources = sources(statement, 2);
        assertEquals(View.VISIBLE, sources.findViewById(R.id.layoutReconciliation).getVisibility());
        sources.findViewById(R.id.butReconciliation).performClick();
        assertNull(shadowOf(statement).getNextStartedActivity());
        // the POS bill made by another user and edited by this one counts for this one in the parts report
        Global.con().execSQL("update Pos set UserGUID = '" + AHMAD + "', EditorGUID = '" + Global.userGUID + "'");
        report = openFromHome(act, act.getString(R.string.parts_report));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        ((GeneralReport) report).editUsers.setGUID(Global.userGUID);
        assertEquals("Total: 8.5", footer(preview(report, "2021-01-01", "2021-12-31"), R.id.textFooter0));
        assertEquals(errors, ArbSQLGlobal.messageError);
    }
}
