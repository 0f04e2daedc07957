/*
 * Runs the entry screen for one kind of point-of-sale bond, configured by a pattern row whose GUID
 * arrives in the launching intent. onCreate reads the pattern, sets the user's rights and visible
 * VAT fields, and calls startSetting, which wires the account pickers and loads any row named in
 * the intent. Saving goes through addRow or modifiedRow, which check the form and write PosBonds
 * with bound parameters; printing can save first, inside a transaction on a worker thread. Amount,
 * VAT value and VAT rate are linked by text watchers that call reloadTotal, guarded by the shared
 * isEditVat flag so programmatic updates do not start the chain again.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class BondsPos extends BondsBase {

    /**
     * GUID of the PosBondsPatterns row that configures this screen; it also scopes numbering,
     * listing and permission checks.
     */
    public String patternsGUID = "";
    /**
     * Pattern name in the current language, shown as the screen title.
     */
    public String bondName = "";
    /**
     * Editor written with each saved row; reset to the current user on clear and when the pattern
     * hides the editor field.
     */
    public String editorGUID = "00000000-0000-0000-0000-000000000000";

    private CalendarEdit editDate;
    private AccountsEdit editAccounts;
    private AccountsEdit editAccFace;
    private ArbDBEditText editAmount;
    private ArbDBEditText editVatValue;
    private ArbDBEditText editVatRate;
    private ArbDBEditTotal editDebitTotal;
    private ArbDBEditTotal editCreditTotal;
    private ArbDBEditTotal editVatTotal;
    /**
     * True when the pattern's default face account has child accounts; the face picker is then
     * limited to those children instead of being preset.
     */
    private boolean isParentAcc = false;
    /**
     * Re-entry guard for the VAT text watchers: they only act while it is true, so code that sets
     * the fields clears it first.
     */
    private boolean isEditVat = false;
    /**
     * Cleared while a stored record is pushed into the form.
     */
    private boolean isUpdateVatAuto = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonds_pos);

        try {
            // Only the pattern row that is still viewable qualifies; quotes in the GUID are
            // doubled before being placed in the SQL text.
            Bundle extras = getIntent().getExtras();
            patternsGUID = extras.getString("PatternsGUID");
            String sqlsplus = " select * from PosBondsPatterns where IsView = 1 and GUID = '"
                    + patternsGUID.replace("'", "''") + "' ";

            ArbDbCursor cr = null;
            try {
                cr = Global.conSync().rawQuery(sqlsplus);
                cr.moveToFirst();
                // With no matching pattern the screen cannot be configured, so it reports the
                // error and closes without building anything else.
                if (!cr.isAfterLast()) {
                    bondName = cr.getStr(Global.getFieldName());
                    bondsPatterns.isFieldDebit = cr.getInt("IsFieldDebit") == 1;
                    bondsPatterns.accountDef = cr.getGuid("DefAccGUID");
                    bondsPatterns.accFaceGUID = cr.getGuid("DefAccFaceGUID");
                    bondsPatterns.isShowEditor = cr.getBool("IsShowEditor");
                    bondsPatterns.isFieldVATValue = cr.getBool("IsFieldVATValue");
                    bondsPatterns.isFieldVATRate = cr.getBool("IsFieldVATRate");
                    bondsPatterns.isCalVAT = cr.getBool("IsCalVAT");
                    bondsPatterns.isReadOnlyVAT = cr.getBool("IsReadOnlyVAT");
                    bondsPatterns.defVatAccGUID = cr.getGuid("DefVatAccGUID");
                } else {
                    errorSettingClose();
                    return;
                }
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }

            // A face account with at least one child in Accounts is treated as a group whose
            // children are offered for selection.
            if (!bondsPatterns.accFaceGUID.equals("00000000-0000-0000-0000-000000000000")) {
                if (Global.conSync().getCount("Accounts",
                                                "ParentGuid = '" + bondsPatterns.accFaceGUID + "'") > 0) {
                    isParentAcc = true;
                }
            }

            titleText = bondName;

            isAdd = User.isAdd(patternsGUID);
            isModified = User.isModified(patternsGUID);
            isDelete = User.isDelete(patternsGUID);
            // A locked fiscal year overrides every per-pattern right, so the form cannot add,
            // modify or delete even for users who have those rights.
            if (ArbDbSetting.isLockFiscalYear) {
                isAdd = false;
                isModified = false;
                isDelete = false;
            }

            ((ArbDbButton) findViewById(R.id.butPrint)).setOnClickListener(new print_clicker());
            ((ArbDbButton) findViewById(R.id.butPrint)).setOnLongClickListener(new print_latin_clicker());
            ((ArbDbButton) findViewById(R.id.butPrint)).setImage(this, R.drawable.but_print);

            ((ArbDbButton) findViewById(R.id.butSave)).setOnClickListener(new save_clicker());
            ((ArbDbButton) findViewById(R.id.butSave)).setImage(this, R.drawable.but_save);

            // The debit total and origin blocks stay in the layout but are hidden; only the credit
            // total, relabelled as the plain total, is shown.
            findViewById(R.id.layoutDebitTotal).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutOrigin).setVisibility(View.INVISIBLE);
            editDebitTotal = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);
            editCreditTotal = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);
            editVatTotal = (ArbDBEditTotal) findViewById(R.id.editVatTotal);
            ((TextView) findViewById(R.id.textCreditTotal)).setText(getLang(R.string.total));

            // VAT fields the pattern does not use are removed from the layout with GONE, so they
            // take no space.
            if (!bondsPatterns.isFieldVATValue) {
                findViewById(R.id.textVatValue).setVisibility(View.GONE);
                findViewById(R.id.editVatValue).setVisibility(View.GONE);
            }

            if (!bondsPatterns.isFieldVATRate) {
                findViewById(R.id.textVatRate).setVisibility(View.GONE);
                findViewById(R.id.editVatRate).setVisibility(View.GONE);
            }

            findViewById(R.id.layoutVatTotal).setVisibility(View.GONE);
            editorGUID = Global.userGUID;
            // startSetting must run before the watchers below, because it assigns editAmount,
            // editVatValue and editVatRate.
            startSetting();
            startChangeCard();

            gravityLayoutView(R.id.layoutTitleMain);

            isReloadBalance = true;

            // With neither add nor modify rights there is nothing to save, so the whole save area
            // is hidden.
            if (!isAdd && !isModified) {
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
            }

            editAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Changing the amount recomputes VAT from the rate and the total, unless
                    // reloadTotal or a record load is writing the field.
                    if (isEditVat) {
                        reloadTotal();
                    }
                }
            });

            editVatValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A value typed by hand replaces the rate: the rate is cleared with the guard
                    // off so this clearing does not fire the rate watcher, then totals are rebuilt
                    // from the typed value.
                    if (isEditVat) {
                        isEditVat = false;
                        editVatRate.setText("");
                        isEditVat = true;
                        reloadTotal();
                    }
                }
            });

            editVatRate.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A new rate recomputes the VAT value and total through reloadTotal.
                    if (isEditVat) {
                        isEditVat = false;
                        isEditVat = true;
                        reloadTotal();
                    }
                }
            });

            // The watchers stay inactive during setup, so loading a record or presetting fields
            // before this point triggers no recalculation.
            isEditVat = true;

        } catch (Exception e) {
            // Any setup failure is logged and the screen closes, as it does when the pattern is
            // missing.
            Global.addError("Acc163", e);
            errorSettingClose();
        }
    }

    @Override
    public void startSetting() {
        try {
            // These field settings tell the base class how to show rows in its search list: number
            // as code and date as name.
            codeField = "Number";
            nameField = "Date";
            latinNameField = "Date";

            // Row numbers run separately per pattern: addRow takes the highest Number within this
            // pattern and adds one.
            whereNumberField = "(BondsPatternsGUID = '" + patternsGUID.replace("'", "''") + "')";

            whereField = "(BondsPatternsGUID = '" + patternsGUID.replace("'", "''") + "')"
                    + " and (IsExport = 0)";

            // In distribution mode a user sees only bonds they created or are set as editor of.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                whereField += " and (UserGUID = '" + Global.userGUID + "' or EditorGUID = '"
                        + Global.userGUID + "') ";
            }

            tableName = "PosBonds";
            isLatinCard = false;
            isImageCard = false;
            isColorCard = false;
            isSearchButton = true;
            isShowCodeCard = false;

            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(this);

            editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
            editAccounts.isAutoBox = true;
            editAccounts.execute(this);

            editAccFace = (AccountsEdit) findViewById(R.id.editAccFace);
            editAccFace.textViewID = (TextView) findViewById(R.id.textAccFace);
            editAccFace.isBarcodeSearch = Setting.isUseBarcodeCard;
            editAccFace.isAutoBox = true;
            editAccFace.execute(this);
            // The face account picker gets the base restriction from addWherePos before the
            // conditions below are appended to its filter.
            editAccFace.addWherePos();

            // In distribution mode the pattern's default account cannot also be picked as the face
            // account.
            if (!bondsPatterns.accountDef.equals("00000000-0000-0000-0000-000000000000")
                    && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                editAccFace.whereField += " and (GUID <> '" + bondsPatterns.accountDef + "') ";
            }

            // The joining " and " is added only when the filter already has text, so the condition
            // never starts with a dangling operator.
            if (isParentAcc && !bondsPatterns.accFaceGUID.equals("00000000-0000-0000-0000-000000000000")) {
                if (!editAccFace.whereField.equals("")) {
                    editAccFace.whereField += " and ";
                }
                editAccFace.whereField += "(ParentGUID = '" + bondsPatterns.accFaceGUID + "')";
            }

            editAccFace.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(String guid, String text) {
                    // Choosing a face account refreshes its balance and, when the pattern computes
                    // VAT, fetches that account's tax rate into the rate field.
                    changeBalance(guid);
                    if (bondsPatterns.isCalVAT) {
                        fullAccountVAT(guid);
                    }
                }
            });

            editAmount = (ArbDBEditText) findViewById(R.id.editAmount);
            editVatValue = (ArbDBEditText) findViewById(R.id.editVatValue);
            editVatRate = (ArbDBEditText) findViewById(R.id.editVatRate);

            // A read-only VAT pattern leaves the values to be filled by code: the tax rate from
            // the face account and the value from reloadTotal.
            if (bondsPatterns.isReadOnlyVAT) {
                editVatValue.setReadOnly();
                editVatRate.setReadOnly();
            }


        } catch (Exception ex) {
            Global.addError("Acc165", ex);
        }

        // The base setup runs after this class has configured its fields, then any row passed in
        // the intent is loaded.
        super.startSetting();
        getRowGuid();
        startChangeCard();
    }

    /**
     * Loads the row whose GUID arrived in the intent extras, if any; a missing, empty or all-zero
     * GUID leaves the form as it is.
     */
    public void getRowGuid() {
        try {
            if (getIntent().getExtras() != null) {
                String guid = getIntent().getExtras().getString("GUID");

                if (guid != null && !guid.equals("00000000-0000-0000-0000-000000000000") && !guid.equals("")) {

                    getRecord(guid);

                    // An exported row opens with save, modify and delete disabled; other rows stay
                    // editable.
                    if (Global.con().getValueBool("PosBonds", "IsExport",
                            "GUID = '" + guid.replace("'", "''") + "'", false)) {
                        setStateButton(false);
                    } else {
                        setStateButton(true);
                    }
                    stateButton();

                    startChangeCard();
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc019", ex);
        }
    }

    @Override
    public void clearRow() {
        super.clearRow();
        try {
            // Restores a blank form: clears the amounts and notes, picks the default account and
            // sets the face account when one is fixed.
            editNotes.setText("");
            editAmount.setText("");
            editVatValue.setText("");
            editVatRate.setText("");
            editorGUID = Global.userGUID;

            // The account default is chosen in priority order: pattern default, then the user's
            // cash account, then the global box account from Setting.
            if (!bondsPatterns.accountDef.equals("00000000-0000-0000-0000-000000000000")) {
                editAccounts.setGUID(bondsPatterns.accountDef);
            } else if (!User.customize.cashAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
                editAccounts.setGUID(User.customize.cashAccGUID);
            } else {
                editAccounts.setGUID(Setting.accBox);
            }

            // A parent face account is not preset, because the user must choose one of its
            // children.
            if (!isParentAcc) {
                editAccFace.setGUID(bondsPatterns.accFaceGUID);
            }

            // lock the account when it comes from the pattern or the user's cash account
            if (!editAccounts.isClear()) {
                // The account is locked only when it came from the pattern or the user's cash
                // account; the box-account fallback stays editable.
                if (!bondsPatterns.accountDef.equals("00000000-0000-0000-0000-000000000000")
                        || !User.customize.cashAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    editAccounts.setEnabled(false);
                }
            }

            // The balance display is refreshed with the empty GUID because the cleared form has no
            // chosen face account yet.
            changeBalance("00000000-0000-0000-0000-000000000000");

            setStateButton(true);
            startChangeCard();
        } catch (Exception ex) {
            Global.addError("Acc166", ex);
        }
    }

    /**
     * One flag drives modify rights, delete rights and the save button together; false makes the
     * loaded row read-only on this screen.
     */
    public void setStateButton(boolean curentState) {
        isModifiedHold = curentState;
        isDeleteHold = curentState;
        findViewById(R.id.butSave).setEnabled(curentState);
    }

    @Override
    public void getRecord(final String guid) {
        super.getRecord(guid);
        try {

            // Fills the form from one PosBonds row; when the GUID matches nothing the form is left
            // unchanged.
            String criteria = " where GUID = '" + guid.replace("'", "''") + "'";

            String sql = " select Number, Date, AccountGUID, ContraAccGUID, Debit, Credit, EditorGUID, Notes, IsExport, VAT, VATCelsius, SecurityID, ModifiedDate, UserGUID from "
                    + tableName;
            // The cursor is read inside the runnable, which runs later on the UI thread, so when a
            // row is found it is closed there and not in this method.
            final ArbDbCursor c = Global.con().rawQuery(sql + criteria);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                getRecordSecurity(c);

                runOnUiThread(new Runnable() {
                    public void run() {
                        isUpdateVatAuto = false;
                        try {
                            String date = c.getDate("Date");

                            editDate.setDate(date);
                            editAccounts.setGUID(c.getGuid("AccountGUID"));
                            editAccFace.setGUID(c.getGuid("ContraAccGUID"));
                            editNotes.setText(c.getStr("Notes"));
                            editorGUID = c.getGuid("EditorGUID");

                            double vat = c.getDouble("VAT");
                            double vatCelsius = c.getDouble("VATCelsius");

                            // Only one of Debit and Credit holds the amount, so the other column
                            // is read when Debit is zero. Example: saved with isFieldDebit true as
                            // Debit 0, Credit 250, the amount reads 250.
                            double dabin = c.getDouble("Debit");
                            if (dabin == 0.00) {
                                dabin = c.getDouble("Credit");
                            }

                            // Exported rows load locked; others can be saved again.
                            setStateButton(!c.getBool("IsExport"));

                            changeBalance(c.getGuid("ContraAccGUID"));
                            editAmount.setPrice(dabin);

                            // The guard is off while stored VAT values are written, so the value
                            // watcher does not clear the stored rate; reloadTotal then runs once
                            // on the loaded figures.
                            isEditVat = false;
                            editVatValue.setPrice(vat);
                            editVatRate.setPrice(vatCelsius);
                            isEditVat = true;

                            startChangeCard();
                            reloadTotal();
                        } catch (Exception e) {
                            Global.addError("Acc818", e);
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                            // Released in finally so a failed load still leaves automatic VAT
                            // updates active.
                            isUpdateVatAuto = true;
                        }
                    }
                });
            } else {
                c.close();
            }
        } catch (Exception ex) {
            Global.addError("Acc110", ex);
        }
    }

    @Override
    public boolean addRow(final boolean isNew, final boolean isBoxRow) throws Exception {
        if (!super.addRow(isNew, isBoxRow)) {
            return false;
        }

        // The new number is the highest Number within this pattern plus one. Example: highest 41
        // gives 42.
        final int number = ArbDbGlobal.getMaxNumber(tableName, whereNumberField) + 1;
        final String date = editDate.getDate();
        final String guid = Global.newGuid();
        final String note = editNotes.getStr();
        final String accGuid = editAccounts.getGUID();
        final String accFaceGuid = editAccFace.getGUID();
        final double dabin = editAmount.getDouble();
        final double vatValue = editVatValue.getDouble();
        final double vatRate = editVatRate.getDouble();

        // Both accounts must be chosen and must differ; the comparison ignores case because GUID
        // text may differ only in letter case.
        if (accGuid.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
            return false;
        }

        if (accFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
            return false;
        }

        if (accFaceGuid.toUpperCase().equals(accGuid.toUpperCase())) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
            return false;
        }

        // A zero amount is rejected; negative amounts pass this check.
        if (dabin == 0) {
            ArbDbGlobal.showMes(R.string.meg_check_amount);
            return false;
        }

        if (!checkDateSave(editDate.getDateNoTime())) {
            return false;
        }

        // When the pattern hides the editor field, the current user is always recorded as editor.
        if (!bondsPatterns.isShowEditor) {
            editorGUID = Global.userGUID;
        }

        String sql = " insert into " + tableName
                + "  (Number, GUID, Date, BondsPatternsGUID, Notes, AccountGUID, ContraAccGUID, Debit, Credit, VAT, VATCelsius, IsExport, DeviceSave, ExportGUID, EditorGUID, SecurityID, ModifiedDate, UserGUID) ";
        sql += " values ";
        sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        ArbDbStatement sta = Global.con().compileStatement(sql);
        sta.bindInt(1, number);
        sta.bindGuid(2, guid);
        sta.bindDate(3, date);
        sta.bindGuid(4, patternsGUID);
        sta.bindStr(5, note);
        sta.bindGuid(6, accGuid);
        sta.bindGuid(7, accFaceGuid);
        // The pattern flag picks the column: with isFieldDebit the amount goes into Credit and
        // Debit gets 0, otherwise the reverse; getRecord relies on the other column being zero.
        if (bondsPatterns.isFieldDebit) {
            sta.bindDouble(8, 0);
            sta.bindDouble(9, dabin);
        } else {
            sta.bindDouble(8, dabin);
            sta.bindDouble(9, 0);
        }
        sta.bindDouble(10, vatValue);
        sta.bindDouble(11, vatRate);
        // New rows start as not exported, with the all-zero export GUID.
        sta.bindBool(12, false);
        sta.bindInt(13, Global.getDeviceSave());
        sta.bindGuid(14, "00000000-0000-0000-0000-000000000000");
        sta.bindGuid(15, editorGUID);
        sta.bindInt(16, f_SecurityID);
        sta.bindDateTime(17, Global.getDateTimeNow());
        sta.bindGuid(18, Global.userGUID);
        sta.executeInsert();

        Global.showMes(R.string.meg_added_successfully);

        // The saved row becomes the current one when not in new-row mode or when saving a box row,
        // so afterAdd and printing can find it by currentGuid.
        if (!isNew || isBoxRow) {
            currentGuid = guid;
            currentNumber = number;
        }

        // The row is recorded with 0 in the third argument, where modifiedRow passes 1.
        addStateRow(number, guid, 0, dabin, 0);
        startChangeCard();

        return true;
    }

    @Override
    public void afterAdd(final boolean isNew, final boolean isBoxRow) {
        super.afterAdd(isNew, isBoxRow);
        runOnUiThread(new Runnable() {
            public void run() {
                try {

                    // After a save in new-row mode the form is cleared if the setting asks for it;
                    // a box row without that setting is reloaded from the database by currentGuid.
                    if (isNew && ArbDbSetting.isNewAfterAdd) {
                        clearRow();
                    } else if (isBoxRow && !ArbDbSetting.isNewAfterAdd) {
                        getRecord(currentGuid);
                        stateButton();
                    }
                } catch (Exception ex) {
                    Global.addError("Acc820", ex);
                }
            }
        });
    }

    @Override
    public boolean modifiedRow(final boolean isNew, final boolean isBoxRow) throws Exception {
        // Updates the current row with the same checks as addRow; the row keeps its Number and
        // GUID.
        if (!super.modifiedRow(isNew, isBoxRow)) {
            return false;
        }

        final String date = editDate.getDate();
        final String guid = currentGuid;
        final String note = editNotes.getStr();
        final String accGuid = editAccounts.getGUID();
        final String accFaceGuid = editAccFace.getGUID();
        final double dabin = editAmount.getDouble();
        final double vatValue = editVatValue.getDouble();
        final double vatRate = editVatRate.getDouble();

        if (accGuid.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
            return false;
        }

        if (accFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
            return false;
        }

        if (!checkDateSave(editDate.getDateNoTime())) {
            return false;
        }

        if (accFaceGuid.toUpperCase().equals(accGuid.toUpperCase())) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
            return false;
        }

        if (dabin == 0) {
            ArbDbGlobal.showMes(R.string.meg_check_amount);
            return false;
        }

        // In distribution mode a row already exported cannot be changed and the attempt is logged.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution
                && Global.con().getValueBool(tableName, "IsExport",
                "GUID = '" + currentGuid.replace("'", "''") + "'", false)) {
            showMes(R.string.mes_can_not_modify_merged_invoice);
            Global.addMes("isCheckBeforeModified:IsExport=true");
            return false;
        }

        if (!bondsPatterns.isShowEditor) {
            editorGUID = Global.userGUID;
        }

        String sql = " update " + tableName
                + " set  Date = ?, BondsPatternsGUID = ?, Notes = ? , AccountGUID = ?, ContraAccGUID = ?, Debit = ?, Credit = ?, VAT = ?, VATCelsius = ?, IsExport = ?, DeviceSave = ?, ExportGUID = ?, EditorGUID = ?, SecurityID = ?, ModifiedDate = ?, UserGUID = ? ";
        sql += " where GUID = ? ";
        ArbDbStatement sta = Global.con().compileStatement(sql);
        sta.bindDate(1, date);
        sta.bindGuid(2, patternsGUID);
        sta.bindStr(3, note);
        sta.bindGuid(4, accGuid);
        sta.bindGuid(5, accFaceGuid);
        // Same column choice as addRow, so a row keeps its amount on the same side when saved
        // again.
        if (bondsPatterns.isFieldDebit) {
            sta.bindDouble(6, 0);
            sta.bindDouble(7, dabin);
        } else {
            sta.bindDouble(6, dabin);
            sta.bindDouble(7, 0);
        }
        sta.bindDouble(8, vatValue);
        sta.bindDouble(9, vatRate);
        // Saving a row again marks it as not exported and resets its export GUID.
        sta.bindBool(10, false);
        sta.bindInt(11, Global.getDeviceSave());
        sta.bindGuid(12, "00000000-0000-0000-0000-000000000000");
        sta.bindGuid(13, editorGUID);
        sta.bindInt(14, f_SecurityID);
        sta.bindDateTime(15, Global.getDateTimeNow());
        sta.bindGuid(16, Global.userGUID);
        sta.bindGuid(17, guid);
        sta.executeUpdate();

        addStateRow(currentNumber, currentGuid, 1, dabin, 0);
        Global.showMes(R.string.meg_update_successfully);

        return true;
    }

    @Override
    public void afterModified(final boolean isNew, final boolean isBoxRow) {
        super.afterModified(isNew, isBoxRow);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The form is cleared after an update only in new-row mode with the matching
                    // setting; otherwise the edited row stays on screen.
                    if (isNew && ArbDbSetting.isNewAfterModified) {
                        clearRow();
                    }
                } catch (Exception ex) {
                    Global.addError("Acc821", ex);
                }
            }
        });
    }

    public class print_clicker implements View.OnClickListener {
        public void onClick(View v) {
            clickPrint(v);
        }
    }

    /**
     * A long press on print opens the printer menu instead of printing straight away.
     */
    private class print_latin_clicker implements View.OnLongClickListener {
        public boolean onLongClick(View v) {
            new AppMenuPrinterBond().execute(BondsPos.this, v);
            return true;
        }
    }

    public class save_clicker implements View.OnClickListener {
        public void onClick(View v) {
            clickSave(v);
        }
    }

    /**
     * The four print entry points differ only in the two flags: Latin layout or not, and preview
     * or direct print, where a plain click uses the preview setting.
     */
    public void clickPrint(View view) {
        clickPrintBond(view, false, Setting.isPrintPreview);
    }

    @Override
    public void printingLatin(View view) {
        super.printingLatin(view);
        clickPrintBond(view, true, Setting.isPrintPreview);
    }

    @Override
    public void previewBill(View view) {
        super.previewBill(view);
        clickPrintBond(view, false, true);
    }

    @Override
    public void previewLatin(View view) {
        super.previewLatin(view);
        clickPrintBond(view, true, true);
    }

    public void clickPrintBond(final View view, final boolean isLatin, final boolean isPrintPreview) {
        try {

            // The wait dialog stays up until the worker thread's finally block closes it, whatever
            // the outcome.
            showDialogWait(view, R.string.print_please_wait);

            Thread t = new Thread() {
                public void run() {

                    String printGUID = currentGuid;
                    boolean isTransactionSuccess = false;
                    try {
                        ArbDbGlobal.isCheckConnect(BondsPos.this);
                        ArbDbGlobal.con().transactionBegin();

                        // If the current row may still be changed it is saved first within the
                        // transaction, so the printed bond matches the stored row; a read-only row
                        // is printed as already stored.
                        if (isModifiedHold) {
                            if (addOrModified(false, false)) {
                                isTransactionSuccess = true;
                                printGUID = currentGuid;
                            }
                        } else {
                            isTransactionSuccess = true;
                            printGUID = currentGuid;
                        }

                        ArbDbGlobal.con().transactionSuccess();
                    } catch (Exception ex) {
                        Global.addError("Acc686", ex);
                        // A failure rolls back the save and checks the connection again; with
                        // isTransactionSuccess still false, nothing is printed.
                        ArbDbGlobal.con().transactionRollback();
                        ArbDbGlobal.isCheckConnect(BondsPos.this);
                    } finally {
                        // Printing happens in finally, only after the save succeeded or was not
                        // needed, and then the form is cleared or the printed row reloaded,
                        // depending on the setting.
                        if (isTransactionSuccess) {
                            printBondPos(isLatin, Global.userGUID, isPrintPreview);

                            if (Setting.isNewAfterPrint) {
                                clearRowOnThread();
                            } else {
                                getRecord(printGUID);
                            }
                            startChangeCard();
                            stateButton();
                        }
                        closeDialogWait(view);
                    }
                }
            };
            t.start();
        } catch (Exception ex) {
            Global.addError("Acc899", ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 10 carries a barcode scan result in the SCAN_RESULT extra.
        if (requestCode == 10) {
            try {
                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    contents = contents.trim();

                    // a scanned customer card holds the customer GUID
                    if (contents.length() == 36) {
                        Global.addMes("custGUID: " + contents);
                        closeDialogCust(contents);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    showMes(Global.getLang(R.string.cancel_barcode));
                }
            } catch (Exception ex) {
                Global.addError("Acc347", ex);
            }
        }
    }

    public void closeDialogCust(String custGUID) {
        try {
            // The customer's linked account becomes the face account; a customer with no account,
            // shown by the all-zero GUID, leaves the form unchanged.
            String accGUID = Global.conSync().getValueGuid("Customers", "AccountGUID",
                    "GUID = '" + custGUID.replace("'", "''") + "'");

            if (accGUID.equals("00000000-0000-0000-0000-000000000000")) {
                return;
            }

            editAccFace.closeDialog();
            editAccFace.setGUID(accGUID);
        } catch (Exception ex) {
            Global.addError("Acc743", ex);
        }
    }

    @Override
    public String getSqlAdapter(String criteria) {
        String sql = "";
        super.getSqlAdapter(criteria);
        try {

            // Builds the search-list query: the optional text matches notes by substring or the
            // bond number exactly, combined with the base filter from getwhereAdapter.
            String wherePlus = getwhereAdapter();
            String whereCriteria = "";

            if (!criteria.equals("")) {
                String safeCriteria = criteria.replace("'", "''");
                whereCriteria = " ((Bonds.Notes LIKE '%" + safeCriteria + "%') ";

                // MSSQL needs the number converted to text for the comparison. Example: criteria
                // "12" finds notes containing 12 or bond number 12.
                if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                    whereCriteria += " or (CONVERT(varchar, Bonds.Number) = '" + safeCriteria + "') ";
                } else {
                    whereCriteria += " or (Bonds.Number = '" + safeCriteria + "') ";
                }

                whereCriteria += ") ";
            }

            sql = " select ";
            // The result is capped at Setting.showMaxSearch rows: TOP on MSSQL, LIMIT on other
            // engines, added after order by.
            if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                sql = " select " + " top " + Integer.toString(Setting.showMaxSearch);
            }

            // The list shows the number as the name and the name of the row's AccountGUID account
            // as its notes; the inner join leaves out rows whose account is missing from Accounts.
            sql += " Bonds.Number, Bonds.GUID, '' as Code, Bonds.Number as Name, Bonds.Date as Date, "
                    + " coalesce(Accounts." + Global.getFieldName() + ", '') as Notes, "
                    + " Bonds.Notes as Notes2 from PosBonds as Bonds "
                    + " inner join Accounts on Accounts.GUID = Bonds.AccountGUID ";

            // Search text and base filter are joined with and; either one alone becomes the whole
            // where clause.
            if (!whereCriteria.equals("")) {
                sql += " where " + whereCriteria;
                if (!wherePlus.equals("")) {
                    sql += " and " + wherePlus;
                }
            } else if (!wherePlus.equals("")) {
                sql += " where " + wherePlus;
            }

            // Newest dates first, and the highest number first within a date.
            sql += " order by Bonds.Date DESC, Bonds.Number DESC";

            if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
                sql += " LIMIT " + Integer.toString(Setting.showMaxSearch);
            }

        } catch (Exception ex) {
            Global.addError("Acc259", ex, sql);
        }
        return sql;
    }

    /**
     * Reads the tax linked to the chosen account; without a tax, the coalesced rate is 0 and the
     * rate field is left as it is.
     */
    private boolean fullAccountVAT(String accGUID) {
        try {
            String sql = " select Accounts.GUID, Accounts." + Global.getFieldName()
                    + " as Name   , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID  , Coalesce(Taxes."
                    + Global.getFieldName()
                    + ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  from Accounts  left join Taxes on Taxes.GUID = TaxGUID  where Accounts.GUID = '"
                    + accGUID + "'";

            ArbDbCursor cr = null;
            try {
                cr = Global.conSync().rawQuery(sql);

                cr.moveToFirst();
                if (!cr.isAfterLast()) {

                    String taxGUID = cr.getGuid("TaxGUID");
                    String taxName = cr.getStr("TaxName");
                    double taxPrice = cr.getDouble("TaxPrice");
                    int taxType = cr.getInt("TaxType");

                    if (bondsPatterns.isCalVAT && taxPrice != 0) {
                        // tax type 0 is kept as a negative rate

                        if (taxType == 0) {
                            taxPrice *= -1;
                            editVatRate.setPrice(taxPrice);
                        } else {
                            editVatRate.setPrice(taxPrice);
                        }
                    }
                }
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc157", ex);
        }
        // Returns true whether or not a tax was found or an error was logged.
        return true;
    }

    @Override
    public void reloadTotal() {
        // The guard is off for the whole method, so its own writes to the VAT value do not start
        // the watchers again; finally turns it back on.
        isEditVat = false;
        try {
            double amount = editAmount.getDouble();
            double taxPrice = editVatRate.getDouble();
            int taxType = 0;
            double taxValue = 0;

            // A non-zero rate drives the VAT value: its sign gives the tax type, negative for type
            // 0 and positive for type 1, and its absolute value is the rate. Example: -15 gives
            // rate 15, type 0.
            if (taxPrice != 0) {
                if (taxPrice < 0) {
                    taxPrice *= -1;
                } else {
                    taxType = 1;
                }

                // The tax is computed on the absolute amount, so a negative amount gives the same
                // VAT as its positive value.
                double taxAmount = (amount < 0) ? -1 * amount : amount;
                if (taxAmount != 0 && taxPrice != 0) {
                    taxValue = ArbDbGlobal.getTax1(taxAmount, taxPrice, taxType);
                }
                // When the rate is zero this is skipped, so a VAT value typed by hand is kept.
                editVatValue.setPrice(taxValue);
            }

            taxValue = editVatValue.getDouble();

            // Only a positive VAT is added to the total. Example: amount 100 with VAT 15 shows
            // 115; a negative VAT leaves 100.
            if (taxValue > 0) {
                amount += taxValue;
            }

            editCreditTotal.setPrice(amount);

            editVatTotal.setPrice(taxValue);

            // Total colours show the side: blue total with green debit for isFieldDebit patterns,
            // otherwise both red.
            if (bondsPatterns.isFieldDebit) {
                editCreditTotal.setTextColor(Color.BLUE);
                editDebitTotal.setTextColor(0xFF069006);
            } else {
                editCreditTotal.setTextColor(Color.RED);
                editDebitTotal.setTextColor(Color.RED);
            }

        } catch (Exception ex) {
            Global.addError("Acc570", ex);
        } finally {
            isEditVat = true;
        }
    }
}
