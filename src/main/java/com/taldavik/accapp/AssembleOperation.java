/*
 * Runs the assemble-operation screen. It reads an assemble pattern and the two bill patterns it
 * links to, one joined through PatternsOutGUID and one through PatternsInGUID, and keeps their
 * default GUIDs in fields. On save, saveManufacture builds one BillItems array from the live item
 * rows and hands it to AppBills.createBill1 twice, once for the inbound bill and once for the
 * outbound bill. The AssembleOperation header row that links both bill GUIDs is then inserted or
 * updated. Loading a record refills those two GUIDs and the source buttons, clearRow issues fresh
 * ones for the next save, and deleting removes both bills with their items.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * Extends BillsBase and overrides its hooks (startSetting, clearRow, getRecord, the add, modify
 * and delete paths and the list query), so that one screen record stands for a pair of bills.
 */
public class AssembleOperation extends BillsBase {

    /**
     * Buttons that getPatternsBill labels with the linked bill's pattern name and number.
     */
    private ArbDbButton butSourceIn, butSourceOut;
    /**
     * Pattern GUIDs of the loaded inbound and outbound bills, set in getRecord. setStateSource
     * shows each source panel only while its value differs from the all-zero GUID, and
     * clickSource00/01 pass them on when opening the bill.
     */
    private String patternsGUID00 = "00000000-0000-0000-0000-000000000000", patternsGUID01 = "00000000-0000-0000-0000-000000000000";
    /**
     * GUIDs of the inbound and outbound bills for the current record. clearRow replaces both with
     * new GUIDs and getRecord overwrites them from the header row; saveManufacture, addRow,
     * modifiedRow and deleteRow all key on them.
     */
    private String billInGUID = "00000000-0000-0000-0000-000000000000", billOutGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Display name of the assemble pattern, read in reloadPatternsBill and used as titleText in
     * startSetting.
     */
    public String billName = "";

    /**
     * Read from the output pattern's IsAutoEntry column.
     */
    boolean isAutoEntry = false;
    /**
     * Passed as the last argument of both createBill1 calls. It starts true and is forced to false
     * when the output pattern has IsNotPostWarehouses set.
     */
    boolean isAutoWarehouses = true;
    //IN:
    String patternsInGUID = "00000000-0000-0000-0000-000000000000",  defBillAccInGUID = "00000000-0000-0000-0000-000000000000", defDiscAccInGUID = "00000000-0000-0000-0000-000000000000",
            defCashAccInGUID = "00000000-0000-0000-0000-000000000000", defBankAccInGUID = "00000000-0000-0000-0000-000000000000",
            defExtraAccInGUID = "00000000-0000-0000-0000-000000000000", defTaxAccInGUID = "00000000-0000-0000-0000-000000000000",
            defStoreInGUID = "00000000-0000-0000-0000-000000000000", defCostInGUID = "00000000-0000-0000-0000-000000000000";
    //OUT:
    String patternsOutGUID = "00000000-0000-0000-0000-000000000000", defBillAccOutGUID = "00000000-0000-0000-0000-000000000000", defDiscAccOutGUID = "00000000-0000-0000-0000-000000000000",
            defCashAccOutGUID = "00000000-0000-0000-0000-000000000000", defBankAccOutGUID = "00000000-0000-0000-0000-000000000000",
            defExtraAccOutGUID = "00000000-0000-0000-0000-000000000000", defTaxAccOutGUID = "00000000-0000-0000-0000-000000000000",
            defStoreOutGUID = "00000000-0000-0000-0000-000000000000", defCostOutGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * The layout must be set before reloadPatternsBill, because startSetting, reached from there,
     * looks up views such as editDate and the source buttons by id. Any error is logged as Acc286.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
                setContentView(R.layout.assemble_operation_landscape);
            } else {
                setContentView(R.layout.assemble_operation_portrait);
            }

            reloadPatternsBill();

            gravityLayoutView(R.id.layoutTitleMain);
            gravityLayoutView(R.id.layoutTitleMain2);
            gravityLayoutView(R.id.layoutTitleItems);

        } catch (Exception ex) {
            Global.addError("Acc286", ex);
        }
    }

    /**
     * Detail lookups for this screen are keyed by the inbound bill's GUID, not by the
     * AssembleOperation row's GUID.
     */
    @Override
    public String getDetailsGUID() {
        return billInGUID;
    }

    /**
     * Doubles single quotes so a value can sit inside a '...' SQL literal; for example, o'k
     * becomes o''k. A null value is returned as null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Loads everything keyed by the PatternsGUID extra with three queries on the synchronous
     * connection: first the pattern's name and flags, then the output bill pattern's defaults,
     * then the input bill pattern's defaults. Any failure, including a missing extras bundle, is
     * logged and the screen is closed through errorSettingClose.
     */
    private void reloadPatternsBill() {
        try {
            billsPatternsGUID = this.getIntent().getExtras().getString("PatternsGUID");

            //Assemble
            String sql = " select AssemblePatterns." + Global.getFieldName() + " as AssembleName,  BillsPatterns.* from AssemblePatterns ";
            // This join goes through PatternsOutGUID, so the name comes from AssemblePatterns
            // while isInput, isFieldUnity and isAutoEntry come from the output bill pattern.
            sql = sql + " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID ";
            sql = sql + " where AssemblePatterns.GUID = '" + quoteLiteral(billsPatternsGUID) + "' ";
            ArbDbCursor c = null;
            try {
                c = Global.conSync().rawQuery(sql);
                c.moveToFirst();
                // With no matching pattern the cursor starts past the end, and billName and the
                // flags keep their earlier values.
                if (!c.isAfterLast()) {
                    billName = c.getStr("AssembleName");
                    billsPatterns.isInput = c.getBool("IsInput");
                    billsPatterns.isFieldUnity = c.getBool("IsUnity");
                    billsPatterns.isAutoEntry = c.getBool("IsAutoEntry");
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            //Output:
            sql = " select BillsPatterns.* from AssemblePatterns ";
            sql = sql + " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID ";
            sql = sql + " where AssemblePatterns.GUID = '" + quoteLiteral(billsPatternsGUID) + "' ";
            ArbDbCursor c1 = Global.conSync().rawQuery(sql);

            try {
                c1.moveToFirst();
                if (!c1.isAfterLast()) {
                    patternsOutGUID = c1.getGuid("GUID");
                    defBillAccOutGUID = c1.getGuid("DefBillAccGUID");
                    defDiscAccOutGUID = c1.getGuid("DefDiscAccGUID");
                    defCashAccOutGUID = c1.getGuid("DefCashAccGUID");
                    defBankAccOutGUID = c1.getGuid("DefBankAccGUID");
                    defStoreOutGUID = c1.getGuid("DefStoreGUID");
                    defExtraAccOutGUID = c1.getGuid("DefExtraAccGUID");
                    defTaxAccOutGUID = c1.getGuid("DefTaxAccGUID");
                    defCostOutGUID = c1.getGuid("CostGUID");

                    // defCostPrice, read here from the output pattern, is later passed to both
                    // createBill1 calls.
                    billsPatterns.defCostPrice = c1.getInt("DefCostPrice");
                    isAutoEntry = c1.getBool("IsAutoEntry");
                    isAutoWarehouses = c1.getBool("IsAutoWarehouses");
                    boolean isNotPostWarehouses = c1.getBool("IsNotPostWarehouses");

                    billsPatterns.isFieldUnity = c1.getBool("IsUnity");
                    billsPatterns.isFieldPrice = c1.getBool("IsPrice");
                    billsPatterns.isFieldNotes = c1.getBool("IsNotes");

                    // IsNotPostWarehouses takes precedence over IsAutoWarehouses: with
                    // IsAutoWarehouses=1 and IsNotPostWarehouses=1, the result is false.
                    if (isNotPostWarehouses == true) {
                        isAutoWarehouses = false;
                    }
                }
            } finally {
                if (c1 != null) {
                    c1.close();
                }
            }
            //Input:
            Global.addMes("setAssemble: 03");
            sql = " select BillsPatterns.* from AssemblePatterns ";
            // Same shape as the output query but joined through PatternsInGUID. Only GUIDs are
            // read here, so the field flags and cost price stay those of the output pattern.
            sql = sql + " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsInGUID ";
            sql = sql + " where AssemblePatterns.GUID = '" + quoteLiteral(billsPatternsGUID) + "' ";
            ArbDbCursor c2 = Global.conSync().rawQuery(sql);

            try {
                c2.moveToFirst();
                if (!c2.isAfterLast()) {
                    patternsInGUID = c2.getGuid("GUID");
                    defBillAccInGUID = c2.getGuid("DefBillAccGUID");
                    defDiscAccInGUID = c2.getGuid("DefDiscAccGUID");
                    defCashAccInGUID = c2.getGuid("DefCashAccGUID");
                    defBankAccInGUID = c2.getGuid("DefBankAccGUID");
                    defStoreInGUID = c2.getGuid("DefStoreGUID");
                    defExtraAccInGUID = c2.getGuid("DefExtraAccGUID");
                    defTaxAccInGUID = c2.getGuid("DefTaxAccGUID");

                    defCostInGUID = c2.getGuid("CostGUID");
                }
            } finally {
                if (c2 != null) {
                    c2.close();
                }
            }

            // Runs only after both patterns are read, because startSetting uses billName and
            // billsPatternsGUID.
            startSetting();
            gravityTextView(R.id.layoutCards2);

        } catch (Exception ex) {
            Global.addError("Acc124", ex);
            this.errorSettingClose();
        }
    }

    /**
     * Configures the base screen for the AssembleOperation table, filtered to the current assemble
     * pattern, then hands over to BillsBase.startSetting.
     */
    @Override
    public void startSetting() {

        tableName = "AssembleOperation";
        codeField = "Number";
        nameField = "Date";
        latinNameField = "Date";
        whereField = "AssemblePatternsGUID = '" + quoteLiteral(billsPatternsGUID) + "'";

        isShowCodeCard = false;
        isLatinCard = false;

        // Rights are looked up per assemble pattern. A locked fiscal year sets all three to false
        // whatever the user's rights are.
        isAdd = User.isAdd(billsPatternsGUID);
        isModified = User.isModified(billsPatternsGUID);
        isDelete = User.isDelete(billsPatternsGUID);
        if (ArbDbSetting.isLockFiscalYear == true) {
            isAdd = false;
            isModified = false;
            isDelete = false;
        }
        startButton(false);

        editDate = (CalendarEdit) findViewById(R.id.editDate);
        editDate.execute(this);
        butSourceIn = (ArbDbButton) findViewById(R.id.butSource00);
        butSourceOut = (ArbDbButton) findViewById(R.id.butSource01);

        titleText = billName;

        // The base setup runs after the table, permissions, views and title are set; the material
        // filter and isShowProcesses are assigned only once it returns.
        super.startSetting();

        // Limits material choice to materials flagged both IsView and IsAssemble.
        editMaterialsItems.whereField = "(IsView=1) and (IsAssemble = 1)";
        isShowProcesses = true;

        // Without add or modify rights the save area is hidden; delete rights alone do not keep it
        // visible.
        if (isAdd == false && isModified == false) {
            findViewById(R.id.layoutSave).setVisibility(View.GONE);
        }
    }

  /**
   * Fresh bill GUIDs are made before the base reset, so the next save writes new bills instead of
   * reusing the previous record's. The source panels stay hidden until getRecord loads a record.
   */
  @Override
    public void clearRow() {

        billInGUID = Global.newGuid();
        billOutGUID = Global.newGuid();

        super.clearRow();
        try {
            this.findViewById(R.id.layoutSource00).setVisibility(View.GONE);
            this.findViewById(R.id.layoutSource01).setVisibility(View.GONE);
            reloadTotal();
            startChangeCard();
        } catch (Exception ex) {
            Global.addError("Acc499", ex);
        }
    }

    /**
     * Panel 00 tracks the inbound bill and panel 01 the outbound bill. Each is shown only when
     * getRecord found a pattern for it.
     */
    public void setStateSource() {
        if (patternsGUID00.equals("00000000-0000-0000-0000-000000000000") == false) {
            this.findViewById(R.id.layoutSource00).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.layoutSource00).setVisibility(View.GONE);
        }
        if (patternsGUID01.equals("00000000-0000-0000-0000-000000000000") == false) {
            this.findViewById(R.id.layoutSource01).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.layoutSource01).setVisibility(View.GONE);
        }
    }

    /**
     * Looks up a bill by GUID, sets the button text to the pattern name and bill number (for
     * example "PatternName: 15"), and returns the bill's pattern GUID. When no bill matches or the
     * query fails, it returns the all-zero GUID and leaves the button text unchanged.
     */
    private String getPatternsBill(String RecordGUID, final Button but) {
        ArbDbCursor c = null;
        String patternsBill = "00000000-0000-0000-0000-000000000000";
        try {
            String sql = "select Bills.Number, Bills.StoreGUID, BillsPatternsGUID, BillsPatterns." + Global.getFieldName() + " as Name from Bills ";
            sql = sql + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
            sql = sql + " where Bills.GUID = '" + RecordGUID + "' ";
            c = Global.con().rawQuery(sql);

            c.moveToFirst();
            if (!c.isAfterLast()) {
                c.getGuid("StoreGUID");
                patternsBill = c.getGuid("BillsPatternsGUID");
                final String origin = c.getStr("Name") + ": " + c.getStr("Number");
                // The label change is posted to the UI thread. getRecord calls this method from a
                // UI runnable, where runOnUiThread runs the action at once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            but.setText(origin);
                        } catch (Exception ex) {
                            Global.addError("Acc790", ex);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Global.addError("Acc791", ex);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                    Global.addError("Acc791", ex);
                }
            }
        }
        return patternsBill;
    }

    /**
     * Opens the inbound bill in the Bills screen together with its pattern GUID. Nothing opens
     * while billInGUID is the all-zero GUID.
     */
    @Override
    public void clickSource00(View v) {
        try {
            if (billInGUID.equals("00000000-0000-0000-0000-000000000000") == false) {
                Intent mIntent = new Intent(this, Bills.class);
                mIntent.putExtra("PatternsGUID", patternsGUID00);
                mIntent.putExtra("GUID", billInGUID);
                startActivity(mIntent);
            }
        } catch (Exception ex) {
            Global.addError("Acc792", ex);
        }
    }

    /**
     * Same as clickSource00, but for the outbound bill and patternsGUID01.
     */
    @Override
    public void clickSource01(View v) {

        try {
            if (billOutGUID.equals("00000000-0000-0000-0000-000000000000") == false) {
                Intent mIntent = new Intent(this, Bills.class);
                mIntent.putExtra("PatternsGUID", patternsGUID01);
                mIntent.putExtra("GUID", billOutGUID);
                startActivity(mIntent);
            }
        } catch (Exception ex) {
            Global.addError("Acc793", ex);
        }
    }

    /**
     * Runs the header query on the calling thread and does all view updates and follow-up loading
     * on the UI thread. The cursor is closed in the UI runnable's finally block after its columns
     * are read, or straight away when no row matches.
     */
    @Override
    public void getRecord(String RecordGUID) {

        super.getRecord(RecordGUID);
        try {
            String where = " where GUID = '" + RecordGUID + "'";
            String select = " select Number, Date, Notes, BillInGUID, BillOutGUID from " + tableName;

            String sql = "";

            sql = select + where;

            // Run the query against the database
            final ArbDbCursor c = Global.con().rawQuery(sql);
            c.moveToFirst();
            if (!c.isAfterLast()) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            String date = c.getDate("Date");
                            editDate.setDate(date);
                            editNotes.setText(c.getStr("Notes"));

                            billInGUID = c.getGuid("BillInGUID");
                            billOutGUID = c.getGuid("BillOutGUID");
                            // The bill GUIDs must be set before these calls. A missing bill row
                            // yields the all-zero GUID, which makes setStateSource hide that
                            // source panel.
                            patternsGUID00 = getPatternsBill(billInGUID, butSourceIn);
                            patternsGUID01 = getPatternsBill(billOutGUID, butSourceOut);
                            setStateSource();

                            // Old items are cleared before the details are reloaded; the totals
                            // and card state are then refreshed.
                            clearItems();

                            reloadDetails(true);
                            reloadTotal();
                            startChangeCard();
                        } catch (Exception ex) {
                            Global.addError("Acc794", ex);
                        } finally {
                            c.close();
                        }
                    }
                });
            } else {
                c.close();
            }
        } catch (Exception e) {
            Global.addError("Acc795", e);
        }
    }

    /**
     * Calls addItems(false) first, the same step that modifiedRowMaster, clickSave and
     * clickPrintBill take before their base or print work.
     */
    @Override
    public void addRowMaster(final View view, final boolean isShowMsg, final boolean isAddDetails) {
        addItems(false);
        super.addRowMaster(view, isShowMsg, isAddDetails);
    }

    @Override
    public void modifiedRowMaster(final View view, final boolean isShowMsg, final boolean isAddDetails) {
        addItems(false);
        super.modifiedRowMaster(view, isShowMsg, isAddDetails);
    }

    @Override
    public void clickSave(View v) {
        addItems(false);
        super.clickSave(v);
    }

    /**
     * Writes the two bills through saveManufacture first and only then inserts the header row, so
     * a failure in the bills leaves no header and returns false. The new Number is getMaxNumber's
     * result for this pattern plus one; for example, 7 gives 8. currentGuid is set to the new
     * row's GUID, and clearRow is posted to the UI thread, which gives the next record new bill
     * GUIDs.
     */
    public boolean addRow(final boolean isAdd, final boolean isAddDetails, String dateText, String notes) {
        try {

            saveManufacture(dateText);

            int number = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
            String f = Global.newGuid();
            String sql = " insert into " + tableName + "  (Number, GUID, Date, Notes, BillInGUID, BillOutGUID, AssemblePatternsGUID, ModifiedDate, UserGUID) ";
            sql = sql + " values ";
            sql = sql + " (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            ArbDbStatement statement1 = Global.con().compileStatement(sql);

            statement1.bindInt(1, number);
            statement1.bindGuid(2, f);
            statement1.bindDate(3, dateText);
            statement1.bindStr(4, notes);
            statement1.bindGuid(5, billInGUID);
            statement1.bindGuid(6, billOutGUID);
            statement1.bindGuid(7, billsPatternsGUID);

            statement1.bindDateTime(8, Global.getDateTimeNow());
            statement1.bindGuid(9, Global.userGUID);

            statement1.executeInsert();
            currentGuid = f;

            runOnUiThread(new Runnable() {
                public void run() {
                    clearRow();
                }
            });
            Global.showMes(R.string.meg_added_successfully);
            return true;

        } catch (Exception ex) {
            Global.addError("Acc649", ex);
            return false;
        }
    }

    /**
     * Follows the same order as addRow: saveManufacture runs under the current billInGUID and
     * billOutGUID. The header row identified by currentGuid then gets the new date, notes, bill
     * GUIDs, time and user, while its Number stays unchanged.
     */
    public boolean modifiedRow(final boolean isAdd, final boolean isAddDetails, String dateText, String notes) {
        try {

            saveManufacture(dateText);

            String sql = " update " + tableName + " set  Date = ?, Notes = ?, BillInGUID = ?, BillOutGUID = ?, ModifiedDate = ?, UserGUID = ? ";
            sql = sql + " where GUID = ? ";

            ArbDbStatement statement = Global.con().compileStatement(sql);
            statement.bindDate(1, dateText);
            statement.bindStr(2, notes);
            statement.bindGuid(3, billInGUID);
            statement.bindGuid(4, billOutGUID);
            statement.bindDateTime(5, Global.getDateTimeNow());
            statement.bindGuid(6, Global.userGUID);
            statement.bindGuid(7, currentGuid);

            statement.executeUpdate();

            runOnUiThread(new Runnable() {
                public void run() {
                    clearRow();
                }
            });
            Global.showMes(R.string.meg_update_successfully);
            return true;
        } catch (Exception ex) {
            Global.addError("Acc650", ex);
            return false;
        }
    }

    /**
     * Builds one BillItems array from the detail rows and passes the same array to both bills. The
     * two calls differ in bill GUID, pattern, cash account, store, and the third and sixth boolean
     * arguments. Rows marked deleted or with a zero qty are skipped; filled items sit in slots
     * 0..k and any later slots stay null. When no row qualifies, k stays -1 and no bill is
     * created.
     */
    private void saveManufacture(String date) throws Exception {
        ArbDbClass.BillItems[] details = null;
        details = new ArbDbClass.BillItems[detailsAdapter.rowCount];
        int k = -1;
        for (int i = 0; i < detailsAdapter.rowCount; i++) {

            if (detailsAdapter.isDeleteDetails(detailsAdapter.rows[i].guid) == -1) {
                if (detailsAdapter.rows[i].qty != 0 && detailsAdapter.rows[i].qty != 0) {
                    // A fact of 0 is treated as 1 and qty is multiplied by fact: qty 3 with fact
                    // 12 gives 36, and qty 2 with fact 0 gives 2.
                    double fact = detailsAdapter.rows[i].fact;
                    if (fact == 0) {
                        fact = 1;
                    }
                    k += 1;
                    details[k] = new ArbDbClass.BillItems();
                    details[k].matGUID = detailsAdapter.rows[i].matGUID;
                    details[k].price = detailsAdapter.rows[i].price;
                    details[k].qty = detailsAdapter.rows[i].qty * fact;
                    details[k].unity = detailsAdapter.rows[i].unityID;
                    details[k].fact = fact;
                }
            }
        }
        if (k != -1) {
            // Both bills use the database's default currency at a rate of 1, with every numeric
            // amount argument set to 0.
            String currencyGUIDIn = Global.infoDB.CurrencyDefGUID;
            String currencyGUIDOut = currencyGUIDIn;
            AppBills bills = new AppBills();

            bills.createBill1(billInGUID, billsPatterns.isAutoEntry, false, ArbDbClass.ManufactureType.Assemble, billsPatterns.defCostPrice, true, patternsInGUID, date,
                    "", 0, "00000000-0000-0000-0000-000000000000", defCashAccInGUID, defStoreInGUID,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    false, Global.userGUID, currencyGUIDIn, 1, details, isAutoWarehouses);

            bills.createBill1(billOutGUID, billsPatterns.isAutoEntry, true, ArbDbClass.ManufactureType.Assemble, billsPatterns.defCostPrice, false, patternsOutGUID, date,
                    "", 0, "00000000-0000-0000-0000-000000000000", defCashAccOutGUID, defStoreOutGUID,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    false, Global.userGUID, currencyGUIDOut, 1, details, isAutoWarehouses);
        }
    }

    /**
     * Refuses to save when the screen has no item rows, showing a message and returning false.
     * Otherwise it reads the date and notes from the editors, adds a new header when isNew is
     * true, and updates the current one when it is false.
     */
    public boolean saveBill(final boolean isAdd, final boolean isAddDetails, boolean isNew) {

        try {

            if (this.getTotalRows() == 0) {
                Global.showMes(R.string.meg_no_details);
                return false;
            } else {
                String dateText = editDate.getDate();
                String notes = editNotes.getStr();
                if (isNew == true) {
                    return addRow(isAdd, isAddDetails, dateText, notes);
                } else {
                    return modifiedRow(isAdd, isAddDetails, dateText, notes);
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc402", ex);
            return false;
        }
    }

    /**
     * Runs the base add step, then returns saveBill's result as the outcome.
     */
    @Override
    public boolean addRow(final boolean isAdd, final boolean isAddDetails) throws Exception {
        super.addRow(isAdd, isAddDetails);
        return saveBill(isAdd, isAddDetails, true);
    }

    /**
     * Same as the add override, but reaches modifiedRow through saveBill with isNew set to false.
     */
    @Override
    public boolean modifiedRow(final boolean isAdd, final boolean isAddDetails) throws Exception {
        super.modifiedRow(isAdd, isAddDetails);
        return saveBill(isAdd, isAddDetails, false);
    }

    /**
     * Left empty: this screen's detail rows go into the details array that saveManufacture hands
     * to createBill1.
     */
    @Override
    public void saveDetails(String billGUID, boolean isUpdate, boolean isAdd) throws Exception {

    }

    /**
     * After the base delete, each bill's EntryGUID is looked up and passed to deleteEntryBond.
     * Global.deleteMaterialQty then runs for each bill, with the first flag true for the inbound
     * bill and false for the outbound one. The EntryGUID lookups must come before the deletes
     * below, because they read the Bills rows those deletes remove; item rows are deleted before
     * their bills.
     */
    @Override
    public void deleteRow() throws Exception {
        super.deleteRow();
        deleteEntryBond(Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + billInGUID + "'"));
        deleteEntryBond(Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + billOutGUID + "'"));
        Global.deleteMaterialQty("BillItems", billInGUID, "00000000-0000-0000-0000-000000000000", true, false);
        Global.deleteMaterialQty("BillItems", billOutGUID, "00000000-0000-0000-0000-000000000000", false, false);

        Global.con().execSQL("delete from BillItems where parentGUID = '" + billInGUID + "' or parentGUID = '" + billOutGUID + "'");
        Global.con().execSQL("delete from Bills where GUID = '" + billInGUID + "' or GUID = '" + billOutGUID + "'");
    }

    /**
     * Prints with isLatinName set to false.
     */
    @Override
    public void clickPrint(View v) {
        clickPrintBill(false);
    }

    /**
     * Runs addItems(false), shows an indeterminate progress dialog, and starts a background thread
     * whose only work is to cancel that dialog. A failure to cancel is logged as Acc479.
     */
    public void clickPrintBill(final boolean isLatinName) {
        try {
            addItems(false);
            final ProgressDialog dialog = ProgressDialog.show(this, "", getLang(com.dalvevex.arbdatabase.R.string.print_please_wait), true);

            new Thread() {
                public void run() {

                    try {
                        dialog.cancel();
                    } catch (Exception ex) {
                        Global.addError("Acc479", ex);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Global.addError("Acc904", ex);
        }
    }

    /**
     * Builds the list query: an optional exact match on Number, combined with AND with the base
     * filter from getwhereAdapter, ordered newest Date and Number first and capped at
     * Setting.showMaxSearch rows. For search 12 and a cap of 50 on a non-MSSQL connection with a
     * base filter, the query ends in where (AssembleOperation.Number = '12') and <filter> order by
     * ... LIMIT 50. On an error, the part built so far is returned.
     */
    @Override
    public String getSqlAdapter(String search) {
        String sql = "";

        String where = "";
        String whereSearch = "";
        super.getSqlAdapter(search);
        try {
            where = this.getwhereAdapter();

            if (search.equals("") == false) {
                // Quotes in the typed search text are doubled so they stay inside the literal
                String searchText = search.replace("'", "''");
                // On MSSQL, Number is converted to varchar before it is compared with the text
                // literal.
                if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                    whereSearch = " (CONVERT(varchar, AssembleOperation.Number) = '" + searchText + "') ";
                } else {
                    whereSearch = " (AssembleOperation.Number = '" + searchText + "') ";
                }
            }

            sql = " select ";
            // MSSQL caps rows with TOP here; other connections get a LIMIT clause at the end
            // instead.
            if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                sql = " select  top " + Integer.toString(Setting.showMaxSearch);
            }
            // Number is returned as both Number and Code, and Notes as Name.
            sql = sql + " AssembleOperation.Number as Number, AssembleOperation.GUID as GUID, AssembleOperation.Number as Code,  ";
            sql = sql + " AssembleOperation.Notes as Name, ";
            sql = sql + " AssembleOperation.Date as Date ";
            sql = sql + " from AssembleOperation ";

            if (whereSearch.equals("") == false) {
                sql = sql + " where " + whereSearch;
                if (where.equals("") == false) {
                    sql = sql + " and " + where;
                }
            } else {
                if (where.equals("") == false) {
                    sql = sql + " where " + where;
                }
            }

            sql = sql + " order by AssembleOperation.Date DESC, AssembleOperation.Number DESC ";

            if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
                sql = sql + " LIMIT " + Integer.toString(Setting.showMaxSearch);
            }
        } catch (Exception ex) {
            Global.addError("Acc259", ex);
        }
        return sql;
    }

    /**
     * Operations are valued at a fixed rate of 1, the same rate saveManufacture passes with the
     * default currency to both bills.
     */
    @Override
    public double getCurrencyVal() {
        return 1;
    }
}
