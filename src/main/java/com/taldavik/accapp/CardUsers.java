/*
 * An Android card screen that edits rows of the Users table: contact and discount fields, a
 * password, default printer, store, cost and branch links, admin and distribution flags, and one
 * device fingerprint ID per user. The base card class drives the record cycle, calling
 * setStartFields, getRecordFiled, addRowFiled or modifiedRowSql with modifiedRowFiled, and the
 * save checks, while this class fills in each step. Six UsersAdapter lists, one per permission
 * tab, are rebuilt by reloadDetails for the current record, and saveDetails rewrites that record's
 * UserOptions rows from them. The field macFingerprint and the placeholder text in the password
 * boxes carry state between loading, editing and saving.
 */
package com.taldavik.accapp;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.BranchsEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.PrintersEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbFingerprint;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardUsers extends ArbDbCardGeneral {
    private ArbDBEditText editPassword , editConfirmPassword , editAddress
            , editMaxDiscRate;
    private CheckBox checkIsAdmin,checkIsDistribution;
    /**
     * Placeholder put into both password boxes when a record is loaded, so the stored password
     * never reaches the screen. The update path compares against it to tell whether the user typed
     * a new password.
     */
    private final String holdPassword = "{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}";
    private PrintersEdit editPrinters;
    private StoresEdit editStores;
    private CostEdit editCost;
    private BranchsEdit editBranchDef;
    private ImageView imageFingerprint,imageFingerprintDelete;
    private TextView textFingerprint;
    /**
     * Device fingerprint ID waiting to be saved in the Mac column, where "" means no device is
     * bound. It is changed by the fingerprint buttons, by loading and by clearing, and it is only
     * written to the database by the bind methods.
     */
    private String macFingerprint = "";

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_users);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            isShowCodeCard = false;
            titleText = getLang(R.string.card_users);
            tableName = "Users";

            setAllowUser("card_users");

            // The array is sized for exactly four entries, indices 0 to 3; a fifth addDeleteTable
            // call would need a larger array.
            deleteTable = new ArbDbSearchActivity.DeleteTables[4];
            addDeleteTable(0,"Bills");
            addDeleteTable(1,"Pos");
            addDeleteTable(2,"Bonds");
            addDeleteTable(3,"EntryBonds");

            codeField = "Number";

            textFingerprint = (TextView) findViewById(R.id.textFingerprint);

            imageFingerprint = (ImageView)findViewById(R.id.imageFingerprint);
            imageFingerprint.setOnClickListener(new fingerprint_click());

            imageFingerprintDelete = (ImageView)findViewById(R.id.imageFingerprintDelete);
            imageFingerprintDelete.setOnClickListener(new fingerprint_delete_click());

            editPassword = (ArbDBEditText)findViewById(R.id.editPassword);
            editConfirmPassword = (ArbDBEditText)findViewById(R.id.editConfirmPassword);
            editAddress = (ArbDBEditText)findViewById(R.id.editAddress);
            editMaxDiscRate = (ArbDBEditText)findViewById(R.id.editMaxDiscRate);
            checkIsAdmin = (CheckBox)findViewById(R.id.checkIsAdmin);
            checkIsDistribution = (CheckBox)findViewById(R.id.checkIsDistribution);

            // Each lookup editor gets its label TextView before execute(this), which takes the
            // activity; the same pattern repeats for printers, stores and cost.
            editBranchDef = (BranchsEdit)findViewById(R.id.editBranchDef);
            editBranchDef.textViewID = (TextView)findViewById(R.id.textBranchDef);
            editBranchDef.execute(this);

            editPrinters = (PrintersEdit)findViewById(R.id.editPrinters);
            editPrinters.textViewID = (TextView)findViewById(R.id.textPrinters);
            editPrinters.execute(this);

            editStores = (StoresEdit)findViewById(R.id.editStores);
            editStores.textViewID = (TextView)findViewById(R.id.textStores);
            editStores.execute(this);

            editCost = (CostEdit)findViewById(R.id.editCost);
            editCost.textViewID = (TextView)findViewById(R.id.textCost);
            editCost.execute(this);

            // The cost row is only made visible when the cost part is on, while the distribution
            // row is hidden outside Account mode, and printers and stores are hidden in Pocket and
            // Simplified modes.
            if(Setting.isPartCost())
            {
                findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
            }

            if(TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account)
            {
                findViewById(R.id.layoutDistribution).setVisibility(View.GONE);
            }

            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
            {
                findViewById(R.id.layoutPrinters).setVisibility(View.GONE);
                findViewById(R.id.layoutStores).setVisibility(View.GONE);
            }
            setTab();
        }
        catch (Exception e) {
            Global.addError("Acc190",e);
        }

        super.startSetting();

        // Set after super.startSetting(), so it comes after anything the base setup does to the
        // views.
        textFingerprint.setGravity(Gravity.CENTER);
    }
    /**
     * Captures a fingerprint and, on success, binds the user to this device's fingerprint ID; the
     * ID reaches the Users row only when the record is saved.
     */
    public class fingerprint_click implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            try
            {
                // Below API 23 (Android M) only a message is shown and macFingerprint is left as
                // it was.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
                {
                    textFingerprint.setText(getLang(R.string.mes_not_support_versions_android));
                }
                else
                {
                    textFingerprint.setText(getLang(R.string.mes_please_press_fingerprint_button));
                    imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_wait);
                    ArbFingerprint arbFingerprint = new ArbFingerprint();
                    // Progress text from the fingerprint helper is passed straight to the label.
                    arbFingerprint.setOnSettMes(new ArbFingerprint.OnSetMes() {
                        @Override
                        public void onSetMes(String mes) {
                            try {
                                textFingerprint.setText(mes);
                            } catch (Exception e) {
                                Global.addError("Acc832",e);
                            }
                        }
                    });
                    arbFingerprint.setOnSettFingerprint(new ArbFingerprint.OnSetFingerprint() {
                        @Override
                        public void onSetFingerprint(boolean isSuccess, String mes) {
                            try {
                                // On success the ID comes from ArbDbSecurity.getFingerprintID for
                                // this activity rather than from the callback, and the delete
                                // button appears. On failure the binding is cleared, so a failed
                                // attempt also removes a binding that was loaded with the record.
                                if(isSuccess)
                                {
                                    imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_true);
                                    textFingerprint.setText(mes);
                                    macFingerprint = ArbDbSecurity.getFingerprintID(CardUsers.this);
                                    imageFingerprintDelete.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_false);
                                    textFingerprint.setText(mes);
                                    macFingerprint = "";
                                }
                            } catch (Exception e) {
                                Global.addError("Acc834",e);
                            }
                        }
                    });
                    arbFingerprint.excute(CardUsers.this);
                }
            }
            catch (Exception e)
            {
                Global.addError("Acc835",e);
            }
        }
    }
    /**
     * Removes the device binding in memory only; the Mac column keeps its old value until the
     * record is saved.
     */
    public class fingerprint_delete_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            macFingerprint = "";
            reloadFingerprint();
        }
    }

    @Override
    public void setStartFields() {
        addField("Address", TTypeField.String);
        addField("MaxDiscRate", TTypeField.Price);
        addField("Password", TTypeField.String);
        addField("PrinterGUID", TTypeField.Guid);
        addField("StoreGUID", TTypeField.Guid);
        addField("CostGUID", TTypeField.Guid);
        addField("BranchGUID", TTypeField.Guid);
        addField("Mac", TTypeField.String);
        addField("IsAdmin", TTypeField.Boolean);
        addField("IsDistribution", TTypeField.Boolean);
    }

    @Override
    public void clearRow(boolean isForce) {
        super.clearRow(isForce);
        try
        {
            editPassword.setText("");
            editConfirmPassword.setText("");
            editAddress.setText("");
            // A new user starts with a maximum discount rate of 100.
            editMaxDiscRate.setPrice(100);
            editPrinters.clear();
            editCost.clear();
            editStores.clear();
            editBranchDef.clear();
            macFingerprint = "";

            checkIsAdmin.setChecked(false);
            // Re-enabling both checkboxes clears the marker that getRecordFiled sets for the
            // fixed-GUID record, so a cleared form is never treated as that record by
            // clickDeleteRow or the save check.
            checkIsAdmin.setEnabled(true);
            checkIsDistribution.setChecked(false);
            checkIsDistribution.setEnabled(true);

            // The permission lists are rebuilt for the cleared form, and the fingerprint icon
            // returns to its empty state because macFingerprint was just reset.
            reloadDetails();
            reloadFingerprint();
        }
        catch (Exception e)
        {
            Global.addError("Acc191",e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor cur) {
        try
        {
            editAddress.setText(cur.getStr("Address"));
            editMaxDiscRate.setPrice(cur.getDouble("MaxDiscRate"));

            // The stored password is never read; both boxes get the placeholder, so leaving them
            // untouched passes the confirmation check and keeps the stored value on update.
            editPassword.setText(holdPassword);
            editConfirmPassword.setText(holdPassword);

            editPrinters.setGUID(cur.getGuid("PrinterGUID"));
            editStores.setGUID(cur.getGuid("StoreGUID"));
            editCost.setGUID(cur.getGuid("CostGUID"));
            editBranchDef.setGUID(cur.getGuid("BranchGUID"));
            macFingerprint = cur.getStr("Mac");
            checkIsAdmin.setChecked(cur.getBool("IsAdmin"));
            checkIsDistribution.setChecked(cur.getBool("IsDistribution"));

            // For the record whose GUID equals this fixed GUID both checkboxes are disabled. That
            // disabled state then acts as a flag: clickDeleteRow refuses to delete and
            // isCheckBeforeAddModified allows saving only by the user with the same GUID.
            checkIsAdmin.setEnabled(!"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(cur.getGuid("GUID")));
            checkIsDistribution.setEnabled(!"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(cur.getGuid("GUID")));

            reloadFingerprint();
        }
        catch (Exception e)
        {
            Global.addError("Acc192",e);
        }
    }

    @Override
    public void getRecord(String guid) {
        super.getRecord(guid);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    reloadDetails();
                } catch (Exception e) {
                    Global.addError("Acc194",e);
                }
            }
        });
    }

    @Override
    public void addRowFiled(ArbDbStatement db_stmt,int i) {
        try
        {
            db_stmt.bindStr(++i, editAddress.getStr());
            db_stmt.bindDouble(++i,editMaxDiscRate.getDouble());
            db_stmt.bindStr(++i,Global.encrypt(editPassword.getStr().trim()).trim());
            db_stmt.bindGuid(++i,editPrinters.getGUID());
            db_stmt.bindGuid(++i,editStores.getGUID());
            db_stmt.bindGuid(++i,editCost.getGUID());
            db_stmt.bindGuid(++i,editBranchDef.getGUID());
            db_stmt.bindStr(++i,macFingerprint);
            db_stmt.bindBool(++i,checkIsAdmin.isChecked());
            db_stmt.bindBool(++i,checkIsDistribution.isChecked());
        }
        catch (Exception e)
        {
            Global.addError("Acc194",e);
        }
    }

    @Override
    public String modifiedRowSql() {
        if(!editPassword.getStr().equals(holdPassword))
        {
            return ", Password = ?, Address = ?, MaxDiscRate = ?, PrinterGUID = ?, StoreGUID = ?, CostGUID = ?, BranchGUID = ?, Mac = ?, IsAdmin = ?, IsDistribution = ? ";
        }
        return ", Address = ?, MaxDiscRate = ?, PrinterGUID = ?, StoreGUID = ?, CostGUID = ?, BranchGUID = ?, Mac = ?, IsAdmin = ?, IsDistribution = ? ";
    }

    @Override
    public int modifiedRowFiled(ArbDbStatement db_stmt,int i) {
        try
        {
            if(!editPassword.getStr().equals(holdPassword)) {
                db_stmt.bindStr(++i, Global.encrypt(editPassword.getStr().trim()).trim());
            }
            db_stmt.bindStr(++i, editAddress.getStr());
            db_stmt.bindDouble(++i,editMaxDiscRate.getDouble());
            db_stmt.bindGuid(++i,editPrinters.getGUID());
            db_stmt.bindGuid(++i,editStores.getGUID());
            db_stmt.bindGuid(++i,editCost.getGUID());
            db_stmt.bindGuid(++i,editBranchDef.getGUID());
            db_stmt.bindStr(++i,macFingerprint);
            db_stmt.bindBool(++i,checkIsAdmin.isChecked());
            db_stmt.bindBool(++i,checkIsDistribution.isChecked());
        }
        catch (Exception e)
        {
            Global.addError("Acc195",e);
        }
        return i;
    }

    @Override
    public boolean isCheckBeforeAdd() {
        // In demo mode no new user can be added; the base checks are not reached.
        if (ArbDbSecurity.isDemo()) {
            showMes(R.string.meg_service_not_supported_limited);
            return false;
        }
        // then the checks of every save: password confirmation, master user, fingerprint
        return super.isCheckBeforeAdd();
    }

    @Override
    public boolean isCheckBeforeAddModified() {
        try
        {
            // Compared raw and untrimmed, so a trailing space typed in only one box fails. A
            // loaded record that was left alone has the placeholder in both boxes and passes.
            String Password = editPassword.getStr();
            if(!editConfirmPassword.getStr().equals(Password))
            {
                Global.showMes(R.string.meg_check_Password);
                return false;
            }

            // A disabled admin checkbox means the fixed-GUID record is loaded, and only the
            // logged-in user with that same GUID (compared upper-case) may save it.
            if(!checkIsAdmin.isEnabled() && !"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(Global.userGUID.toUpperCase()))
            {
                Global.showMes(R.string.meg_you_have_permission_modify_master_user);
                return false;
            }

            // An empty Mac skips this check. Otherwise it counts other rows (GUID <> currentGuid)
            // that already hold the same device ID. The save is refused when any does, so one
            // device ID stays with one user.
            if(!macFingerprint.equals(""))
            {
                String where = " GUID <> '" + currentGuid + "' and Mac = '" + macFingerprint + "' ";
                int count = Global.con().getCount(tableName , where);
                if(count > 0)
                {
                    Global.showMes(R.string.meg_place_device_fingerprint_user);
                    Global.showMes(R.string.meg_place_device_fingerprint_user);
                    Global.showMes(R.string.meg_place_device_fingerprint_user);
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            Global.addError("Acc193",e);
        }
        return true;
    }

    /**
     * Builds the tabs for the current app mode. The main tab is always added. POS is added in
     * Account and POS modes; Cards and Reports in Account, Business1 and POS; Bills and Bonds in
     * Account and Business1; General in every mode except Simplified and Pocket.
     */
    private void setTab()
    {
        try
        {
            TabHost tabHost = (TabHost)findViewById(R.id.tab_host);
            // TabHost.setup() must come before addTab when the host is found by findViewById
            // rather than supplied by a TabActivity.
            tabHost.setup();

            TabHost.TabSpec specMain = tabHost.newTabSpec("tabMain");
            specMain.setIndicator(getLang(R.string.main));
            specMain.setContent(R.id.tabMain);
            tabHost.addTab(specMain);

            TabHost.TabSpec specPOS = tabHost.newTabSpec("tabPOS");
            specPOS.setIndicator(getLang(R.string.pos));
            specPOS.setContent(R.id.tabPOS);
            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                tabHost.addTab(specPOS);
            }

            TabHost.TabSpec specCards = tabHost.newTabSpec("tabCards");
            specCards.setIndicator(getLang(R.string.cards));
            specCards.setContent(R.id.tabCards);
            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                tabHost.addTab(specCards);
            }

            TabHost.TabSpec specBills = tabHost.newTabSpec("tabBills");
            specBills.setIndicator(getLang(R.string.bills));
            specBills.setContent(R.id.tabBills);
            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
                tabHost.addTab(specBills);
            }

            TabHost.TabSpec specBonds = tabHost.newTabSpec("tabBonds");
            specBonds.setIndicator(getLang(R.string.bonds));
            specBonds.setContent(R.id.tabBonds);
            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
                tabHost.addTab(specBonds);
            }

            TabHost.TabSpec specReports = tabHost.newTabSpec("tabReports");
            specReports.setIndicator(getLang(R.string.reports));
            specReports.setContent(R.id.tabReports);
            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                tabHost.addTab(specReports);
            }

            TabHost.TabSpec specGeneral = tabHost.newTabSpec("tabGeneral");
            specGeneral.setIndicator(getLang(R.string.general));
            specGeneral.setContent(R.id.tabGeneral);
            if(TypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket) {
                tabHost.addTab(specGeneral);
            }
        }
        catch (Exception e)
        {
            Global.addError("Acc196",e);
        }
    }

    /**
     * Set by the reloadDetail methods and read by saveDetails; each adapter is built for the
     * currentGuid at the time it was created.
     */
    public UsersAdapter ordersAdapter,cardsAdapter,billsAdapter,bondsAdapter,reportsAdapter,generalAdapter;
    /**
     * Rebuilds all six permission lists. Each reloadDetail method catches its own exceptions, so
     * one failing list does not stop the others.
     */
    public void reloadDetails()
    {
        try {
            reloadDetailCards();
            reloadDetailOrders();
            reloadDetailBills();
            reloadDetailBonds();
            reloadDetailReports();
            reloadDetailGeneral();
        }catch (Exception e) {
            Global.addError("Acc197",e);
        }
    }

    @Override
    public void saveDetails(String guid) {
        super.saveDetails(guid);
        try {
            String sql= "delete from UserOptions where ParentGUID = '" + guid + "'";
            Global.con().execute(sql);

            ordersAdapter.saveDetails(guid);
            cardsAdapter.saveDetails(guid);
            billsAdapter.saveDetails(guid);
            bondsAdapter.saveDetails(guid);
            reportsAdapter.saveDetails(guid);
            generalAdapter.saveDetails(guid);
        }catch (Exception e) {
            Global.addError("Acc198",e);
        }
    }

    /**
     * Fills the POS list with visible PosPatterns followed by visible PosBondsPatterns, each group
     * ordered by Type then Ord.
     */
    private void reloadDetailOrders() {
        try {
            String sql = " select GUID, " + Global.getFieldName() +" as Name from PosPatterns " +
                    " where IsView = 1 " +
                    " order by Type, Ord ";
            String sqlBond = " select GUID, " + Global.getFieldName() +" as Name from PosBondsPatterns " +
                    " where IsView = 1 " +
                    " order by Type, Ord ";
            ArbDbCursor curPatterns = null;
            ArbDbCursor curBonds = null;
            try {
                curPatterns = Global.con().rawQuery(sql);
                curBonds = Global.con().rawQuery(sqlBond);

                // The arrays are sized from both row counts, and i starts at -1 so the first
                // pre-increment writes index 0. For example, 3 patterns and 2 bond patterns give
                // length 5, filled at indices 0 to 4 with the bond rows at 3 and 4.
                int len = curPatterns.getCountRow() + curBonds.getCountRow();
                String[] orders = new String[len];
                String[] ordersName = new String[len];

                curPatterns.moveToFirst();
                int i = -1;
                while (!curPatterns.isAfterLast()) {
                    orders[++i] = curPatterns.getGuid("GUID");
                    ordersName[i] = curPatterns.getStr("Name");
                    curPatterns.moveToNext();
                }

                curBonds.moveToFirst();
                while (!curBonds.isAfterLast()) {
                    orders[++i] = curBonds.getGuid("GUID");
                    ordersName[i] = curBonds.getStr("Name");
                    curBonds.moveToNext();
                }

                ListView listOptions = (ListView) findViewById(R.id.listUserOrders);
                ordersAdapter = new UsersAdapter(CardUsers.this,currentGuid, ordersName, orders, true);
                listOptions.setAdapter(ordersAdapter);
            } finally {
                if (curPatterns != null) curPatterns.close();
                if (curBonds != null) curBonds.close();
            }
        }catch (Exception e) {
            Global.addError("Acc201",e);
        }
    }
    /**
     * Builds the Cards permission list from 28 fixed keys and 28 labels that must stay parallel
     * index by index. HR adds 3 entries and EMR adds 3, so up to 34 in all. Some labels differ
     * from their keys, such as list_materials shown as inventory settlement.
     */
    private void reloadDetailCards() {
        try {
            String[] orders = {"chart_accounts",
                    "chart_materials",
                    "list_materials",
                    "card_accounts",
                    "card_customers",
                    "card_waiters",
                    "card_tables",
                    "card_showrooms",
                    "card_parts",
                    "card_groups",
                    "card_materials",
                    "card_stores",
                    "card_taxes",
                    "card_prices",
                    "card_branchs",
                    "card_printers",
                    "card_notes",
                    "card_notes_cancel",
                    "card_appointments",
                    "card_type_appointments",
                    "smart_materials",
                    "barcode_printer",
                    "cost_center_card",
                    "card_currencies",
                    "exchange_currencies",
                    "offers_materials",
                    "card_users",
                    "bills_patterns"
            };
            String[] ordersName= {getLang(R.string.chart_accounts),
                    getLang(R.string.chart_materials),
                    getLang(R.string.inventory_settlement),
                    getLang(R.string.card_accounts),
                    getLang(R.string.card_customers_supplier),
                    getLang(R.string.card_waiters),
                    getLang(R.string.card_tables),
                    getLang(R.string.card_showrooms),
                    getLang(R.string.card_parts),
                    getLang(R.string.card_groups),
                    getLang(R.string.card_materials),
                    getLang(R.string.card_stores),
                    getLang(R.string.card_taxes),
                    getLang(R.string.card_prices),
                    getLang(R.string.card_branchs),
                    getLang(R.string.card_printers),
                    getLang(R.string.card_notes),
                    getLang(R.string.card_notes_orders),
                    getLang(R.string.card_appointments),
                    getLang(R.string.types_appointments),
                    getLang(R.string.smart_input),
                    getLang(R.string.barcode_printer),
                    getLang(R.string.card_cost),
                    getLang(R.string.card_currencies),
                    getLang(R.string.exchange_rates_bulletin),
                    getLang(R.string.offers_materials),
                    getLang(R.string.card_users),
                    getLang(R.string.accounting_patterns_management)};

            if(Setting.isPartHR())
            {
                String[] ordersTmp = {"card_employees",
                        "card_salary_system",
                        "card_permanences"};
                String[] ordersNameTmp = {getLang(R.string.card_employees),
                        getLang(R.string.calculating_salary_system),
                        getLang(R.string.card_permanences)};
                // Keys and labels are extended with the same calls in the same order, so they stay
                // parallel.
                orders = addArray(orders,ordersTmp);
                ordersName = addArray(ordersName,ordersNameTmp);
            }

            if(Setting.isPartEMR())
            {
                String[] ordersTmp = {"reviews","revisions_report","card_patients"};
                String[] ordersNameTmp = {getLang(R.string.reviews),getLang(R.string.reviews_report),getLang(R.string.card_patients)};
                orders = addArray(orders,ordersTmp);
                ordersName = addArray(ordersName,ordersNameTmp);
            }

            ListView listOptions = (ListView) findViewById(R.id.listUserCards);
            cardsAdapter = new UsersAdapter(CardUsers.this,currentGuid, ordersName, orders, true);
            listOptions.setAdapter(cardsAdapter);
        }catch (Exception e) {
            Global.addError("Acc199",e);
        }
    }

    @SuppressWarnings("all")
    private String[] addArray(String[] arr1,String[] arr2)
    {
        if(arr2 == null)
        {
            return arr1;
        }

        if(arr1 == null)
        {
            return arr2;
        }

        int n1 = arr1.length;
        int n2 = arr2.length;
        String[] result = new String[n1 + n2];

        for (int i = 0; i < n1; i++)
        {
            result[i] = arr1[i];
        }

        for (int i = 0; i < n2; i++)
        {
            result[n1 + i] = arr2[i];
        }

        return result;
    }

    /**
     * Fills the Bills list with visible BillsPatterns ordered by Type and Ord, then
     * AssemblePatterns and TransferPatterns ordered by Ord.
     */
    private void reloadDetailBills() {
        try {
            String where = "";

            // Outside Account and Business1 modes the always-false condition makes the assemble
            // and transfer queries return no rows, so only bill patterns are listed.
            if(TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1)
            {
                where = " and (1=2) ";
            }

            String sql = " select GUID, " + Global.getFieldName() +" as Name from BillsPatterns " +
                    " where IsView = 1 " +
                    " order by Type, Ord ";
            String sqlAssemble = " select GUID, " + Global.getFieldName() +" as Name from AssemblePatterns " +
                    " where IsView = 1 " + where +
                    " order by Ord ";
            String sqlTransfer = " select GUID, " + Global.getFieldName() +" as Name from TransferPatterns " +
                    " where IsView = 1 " + where +
                    " order by Ord ";

            ArbDbCursor curPatterns = null;
            ArbDbCursor curAssembles = null;
            ArbDbCursor curTransfers = null;
            try {
                curPatterns = Global.con().rawQuery(sql);
                curAssembles = Global.con().rawQuery(sqlAssemble);
                curTransfers = Global.con().rawQuery(sqlTransfer);

                // The length is the sum of the three row counts, and the pre-increment from -1
                // fills them back to back. For example, 4 bills, 1 assemble and 2 transfers give
                // indices 0 to 3, then 4, then 5 and 6.
                int len = curPatterns.getCountRow() + curAssembles.getCountRow() + curTransfers.getCountRow();
                String[] orders = new String[len];
                String[] ordersName = new String[len];

                curPatterns.moveToFirst();
                int i = -1;
                while (!curPatterns.isAfterLast()) {
                    orders[++i] = curPatterns.getGuid("GUID");
                    ordersName[i] = curPatterns.getStr("Name");
                    curPatterns.moveToNext();
                }

                curAssembles.moveToFirst();
                while (!curAssembles.isAfterLast()) {
                    orders[++i] = curAssembles.getGuid("GUID");
                    ordersName[i] = curAssembles.getStr("Name");
                    curAssembles.moveToNext();
                }

                curTransfers.moveToFirst();
                while (!curTransfers.isAfterLast()) {
                    orders[++i] = curTransfers.getGuid("GUID");
                    ordersName[i] = curTransfers.getStr("Name");
                    curTransfers.moveToNext();
                }

                ListView listOptions = (ListView) findViewById(R.id.listUserBills);
                billsAdapter = new UsersAdapter(CardUsers.this, currentGuid,ordersName, orders, true);
                listOptions.setAdapter(billsAdapter);
            } finally {
                if (curPatterns != null) curPatterns.close();
                if (curAssembles != null) curAssembles.close();
                if(curTransfers != null) curTransfers.close();
            }
        }catch (Exception e) {
            Global.addError("Acc201",e);
        }
    }

    /**
     * Fills the Bonds list with two fixed entries followed by the visible BondsPatterns.
     */
    private void reloadDetailBonds() {
        try {
            String sql = " select GUID, " + Global.getFieldName() +" as Name from BondsPatterns " +
                    " where IsView = 1 " +
                    " order by Type, Ord ";
            ArbDbCursor cur = null;
            try {
                cur = Global.con().rawQuery(sql);

                // The two extra slots hold the fixed keys at indices 0 and 1, and i starts at 1 so
                // the first pattern lands at index 2. For example, 4 pattern rows give length 6.
                int len = cur.getCountRow() + 2;
                String[] orders = new String[len];
                String[] ordersName = new String[len];
                orders[0] = "entry_bonds";
                ordersName[0] = getLang(R.string.entry_bonds);
                orders[1] = "entry_open_bond";
                ordersName[1] = getLang(R.string.open_entry_bond);

                cur.moveToFirst();
                int i = 1;
                while (!cur.isAfterLast()) {
                    orders[++i] = cur.getGuid("GUID");
                    ordersName[i] = cur.getStr("Name");
                    cur.moveToNext();
                }

                ListView listOptions = (ListView) findViewById(R.id.listUserBonds);
                bondsAdapter = new UsersAdapter(CardUsers.this,currentGuid, ordersName, orders, true);
                listOptions.setAdapter(bondsAdapter);
            } finally {
                if (cur != null) cur.close();
            }
        }catch (Exception e) {
            Global.addError("Acc202",e);
        }
    }

    /**
     * Builds the Reports list starting from report_graph, with false passed to the adapter where
     * the orders, cards and bills lists pass true.
     */
    private void reloadDetailReports() {
        try {
            String[] orders = {"report_graph"};
            String[] ordersName = {getLang(R.string.graph_report)};

            // The groups stack by mode. Account gets 1+7+14 = 22 entries, Business1 gets 15, POS
            // gets 8 and other modes get 1, with one more when HR is on.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                String[] ordersTmp1 = {"sales_report",
                        "materials_report",
                        "bills_report",
                        "users_report",
                        "bond_report",
                        "tax_pos_report",
                        "recycle_bin_report"};
                String[] ordersNameTmp1 = {getLang(R.string.sales_report),
                        getLang(R.string.materials_report),
                        getLang(R.string.parts_report),
                        getLang(R.string.users_report),
                        getLang(R.string.bonds_report),
                        getLang(R.string.vat_report),
                        getLang(R.string.recycle_bin)};

                orders = addArray(orders, ordersTmp1);
                ordersName = addArray(ordersName, ordersNameTmp1);
            }

            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
                String[] ordersTmp1 = {"account_statement",
                        "balances_customers",
                        "daily_movement_report",
                        "article_movement_report",
                        "materials_inventory_report",
                        "materials_profits_report",
                        "bills_profits_report",
                        "sales_bill_report",
                        "tax_bill_report",
                        "report_ledger",
                        "tax_bond_report",
                        "trial_balance",
                        "final_accounts",
                        "record_usage_status"};
                String[] ordersNameTmp1 = {getLang(R.string.account_statement),
                        getLang(R.string.balances_customers),
                        getLang(R.string.daily_movement_report),
                        getLang(R.string.article_movement_report),
                        getLang(R.string.materials_inventory_report),
                        getLang(R.string.materials_profits_report),
                        getLang(R.string.bills_profits_report),
                        getLang(R.string.bills_report),
                        getLang(R.string.vat_report_department_accounting),
                        getLang(R.string.report_ledger),
                        getLang(R.string.bond_tax_report),
                        getLang(R.string.trial_balance),
                        getLang(R.string.final_accounts),
                        getLang(R.string.record_usage_status)};

                orders = addArray(orders, ordersTmp1);
                ordersName = addArray(ordersName, ordersNameTmp1);
            }

            if (Setting.isPartHR()) {
                String[] ordersTmp1 = {"permanence_report"};
                String[] ordersNameTmp1 = {getLang(R.string.permanence_report)};

                orders = addArray(orders, ordersTmp1);
                ordersName = addArray(ordersName, ordersNameTmp1);
            }

            ListView listOptions = (ListView) findViewById(R.id.listUserReports);
            reportsAdapter = new UsersAdapter(CardUsers.this,currentGuid, ordersName, orders, false);
            listOptions.setAdapter(reportsAdapter);
        }catch (Exception e) {
            Global.addError("Acc203",e);
        }
    }

    /**
     * Builds the General list from 15 fixed keys with parallel labels, plus employee_permanence
     * when HR is on.
     */
    private void reloadDetailGeneral() {
        try {
            ListView listOptions = (ListView) findViewById(R.id.listUserGeneral);

            String[] orders = {"confidentiality",
                    "sync",
                    "setting",
                    "merger_and_send_billing",
                    "merger_and_send_user_billing",
                    "appointments",
                    "state_table",
                    "customer_screen",
                    "search_window",
                    "allow_price_change",
                    "show_cost_prices_materials",
                    "balances_screen",
                    "allow_discount",
                    "allow_extra",
                    "allow_futures"
            };
            String[] ordersName= {getLang(R.string.confidentiality),
                    getLang(R.string.sync),
                    getLang(R.string.acc_setting),
                    getLang(R.string.merger_and_send_billing),
                    getLang(R.string.merge_all_users),
                    getLang(R.string.appointments),
                    getLang(R.string.state_tables),
                    getLang(R.string.customer_screen),
                    getLang(R.string.search_window),
                    getLang(R.string.allow_price_change),
                    getLang(R.string.show_cost_prices_materials),
                    getLang(R.string.show_balances_accounts_screen),
                    getLang(R.string.allow_discount),
                    getLang(R.string.allow_extra),
                    getLang(R.string.allow_sell_futures)
            };

            if(Setting.isPartHR())
            {
                String[] ordersTmp = {"employee_permanence"};
                String[] ordersNameTmp = {getLang(R.string.employee_permanence)};
                orders = addArray(orders,ordersTmp);
                ordersName = addArray(ordersName,ordersNameTmp);
            }

            generalAdapter = new UsersAdapter(CardUsers.this,currentGuid, ordersName, orders, false);
            listOptions.setAdapter(generalAdapter);
        }catch (Exception e) {
            Global.addError("Acc833",e);
        }
    }

    @Override
    public void clickDeleteRow() {
        if(!checkIsAdmin.isEnabled())
        {
            ArbDbGlobal.showMes(R.string.meg_manager_deleted);
            return;
        }
        super.clickDeleteRow();
    }

    /**
     * Shows one of three states for macFingerprint. An empty value shows the neutral icon with
     * delete hidden. A value equal to this device's fingerprint ID shows the success icon. Any
     * other value, a binding to some other device, shows the failure icon. Delete is visible in
     * both non-empty states, and the label is reset in every state.
     */
    public void reloadFingerprint()
    {
        try {
            if(macFingerprint.equals(""))
            {
                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint);
                imageFingerprintDelete.setVisibility(View.GONE);
            }
            else if(macFingerprint.equals(ArbDbSecurity.getFingerprintID(CardUsers.this)))
            {
                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_true);
                imageFingerprintDelete.setVisibility(View.VISIBLE);
            }
            else
            {
                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_false);
                imageFingerprintDelete.setVisibility(View.VISIBLE);
            }
            textFingerprint.setText(getLang(R.string.mes_put_fingerprint_image));
        }catch (Exception e) {
            Global.addError("Acc836",e);
        }
    }
}
