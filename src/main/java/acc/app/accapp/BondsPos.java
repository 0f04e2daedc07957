/*
 * Runs the entry screen for single-line bonds stored in the PosBonds table, where each bond is an
 * amount moved between an account and a contra account with optional VAT. onCreate reads the
 * pattern row from PosBondsPatterns into patternSettings and picks the currency rate. It then
 * calls startSetting, which builds list filters and wires the widgets, and last loads the first
 * record. insertRecord and updateRecord write the amount to the debit or credit column, scaled by
 * getRateFactor, and loadRecord divides it back out. recalcTotals keeps the VAT and total fields
 * in step, driven by text watchers that the textWatchActive flag switches off while the code
 * itself writes to those fields.
 */
package acc.app.accapp;

import base.AppState;
import base.BaseDocument;
import base.LongPressMenu;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.AccessMode;
import acc.db.arbdatabase.AccountsBase;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppLog;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.ArbDbEditButton;
import acc.db.arbdatabase.BackupStorage;
import acc.db.arbdatabase.BarcodeParser;
import acc.db.arbdatabase.BaseScreen;
import acc.db.arbdatabase.GuidEvent;
import acc.db.arbdatabase.LookupData;
import acc.db.arbdatabase.PatternSettings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

/**
 * Holds the widget references and the per-screen state (currency rate, editor, child-account flag,
 * watcher guard) shared by the setup, save, load and print paths below.
 */
public class BondsPos extends BaseDocument {
    public AccountsEdit accountEdit;
    public AccountsEdit contraAccountEdit;
    public ArbDBEditTotal debitTotal;
    public ArbDBEditTotal creditTotal;
    public ArbDBEditTotal vatTotal;
    public CalendarEdit dateEdit;
    public ArbDBEditText amountEdit;
    public ArbDBEditText vatValueEdit;
    public ArbDBEditText vatRateEdit;
    /**
     * Set from the pattern's currency in onCreate and clearForm, and from the stored CurrencyVal
     * in loadRecord; getRateFactor returns it only when the pattern uses a foreign currency, so
     * local-currency bonds keep a factor of 1.
     */
    public double currencyRate = 1;
    public ArbDbEditButton numberRegisterEdit;
    /**
     * Written to EditorGUID on save. It is reset to the current user in onCreate and clearForm,
     * read back from the record in loadRecord, and replaced by the current user at save time
     * unless the pattern shows the editor.
     */
    public String editorGuid = "00000000-0000-0000-0000-000000000000";
    public static final int ZERO = 0;
    /**
     * True when the pattern's default contra account has child accounts; startSetting then limits
     * the contra list to those children and clearForm stops preselecting the parent.
     */
    public boolean hasChildAccounts = false;
    /**
     * Guards recalcTotals against re-entry, because recalcTotals and loadRecord write into the
     * same fields whose watchers call it; it stays false during onCreate until the watchers are
     * attached.
     */
    public boolean textWatchActive = false;
    public TextView titleText;

    /**
     * Needs patternGuid and patternSettings loaded first, since the filters embed the pattern GUID
     * and several branches read pattern flags; onCreate calls it only after a pattern row was
     * found.
     */
    @Override
    public final void startSetting() {
        // begin main
        useNumbering = true;
        useDate = true;

        numberField = "Number";
        dateField = "Date";
        sortField = "Date";

        // patternWhere scopes the max-number lookup in insertRecord, so numbering runs separately
        // for each pattern.
        patternWhere = "(BondsPatternsGUID = '" + patternGuid + "')";
        // The list shows only rows of this pattern that are neither exported nor in the recycle
        // bin.
        listFilter = "(BondsPatternsGUID = '" + patternGuid + "') and (IsExport = 0) and (IsRecycleBin = 0) ";

        // User type 7, and non-admin users when the pattern shows only the user's own bonds, see
        // only bonds whose EditorGUID is their own user GUID.
        if ((AppState.userType == 7) || ((patternSettings.isShowUserOnlyBonds) && (!AppState.isAdmin))) {
            listFilter = listFilter + " and (PosBonds.EditorGUID = '" + AppContext.userGuid + "') ";
        }

        tableName = "PosBonds";
        initPattern(patternGuid, true, false);

        useCustomer = false;
        useCosts = false;
        useStore = false;
        useNotes = true;
        useItems = false;
        // end main
        // begin setting
        titleText = (TextView) findViewById(R.id.textTitle);

        dateEdit = (CalendarEdit) findViewById(R.id.editDate);
        dateEdit.attach(this);

        // Without the date-change permission the date stays at whatever the form sets it to.
        if (!AppState.hasPermission("allow_changes_date")) {
            dateEdit.setEnabled(false);
        }

        accountEdit = (AccountsEdit) findViewById(R.id.editAccounts);
        accountEdit.allowSearch = true;
        // Offers only visible accounts of type 1 or 4 that appear as no account's ParentGuid, so
        // parent accounts cannot be chosen.
        accountEdit.setupWithWhere(this, " (IsView = 1)" +
                " and (Type = 1 or Type = 4)" +
                " and (Accounts.GUID not in (select ParentGuid from Accounts)) "
        );

        contraAccountEdit = (AccountsEdit) findViewById(R.id.editAccFace);
        contraAccountEdit.nameLabel = (TextView) findViewById(R.id.textAccFace);
        contraAccountEdit.filterType = AppOptions.faceAccountType;
        contraAccountEdit.allowSearch = true;
        contraAccountEdit.setup(this);

        String defAccGUID = patternSettings.defAccGuid;
        // For user type 7 with a pattern default account, the contra list leaves that account out,
        // so the two sides cannot start equal; validateInputs also rejects equal GUIDs.
        if ((!defAccGUID.equals("00000000-0000-0000-0000-000000000000")) && (AppState.userType == 7)) {
            contraAccountEdit.whereFilter = contraAccountEdit.whereFilter + " and (GUID <> '" + defAccGUID + "') ";
        }

        // " and " is added only when the filter already has text, so the clause never starts with
        // a bare "and".
        if ((hasChildAccounts) && (!patternSettings.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000"))) {
            if (!contraAccountEdit.whereFilter.equals("")) {
                contraAccountEdit.whereFilter = contraAccountEdit.whereFilter + " and ";
            }
            contraAccountEdit.whereFilter = contraAccountEdit.whereFilter + "(ParentGUID = '" + patternSettings.defAccFaceGuid + "')";
        }

        TextView textAccounts = (TextView) findViewById(R.id.textAccounts);
        // The account label reads as payment account when the pattern posts to the debit field,
        // and as receipt account otherwise.
        textAccounts.setText( ((patternSettings.isFieldDebit) ?
                getLang(R.string.payment_account) : getLang(R.string.receipt_account)) );

        // Each contra-account selection refreshes the face account and, for VAT-calculating
        // patterns, copies that account's tax rate into the rate field.
        contraAccountEdit.setOnSetGuid(new AccountsBase.SetGuidListener() {
            @Override
            public void onSetGuid(GuidEvent ev, String settingText) {
                updateFaceAccount(ev.guid);

                if (patternSettings.isCalVat) {
                    // take the VAT rate from the tax linked to the selected account
                    try {
                        // The left join still returns a row for an account with no tax; the
                        // coalesces turn the missing tax values into the all-zero GUID, an empty
                        // name and zeros.
                        String sql = " select Accounts.GUID, Accounts." + AppContext.getNameField()
                                + " as Name   , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID  , Coalesce(Taxes."
                                + AppContext.getNameField()
                                + ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  from Accounts  left join Taxes on Taxes.GUID = TaxGUID  where Accounts.GUID = '"
                                + ev.guid + "'";

                        ArbDbCursor cursor = null;
                        try {
                            cursor = AppContext.getQueryDb().rawQuery(sql);
                            cursor.moveToFirst();

                            if (!cursor.isAfterLast()) {
                                cursor.getGuid("TaxGUID");
                                cursor.getStr("TaxName");
                                double taxPrice = cursor.getDouble("TaxPrice");
                                int taxType = cursor.getInt("TaxType");

                                // A zero tax price leaves the rate untouched. Tax type 0 is stored
                                // as a negative rate, which recalcTotals turns back into type 0.
                                // For example, price 15 with type 0 writes -15, and recalcTotals
                                // then computes with rate 15 and vatType 0.
                                if (patternSettings.isCalVat && taxPrice != 0) {
                                    if (taxType == 0) {
                                        vatRateEdit.setPrice(taxPrice * -1.0);
                                    } else {
                                        vatRateEdit.setPrice(taxPrice);
                                    }
                                }
                            }
                        } finally {
                            // The cursor is closed even when reading a column throws; the outer
                            // catch only logs the error.
                            if (cursor != null)
                                cursor.close();
                        }
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc157", ex);
                    }
                }
            }
        });



        amountEdit = (ArbDBEditText) findViewById(R.id.editAmount);
        vatValueEdit = (ArbDBEditText) findViewById(R.id.editVatValue);
        vatRateEdit = (ArbDBEditText) findViewById(R.id.editVatRate);

        // Read-only VAT fields can still change through the tax lookup and recalcTotals, which
        // write them in code.
        if (patternSettings.isReadOnlyVat) {
            vatValueEdit.setReadOnly();
            vatRateEdit.setReadOnly();
        }

        if (patternSettings.isNotChangeAccount) {
            accountEdit.setEnabled(false);
        }

        super.startSetting();
        // end setting

        refresh();
    }

    /**
     * Runs after the base insert and writes one PosBonds row from the form fields, then posts the
     * matching entry through saveEntry.
     */
    @Override
    public final boolean insertRecord(boolean toDb, boolean getInsertID) throws Exception {
        super.insertRecord(toDb, getInsertID);

        // Next number is the pattern's highest number plus one; with a highest of 41 the new bond
        // gets 42.
        int newNumber = AppContext.getMaxNumber(this.tableName, this.patternWhere) + 1;

        String newDate = dateEdit.getDate();
        String newDateTime = dateEdit.getDateTime();
        String newGUID = ArbSQLGlobal.newGuid();

        String notes = notesEdit.getStr();
        String accGUID = accountEdit.getGUID();
        String customerGUID = contraAccountEdit.getGUID();

        double inputDebit = amountEdit.getDouble();
        // Amounts are stored in local terms: amount 100 at rate 3.75 is saved as 375, and
        // CurrencyVal keeps 3.75 so loadRecord can divide it back.
        inputDebit = inputDebit * getRateFactor(); // multiple by Exchange rate

        double vatValue = vatValueEdit.getDouble();
        vatValue = getRateFactor() * vatValue; // multiple by Exchange rate

        double vatRate = vatRateEdit.getDouble();
        String numberRegester = numberRegisterEdit.getStr();

        double vatInclusive = 0;
        double vatExclusive = 0;

        // The sign of the VAT value picks its column: 12 goes to VATExclusive, -12 goes to
        // VATInclusive as 12, and 0 leaves both at zero. VAT itself keeps the signed value.
        if (vatValue > 0) vatExclusive = vatValue;
        if (vatValue < 0) vatInclusive = (-1) * vatValue;

        if (!patternSettings.isShowEditor) editorGuid = AppContext.userGuid;

        // The column list and placeholders both number 27, and the bind indexes below follow the
        // column order exactly, so any column added must shift every later index.
        String sqlInsertText = " insert into " + tableName + " " +
                " (Number, GUID, Date, DateTime, NumberRegester, BondsPatternsGUID, Notes" +
                ", AccountGUID, ContraAccGUID, Debit, Credit, VAT, VATInclusive, VATExclusive, VATCelsius" +
                ", IsExport, DeviceSave, DeviceID, ExportGUID, EditorGUID, CurrencyGUID, CurrencyVal" +
                ", SecurityID, IsOffline, ModifiedDate, UserGUID) " +
                " values " +
                " (?, ?, ?, ?, ?, ?, ?" +
                ", ?, ?, ?, ?, ?, ?, ?, ?" +
                ", ?, ?, ?, ?, ?, ?, ?" +
                ", ?, ?, ?, ?) ";

        ArbDbStatement stmt = AppContext.getDb().compileStatement(sqlInsertText);
        stmt.bindInt(1, newNumber);
        stmt.bindGuid(2, newGUID);
        stmt.bindDate(3, newDate);
        stmt.bindDateTime(4, newDateTime);
        stmt.bindStr(5, numberRegester);
        stmt.bindGuid(6, patternGuid);
        stmt.bindStr(7, notes);
        stmt.bindGuid(8, accGUID);
        stmt.bindGuid(9, customerGUID);

        // A debit-field pattern puts the amount into Credit with Debit at 0, and any other pattern
        // does the reverse; loadRecord reads Debit first and falls back to Credit.
        if (patternSettings.isFieldDebit) {
            stmt.bindDouble(10, 0);
            stmt.bindDouble(11, inputDebit);
        }
        else {
            stmt.bindDouble(10, inputDebit);
            stmt.bindDouble(11, 0);
        }

        stmt.bindDouble(12, vatValue);
        stmt.bindDouble(13, vatInclusive);
        stmt.bindDouble(14, vatExclusive);
        stmt.bindDouble(15, vatRate);
        // New rows start unexported, with the all-zero export GUID.
        stmt.bindBool(16, false);
        stmt.bindInt(17, AppContext.getDeviceSave());
        stmt.bindInt(18, AppSettings2.deviceId);
        stmt.bindGuid(19, "00000000-0000-0000-0000-000000000000");
        stmt.bindGuid(20, editorGuid);
        stmt.bindGuid(21, patternSettings.defCurrencyGuid);
        stmt.bindDouble(22, getRateFactor());

        stmt.bindInt(23, securityId);
        stmt.bindBool(24, AppContext.settings.isOffline);
        stmt.bindDateTime(25, AppContext.getDateTimeNow());
        stmt.bindGuid(26, AppContext.userGuid);

        stmt.executeInsert();

        AppContext.showMessage(R.string.meg_added_successfully);

        // recordGuid and recordNumber are updated when the call does not go to the database
        // directly or asks for the new id. printDocument relies on this by calling
        // saveRecord(false, false) and then reading recordGuid.
        if ((!toDb) || (getInsertID)) {
            recordGuid = newGUID;
            recordNumber = newNumber;
        }

        // Gets the rate-scaled amount; the third argument is 0 here and 1 in updateRecord.
        saveEntry(newNumber, newGUID, 0, inputDebit, 0);

        refresh();
        return true;
    }

    @Override
    public final String getTitle(boolean isWide) {
        return BackupStorage.buildTitle(AppSettings2.getTitlePrefix(isWide), "BondPos", AppContext.getTitleSuffix());
    }

    /**
     * Returns currencyRate only for foreign-currency patterns and 1 otherwise, so every multiply
     * in the save paths and every divide in loadRecord is a no-op in local currency.
     */
    public final double getRateFactor() {
        double ret = 1;

        if (patternSettings.useCurrency)
            ret = currencyRate;

        return ret;
    }

    /**
     * Checks run in order and stop at the first failure with a message: the account is set, the
     * contra account is set and differs from it case-insensitively, and the amount is nonzero
     * (negative amounts pass). The date check and the base validation run only after these pass,
     * and any exception counts as failure.
     */
    @Override
    public final boolean validateInputs() {
        boolean ret = false;

        try {
            String accGUID = accountEdit.getGUID();
            String contraAccGUID = contraAccountEdit.getGUID();
            double debit = amountEdit.getDouble();

            if (accGUID.equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.meg_check_account);
                ret = false;
            }
            else if ((contraAccGUID.equals("00000000-0000-0000-0000-000000000000")) ||
                    (contraAccGUID.toUpperCase().equals(accGUID.toUpperCase()))
                    ) {
                AppContext.showMessage(R.string.meg_check_account);
                ret = false;
            }
            else if (debit == 0) {
                AppContext.showMessage(R.string.meg_check_amount);
                ret = false;
            }
            else {
                ret = checkDate(dateEdit.getDateNoTime());
            }

            if (ret) ret = super.validateInputs();
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc568", ex);
            ret = false;
        }

        return ret;
    }

    /**
     * Applies the same currency scaling, VAT split and debit/credit placement as insertRecord, but
     * keeps Number and GUID and matches the row by recordGuid.
     */
    @Override
    public final boolean updateRecord(boolean toDb, boolean getUpdateID) throws Exception {
        super.updateRecord(toDb, getUpdateID);

        String newDate = dateEdit.getDate();
        String notes = notesEdit.getStr();
        String accGUID = accountEdit.getGUID();
        String customerGUID = contraAccountEdit.getGUID();

        double inputDebit = amountEdit.getDouble();
        inputDebit = inputDebit * getRateFactor(); // multiple by Exchange rate

        double vatValue = vatValueEdit.getDouble();
        vatValue = getRateFactor() * vatValue; // multiple by Exchange rate

        double vatRate = vatRateEdit.getDouble();
        String numberRegester = numberRegisterEdit.getStr();

        double vatInclusive = 0;
        double vatExclusive = 0;

        if (vatValue > 0) vatExclusive = vatValue;
        if (vatValue < 0) vatInclusive = (-1) * vatValue;

        if (!patternSettings.isShowEditor) editorGuid = AppContext.userGuid;

        // build & attempt to prepare the statement
        String sqlUpdateText = " update " + tableName + " set " +
                " Date = ?, BondsPatternsGUID = ?, NumberRegester = ?, Notes = ? " +
                ", " + "AccountGUID = ?, ContraAccGUID = ?, " +
                "Debit = ?, Credit = ?, VAT = ?, VATInclusive = ?, VATExclusive = ?, VATCelsius = ?, " +
                "IsExport = ?, DeviceSave = ?, DeviceID = ?, ExportGUID = ?" +
                ", EditorGUID = ?, CurrencyGUID = ?, CurrencyVal = ?" +
                ", SecurityID = ?, IsOffline = ?, ModifiedDate = ?, UserGUID = ? ";
                // The GUID placeholder comes last, so it takes bind index 24 after the 23 set
                // columns.
                sqlUpdateText = sqlUpdateText + " where GUID = ? ";

        ArbDbStatement stmt = AppContext.getDb().compileStatement(sqlUpdateText);
        stmt.bindDate(1, newDate);
        stmt.bindGuid(2, patternGuid);
        stmt.bindStr(3, numberRegester);
        stmt.bindStr(4, notes);
        stmt.bindGuid(5, accGUID);
        stmt.bindGuid(6, customerGUID);

        if (patternSettings.isFieldDebit) {
            stmt.bindDouble(7, 0);
            stmt.bindDouble(8, inputDebit);
        }
        else {
            stmt.bindDouble(7, inputDebit);
            stmt.bindDouble(8, 0);
        }

        stmt.bindDouble(9, vatValue);
        stmt.bindDouble(10, vatInclusive);
        stmt.bindDouble(11, vatExclusive);
        stmt.bindDouble(12, vatRate);
        stmt.bindBool(13, false);
        stmt.bindInt(14, AppContext.getDeviceSave());
        stmt.bindInt(15, AppSettings2.deviceId);
        stmt.bindGuid(16, "00000000-0000-0000-0000-000000000000");
        stmt.bindGuid(17, editorGuid);
        stmt.bindGuid(18, patternSettings.defCurrencyGuid);
        stmt.bindDouble(19, getRateFactor());
        stmt.bindInt(20, securityId);
        stmt.bindBool(21, AppContext.settings.isOffline);
        stmt.bindDateTime(22, AppContext.getDateTimeNow());
        stmt.bindGuid(23, AppContext.userGuid);

        stmt.bindGuid(24, recordGuid);

        stmt.executeUpdate();

        // Reposts the entry from the current number and GUID with the rate-scaled amount, so it
        // follows the edited values.
        saveEntry(recordNumber, recordGuid, 1, inputDebit, 0);

        AppContext.showMessage(R.string.meg_update_successfully);
        return true;
    }

    /**
     * Passes the pattern name and the contra account name to the printout.
     */
    public static LookupData buildLookupData(BondsPos pos) {
        LookupData ret = new LookupData(0);
        ret.title = pos.patternSettings.name;
        ret.accountName = pos.contraAccountEdit.getName();

        return ret;
    }

    /**
     * Saves before printing when editable; AppOptions.printPreview picks the duplicate flag.
     */
    public void clickPrint(View v) {
        printDocument(v, false, AppOptions.printPreview, false, true);
    }

    /**
     * printDocument arguments in these handlers are (latin, duplicate, A4, saveFirst); the preview
     * and printing variants differ only in these flags, and the "Without" ones print without
     * saving first.
     */
    @Override
    public void previewA4(View v) {
        super.previewA4(v);
        printDocument(v, false, true, true, true);
    }

    @Override
    public void previewA4Latin(View v) {
        super.previewA4Latin(v);
        printDocument(v, true, true, true, true);
    }

    @Override
    public void previewWithout(View v){
        super.previewWithout(v);
        printDocument(v, false, true, false, false);
    }

    @Override
    public void previewBill(View v) {
        super.previewBill(v);
        printDocument(v, false, true, false, true);
    }

    @Override
    public void previewLatin(View v) {
        super.previewLatin(v);
        printDocument(v, true, true, false, true);
    }

    @Override
    public void printingLatin(View v) {
        super.printingLatin(v);
        printDocument(v, true, AppOptions.printPreview, false, true);
    }

    @Override
    public void printingWithout(View v) {
        super.printingWithout(v);
        printDocument(v, false, AppOptions.printPreview, false, false);
    }

    /**
     * reverseLatin flips the layout choice, so with it on a call with isLatin false prints the
     * Latin layout. The save-first path applies only in edit mode; otherwise the form is printed
     * as it stands.
     */
    public final void printDocument(final View v, boolean isLatin, final boolean isDuplicate, final boolean isA4, boolean saveFirst) {
        final boolean printLatin = (AppSettings2.reverseLatin) ? !isLatin : isLatin;

        if ((saveFirst) && (!isViewMode())) {
            // Validation runs on the calling thread before the wait dialog and worker start, so an
            // invalid form neither saves nor prints.
            if (!validateInputs())
                return;

            // save the bond inside a transaction, then print it
            try {
                showDialogWait(v, R.string.print_please_wait, false);
                // Saving and printing run off the UI thread behind a wait dialog; every exit path
                // of this run closes the dialog, including the early canPrint return.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (!canPrint(v)) {
                                closeDialogWait(v);
                                return;
                            }

                            String printPosGUID = recordGuid;
                            int printInvoiceNumber = recordNumber;
                            boolean haveToPrint = false;
                            boolean isNewRecord = false;

                            try {
                                AppContext.getDb().transactionBegin();

                                // An already saved record is printed as is. Otherwise
                                // saveRecord(false, false) inserts it inside this transaction, and
                                // insertRecord then sets recordGuid and recordNumber, which are
                                // copied here.
                                if (isRecordSaved()) {
                                    printPosGUID = recordGuid;
                                    printInvoiceNumber = recordNumber;
                                    haveToPrint = true;
                                }
                                else if (saveRecord(false, false)) {
                                    printPosGUID = recordGuid;
                                    printInvoiceNumber = recordNumber;
                                    haveToPrint = true;
                                    isNewRecord = true;
                                }

                                // The post-save hook runs only for a record created by this print,
                                // inside the same transaction.
                                if (haveToPrint && isNewRecord) {
                                    afterSaveForPrint(printPosGUID);
                                }

                                AppContext.getDb().transactionSuccess();
                            } catch (Exception ex) {
                                haveToPrint = false;
                                ArbGlobal.addError("Acc686", ex);
                                AppContext.getDb().transactionRollback();
                                AppContext.showError(BondsPos.this);
                            } finally {
                                // Printing happens in finally, after the transaction step, using
                                // the GUID and number captured above. The form then either starts
                                // a new record or reopens the printed one.
                                if (haveToPrint) {
                                    doPrint(printLatin, AppContext.userGuid, isDuplicate, isA4, buildLookupData(BondsPos.this));

                                    if (AppSettings2.newAfterPrint)
                                        newRecord();
                                    else
                                        goToRecord(printInvoiceNumber, printPosGUID);

                                    refresh();
                                }
                                closeDialogWait(v);
                            }
                        } catch (Throwable ex) {
                            // Passes any error thrown in run() on unchanged, including checked
                            // exceptions that run() cannot declare.
                            throw rethrow(ex);
                        }
                    }

                    // lets checked exceptions leave run() unchanged
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                }.start();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc899", ex);
            }
            return;
        }

        // Prints the current record on a worker thread without saving; errors are logged and the
        // dialog is always closed.
        showDialogWait(v, R.string.print_please_wait, false);
        new Thread() {
            @Override
            public void run() {
                try {
                    doPrint(printLatin, AppContext.userGuid, isDuplicate, isA4, buildLookupData(BondsPos.this));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1130", ex);
                } finally {
                    closeDialogWait(v);
                }
            }
        }.start();
    }


    /**
     * Changes the title only for foreign-currency patterns; it shows the pattern name, the rate
     * label and the formatted rate from getRateFactor.
     */
    public final void refreshCurrencyTitle() {
        ArbGlobal.addMes("reloadTitleCurrency:00" + patternSettings.useCurrency);

        if (patternSettings.useCurrency) {
            double rate = getRateFactor();

            String reloadTitle = patternSettings.name + " / " + getLang(R.string.tie) +
                    ":" + AppState.formatNumber(rate , true);
            ArbGlobal.addMes("reloadTitleCurrency:01" + reloadTitle);
            titleText.setText(reloadTitle);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 10 carries a scan result: a trimmed result that is a valid GUID is treated
        // as a customer GUID and its account is set as contra account. Any other text is ignored,
        // and an exception (for example a missing intent) is logged.
        if (requestCode == 10) {
            try {
                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    contents = contents.trim();

                    if (ArbSQLGlobal.isValueGUID(contents)) {
                        ArbGlobal.addMes("custGUID: " + contents);
                        selectCustomerAccount(contents);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // Handle cancel
                    showMes(AppContext.getLangText(R.string.cancel_barcode));
                }
            }
            catch (Exception ex) {
                ArbGlobal.addError("Acc347", ex);
            }
        }
    }

    /**
     * Setup order matters: pattern settings are loaded before startSetting uses them, the watchers
     * are attached and textWatchActive enabled only after startSetting and refresh, and
     * loadFirstRecord runs last.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // isSubForm is set before the base onCreate runs.
        isSubForm = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonds_pos);

        try {
            patternGuid = getExtrasGUID("PatternsGUID");
            // Only a visible pattern with the given GUID is accepted; no row closes the screen
            // through errorSettingClose before any widget setup.
            String sql = " select * from PosBondsPatterns where IsView = 1" +
                    " and GUID = '" + patternGuid + "' ";

            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getQueryDb().rawQuery(sql);

                cursor.moveToFirst();

                if (!cursor.isAfterLast()) {
                    patternSettings.name = cursor.getStr(AppContext.getNameField());
                    patternSettings.isFieldDebit = (cursor.getInt("IsFieldDebit") == 1);
                    patternSettings.defAccGuid = cursor.getGuid("DefAccGUID");
                    patternSettings.defAccFaceGuid = cursor.getGuid("DefAccFaceGUID");
                    patternSettings.isShowEditor = cursor.getBool("IsShowEditor");
                    patternSettings.isFieldVatValue = cursor.getBool("IsFieldVATValue");
                    patternSettings.isFieldVatRate = cursor.getBool("IsFieldVATRate");
                    patternSettings.isCalVat = cursor.getBool("IsCalVAT");
                    patternSettings.isReadOnlyVat = cursor.getBool("IsReadOnlyVAT");
                    patternSettings.defVatAccGuid = cursor.getGuid("DefVatAccGUID");
                    patternSettings.isDeleteFinal = cursor.getBool("IsDeleteFinal");
                    patternSettings.isNotChangeAccount = cursor.getBool("IsNotChangeAccount");
                    patternSettings.isShowNumberRegester = cursor.getBool("IsShowNumberRegester");
                    patternSettings.isShowUserOnlyBonds = cursor.getBool("IsShowUserOnlyBonds");
                    patternSettings.defCurrencyGuid = cursor.getGuid("DefCurrencyGUID");
                } else {
                    errorSettingClose();
                    return;
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            // A pattern with no currency of its own falls back to the application's default
            // currency.
            if (patternSettings.defCurrencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                patternSettings.defCurrencyGuid = AppContext.settings.defCurrencyGuid;
            }

            // A non-local currency turns on useCurrency and takes today's rate, which becomes
            // currencyRate for new bonds.
            if (!AppContext.isLocalCurrency(patternSettings.defCurrencyGuid)) {
                patternSettings.useCurrency = true;
                patternSettings.currencyVal = AppContext.getCurrencyRate(patternSettings.defCurrencyGuid, AppContext.getDateNow());

                AppContext.getQueryDb().getValueStr("Currency", "Code",
                        "GUID = '" + patternSettings.defCurrencyGuid + "'", "");

                currencyRate = patternSettings.currencyVal;
            }

            // Counts the default face account's children; one or more sets hasChildAccounts, which
            // startSetting and clearForm read.
            if ((!patternSettings.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")) && (AppContext.getQueryDb().getCount("Accounts", "ParentGuid = '" + patternSettings.defAccFaceGuid + "'") > 0)) {
                hasChildAccounts = true;
            }

            formTitle = patternSettings.name;

            // Final deletion stays off unless the application allows it, whatever the pattern
            // says.
            if (!AppSettings2.isDeleteFinalAllowed())
                patternSettings.isDeleteFinal = false;

            ArbDbButton butPrint = (ArbDbButton) findViewById(R.id.butPrint);
            butPrint.setOnClickListener(new PrintClickListener());
            butPrint.setOnLongClickListener(new PrintLongClickListener());
            butPrint.setIcon(R.drawable.but_print);

            View.OnClickListener sL = new SaveClickListener();

            ArbDbButton butSave = (ArbDbButton) findViewById(R.id.butSave);
            butSave.setOnClickListener(sL);
            butSave.setIcon(R.drawable.but_save);

            View layoutDebitTotal = findViewById(R.id.layoutDebitTotal);
            // The debit-total and origin layouts keep their space but stay invisible; the
            // VAT-total layout below is removed entirely.
            layoutDebitTotal.setVisibility(View.INVISIBLE);

            View layoutOrigin = findViewById(R.id.layoutOrigin);
            layoutOrigin.setVisibility(View.INVISIBLE);

            debitTotal = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);
            creditTotal = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);
            vatTotal = (ArbDBEditTotal) findViewById(R.id.editVatTotal);

            numberRegisterEdit = (ArbDbEditButton) findViewById(R.id.editNumberRegester);

            TextView textCreditTotal = (TextView) findViewById(R.id.textCreditTotal);
            textCreditTotal.setText(getLang(R.string.total));

            // Pattern flags hide each VAT field and the register-number field together with its
            // label.
            if (!patternSettings.isFieldVatValue) {
                findViewById(R.id.textVatValue).setVisibility(View.GONE);
                findViewById(R.id.editVatValue).setVisibility(View.GONE);
            }

            if (!patternSettings.isFieldVatRate) {
                findViewById(R.id.textVatRate).setVisibility(View.GONE);
                findViewById(R.id.editVatRate).setVisibility(View.GONE);
            }

            if (!patternSettings.isShowNumberRegester) {
                findViewById(R.id.textNumberRegester).setVisibility(View.GONE);
                findViewById(R.id.editNumberRegester).setVisibility(View.GONE);
            }

            View layoutVatTotal = findViewById(R.id.layoutVatTotal);
            layoutVatTotal.setVisibility(View.GONE);

            // New bonds default to the current user as editor, and deleteRecord reads deleteFinal
            // from the pattern.
            editorGuid = AppContext.userGuid;
            deleteFinal = patternSettings.isDeleteFinal;
            startSetting();
            refresh();
            gravityLayoutView(R.id.layoutTitleMain);
            isLoaded = true;

            // With blocked access the save area is hidden, leaving the form read-only apart from
            // printing.
            if (getAccessMode() == AccessMode.Block) {
                View layoutSave = findViewById(R.id.layoutSave);
                layoutSave.setVisibility(View.GONE);
            }

            // Amount edits trigger recalcTotals only while textWatchActive is true, so writes made
            // during recalcTotals or loadRecord do not loop.
            amountEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (textWatchActive)
                        recalcTotals();
                }
            });

            vatValueEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A typed VAT value clears the rate so recalcTotals keeps the typed value
                    // instead of overwriting it from a rate. The flag is turned off while clearing
                    // so the rate watcher does not start a second recalculation.
                    if (textWatchActive) {
                        textWatchActive = false;
                        vatRateEdit.setText("");
                        textWatchActive = true;

                        recalcTotals();
                    }
                }
            });

            vatRateEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Rate edits recalculate the VAT value from the amount.
                    if (textWatchActive) {
                        textWatchActive = true;

                        recalcTotals();
                    }
                }
            });

            // Watchers become active only now, after the initial setup writes, and before the
            // first record is loaded.
            textWatchActive = true;

            loadFirstRecord();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc163", ex);
            errorSettingClose();
        }
    }

    /**
     * Maps a customer GUID to that customer's account; an all-zero result (unknown customer or no
     * account) leaves the contra account unchanged.
     */
    public final void selectCustomerAccount(String custGUID) {
        try {
            String accGUID = AppContext.getQueryDb().getValueGuid("Customers", "AccountGUID",
                    "GUID = '" + custGUID + "'");

            if (accGUID.equals("00000000-0000-0000-0000-000000000000"))
                return;

            // close an open account search dialog before setting the account
            try {
                // Any open search dialog on the contra field is dismissed and cleared first; a
                // failure there is logged and the account is still set.
                Dialog dialog = contraAccountEdit.searchDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    contraAccountEdit.searchDialog = null;
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB200", ex);
            }
            contraAccountEdit.setGUID(accGUID);

        }catch(Exception ex) {
            ArbGlobal.addError("Acc1098", ex);
        }
    }

    /**
     * Switches textWatchActive off for the whole run, because setPrice on the VAT and total fields
     * would fire the watchers again, and switches it back on in finally, even when an error
     * occurs.
     */
    @Override
    public final void recalcTotals() {
        int vatType = 0;
        textWatchActive = false;

        try {
            double amount = amountEdit.getDouble();
            double vatRate  = vatRateEdit.getDouble();
            double vatValue = 0;

            // A nonzero rate recomputes the VAT value; a zero or empty rate keeps whatever VAT
            // value is in the field, which is how a typed VAT value survives.
            if ((vatRate != 0)) {
                // a negative rate is calculated as type 0, a positive one as type 1
                if (vatRate < 0) {
                    vatRate = vatRate * (-1);
                } else {
                    vatType = 1;
                }

                // VAT is computed on the absolute amount, so -100 and 100 give the same VAT; a
                // zero amount writes VAT 0.
                double absAmount = amount;
                if (amount < 0) {
                    absAmount = amount * (-1);
                }

                if ((absAmount != 0) && (vatRate != 0)) {
                    vatValue = BarcodeParser.calcVat(vatType, absAmount, vatRate);
                }

                vatValueEdit.setPrice(vatValue);
            }

            vatValue = vatValueEdit.getDouble();

            // Only positive VAT is added to the total: amount 200 with VAT 30 totals 230, while
            // VAT -30 leaves 200.
            if (vatValue > 0)
                amount = amount + vatValue;

            creditTotal.setPrice(amount);
            vatTotal.setPrice(vatValue);

            // The total fields get one colour pair for debit-field patterns and another for the
            // rest.
            if (patternSettings.isFieldDebit) {
                creditTotal.setTextColor(0xFF0000FF);
                debitTotal.setTextColor(0xFF069006);
            }
            else {
                creditTotal.setTextColor(0xFFFF0000);
                debitTotal.setTextColor(0xFFFF0000);
            }

            // The title is refreshed on each recalculation, so it follows the current currency
            // rate.
            refreshCurrencyTitle();
        }
        catch(Exception ex) {
            ArbGlobal.addError("Acc570", ex);
        }
        finally{
            textWatchActive = true;
        }
    }

    /**
     * State 1 enables saving and state 2 disables it, alongside the save button itself.
     */
    @Override
    public final void setSaveEnabled(boolean enabled) {
        setState( (enabled) ? 1 : 2 );

        findViewById(R.id.butSave).setEnabled(enabled);
    }

    @Override
    public final void deleteRecord() throws Exception {
        // The pattern's deleteFinal setting, already forced off in onCreate when the application
        // forbids it, picks between removing the row and moving it to the recycle bin.
        if (patternSettings.isDeleteFinal) {
            String sqlDeleteText = "delete from PosBonds where GUID = '" + recordGuid + "'";
            AppContext.getDb().execSQL(sqlDeleteText);
        } else {
            AppLog.moveToRecycleBin(this.tableName, recordGuid);
        }

        // Other screens are notified after either kind of deletion.
        BaseScreen.notifyChanged("");
    }

    /**
     * Resets the form for a new bond and restores the pattern's currency rate, which loadRecord
     * may have changed from an older record.
     */
    @Override
    public final void clearForm() {
        PatternSettings setting = patternSettings;

        setMode(true);

        try {
            currencyRate = setting.currencyVal;

            notesEdit.setText("");
            amountEdit.setText("");
            vatValueEdit.setText("");
            vatRateEdit.setText("");

            numberRegisterEdit.clear();

            editorGuid = AppContext.userGuid;

            // Default account precedence: the pattern's default account, then the user's default,
            // then AppOptions.fallbackAccountGuid.
            if (!setting.defAccGuid.equals("00000000-0000-0000-0000-000000000000"))
                accountEdit.setGUID(setting.defAccGuid);
            else {
                if (!AppState.userOptions.defAccountGuid.equals("00000000-0000-0000-0000-000000000000"))
                    accountEdit.setGUID(AppState.userOptions.defAccountGuid);
                else
                    accountEdit.setGUID(AppOptions.fallbackAccountGuid);
            }

            // The contra account is preset only when the default face account has no children,
            // since the list then holds only those children.
            if (!hasChildAccounts)
                contraAccountEdit.setGUID(setting.defAccFaceGuid);

            updateFaceAccount("00000000-0000-0000-0000-000000000000");

            setSaveEnabled(true);
            refresh();

        }catch(Exception ex) {
            ArbGlobal.addError("Acc166", ex);
        }
    }

    /**
     * Runs on the UI thread. After an insert the form is cleared only with clearAfterSave, and
     * after an update the record is reloaded only without it; the other two combinations do
     * nothing here.
     */
    @Override
    public final void onRecordChanged(final boolean isInsert, final boolean isUpdate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if ( (isInsert) && ( AppSettings2.clearAfterSave ) )  {
                        clearForm();
                    }
                    else if ( (isUpdate) && (!AppSettings2.clearAfterSave) ) {
                        loadRecord(recordGuid, recordNumber);
                    }
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc820", ex);
                }
            }
        });
    }

    @Override
    public final void onRecordPosted(final boolean isPosted, boolean isUnPosted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // After posting the form is cleared only when clearAfterPost is set.
                    if ( (isPosted) && ( AppSettings2.clearAfterPost ) ) {
                        clearForm();
                    }
                }
                catch(Exception ex) {
                    ArbGlobal.addError("Acc821", ex);
                }
            }
        });
    }

    /**
     * The query runs on the calling thread, but the fields are filled on the UI thread, so the
     * cursor is closed inside that runnable once it has been read, or right away when no row
     * matches.
     */
    @Override
    public final void loadRecord(String GUID, int number) throws Exception {
        super.loadRecord(GUID, number);
        String where = " where GUID = '" + GUID + "'";

        String sql = "Number, Date" +
                ", AccountGUID, ContraAccGUID" +
                ", Debit, Credit, EditorGUID, NumberRegester, Notes, CurrencyVal" +
                ", IsExport, VAT, VATCelsius" +
                ", SecurityID, IsRecycleBin, ModifiedDate, UserGUID";

        sql = " select " + sql + " from " + tableName + where;

        final ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);
        cursor.moveToFirst();

        // currencyRate is set before the runnable runs, so getRateFactor divides the stored values
        // back. For example, Debit 375 with CurrencyVal 3.75 shows 100, and a missing row resets
        // the rate to 1.
        currencyRate = (patternSettings.useCurrency && !cursor.isAfterLast()) ? cursor.getDouble("CurrencyVal") : 1;

        if (!cursor.isAfterLast()) {
            loadCommonFields(cursor);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    try {
                    String date = cursor.getDate("Date");
                    dateEdit.setDate(date);

                    accountEdit.setGUID(cursor.getGuid("AccountGUID"));
                    contraAccountEdit.setGUID(cursor.getGuid("ContraAccGUID"));
                    notesEdit.setText(cursor.getStr("Notes"));

                    editorGuid = cursor.getGuid("EditorGUID");
                    numberRegisterEdit.setText(cursor.getStr("NumberRegester"));

                    double vatValue = cursor.getDouble("VAT");
                    vatValue = vatValue / getRateFactor();

                    double vatRate = cursor.getDouble("VATCelsius");
                    double price = cursor.getDouble("Debit");
                    price = price / getRateFactor();

                    // A zero Debit means the amount was stored in Credit, as in a debit-field
                    // pattern, so Credit is read instead. VATCelsius is a rate and is not divided.
                    if (price == 0) {
                        price = cursor.getDouble("Credit");
                        price = price / getRateFactor();
                    }

                    // Exported bonds open with saving disabled.
                    setSaveEnabled(!cursor.getBool("IsExport"));

                    updateFaceAccount(cursor.getGuid("ContraAccGUID"));

                    amountEdit.setPrice(price);

                    // The VAT fields are written with watchers off so the VAT-value watcher does
                    // not clear the loaded rate, and recalcTotals then runs once explicitly.
                    textWatchActive = false; // No need to after change, for just show totals
                    vatValueEdit.setPrice(vatValue);
                    vatRateEdit.setPrice(vatRate);
                    textWatchActive = true;

                    refresh();
                    recalcTotals();
                    } finally {
                        cursor.close();
                    }
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc818", ex);
                }
                }
            });
        } else {
            cursor.close();
        }
    }

    /**
     * Matches notes containing the text or a number equal to it. The account name is returned in
     * the Notes column and the bond notes in Notes2, within listFilter, newest first and capped at
     * searchLimit.
     */
    @Override
    public final String buildSearchQuery(String search) {
        super.buildSearchQuery(search);

        String ret = "";
        String condition2 = "";

        try {
            if (!search.equals("")) {
                // quotes are doubled so the search text stays a literal
                String value = search.replace("'", "''");

                condition2 = "";
                condition2 = condition2 + " ((PosBonds.Notes LIKE '%" + value + "%') ";

                // MSSQL compares the number as varchar and caps rows with TOP; other engines
                // compare directly and cap with LIMIT at the end.
                if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                    condition2 = condition2 + " or (CONVERT(varchar, PosBonds.Number) = '" + value + "') ";
                else
                    condition2 = condition2 + " or (PosBonds.Number = '" + value + "') ";

                condition2 = condition2 + ") ";
            }

            ret = " select ";

            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                ret = " select " + " top " + Integer.toString(AppSettings2.searchLimit);
            }

            ret = ret + " PosBonds.Number" + ", PosBonds.GUID" + ", '' as Code" +
                    ", PosBonds.Number as Name" + ", PosBonds.Date as Date, " +
                    " coalesce(Accounts." + AppContext.getNameField() + ", '') as Notes" + ", ";

            // The inner join leaves out bonds whose AccountGUID has no Accounts row.
            ret = ret + " PosBonds.Notes as Notes2" +
                    " from PosBonds " +
                    " inner join Accounts on Accounts.GUID = PosBonds.AccountGUID ";

            // listFilter is joined with "and" after a search condition, or becomes the whole where
            // clause when the search text is empty.
            if (!condition2.equals("")) {
                ret = ret + " where " + condition2;

                if (!listFilter.equals(""))
                    ret = ret + " and " + listFilter;

            } else {
                if (!listFilter.equals(""))
                    ret = ret + " where " + listFilter;
            }

            ret = ret + " order by PosBonds.Date DESC, PosBonds.Number DESC";

            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                ret = ret + " LIMIT " + Integer.toString(AppSettings2.searchLimit);

        } catch (Exception ex) {
            // On error the query built so far is logged and returned as it stands.
            ArbGlobal.addError("Acc259", ex, ret);
        }

        return ret;
    }

    /**
     * The save button forwards to the base save handler.
     */
    public final class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickSave(v);
        }
    }

    public final class PrintClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickPrint(v);
        }
    }

    /**
     * A long press on print opens LongPressMenu(1) and returns true to consume the press, so no
     * click follows.
     */
    public final class PrintLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            new LongPressMenu(1).show( BondsPos.this, v );
            return true;
        }

    }
    
}
