/*
 * Runs the start-up sequence and, after login, builds the home screen from parts of buttons. Fixed
 * parts have entries that depend on the app mode, the settings flags and the user's view rights;
 * pattern parts are read from the database. addPart records the screen class of each shown button
 * in screens under its key, and clickPart later looks the key up there to start that screen,
 * passing pattern GUIDs as extras. The class also overrides the base hooks for balances, demo
 * data, sync, CSV backup and repair; repair runs on a worker thread behind a progress dialog.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbPartActivity;
import com.dalvevex.arbdatabase.ArbDbRepairDatabase;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbSyncOffline;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbGlobal;

import java.util.HashMap;

/**
 * The launcher activity (Global.act): starts the program, opens the database as the framework
 * does, and after the login shows the home parts: one button per permission key the user may view
 * and per bill, bond and POS pattern.
 */
public class MainActivity extends MainServer {

    /** The tables of the trial data (assets/tables) and of the import/export, in loading order. */
    private static final String[] tables = {"Accounts", "Customers", "Groups", "Taxes", "Materials", "Showrooms",
            "Tables", "Parts", "Notes", "Hosts", "EntryBonds", "EntryBondsItems", "Bills", "BillItems", "Pos", "PosItems"};

    /** Screen of each home button, by its guid (permission key or pattern GUID). */
    private final HashMap<String, Class<?>> screens = new HashMap<String, Class<?>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags and Global.act are set before super.onCreate, so they are in place when the
        // base setup runs.
        isMainActivity = true;
        isEnableFAV = true;
        Global.act = this;
        // The app type and the registered settings are loaded before the base onCreate as well.
        TypeApp.startTypeApp(this);
        ArbDbTypeApp.startTypeAppMain(this);
        ArbDbSetting.reloadRegister(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The remaining start-up steps run after setContentView, so any of them that look up views
        // find the main layout.
        startSetting();
        reloadLanguageReg();
        reloadSecurity();
        // Demo mode is turned on only when the security check reports a demo.
        if (ArbDbSecurity.isDemo())
            setDemo();
        reloadStyle();
        reloadLanguageLayout();
        ((TextView) findViewById(R.id.textVersion)).setText(ArbGlobal.getVersionName(this));
        showDatabaseManagement(ArbDbSetting.isLogAutomaticallyDB, "");
    }

    @Override
    public void setUser(String uID, ArbDbClass.CustomizeUsers cUsers, String userName, boolean isAdmin) {
        // Global.userGUID is set first; Global.addPrintServer binds it into the jobs it queues.
        Global.userGUID = uID;
        // User rights and then Setting are reloaded before the home parts are built, since addPart
        // checks User.isView and the parts read Setting flags.
        User.reload(isAdmin, uID, cUsers);
        Setting.reloadSetting();
        reloadLang(); // the user's language (indexLangUser)
        setStatusMain(userName);
        super.setUser(uID, cUsers, userName, isAdmin);
    }

    @Override
    public void login() {
        // The base login runs first; the folders, servers and home screen follow only after it
        // returns.
        super.login();
        // the folders of the open database's files (reports, backups, images, prints, documents)
        ArbDbSdcard.createPathDef();
        refreshServer();
        showProgramAfterLogin();
    }

    @Override
    public void showProgramAfterLogin() {
        // The view changes are posted to the UI thread, so this can be called from any thread,
        // including from login and changeSetting.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The splash layout is hidden and the main layout shown before the parts are
                    // built into it.
                    findViewById(R.id.linearLayoutSplash).setVisibility(View.GONE);
                    findViewById(R.id.linearLayoutMain).setVisibility(View.VISIBLE);
                    reloadParts();
                    reloadStyle();
                    reloadTitle();
                    // The id only names the caller; reloadBalance here does not read it.
                    reloadBalance("login");
                } catch (Exception ex) {
                    Global.addError("Acc1200", ex);
                }
            }
        });
    }

    //region home parts
    private void reloadParts() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_parts);
        // Old parts are removed and screens is cleared, so a rebuild after a settings change
        // leaves no stale buttons or keys.
        layout.removeAllViews();
        // side by side parts share the row; vertical parts stack (ArbDbPartActivity.getPartMain)
        layout.setOrientation(ArbDbSetting.isVerticalMain ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        screens.clear();
        restartButtonMain();
        // Transfer and assembly patterns and the accounting reports appear only in these two
        // modes.
        boolean isAcc = TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1;
        boolean isPos = Global.isShowPos();
        // Each entry is a key, a screen and a label; a false condition gives an empty key and
        // hides the button, so with isPos false card_waiters is not shown.
        addPart(layout, R.string.cards, new Object[]{
                "list_materials", ListMaterials.class, R.string.inventory_settlement,
                "card_accounts", CardAccounts.class, R.string.card_accounts,
                "card_customers", CardCustomers.class, R.string.card_customers_supplier,
                "card_groups", CardGroups.class, R.string.card_groups,
                "card_materials", CardMaterials.class, R.string.card_materials,
                "card_stores", CardStores.class, R.string.card_stores,
                "card_taxes", CardTaxes.class, R.string.card_taxes,
                "card_prices", CardPrices.class, R.string.card_prices,
                "card_branchs", CardBranchs.class, R.string.card_branchs,
                "card_printers", CardPrinters.class, R.string.card_printers,
                isPos ? "card_waiters" : "", CardWaiters.class, R.string.card_waiters,
                isPos ? "card_tables" : "", CardTables.class, R.string.card_tables,
                isPos ? "card_showrooms" : "", CardShowrooms.class, R.string.card_showrooms,
                isPos ? "card_parts" : "", CardParts.class, R.string.card_parts,
                isPos ? "card_notes" : "", CardNotes.class, R.string.card_notes,
                isPos ? "card_notes_cancel" : "", CardNotesCanecl.class, R.string.card_notes_orders,
                Setting.isPartAppointments() ? "card_appointments" : "", CardAppointments.class, R.string.card_appointments,
                Setting.isPartAppointments() ? "card_type_appointments" : "", CardTypeAppointments.class, R.string.types_appointments,
                "barcode_printer", BarcodePrinter.class, R.string.barcode_printer,
                Setting.isPartCost() ? "cost_center_card" : "", CardCost.class, R.string.card_cost,
                Setting.isPartCurrency() ? "card_currencies" : "", CardCurrency.class, R.string.card_currencies,
                Setting.isPartCurrency() ? "exchange_currencies" : "", ExchangeCurrencies.class, R.string.exchange_rates_bulletin,
                "offers_materials", OffersMaterials.class, R.string.offers_materials,
                "card_users", CardUsers.class, R.string.card_users,
                Setting.isPartHR() ? "card_employees" : "", CardEmployees.class, R.string.card_employees,
                Setting.isPartHR() ? "card_salary_system" : "", CardSalarySystem.class, R.string.calculating_salary_system,
                Setting.isPartHR() ? "card_permanences" : "", CardPermanences.class, R.string.card_permanences,
                Setting.isPartEMR() ? "card_patients" : "", CardPatients.class, R.string.card_patients});
        String name = Global.getFieldName();
        // T picks the screen from the class array: 0 for bill patterns (Bills), 1 for transfer
        // patterns (TransferOperation), 2 for assembly patterns (AssembleOperation). Type and Ord
        // are selected only for the order by. Outside the two accounting modes only bill patterns
        // are queried.
        addPatterns(layout, R.string.bills, "select GUID, " + name + " as Name, 0 as T, Type, Ord from BillsPatterns where IsView = 1 "
                + (isAcc ? " union all select GUID, " + name + ", 1, 0, Ord from TransferPatterns where IsView = 1 "
                + " union all select GUID, " + name + ", 2, 0, Ord from AssemblePatterns where IsView = 1 " : "") + " order by T, Type, Ord",
                new Class<?>[]{Bills.class, TransferOperation.class, AssembleOperation.class}, new Object[0]);
        // Bond pattern types: 0 smart input, 1 bonds, 2 movement of a fund, 3 employee bonds, 5 movement of employees.
        addPatterns(layout, R.string.bonds, "select GUID, " + name + " as Name, Type as T, Ord from BondsPatterns where IsView = 1 order by T, Ord",
                new Class<?>[]{BondsSmart.class, Bonds.class, MovementFund.class, BondsSmart.class, null, MovementFund.class},
                new Object[]{"entry_bonds", EntryBonds.class, R.string.entry_bonds, "entry_open_bond", EntryBonds.class, R.string.open_entry_bond});
        if (isPos)
            addPatterns(layout, R.string.pos, "select GUID, " + name + " as Name, 0 as T, Ord from PosPatterns where IsView = 1 "
                    + " union all select GUID, " + name + ", 1, Ord from PosBondsPatterns where IsView = 1 order by T, Ord",
                    new Class<?>[]{POS.class, BondsPos.class}, new Object[0]);
        // POS reports show in Account and POS mode, while the accounting reports below follow
        // isAcc.
        boolean isPosReports = TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS;
        addPart(layout, R.string.reports, new Object[]{
                isPosReports ? "sales_report" : "", SalesPosReport.class, R.string.sales_report,
                isPosReports ? "materials_report" : "", MaterialsPosReport.class, R.string.materials_report,
                isPosReports ? "bills_report" : "", PartsReport.class, R.string.parts_report,
                isPosReports ? "users_report" : "", UsersReport.class, R.string.users_report,
                isPosReports ? "tax_pos_report" : "", TaxPosReport.class, R.string.vat_report,
                isPosReports ? "recycle_bin_report" : "", DeletedBondReport.class, R.string.recycle_bin,
                isAcc ? "account_statement" : "", CustomerAccountStatementReport.class, R.string.account_statement,
                isAcc ? "balances_customers" : "", BalancesCustomersReport.class, R.string.balances_customers,
                isAcc ? "daily_movement_report" : "", DailyMovementReport.class, R.string.daily_movement_report,
                isAcc ? "article_movement_report" : "", ArticleMovementReport.class, R.string.article_movement_report,
                isAcc ? "materials_inventory_report" : "", MaterialsInventoryReport.class, R.string.materials_inventory_report,
                isAcc ? "materials_profits_report" : "", MaterialsProfitsReport.class, R.string.materials_profits_report,
                isAcc ? "bills_profits_report" : "", BillsProfitsReport.class, R.string.bills_profits_report,
                isAcc ? "sales_bill_report" : "", SalesBillReport.class, R.string.bills_report,
                isAcc ? "report_ledger" : "", LedgerReport.class, R.string.report_ledger,
                isAcc ? "trial_balance" : "", TrialBalanceReport.class, R.string.trial_balance,
                isAcc ? "record_usage_status" : "", RecordUsageStatusReport.class, R.string.record_usage_status});
        addPart(layout, R.string.general, new Object[]{
                "merger_and_send_billing", MigrateBilling.class, R.string.merger_and_send_billing,
                Setting.isPartAppointments() ? "appointments" : "", Appointments.class, R.string.appointments,
                isPos ? "state_table" : "", MapTable.class, R.string.state_tables,
                "search_window", PosMaterials.class, R.string.search_window,
                Setting.isPartHR() ? "employee_permanence" : "", EmployeePermanence.class, R.string.employee_permanence});
    }

    /**
     * One part of buttons: each row of items is a key ("" leaves it out), its screen and its name
     * (a string id or the text). Keys the user may not view are left out, and so is a part without buttons.
     */
    private void addPart(LinearLayout layout, int title, Object[] items) {
        // Integer division drops a trailing incomplete triple.
        int count = items.length / 3;
        String[] guid = new String[count], name = new String[count];
        for (int i = 0; i < count; i++) {
            String key = (String) items[i * 3];
            // A key the user may not view becomes "", the same as an omitted key, and is not put
            // into screens.
            guid[i] = !key.equals("") && User.isView(key) ? key : "";
            Object text = items[i * 3 + 2];
            // Labels are string ids in the fixed parts and plain text (pattern names from the
            // database) in the pattern parts.
            name[i] = text instanceof Integer ? getLang((Integer) text) : (String) text;
            // Only shown buttons are registered; a repeated key replaces the screen stored for the
            // earlier one.
            if (!guid[i].equals(""))
                screens.put(key, (Class<?>) items[i * 3 + 1]);
        }
        // The part follows isVerticalMain, matching the orientation reloadParts gave the
        // container.
        if (checkPartMain(guid))
            layout.addView(getPartMain(getLang(title), guid, name, true, ArbDbSetting.isVerticalMain));
    }

    /**
     * A part of the fixed rows and of one button per pattern of the query (GUID, Name, T), T being
     * the index of its screen in classes.
     */
    private void addPatterns(LinearLayout layout, int title, String sql, Class<?>[] classes, Object[] fixed) {
        ArbDbCursor cur = Global.con().rawQuery(sql);
        try {
            // Sized for the fixed triples plus one triple per row. The fixed triples are copied to
            // the front, so they come before the patterns.
            Object[] items = new Object[fixed.length + cur.getCountRow() * 3];
            System.arraycopy(fixed, 0, items, 0, fixed.length);
            int i = fixed.length;
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                int t = cur.getInt("T");
                // A T outside the array, or a null slot, gives an empty key, which addPart treats
                // as hidden.
                Class<?> screen = t >= 0 && t < classes.length ? classes[t] : null;
                items[i++] = screen == null ? "" : cur.getGuid("GUID");
                items[i++] = screen;
                items[i++] = cur.getStr("Name");
            }
            addPart(layout, title, items);
        } finally {
            // The cursor is closed after addPart, whether or not it threw.
            cur.close();
        }
    }

    @Override
    public void clickPart(ArbDbClass.TButton but) {
        // The base handling runs first; the "setting" key is answered with showSetting before the
        // map lookup.
        super.clickPart(but);
        try {
            if (but.guid.equals("setting")) {
                showSetting();
                return;
            }
            Class<?> screen = screens.get(but.guid);
            // Keys that addPart never registered, such as those of hidden buttons, do nothing.
            if (screen == null)
                return;
            Intent intent = new Intent(this, screen);
            // Pattern buttons are keyed by their GUID, which is passed on as PatternsGUID.
            if (Global.isValueGUID(but.guid))
                intent.putExtra("PatternsGUID", but.guid);
            // Both of these screens receive a type extra: 1 only for the entry_open_bond button, 0
            // for entry_bonds and sales_bill_report.
            if (screen == EntryBonds.class || screen == SalesBillReport.class)
                intent.putExtra("type", but.guid.equals("entry_open_bond") ? 1 : 0);
            startActivity(intent);
        } catch (Exception ex) {
            Global.addError("Acc1201", ex);
        }
    }
    //endregion

    //region hooks
    @Override
    public void showMenu(View v) {
        new AppMenu().execute(this, v);
    }

    @Override
    public void showSetting() {
        startActivity(new Intent(this, SettingMain.class));
    }

    @Override
    public void setStyle(int index) {
        Setting.setStyle(index);
        reloadStyle();
    }

    @Override
    public void changeSetting() {
        reloadLang(); // the language chosen in the general settings
        // Rebuilds the home screen, so labels and parts follow the new settings.
        showProgramAfterLogin();
    }

    @Override
    public void setStartLang() {
        changeLanguageTable1All(true, true);
    }

    @Override
    public void reloadBalance(String id) {
        try {
            // When quick balances are off, both lines are hidden and no balance query runs.
            boolean isShow = Setting.isShowBalancesQuick();
            TextView textAcc = (TextView) findViewById(R.id.textBalanceAcc);
            TextView textPos = (TextView) findViewById(R.id.textBalancePOS);
            textAcc.setVisibility(isShow ? View.VISIBLE : View.GONE);
            textPos.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (!isShow)
                return;
            // Box and bank are the ledger balances of the accounts in Setting.accBox and
            // Setting.accBank.
            textAcc.setText(getLang(R.string.box) + ": " + ArbDbFormat.price(getBalanceBox(), true) + "   "
                    + getLang(R.string.bank) + ": " + ArbDbFormat.price(getBalanceBank(), true));
            textPos.setText(getLang(R.string.pos_bonds) + ": " + ArbDbFormat.price(getBalanceBondsPOS(), true));
        } catch (Exception ex) {
            Global.addError("Acc1202", ex);
        }
    }

    @Override
    public double getBalanceBox() {
        // getBalanceAccount uses the customer GUID only when the account GUID is the zero GUID; in
        // that case the customer is looked up with the zero GUID.
        return Global.getBalanceAccount(Setting.accBox, "00000000-0000-0000-0000-000000000000");
    }

    @Override
    public double getBalanceBank() {
        return Global.getBalanceAccount(Setting.accBank, "00000000-0000-0000-0000-000000000000");
    }

    /** Cash in and out of the POS bonds not yet merged. */
    @Override
    public double getBalanceBondsPOS() {
        // Coalesce turns the sum over no rows into 0 instead of null.
        return Global.con().getDoubleSQL("select Coalesce(sum(Debit - Credit), 0) as Balance from PosBonds where IsExport = 0",
                "Balance", 0.0);
    }

    @Override
    public void startDemoDB(ArbDbPartActivity activity) {
        // Imports the trial tables in the order of tables, then sets the demo flag and refreshes
        // the balances shown.
        Excel excel = new Excel(Global.con(), "", false);
        for (String table : tables)
            excel.importTable(true, table);
        changeLanguageTable1Demo();
        Setting.setDemoDB(true);
        reloadBalance("startDemoDB");
    }

    @Override
    public void showSync(boolean isStart) {
        // At start both sync flags follow isStart; syncInActivity passes false for both.
        new ArbDbSyncOffline().executeSync(this, isStart, isStart);
    }

    @Override
    public void syncInActivity(ArbDbStyleActivity act) {
        new ArbDbSyncOffline().executeSync(act, false, false);
    }

    /** Export of the tables to CSV files in the database's folder, or import of them back. */
    @Override
    public void showBackup() {
        // The exporter is built once and used inside the dialog callback, which is why it is
        // final.
        final Excel excel = new Excel(Global.con(), Const.defPath, true);
        new AlertDialog.Builder(this)
                .setTitle(getLang(R.string.import_export))
                .setItems(new String[]{getLang(R.string.export), getLang("Import")}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Choice 0 exports every table and any other choice imports every table;
                        // only the export shows a success message.
                        for (String table : tables) {
                            if (which == 0)
                                excel.export(table);
                            else
                                excel.importTable(false, table);
                        }
                        if (which == 0)
                            showMes(R.string.meg_export_success);
                    }
                })
                .setNegativeButton(getLang(R.string.acc_cancel), null)
                .show();
    }

    @Override
    public void showRepairDatabase(ArbDbStyleActivity activity) {
        // Without a calling activity, the progress dialog is shown over this one.
        repair(activity == null ? this : activity, false);
    }

    /** Recycle balances repairs quantities, costs and totals; rebuild also writes every bill's entry again. */
    @Override
    public void showRecycleBalancesID(boolean isRebuild) {
        repair(this, isRebuild);
    }

    private void repair(ArbDbStyleActivity activity, final boolean isRebuild) {
        // The dialog is indeterminate and is cancelled in finally, so it closes even when the
        // repair throws.
        final ProgressDialog progress = ProgressDialog.show(activity, "", getLang(R.string.meg_modified_please_wait), true);
        new Thread() {
            public void run() {
                try {
                    // Rebuild rewrites each bill's entry first and the repair pass runs
                    // afterwards, so the repair sees the rewritten entries.
                    if (isRebuild) {
                        ArbDbCursor cur = Global.con().rawQuery("select GUID from Bills");
                        try {
                            // One ArbDbEntryBondItems run per bill GUID. A failure stops the loop
                            // and goes to the catch, so the repair pass is skipped.
                            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext())
                                new ArbDbEntryBondItems(Global.con()).execute(cur.getGuid("GUID"));
                        } finally {
                            cur.close();
                        }
                    }
                    new ArbDbRepairDatabase().execute(false);
                } catch (Exception ex) {
                    Global.addError("Acc1203", ex);
                } finally {
                    progress.cancel();
                }
            }
        }.start();
    }

    @Override
    public void clickPrinter() {
        startActivity(new Intent(this, SettingPrinter.class));
    }

    @Override
    public void showNewWhat() {
        startActivity(new Intent(this, NewWhatActivity.class));
    }
    //endregion
}
