/*
 * Builds the settings screen as two button grids, one for settings and tools and one for
 * accounting patterns, each built only when the user's view rights and the app mode allow it. Each
 * button is identified by a string id kept in a field. onCreate fills these fields through
 * reloadParts and reloadPatterns, and clickPart later compares the tapped button's guid against
 * the same fields, so they serve as both the build input and the dispatch table. Backup shares a
 * zip of the backup file. Restore opens a file picker with request code 20, gets a readable copy
 * of the picked file, and restores it on a worker thread. After a successful restore it reopens
 * the connection and closes this screen.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbPartActivity;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;
import java.io.InputStream;

/**
 * Extends ArbDbPartActivity, which supplies getPartMain and routes button taps to clickPart. This
 * class only decides which ids are filled and what each one starts.
 */
public class SettingMain extends ArbDbPartActivity {

    /**
     * Ids for the settings grid. Each starts empty, and reloadParts gives it a non-empty literal
     * only when the mode, rights and database type allow. clickPart reads the same fields, so a
     * field must hold the value it was built with.
     */
    private String generalID = "";
    private String defaultID = "";
    private String posID = "";
    private String accountsID = "";
    private String printerID = "";
    private String renameID = "";
    private String serverID = "";
    private String clinicID = "";
    private String backupID = "";
    private String restoreID = "";
    private String syncID = "";
    private String recycleBalancesID = "";
    private String rebuildDatabaseID = "";
    //-----------------------------------
    private String patternsID = "";
    /**
     * Ids for the patterns grid, filled by reloadPatterns. Several are set there and then cleared
     * again in the same method, so each final value depends on the order of its steps.
     */
    private String patternsPos = "";
    private String patternsBondsPos = "";
    private String patternsBills = "";
    private String patternsStandardBills = "";
    private String patternsSmartInput = "";
    private String patternsBonds = "";
    private String patternsMovementFund = "";
    private String patternsEmployeeBonds = "";
    private String patternsMovementEmployee = "";
    private String patternsTransfersType = "";
    private String patternsAssembleType = "";
    //-----------------------------------
    private boolean isVerticalMain = false;

    //-----------------------------------------------------
    // Init
    //-----------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below, because those calls
        // return views from R.layout.setting_main.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main);
        try {
            TextView txtTitle = findViewById(R.id.textTitle);
            txtTitle.setText(R.string.settings_tools);
            // A long press on the title opens the developer settings screen through
            // developer_click.
            txtTitle.setOnLongClickListener(new developer_click());
            Global.setLayoutLang(this, R.id.layout_main);
            //---- Part  ------------------------------------------------------
            restartButtonMain();

            // Without the "setting" view right the settings grid is never built, and all of its id
            // fields keep their initial empty value.
            if (User.isView("setting"))
                reloadParts();
            // The patterns grid is built only in the Account, Business1, Simplified and POS modes,
            // and only with the bills_patterns right. In any other case layout_patterns is not
            // made visible here.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                if (ArbDbUser.isView("bills_patterns"))
                    reloadPatterns();
            }
            // Runs after both grids have been added to layout_main.
            Global.setColorLayout(this, R.id.layout_main, true);
            ImageView imageMenu = findViewById(R.id.imageMenu);
            // The menu image closes the screen through ArbDbStyleActivity.close_click.
            imageMenu.setOnClickListener(new ArbDbStyleActivity.close_click());
        } catch (Exception e) {
            // Any exception while building is logged under Acc105, and the screen is then closed
            // through errorSettingClose instead of being left half built.
            Global.addError("Acc105", e);
            errorSettingClose();
        }
    }

    //************************************************************************************************************************************************************************************************
    // developer
    //************************************************************************************************************************************************************************************************
    public class developer_click implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            try {
                Intent mainIntent = new Intent(SettingMain.this, SettingDeveloper.class);
                startActivity(mainIntent);
            } catch (Exception e) {
                Global.addError("Acc655", e);
            }
            // Returning true consumes the long press, so Android does not also deliver a regular
            // click for the same gesture.
            return true;
        }
    }

    //************************************************************************************************************************************************************************************************
    // Reload buttons
    //************************************************************************************************************************************************************************************************
    private void reloadParts() {

        // Backup, restore and sync are offered when the offline connection flag is set, or when
        // the user has the sync right on the application outside Distribution mode. Further down,
        // an MSSQL main database clears sync, and any main type other than SQLite2 clears backup
        // and restore.
        if (Global.isConOffline1 ||
               (User.isView("sync")
                       && Global.isApplication1()
                       && TypeApp.modeApp != ModeApp.Distribution)) {
            backupID = "backup";
            restoreID = "restore";
            syncID = "sync";
        }
        // The recycle-balances and rebuild-database entries exist only for admins, and only in
        // Account or Business1 mode.
        if (User.isAdmin) {
            if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Business1) {
                recycleBalancesID = "recycleBalancesID";
                rebuildDatabaseID = "rebuildDatabaseID";
            }
        }
        //-------------------------------------------------
        generalID = "general";
        // The defaults entry is offered in every mode except Pocket and SmartPos.
        if (!(TypeApp.modeApp == ModeApp.Pocket
                || TypeApp.modeApp == ModeApp.SmartPos)
        )
            defaultID = "default";
        //-------------------------------------------------
        if (TypeApp.modeApp == ModeApp.Account
                || TypeApp.modeApp == ModeApp.POS
                || TypeApp.modeApp == ModeApp.SmartPos
                || TypeApp.modeApp == ModeApp.Distribution
                || TypeApp.modeApp == ModeApp.Waiter1
                || TypeApp.modeApp == ModeApp.Delivery
                || TypeApp.modeApp == ModeApp.Catalogue
                || TypeApp.modeApp == ModeApp.Part
                || TypeApp.modeApp == ModeApp.Display) {
            // The POS settings entry covers the touch and device-oriented modes listed above.
            posID = "pos";
        }
        //-------------------------------------------------
        if (!ArbDbSecurity.isDemo())
            if (TypeApp.modeApp == ModeApp.Account
                    || TypeApp.modeApp == ModeApp.Business1
                    || TypeApp.modeApp == ModeApp.Simplified
                    || TypeApp.modeApp == ModeApp.Distribution
                    || TypeApp.modeApp == ModeApp.Pocket
                    || TypeApp.modeApp == ModeApp.POS) {
                // The accounts, rename and server entries are each withheld in a demo, whatever
                // the mode.
                accountsID = "accounts";
            }
        //-------------------------------------------------
        if (TypeApp.modeApp == ModeApp.Account
                || TypeApp.modeApp == ModeApp.Business1
                || TypeApp.modeApp == ModeApp.Simplified
                || TypeApp.modeApp == ModeApp.POS
                || TypeApp.modeApp == ModeApp.Distribution
                || TypeApp.modeApp == ModeApp.Waiter1
                || TypeApp.modeApp == ModeApp.Catalogue
                || TypeApp.modeApp == ModeApp.Delivery) {
            // The printer entry is given to the modes listed above. Pocket, SmartPos, Part and
            // Display do not get it.
            printerID = "printer";
        }
        //-------------------------------------------------
        if (!ArbDbSecurity.isDemo())
            if (TypeApp.modeApp == ModeApp.Account
                    || TypeApp.modeApp == ModeApp.POS
                    || TypeApp.modeApp == ModeApp.Business1
                    || TypeApp.modeApp == ModeApp.Simplified) {
                // The rename entry appears only in Account, POS, Business1 and Simplified modes.
                renameID = "rename";
            }
        //-------------------------------------------------
        if (!ArbDbSecurity.isDemo())
            if (TypeApp.modeApp == ModeApp.Account
                    || TypeApp.modeApp == ModeApp.POS
                    || TypeApp.modeApp == ModeApp.Business1
                    || TypeApp.modeApp == ModeApp.Simplified
                    || TypeApp.modeApp == ModeApp.SmartPos
                    || TypeApp.modeApp == ModeApp.Catalogue
                    || TypeApp.modeApp == ModeApp.Display) {
                // The server entry adds SmartPos, Catalogue and Display to the rename modes.
                serverID = "server";
            }
       //-------------------------------------------------
        if (Setting.isPartEMR()
                && (TypeApp.modeApp == ModeApp.Business1
                || TypeApp.modeApp == ModeApp.Account)
        )
            clinicID = "clinic";
        //-------------------------------------------------
        //-------------------------------------------------
        if (ArbDbGlobal.getTypeMain() == ArbSQLClass.TypeSQL.MSSQL)
            syncID = "";
        //---------------------------------------
        if (ArbDbGlobal.getTypeMain() != ArbSQLClass.TypeSQL.SQLite2)
            backupID = restoreID = "";

        //-------------------------------------------------
        String[] parts = new String[]{
                generalID,
                defaultID,
                posID,
                accountsID,
                printerID,
                renameID,
                serverID,
                clinicID,
                "-",
                backupID,
                restoreID,
                syncID,
                "-",
                recycleBalancesID,
                rebuildDatabaseID,

        };
        // The parts array and this one are parallel, so the entry at index i of parts, lang and
        // img describes the same button. The "-" separators sit at index 8 and 12. Adding or
        // moving a button means changing the same position in all three arrays.
        String[] lang = new String[]{
                getLang(R.string.general_setting),
                getLang(R.string.default_setting),
                getLang(R.string.pos_setting),
                getLang(R.string.accounts_setting),
                getLang(R.string.print_setting),
                getLang(R.string.acc_rename),
                getLang(R.string.server_setting),
                getLang(R.string.clinic_setting),
                "-",
                getLang(R.string.backup),
                getLang(R.string.restore_backups),
                getLang(R.string.import_export),
                "-",
                getLang(R.string.recycle_balances),
                getLang(R.string.rebuild_database),
        };
        // The 0 entries line up with the two "-" separators, which have no image.
        int[] img = new int[]{
                R.drawable.but_branch,
                R.drawable.but_material,
                R.drawable.but_touch,
                R.drawable.but_accounts,
                R.drawable.but_printers,
                R.drawable.but_refresh,
                R.drawable.but_cost,
                R.drawable.but_appointments,
                0,
                R.drawable.but_refresh,
                R.drawable.but_refresh,
                R.drawable.but_refresh,
                0,
                R.drawable.but_balance,
                R.drawable.but_balance,

        };
        //-------------------------------------------------
        LinearLayout layoutParts = findViewById(R.id.layout_parts);
        // getPartMain receives the title, ids, labels, images and orientation, and the view it
        // returns is appended to layout_parts.
        layoutParts.addView(getPartMain(getLang(R.string.acc_setting), parts, lang, img, isVerticalMain));
    }

    /**
     * Starts every pattern id at its own name, then narrows the set by part flags and mode.
     * Example: in POS mode with the POS part off, every id ends up empty.
     */
    private void reloadPatterns() {
        patternsPos = "patternsPos";
        patternsBondsPos = "patternsBondsPos";
        patternsBills = "patternsBills";
        patternsStandardBills = "patternsStandardBills";
        patternsSmartInput = "patternsSmartInput";
        patternsBonds = "patternsBonds";
        patternsMovementFund = "patternsMovementFund";
        patternsEmployeeBonds = "patternsEmployeeBonds";
        patternsMovementEmployee = "patternsMovementEmployee";
        // The transfers-type entry is always left empty here.
        patternsTransfersType = "";
        // The assembly patterns entry is kept only when the main database is not MSSQL. Otherwise
        // it keeps its empty initial value.
        if (Global.getTypeMain() != ArbSQLClass.TypeSQL.MSSQL)
            patternsAssembleType = "patternsAssembleType";
        //-------------------------------------------------
        if (!Setting.isPartHR()) {
            // The employee bonds entry requires the HR part.
            patternsEmployeeBonds = "";
        }
        // Always cleared, so the value set earlier in this method never survives.
        patternsMovementEmployee = "";

        // POS mode keeps only the POS and POS-bonds entries.
        if (TypeApp.modeApp == ModeApp.POS) {
            patternsBills = "";
            patternsStandardBills = "";
            patternsSmartInput = "";
            patternsBonds = "";
            patternsMovementFund = "";
            patternsEmployeeBonds = "";
            patternsMovementEmployee = "";
            patternsTransfersType = "";
            patternsAssembleType = "";
        }
        // Those two entries need the POS part, whatever the mode.
        if (!Setting.isPartPos()) {
            patternsPos = "";
            patternsBondsPos = "";
        }
        //-------------------------------------------------
        String[] parts = new String[]{
                patternsPos,
                patternsBondsPos,
                patternsBills,
                patternsStandardBills,
                patternsSmartInput,
                patternsBonds,
                patternsMovementFund,
                patternsEmployeeBonds,
                patternsMovementEmployee,
                patternsTransfersType,
                patternsAssembleType,

        };
        // Index-aligned with parts and img. Unlike the settings grid, this one has no separators.
        String[] lang = new String[]{
                getLang(R.string.pos),
                getLang(R.string.pos_bonds),
                getLang(R.string.bills),
                getLang(R.string.standard_bills),
                getLang(R.string.smart_input),
                getLang(R.string.bonds),
                getLang(R.string.movement_fund),
                getLang(R.string.employee_bonds),
                getLang(R.string.movement_employee),
                getLang(R.string.transfers_type),
                getLang(R.string.assembly_and_Disassembly),

        };
        // Each image lines up by index with parts and lang above, so entry i of all three arrays
        // describes the same button.
        int[] img = new int[]{
                R.drawable.but_barcode,
                R.drawable.but_bond,
                R.drawable.but_bill_00,
                R.drawable.but_bill_01,
                R.drawable.but_bond,
                R.drawable.but_entry_bonds,
                R.drawable.but_bond,
                R.drawable.but_employees,
                R.drawable.but_employees,
                R.drawable.but_bond,
                R.drawable.but_bond,

        };
        //-------------------------------------------------
        LinearLayout layoutParts = findViewById(R.id.layout_patterns);
        // This layout is made visible only here, so it stays in its layout-defined state whenever
        // reloadPatterns is skipped.
        layoutParts.setVisibility(View.VISIBLE);
        // The grid is appended with its own title and the same orientation flag as the settings
        // grid.
        layoutParts.addView(getPartMain(getLang(R.string.accounting_patterns_management), parts, lang, img, isVerticalMain));
    }
    //************************************************************************************************************************************************************************************************
    // Event button click
    //************************************************************************************************************************************************************************************************

    @Override
    public void clickPart(ArbDbClass.TButton but) {
        // The base class handles the tap first. The chain below then compares the guid with each
        // field in turn, and the first equal field wins, so the order counts whenever two fields
        // hold the same text.
        super.clickPart(but);
        if (but.guid.equals(generalID)) {
            // The plain settings entries each start their own settings activity over this one.
            startActivity(new Intent(this, SettingGeneral.class));

        } else if (but.guid.equals(defaultID)) {
            startActivity(new Intent(this, SettingDefault.class));

        } else if (but.guid.equals(posID)) {
            startActivity(new Intent(this, SettingPOS.class));

        } else if (but.guid.equals(accountsID)) {
            startActivity(new Intent(this, SettingAccounts.class));

        } else if (but.guid.equals(renameID)) {
            startActivity(new Intent(this, SettingRename.class));

        } else if (but.guid.equals(printerID)) {
            startActivity(new Intent(this, SettingPrinter.class));

        } else if (but.guid.equals(serverID)) {
            startActivity(new Intent(this, SettingServer.class));

        } else if (but.guid.equals(clinicID)) {
            startActivity(new Intent(this, SettingClinic.class));

        } else if (but.guid.equals(syncID)) {
            // Sync goes to the main activity's backup screen rather than to a screen of its own.
            Global.act.showBackup();
        } else if (but.guid.equals(recycleBalancesID)) {
            // Recycle and rebuild share one method on the main activity, told apart by false and
            // true, and both close this screen afterwards.
            Global.act.showRecycleBalancesID(false);
            quit();
        } else if (but.guid.equals(rebuildDatabaseID)) {
            Global.act.showRecycleBalancesID(true);
            quit();
            //------------------------------------------------------------------
        } else if (but.guid.equals(patternsMovementEmployee)) {
            // Pattern screens are opened through Global.act with an int "Type" parameter.
            // CardBondsPatterns serves types 0, 1, 2, 3, 4 and 5 across the buttons, and
            // CardBillsPatterns serves 1 and 2, so that number is all that separates these
            // buttons.
            Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 5));
        } else if (but.guid.equals(patternsEmployeeBonds)) {
            Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 3));
        } else if (but.guid.equals(patternsPos)) {
            // The POS patterns screen is the only one opened without a Type parameter.
            Global.act.showActivityReconnect(CardPosPatterns.class);
        } else if (but.guid.equals(patternsBondsPos)) {
            Global.act.showActivityReconnect(CardPosBondsPatterns.class, Global.act.getParameterInt("Type", 4));
        } else if (but.guid.equals(patternsBills)) {
            Global.act.showActivityReconnect(CardBillsPatterns.class, Global.act.getParameterInt("Type", 1));
        } else if (but.guid.equals(patternsStandardBills)) {
            Global.act.showActivityReconnect(CardBillsPatterns.class, Global.act.getParameterInt("Type", 2));
        } else if (but.guid.equals(patternsSmartInput)) {
            Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 0));
        } else if (but.guid.equals(patternsBonds)) {
            Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 1));
        } else if (but.guid.equals(patternsMovementFund)) {
            Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 2));
        } else if (but.guid.equals(patternsAssembleType) ) {
            // The assembly screen is opened with Type 2.
            Global.act.showActivityReconnect(CardAssemblePatterns.class, Global.act.getParameterInt("Type", 2));

        } else if (but.guid.equals(backupID)) {
            // Backup and restore are handled in this class instead of going through Global.act.
            clickBackup();
        } else if (but.guid.equals(restoreID)) {
            clickRestore();
        }
    }

    private void clickBackup() {
        try {
            // AppBackupAuto.getFileBackup(true) produces the file, which is then handed to
            // ArbInternet.shareFile with a ".zip" suffix. Any failure is logged under Acc351.
            File backupFile = AppBackupAuto.getFileBackup(true);
            ArbInternet.shareFile(this, backupFile, ".zip");
        } catch (Exception e) {
            Global.addError("Acc351", e);
        }
    }

    private void clickRestore() {
        // Any MIME type can be picked, so the size checks after the pick are the only filter.
        // Request code 20 must match the check in onActivityResult.
        Global.openFileManger(this, "*/*", 20);
    }

    //************************************************************************************************************************************************************************************************
    // Event after selected file
    //************************************************************************************************************************************************************************************************
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns without any message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 20) {
            try {
                // getFile returns null when neither way of reading the pick gives a file longer
                // than 2024 bytes. The user is then told the file is bad.
                final File restoreDB = getFile(this, data);
                if (restoreDB == null) {
                    Global.showMes(R.string.mes_there_error_file);
                    return;
                }
                // The resolved path is logged before the size check.
                Global.addMes("restoreDB: " + restoreDB.getPath());
                // Together with getFile's checks, only files longer than 2024 bytes reach
                // restoreFile.
                if (restoreDB.length() < 2024) {
                    Global.showMes(R.string.mes_there_error_file);
                    return;
                }
                restoreFile(restoreDB);

            } catch (Exception e) {
                // Errors while reading the picked file or starting the restore are logged under
                // Acc352.
                Global.addError("Acc352", e);
            }
        }
    }

    /**
     * Tries two ways in order. First it treats the URI path as a filesystem path, which works when
     * it names a real file. Otherwise it copies the content through the ContentResolver into a
     * temporary file. Either way the result is accepted only if it is longer than 2024 bytes.
     * Example: a content URI whose path is not a real file falls through to the copy.
     */
    private File getFile(Context context, final Intent data) {
        try {
            String filePath = data.getData().getPath();
            Global.addMes("filePath: " + filePath);
            File file = new File(filePath);
            if (file.exists()) {
                if (file.length() > 2024) {
                    return file;
                }
            }
        } catch (Exception e) {
            // A failure of the direct path is only logged, and the copy attempt still runs.
            Global.addError("Acc352", e);
        }
        try {
            Uri fileUri = data.getData();
            InputStream fileInputStream = context.getContentResolver().openInputStream(fileUri);
            // The temporary copy has a fixed name under the backup directory. It is deleted first
            // so the existence and size checks apply to this copy and not to one left by an
            // earlier restore.
            File file = new File(ArbDbSdcard.getDirectorySystem(), ArbDbSdcard.getPathBackup(true) + "temporary..gbak");
            Global.addMes(file.getPath());
            if (file.exists()) {
                file.delete();
            }
            ArbFile.copyFileSystem(fileInputStream, file);
            if (file.exists()) {
                if (file.length() > 2024) {
                    return file;
                }
            }
        } catch (Exception e) {
            Global.addError("Acc352", e);
        }
        // Reached when both ways fail or give a file of 2024 bytes or less.
        return null;
    }

    private void restoreFile(final File restoreDB) {
        // An indeterminate progress dialog stays up for the whole restore and is dismissed in the
        // finally block.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", Global.getLang(R.string.meg_restore_please_wait), true);

        // The restore runs off the UI thread so the screen is not blocked while the database is
        // replaced.
        new Thread() {
            public void run() {
                try {
                    // When restoreDB returns false, no message is shown and only the dialog is
                    // dismissed.
                    if (Global.con().restoreDB(restoreDB, "")) {
                        Global.addMes("------------------------------------------restoreDB: OK");
                        // The connection is reopened on the worker thread before any UI step reads
                        // from it.
                        Global.openConnection(Global.act);
                        // The remaining steps touch the UI and the main activity, so they are
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Settings are reloaded from the restored data. The main
                                    // activity then closes its database and shows the database
                                    // management screen with the success message, and finally this
                                    // screen closes.
                                    Setting.reloadSetting();
                                    Global.act.closeDB();
                                    Global.act.showDatabaseManagementTime(false, Global.getLang(R.string.mes_restoration_process_successfully));
                                    quit();
                                } catch (Exception e) {
                                    Global.addError("Acc935", e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Global.addError("Acc352", e);
                } finally {
                    // Runs on success, on a false result and on an exception, so the dialog never
                    // stays open.
                    progressDialog.dismiss();
                }
            }

        }.start();
    }
    @Override
    public boolean quit() {
        // quit only finishes this activity and reports true.
        finish();
        return true;
    }
}
