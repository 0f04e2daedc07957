/*
 * Runs a form for entering and editing bonds and journal entries. It holds header fields (date,
 * currency, rate, main account and reference number) and a grid of debit/credit detail rows kept
 * in detailsRow and shown through BondsAdapter. startSetting wires the views, hides fields the
 * current bondsPatterns turns off, and builds the adapter through reloadDetails(true). Lines are
 * staged by addRowItems → addItems, which looks up the account and its tax, appends to detailsRow
 * and refreshes the adapter and totals. addRow and modifiedRow validate the form, write the header
 * row with positional parameters and hand the detail rows to the adapter to save. Saving,
 * modifying and printing first call addRowItems(false), so a line typed but not yet added is
 * included.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Extends BondsBase, which supplies tableName, currentGuid, bondsPatterns, isEntryBonds and the
 * add, modify and print flow that the overrides below hook into.
 */
public class BondsGeneral extends BondsBase {

    /**
     * When true and the pattern has a non-zero accFaceGUID, startSetting limits the item-account
     * search to children of that account.
     */
    public boolean isParentAcc = false;

    public ArbDbButton butOrigin;
    public ArbDBEditText editNotesItems;

    private CalendarEdit editDate;
    private ArbDBEditTotal editNumberRegester;

    /**
     * Exchange rate for the header currency. changeCurrency fills it, and getCurrencyVal reads it,
     * treating 0 as 1.
     */
    private ArbDBEditTotal editTie;

    private AccountsEdit editAccounts;

    private AccountsEdit editAccountsItems;
    private CostEdit editCostItems;

    private ArbDBEditTotal editCreditTotal, editDebitTotal, editVatTotal;
    private ArbDBEditText editDebit;
    private ArbDBEditText editCredit;

    private ArbDBEditText editVatValue;
    private ArbDBEditText editVatRate;

    private CurrencySpinner spinnerCurrency;
    private CurrencySpinner spinnerCurrencyItems;
    /**
     * Exchange rate for the item currency. It is empty and disabled when no item currency is
     * chosen (position 0), and "1" when the default currency is chosen.
     */
    private ArbDBEditTotal editTieItems;

    /**
     * Built by reloadDetails(true) and only re-executed on later calls. Totals, validation and
     * detail saving all go through it.
     */
    public BondsAdapter bondsAdapter;

    /**
     * Guard for the debit/credit watchers. While true, typing in one field clears the other. Each
     * watcher sets it to false around its own setText, so the cleared field's watcher does not
     * clear back. It only becomes true after startSetting has finished building the form.
     */
    private boolean isEditDetails = false;

    /**
     * For entry bonds, a value of 1 makes addRow store IsEntryStart as true.
     */
    public int typeEntryBonds1 = 0;

    /**
     * Rebinds the detail list to the rows staged in detailsRow[0..indexDetails]. With isFirst
     * true, or before any adapter exists, it builds a new adapter. Otherwise it re-executes the
     * existing one with the current row count. For example, after two addItems calls indexDetails
     * is 1, so 2 rows are passed.
     */
    public void reloadDetails(boolean isFirst) {

        try {
            ListView listDetails = findViewById(R.id.listDetails);

            // Re-executing keeps the existing adapter object. The confidentiality flag is copied
            // first so that the refreshed rows use the current setting.
            if (!isFirst && bondsAdapter != null) {
                bondsAdapter.isConfidentialityHigh = isConfidentialityHigh;

                bondsAdapter.excute(detailsRow, indexDetails + 1, "00000000-0000-0000-0000-000000000000", currentGuid, getCurrencyGUID(), getCurrencyVal(), isFirst);
            }else if (isEntryBonds){// قيد
                bondsAdapter = new BondsAdapter(this, listDetails, detailsRow, indexDetails + 1, currentGuid, "00000000-0000-0000-0000-000000000000", editDate.getDate(),
                        getCurrencyGUID(), getCurrencyVal(), bondsPatterns, isEntryBonds, isFirst, isConfidentialityHigh);
            }else{//سند
                bondsAdapter = new BondsAdapter(this, listDetails, detailsRow, indexDetails + 1, "00000000-0000-0000-0000-000000000000", currentGuid, editDate.getDate(),
                        getCurrencyGUID(), getCurrencyVal(), bondsPatterns, isEntryBonds, isFirst, isConfidentialityHigh);
            }

            listDetails.setAdapter(bondsAdapter);

            // Hides the debit and credit total layouts again each time the adapter is rebuilt,
            // following the same pattern flags as startSetting.
            if (!bondsPatterns.isFieldDebit) {
                View layoutDebit = findViewById(R.id.layoutDebit);
                layoutDebit.setVisibility(View.GONE);
            }

            if (!bondsPatterns.isFieldCredit) {
                View layoutCredit = findViewById(R.id.layoutCredit);
                layoutCredit.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Global.addError("Acc154", e);
        }
    }

    /**
     * Index of the last filled slot in detailsRow. A value of -1 means no locally staged rows. It
     * is reset before every reloadDetails(true).
     */
    private int indexDetails = -1;
    /**
     * Fixed 1000-slot buffer for staged detail rows. Only slots 0..indexDetails are in use.
     */
    private ArbDbClass.TAdapterBonds[] detailsRow = new ArbDbClass.TAdapterBonds[1000];

    /**
     * Configures the form once. It assigns base-class field names, looks up and wires every view,
     * hides whatever the pattern disables, and then calls super.startSetting(). Only after that
     * does it build the detail list, enable the debit/credit watchers and apply the default
     * account, so those steps see a fully configured form.
     */
    @Override
    public void startSetting() {

        try {
            // The record's code column is Number and its display name is the Date column. These
            // are assigned before super.startSetting() runs near the end of this method.
            codeField = "Number";
            nameField = "Date";
            latinNameField = "Date";

            isLatinCard = false;
            isImageCard = false;
            isColorCard = false;
            isSearchButton = true;
            isReloadBalance = true;
            isShowCodeCard = false;

            editDate = findViewById(R.id.editDate);
            editDate.execute(this);


            editNumberRegester = findViewById(R.id.editNumberRegester);
            editNumberRegester.setHint(getLang(R.string.reference_number));

            spinnerCurrency = findViewById(R.id.spinnerCurrency);
            spinnerCurrency.execute(this);

            editTie = findViewById(R.id.editTie);

            // Only bonds have a main header account. For entry bonds its label and editor are
            // hidden, and editAccounts stays unassigned.
            if (!isEntryBonds) {
                editAccounts = findViewById(R.id.editAccounts);
                editAccounts.textViewID = findViewById(R.id.textAccounts);
                editAccounts.execute(this);
            } else {
                findViewById(R.id.textAccounts).setVisibility(View.GONE);
                findViewById(R.id.editAccounts).setVisibility(View.GONE);
            }

            // A pattern with isEntryEachItem hides the header account as well. addRow and
            // modifiedRow then skip the header-account checks and require debit and credit to
            // balance.
            if (bondsPatterns.isEntryEachItem) {
                findViewById(R.id.textAccounts).setVisibility(View.GONE);
                findViewById(R.id.editAccounts).setVisibility(View.GONE);
            }

            ArbDbButton butPrint = findViewById(R.id.butPrint);
            butPrint.setOnClickListener(new print_clicker());
            butPrint.setOnLongClickListener(new print_latin_clicker());
            butPrint.setImage(this, R.drawable.but_print);

            ArbDbButton butSave = findViewById(R.id.butSave);
            butSave.setOnClickListener(new save_clicker());
            butSave.setImage(this, R.drawable.but_save);

            ArbDbButton buttonAddItems = findViewById(R.id.buttonAddItems);
            buttonAddItems.setOnClickListener(new add_items_clicker());
            buttonAddItems.setImage(this, R.drawable.but_add);

            butOrigin = findViewById(R.id.butOrigin);
            butOrigin.setOnClickListener(new origin_clicker());
            butOrigin.setImage(this, R.drawable.but_bond);


            editAccountsItems = findViewById(R.id.editAccountsItems);
            editAccountsItems.textViewID = findViewById(R.id.textAccountsItems);
            // The search edit keeps the chosen account's IsForceCostCenter and CostGUID columns.
            // changeAccounts reads them back through getHold1 and getHold2.
            editAccountsItems.holdField1 = "IsForceCostCenter";
            editAccountsItems.holdField2 = "CostGUID";
            editAccountsItems.execute(this);

            // Appends a parent filter to any existing where clause, joined with " and ". For
            // example, an empty whereField becomes "(ParentGUID = '<accFaceGUID>')". A zero
            // accFaceGUID leaves the filter unchanged.
            if (isParentAcc) {
                if (!bondsPatterns.accFaceGUID.equals("00000000-0000-0000-0000-000000000000")) {

                    if (!editAccountsItems.whereField.equals("")) {
                        editAccountsItems.whereField += " and ";
                    }
                    editAccountsItems.whereField += "(ParentGUID = '" + bondsPatterns.accFaceGUID + "')";
                }
            }

            // Choosing an item account may fill its forced cost center and refreshes the shown
            // balance for that account.
            editAccountsItems.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(String guid, String name) {
                    try {

                        changeAccounts(guid);
                        changeBalance(guid, editAccountsItems.getName());
                    }catch (Exception e){
                        Global.addError("Acc1029", e);
                    }
                }
            });

            editDebitTotal = findViewById(R.id.editDebitTotal);
            editCreditTotal = findViewById(R.id.editCreditTotal);
            editVatTotal = findViewById(R.id.editVatTotal);

            editDebit = findViewById(R.id.editDebit);
            editCredit = findViewById(R.id.editCredit);

            editVatValue = findViewById(R.id.editVatValue);
            editVatRate = findViewById(R.id.editVatRate);

            editNotesItems = findViewById(R.id.editNotesItems);

            spinnerCurrencyItems = findViewById(R.id.spinnerCurrencyItems);
            // In changeCurrencyItems, position 0 of the item spinner means no item currency.
            // addRowItems then falls back to the header currency.
            spinnerCurrencyItems.execute(BondsGeneral.this, false, true);

            editTieItems = findViewById(R.id.editTieItems);

            editCostItems = findViewById(R.id.editCostItems);
            editCostItems.textViewID = findViewById(R.id.textCostItems);
            editCostItems.execute(this);
            // Only cost centers with IsView=1 are offered.
            editCostItems.whereField = "(IsView=1)";

            // Debit and credit on a line are mutually exclusive, so editing one clears the other.
            // addRowItems also rejects a line where both are positive.
            editDebit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // The flag is dropped before clearing credit so that the credit watcher does
                    // not in turn clear this field, and it is restored afterwards.
                    if (isEditDetails) {
                        isEditDetails = false;
                        editCredit.setText("");
                        isEditDetails = true;
                    }
                }
            });

            editCredit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (isEditDetails) {
                        isEditDetails = false;
                        editDebit.setText("");
                        isEditDetails = true;
                    }
                }
            });

            // Sets both spinners to their defaults and records their indices before the listeners
            // are attached. The listeners then treat those positions as already handled.
            setDefCurrency();

            spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    changeCurrency(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spinnerCurrencyItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    changeCurrencyItems(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Each disabled field hides its total layout, its label and its input. Hidden inputs
            // still read as empty, so addRowItems gets 0 for them.
            if (!bondsPatterns.isFieldDebit) {

                View layoutDebit = findViewById(R.id.layoutDebit);
                layoutDebit.setVisibility(View.GONE);

                View textDebitItem = findViewById(R.id.textDebitItem);
                textDebitItem.setVisibility(View.GONE);

                editDebit.setVisibility(View.GONE);
            }

            if (!bondsPatterns.isFieldCredit) {

                View layoutCredit = findViewById(R.id.layoutCredit);
                layoutCredit.setVisibility(View.GONE);

                View textCreditItem = findViewById(R.id.textCreditItem);
                textCreditItem.setVisibility(View.GONE);

                editCredit.setVisibility(View.GONE);
            }

            if (!bondsPatterns.isFieldVATValue) {

                View layoutVatValue = findViewById(R.id.layoutVatValue);
                layoutVatValue.setVisibility(View.GONE);

                View textVatValueItem = findViewById(R.id.textVatValueItem);
                textVatValueItem.setVisibility(View.GONE);

                editVatValue.setVisibility(View.GONE);
            }

            if (!bondsPatterns.isFieldVATRate) {

                View layoutVatRate = findViewById(R.id.layoutVatRate);
                layoutVatRate.setVisibility(View.GONE);

                View textVatRateItem = findViewById(R.id.textVatRateItem);
                textVatRateItem.setVisibility(View.GONE);

                editVatRate.setVisibility(View.GONE);
            }

            // When VAT is calculated from the account's tax or is read-only, the per-line VAT
            // inputs are hidden even if the pattern enables those fields. The VAT total can still
            // be shown.
            if (bondsPatterns.isCalVAT || bondsPatterns.isReadOnlyVAT) {

                View textVatValueItem = findViewById(R.id.textVatValueItem);
                textVatValueItem.setVisibility(View.GONE);

                editVatValue.setVisibility(View.GONE);

                View textVatRateItem = findViewById(R.id.textVatRateItem);
                textVatRateItem.setVisibility(View.GONE);

                editVatRate.setVisibility(View.GONE);
            }


            if (!bondsPatterns.isFieldCurrency) {
                View textCurrency = findViewById(R.id.textCurrencyItems);
                textCurrency.setVisibility(View.GONE);

                View layoutCurrency = findViewById(R.id.layoutCurrencyItems);
                layoutCurrency.setVisibility(View.GONE);

                View linearCurrency = findViewById(R.id.linearCurrency);
                linearCurrency.setVisibility(View.GONE);
            }

            if (!bondsPatterns.isCostCenter) {
                View textCost = findViewById(R.id.textCostItems);
                textCost.setVisibility(View.GONE);

                View editCost = findViewById(R.id.editCostItems);
                editCost.setVisibility(View.GONE);

                View linearCost = findViewById(R.id.linearCost);
                linearCost.setVisibility(View.GONE);
            }

            if (!bondsPatterns.isFieldTie) {
                View textTieItems = findViewById(R.id.editTieItems);
                textTieItems.setVisibility(View.GONE);
            }

            if (!bondsPatterns.isFieldNotes) {
                findViewById(R.id.textNotesItems).setVisibility(View.GONE);
                findViewById(R.id.editNotesItems).setVisibility(View.GONE);
                findViewById(R.id.layoutNotes).setVisibility(View.GONE);
            }

            // The header currency selector is shown only when the currency part is enabled in
            // Setting.
            if (!Setting.isPartCurrency()) {
                findViewById(R.id.textCurrency).setVisibility(View.GONE);
                findViewById(R.id.layoutCurrency).setVisibility(View.GONE);
            }

            if (bondsPatterns.isShowNumberRegester) {
                findViewById(R.id.editNumberRegester).setVisibility(View.VISIBLE);
            }

            // The VAT total appears only for bonds whose pattern has some VAT field or calculates
            // VAT.
            if (isEntryBonds || (!bondsPatterns.isFieldVATValue && !bondsPatterns.isFieldVATRate && !bondsPatterns.isCalVAT)) {
                findViewById(R.id.layoutVatTotal).setVisibility(View.GONE);
            }

            super.startSetting();

            // Clears any staged rows so that reloadDetails(true) builds an adapter with zero local
            // rows.
            indexDetails = -1;
            reloadDetails(true);

            // Enabled only now, so the setText calls made during setup do not trigger the
            // debit/credit clearing.
            isEditDetails = true;

            // For bonds with a header account, the pattern's accountDef is preferred. When
            // accountDef is the zero GUID, Setting.accBox is used instead.
            if (!isEntryBonds && !bondsPatterns.isEntryEachItem)
                if (!bondsPatterns.accountDef.equals("00000000-0000-0000-0000-000000000000")) {
                    editAccounts.setGUID(bondsPatterns.accountDef);
                } else {
                    editAccounts.setGUID(Setting.accBox);
                }

            startChangeCard();

        } catch (Exception e) {
            Global.addError("Acc1030", e);
        }
    }

    /**
     * Copies the chosen item account's held CostGUID into the cost-center field, reading the held
     * values from editAccountsItems. This happens only when the pattern uses cost centers, the
     * held IsForceCostCenter parses as true, and the held GUID is neither empty nor zero.
     */
    private void changeAccounts(String guidAcc){

        try {

            if (bondsPatterns.isCostCenter && ArbConvert.StrToBool(editAccountsItems.getHold1()) &&
                    !editAccountsItems.getHold2().equals("00000000-0000-0000-0000-000000000000") && !editAccountsItems.getHold2().equals("")) {

                editCostItems.setGUID(editAccountsItems.getHold2());
            }
        }catch (Exception e){
            Global.addError("Acc524" ,e);

        }
    }

    /**
     * Resets both currencies to their defaults, with the header rate 1 and the item rate empty. It
     * records the default indices so that changeCurrency and changeCurrencyItems return early for
     * them.
     */
    private void setDefCurrency() {

        try {

            spinnerCurrency.setDefault();
            spinnerCurrencyItems.setDefault();

            indexChangeCurrency = spinnerCurrency.getIndex();
            indexChangeCurrencyItems = spinnerCurrencyItems.getIndex();
            editTie.setPrice(1);
            editTieItems.setText("");

        } catch (Exception e) {
            Global.addError("Acc1032", e);
        }
    }

    /**
     * Runs the base reset first, then empties every header and line input and the staged rows. It
     * rebuilds an empty detail list and recomputes totals, which then show zero.
     */
    @Override
    public void clearRow() {
        super.clearRow();
        try {

            // Must be -1 before reloadDetails(true), or the new adapter would be given stale slots
            // from the previous record.
            indexDetails = -1;

            editNotes.setText("");

            editAccountsItems.setGUID("00000000-0000-0000-0000-000000000000");

            spinnerCurrency.setDefault();
            spinnerCurrencyItems.setDefault();
            editTieItems.setText("");

            editDebit.setText("");
            editCredit.setText("");

            editVatValue.setText("");
            editVatRate.setText("");

            editNotesItems.setText("");

            editCostItems.clear();
            editNumberRegester.clear();

            reloadDetails(true);
            reloadTotal();

            startChangeCard();

        } catch (Exception e) {
            Global.addError("Acc1033", e);
        }
    }

    /**
     * Flushes a typed but unadded line into the grid before the base add flow runs. The false
     * argument suppresses messages when the line is incomplete.
     */
    @Override
    public void addRowMaster(final View view, final boolean isNew, final boolean isFirst) {

        addRowItems(false);
        super.addRowMaster(view, isNew, isFirst);
    }

    @Override
    public void modifiedRowMaster(final View view, final boolean isBack, final boolean isNew) {

        addRowItems(false);
        super.modifiedRowMaster(view, isBack, isNew);
    }

    @Override
    public void clickSave(View view) {

        addRowItems(false);
        super.clickSave(view);
    }

    /**
     * Last non-default position whose rate was fetched, or -1 after the default is selected.
     * Re-selecting that same position keeps whatever rate the user typed, instead of fetching a
     * new one.
     */
    private int indexChangeCurrency = -1;
    private int indexChangeCurrencyItems = -1;

    /**
     * Sets the header rate for the selected currency. The default position fixes the rate at "1"
     * and disables it. Any other new position enables the field and fetches the rate for the
     * form's date. For example, with default index 0, selecting 2 fetches and shows its rate, and
     * selecting 2 again leaves an edited rate untouched.
     */
    private void changeCurrency(int pos) {

        try {

            if (spinnerCurrency.defaultIndex == pos) {
                editTie.setEnabled(false);
                editTie.setText("1");
                indexChangeCurrency = -1;
                return;
            }

            editTie.setEnabled(true);

            if (indexChangeCurrency == pos) {
                return;
            }

            indexChangeCurrency = pos;

            double tie = Global.getCurrencyTie(spinnerCurrency.getGUID(), editDate.getDate());

            editTie.setText(ArbDbFormat.price(tie));

        } catch (Exception e) {
            Global.addError("Acc520", e);
        }
    }

    /**
     * Same as changeCurrency for the line currency, except that position 0 clears and disables the
     * rate. addRowItems reads that as "use the header currency and rate".
     */
    private void changeCurrencyItems(int pos) {

        try {

            if (pos == 0) {
                editTieItems.setEnabled(false);
                editTieItems.setText("");
                indexChangeCurrencyItems = -1;
                return;
            }

            if (spinnerCurrencyItems.defaultIndex == pos) {
                editTieItems.setEnabled(false);
                editTieItems.setText("1");
                indexChangeCurrencyItems = -1;
                return;
            }

            editTieItems.setEnabled(true);

            if (indexChangeCurrencyItems == pos) {
                return;
            }

            indexChangeCurrencyItems = pos;

            double tie = Global.getCurrencyTie(spinnerCurrencyItems.getGUID(), editDate.getDate());

            editTieItems.setText(ArbDbFormat.price(tie));

        } catch (Exception e) {
            Global.addError("Acc520", e);
        }
    }

    /**
     * Saves a new record. The debit/credit balance is required only for entry bonds or
     * isEntryEachItem patterns. Then it requires at least one detail row, an allowed date, the
     * base checks, a connection and, for bonds with a header account, a valid account and
     * reference number. It inserts the header, has the adapter save the detail rows, and records
     * the new state.
     */
    @Override
    public boolean addRow(final boolean isNew, final boolean isFirst) throws Exception {

        if ((!isEntryBonds && !bondsPatterns.isEntryEachItem) || checkTotal()) {

            int rowCount = bondsAdapter.getTotalRows();

            if (rowCount == 0) {
                Global.showMes(R.string.meg_no_details);
                return false;
            }

            if (!checkDateSave(editDate.getDateNoTime())) {
                return false;
            }

            if (!super.addRow(isNew, isFirst)) {
                return false;
            }

            if (!Global.isCheckConnect(this)) {
                Global.showMes(R.string.meg_error_saving);
                return false;
            }

            // The next number is one past the current maximum for whereNumberField. For example, a
            // maximum of 41 gives 42.
            int number = Global.getMaxNumber(tableName, whereNumberField) + 1;

            String date = editDate.getDate();
            String guid = Global.newGuid();
            String notes = editNotes.getStr();

            String notesRegis = "";

            String accountGUID = "00000000-0000-0000-0000-000000000000";

            // These checks apply only when a header account exists. checkDetails is given that
            // account so the adapter can validate the lines against it.
            if (!isEntryBonds && !bondsPatterns.isEntryEachItem) {

                notesRegis = editNumberRegester.getStr();

                accountGUID = editAccounts.getGUID();

                if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    Global.showMes(R.string.meg_check_account);
                    return false;
                }

                if (!bondsAdapter.checkDetails(accountGUID)) {
                    Global.showMes(R.string.meg_check_account);
                    return false;
                }

                if (bondsPatterns.isMandatoryNumberRegester && notesRegis.equals("")) {
                    Global.showMes(R.string.meg_please_check_reference_number);
                    return false;
                }
            }

            // Set before the insert, so lastSaveGuid already names this record even if a later
            // step throws.
            lastSaveGuid = guid;

            // The column list and the placeholder count must stay in step. Bonds use 9 shared
            // columns plus 4, giving 13 placeholders. Entry bonds use 9 plus IsEntryStart, giving
            // 10.
            String strQry = " insert into " + tableName +
                    "  (Number, GUID, Date, Notes, CurrencyGUID, CurrencyVal, SecurityID, ModifiedDate, UserGUID ";

            if (!isEntryBonds) {

                strQry += ", BondsPatternsGUID, NumberRegester, AccountGUID, DeviceSave ";

            } else {
                strQry += ", IsEntryStart ";
            }

            strQry += " ) values ";

            if (!isEntryBonds) {

                strQry += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            } else {
                strQry += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            }

            ArbDbStatement stat = Global.con().compileStatement(strQry);

            stat.bindInt(1, number);
            stat.bindGuid(2, guid);
            stat.bindDate(3, date);
            stat.bindStr(4, notes);
            stat.bindGuid(5, getCurrencyGUID());
            stat.bindDouble(6, getCurrencyVal());
            stat.bindInt(7, f_SecurityID);
            stat.bindDateTime(8, Global.getDateTimeNow());
            stat.bindGuid(9, Global.userGUID);

            if (!isEntryBonds) {
                stat.bindGuid(10, patternsGUID);
                stat.bindStr(11, notesRegis);
                stat.bindGuid(12, accountGUID);
                stat.bindInt(13, Global.getDeviceSave());
            } else {
                stat.bindBool(10, typeEntryBonds1 == 1);
            }

            stat.executeInsert();

            // Detail rows are saved with the header spinner's currency and rate. A rate of 0 is
            // stored as 1, matching getCurrencyVal.
            String currencyGUID = spinnerCurrency.getGUID();
            double price = editTie.getDouble();

            if (price == 0) {
                price = 1;
            }

            if (isEntryBonds) {
                bondsAdapter.saveDetailsEntry(guid, currencyGUID, price);
            } else {
                bondsAdapter.saveDetailsBond(guid, date, currencyGUID, price, f_SecurityID);
            }

            // currentGuid always moves to the new record. currentNumber changes only when the add
            // is not for a new record or is the first one.
            this.currentGuid = guid;

            if (!isNew || isFirst) {
                this.currentGuid = guid;
                this.currentNumber = number;
            }

            // Passes 0 where modifiedRow passes 1, along with the number of detail rows saved.
            addStateRow(number, guid, 0, 0, rowCount);
            Global.showMes(R.string.meg_added_successfully);

            return true;

        } else {
            //رسالة: يجب أن يكون المبلغ المدين مساويا للمبلغ الدائن
            Global.showMes(R.string.meg_indus_unbalanced);
            return false;
        }
    }

    /**
     * Runs on the UI thread after a successful add. It clears the form for the next record when
     * isNewAfterAdd is set. Otherwise, on a first add, it reloads the saved record so that the
     * stored values and button state are shown.
     */
    @Override
    public void afterAdd(final boolean isNew, final boolean isFirst) {
        super.afterAdd(isNew, isFirst);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (isNew && ArbDbSetting.isNewAfterAdd) {
                        clearRow();
                    } else if (isFirst && !ArbDbSetting.isNewAfterAdd) {

                        getRecord(currentGuid);
                        stateButton();
                    }

                    startChangeCard();

                } catch (Exception e) {
                    Global.addError("Acc1034", e);
                }
            }
        });
    }

    /**
     * Updates the current record with the same validation as addRow. Here the connection check
     * comes after the account and reference checks. The header is updated by currentGuid, and then
     * the adapter re-saves the detail rows.
     */
    @Override
    public boolean modifiedRow(final boolean isBack, final boolean isNew) throws Exception {

        if ((!isEntryBonds && !bondsPatterns.isEntryEachItem) || checkTotal()) {

            int rowCount = bondsAdapter.getTotalRows();

            if (rowCount == 0) {
                Global.showMes(R.string.meg_no_details);
                return false;
            }

            if (!checkDateSave(editDate.getDateNoTime())) {
                return false;
            }

            if (!super.modifiedRow(isBack, isNew)) {
                return false;
            }

            String date = editDate.getDate();
            String notes = editNotes.getStr();

            String notesRegis = "";

            String accountGUID = "00000000-0000-0000-0000-000000000000";

            if (!isEntryBonds && !bondsPatterns.isEntryEachItem) {

                notesRegis = editNumberRegester.getStr();

                accountGUID = editAccounts.getGUID();

                if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    Global.showMes(R.string.meg_check_account);
                    return false;
                }

                if (!bondsAdapter.checkDetails(accountGUID)) {
                    Global.showMes(R.string.meg_check_account);
                    return false;
                }

                if (bondsPatterns.isMandatoryNumberRegester && notesRegis.equals("")) {
                    Global.showMes(R.string.meg_please_check_reference_number);
                    return false;
                }
            }

            if (!Global.isCheckConnect(this)) {
                Global.showMes(R.string.meg_error_saving);
                return false;
            }

            lastSaveGuid = this.currentGuid;

            String strQry = " update " + tableName +
                    " set " +
                    " Date = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, SecurityID = ?, ModifiedDate = ?, UserGUID = ? ";

            if (!isEntryBonds) {
                strQry += " , BondsPatternsGUID = ?, NumberRegester = ?, AccountGUID = ?, DeviceSave = ? ";
            }

            strQry += " where GUID = ? ";

            ArbDbStatement stat = Global.con().compileStatement(strQry);

            stat.bindDate(1, date);
            stat.bindStr(2, notes);
            stat.bindGuid(3, getCurrencyGUID());
            stat.bindDouble(4, getCurrencyVal());
            stat.bindInt(5, f_SecurityID);
            stat.bindDateTime(6, Global.getDateTimeNow());
            stat.bindGuid(7, Global.userGUID);

            // Parameters are numbered by a running index so that the optional bond columns shift
            // the WHERE parameter. For bonds, 7 shared plus 4 puts GUID at 12. For entry bonds,
            // GUID is at 8.
            int index = 7;
            if (!isEntryBonds) {

                index++;
                stat.bindGuid(index, patternsGUID);

                index++;
                stat.bindStr(index, notesRegis);

                index++;
                stat.bindGuid(index, accountGUID);

                index++;
                stat.bindInt(index, Global.getDeviceSave());
            }

            index++;
            stat.bindGuid(index, currentGuid);

            stat.executeUpdate();

            String currencyGUID = spinnerCurrency.getGUID();
            double price = editTie.getDouble();

            if (price == 0) {
                price = 1;
            }

            if (isEntryBonds) {
                bondsAdapter.saveDetailsEntry(currentGuid, currencyGUID, price);
            } else {
                bondsAdapter.saveDetailsBond(currentGuid, date, currencyGUID, price, f_SecurityID);
            }

            addStateRow(currentNumber, currentGuid, 1, 0, rowCount);
            Global.showMes(R.string.meg_update_successfully);
            return true;

        } else {
            //رسالة: يجب أن يكون المبلغ المدين مساويا للمبلغ الدائن
            Global.showMes(R.string.meg_indus_unbalanced);
            return false;
        }
    }

    /**
     * After a modify that returns to the list, the form is cleared when isNewAfterModified is set.
     */
    @Override
    public void afterModified(final boolean isBack, final boolean isNew) {
        super.afterModified(isBack, isNew);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (isBack && ArbDbSetting.isNewAfterModified) {
                        clearRow();
                    }

                    startChangeCard();

                } catch (Exception e) {
                    Global.addError("Acc1035", e);
                }
            }
        });
    }

    /**
     * Loads the header of guid after the base load. The cursor is read on the UI thread and closed
     * there in finally. If getRecordSecurity throws, the cursor is closed before the exception
     * reaches the outer handler. An empty result closes the cursor at once.
     */
    @Override
    public void getRecord(String guid) {
        super.getRecord(guid);

        try {
            // Staged rows are discarded, so reloadDetails(true) below builds the adapter from
            // currentGuid with no local rows.
            indexDetails = -1;

            String strWhere = " where GUID = '" + guid + "'";

            String strQry = "";
            if (!isEntryBonds) {
                strQry = " select Number, Date, CurrencyGUID, CurrencyVal, Notes, SecurityID, IsRecycleBin, ModifiedDate, UserGUID " +
                        " , AccountGUID, NumberRegester ";
            } else {
                strQry = " select Number, Date, CurrencyGUID, CurrencyVal, Notes, SecurityID, IsRecycleBin, ModifiedDate, UserGUID ";
            }

            strQry += " from " + tableName;

            strQry += strWhere;

            final ArbDbCursor cursor = Global.con().rawQuery(strQry);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {

                try {
                    getRecordSecurity(cursor);
                } catch (Exception e) {
                    cursor.close();
                    throw e;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            String date = cursor.getDate("Date");
                            editDate.setDate(date);

                            if (!isEntryBonds) {
                                String accountGUID = cursor.getGuid("AccountGUID");
                                editNumberRegester.setText(cursor.getStr("NumberRegester"));
                                editAccounts.setGUID(accountGUID);
                            }

                            editNotes.setText(cursor.getStr("Notes"));
                            spinnerCurrency.setGUID(cursor.getGuid("CurrencyGUID"));
                            // Recording the loaded index makes the spinner listener treat this
                            // position as already handled. That way the stored CurrencyVal is not
                            // replaced by the rate fetched for the date.
                            indexChangeCurrency = spinnerCurrency.getIndex();
                            editTie.setPrice(cursor.getDouble("CurrencyVal"));

                        } catch (Exception e) {
                            Global.addError("Acc566", e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        try {
                            reloadDetails(true);
                            reloadTotal();
                            startChangeCard();

                        } catch (Exception e) {
                            Global.addError("Acc566", e);
                        }
                    }
                });
            } else {
                cursor.close();
            }

        } catch (Exception e) {
            Global.addError("Acc567", e);
        }
    }

    /**
     * Explicit add from the button, so problems with the line are reported to the user.
     */
    public void clickAddItems(View view) {

        addRowItems(true);
    }

    /**
     * Turns the line inputs into a staged detail row. A line without an item currency takes the
     * header currency and rate. The line is dropped when the account is the zero GUID, or when
     * debit and credit are both positive or equal. After a successful add, the line inputs are
     * cleared and totals are recomputed.
     */
    public void addRowItems(boolean isMes) {

        try {
            double debit = editDebit.getDouble();
            double credit = editCredit.getDouble();

            double vatValue = editVatValue.getDouble();
            double vatRate = editVatRate.getDouble();

            String notes = editNotesItems.getStr();


            String guidAcc = editAccountsItems.getGUID();
            String costGUID = editCostItems.getGUID();
            String costName = editCostItems.getName();

            String currencyName = spinnerCurrencyItems.getName();
            String currencyGUID = spinnerCurrencyItems.getGUID();
            double currencyTie = editTieItems.getDouble();

            //إذا لم يحدد عملة فتأخذ العملة والخبر المحدد في باقي الشكل
            if (currencyGUID.equals("00000000-0000-0000-0000-000000000000")) {
                currencyName = spinnerCurrency.getName();
                currencyGUID = spinnerCurrency.getGUID();
                currencyTie = editTie.getDouble();
            }

            if (guidAcc.equals("00000000-0000-0000-0000-000000000000")) {
                if (isMes) {
                    Global.showMes(R.string.meg_check_account);
                }
                return;
            }

            // Exactly one side must carry the amount. For example, debit 100 and credit 0 passes,
            // while 0 and 0, or 100 and 50, are rejected.
            if (((debit > 0 && credit > 0) || (debit == credit))) {
                if (isMes) {
                    Global.showMes(R.string.meg_check_amount);
                }
                return;
            }

            addItems(guidAcc,
                    debit,//double debit,
                    credit,//double credit,
                    notes,//String notes,
                    currencyName,//String currencyName,
                    currencyGUID,//String currencyGUID,
                    currencyTie,//double currencyTie,
                    costName,
                    costGUID,
                    vatValue,
                    vatRate);

            // Only the account, amounts, VAT and notes are cleared. The cost center and line
            // currency stay for the next line.
            editAccountsItems.setGUID("00000000-0000-0000-0000-000000000000");

            editDebit.setText("");
            editCredit.setText("");

            editVatValue.setText("");
            editVatRate.setText("");

            editNotesItems.setText("");

            reloadTotal();

        } catch (Exception ex) {
            Global.addError("Acc162", ex);
        }
    }

    /**
     * Looks up the account's name and linked tax, then appends one row to detailsRow and selects
     * it in the list. No row is added if the account is not found. It returns true in every case,
     * including after a logged error.
     */
    private boolean addItems(String guidAcc, double debit, double credit, String notes
            , String currencyName, String currencyGUID, double currencyTie,
                             String costName, String costGUID, double vatValue, double vatRate) {

        try {

            String strQry = " select Accounts.GUID, Accounts." + Global.getFieldName() + " as Name " +

                    " , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID " +
                    " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName " +
                    " , Coalesce(Taxes.Price, 0) as TaxPrice " +
                    " , Coalesce(Taxes.Type, 0) as TaxType " +

                    " from Accounts " +

                    " left join Taxes on Taxes.GUID = TaxGUID" +

                    " where Accounts.GUID = '" + guidAcc + "'";

            ArbDbCursor cursor = null;

            try {

                cursor = Global.conSync().rawQuery(strQry);

                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {

                    // The index is advanced before writing, so the new row lands in the next free
                    // slot. Its Number is 1-based, so the first row gets 1.
                    indexDetails++;
                    detailsRow[indexDetails] = new ArbDbClass.TAdapterBonds();
                    detailsRow[indexDetails].Number = indexDetails + 1;
                    detailsRow[indexDetails].guid = Global.newGuid();
                    detailsRow[indexDetails].accGUID = cursor.getGuid("GUID");
                    detailsRow[indexDetails].accName = cursor.getStr("Name");

                    detailsRow[indexDetails].debit = debit;
                    detailsRow[indexDetails].credit = credit;

                    detailsRow[indexDetails].vatValue = vatValue;
                    detailsRow[indexDetails].vatRate = vatRate;

                    detailsRow[indexDetails].currencyCode = currencyName;
                    detailsRow[indexDetails].currencyGUID = currencyGUID;
                    detailsRow[indexDetails].currencyTie = currencyTie;

                    detailsRow[indexDetails].costName = costName;
                    detailsRow[indexDetails].costGUID = costGUID;
                    detailsRow[indexDetails].notes = notes;

                    // With calculated VAT, the account's tax replaces the typed rate. TaxType 0
                    // stores the negated price: a price of 15 with type 0 gives -15, and any other
                    // type gives 15.
                    if (bondsPatterns.isCalVAT) {

                        detailsRow[indexDetails].taxGUID = cursor.getGuid("TaxGUID");
                        detailsRow[indexDetails].taxName = cursor.getStr("TaxName");
                        detailsRow[indexDetails].taxPrice = cursor.getDouble("TaxPrice");
                        detailsRow[indexDetails].taxType = cursor.getInt("TaxType");

                        double vatPrice = cursor.getDouble("TaxPrice");

                        if (cursor.getInt("TaxType") == 0) {
                            detailsRow[indexDetails].vatRate = (vatPrice * (-1));
                        } else {
                            detailsRow[indexDetails].vatRate = vatPrice;
                        }
                    }

                    // Re-executes the adapter so that it includes the new row, then selects the
                    // new row by its GUID.
                    reloadDetails(false);
                    bondsAdapter.setSelect(detailsRow[indexDetails].guid);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            reloadTotal();

        } catch (Exception e) {
            Global.addError("Acc157", e);
        }

        return true;

    }

    /**
     * Refreshes VAT in the adapter first, then shows the credit, debit and VAT totals. Totals
     * count as balanced when their formatted strings match, so differences hidden by the price
     * format are ignored. Balanced totals are shown in blue and green, and unbalanced ones in red.
     */
    @Override
    public void reloadTotal() {

        try {

            bondsAdapter.updateVat();

            double totalCredit = bondsAdapter.getTotalCredit();
            double totalDebit = bondsAdapter.getTotalDebit();
            double totalVat = bondsAdapter.getTotalVat();

            editCreditTotal.setText(ArbDbFormat.price(totalCredit));
            editDebitTotal.setText(ArbDbFormat.price(totalDebit));
            editVatTotal.setText(ArbDbFormat.price(totalVat));

            if (ArbDbFormat.price(totalCredit).equals(ArbDbFormat.price(totalDebit))) {
                editCreditTotal.setTextColor(Color.BLUE);
                editDebitTotal.setTextColor(0xFF069006);
            } else {
                editCreditTotal.setTextColor(Color.RED);
                editDebitTotal.setTextColor(Color.RED);
            }

        } catch (Exception e) {
            Global.addError("Acc570", e);
        }
    }

    /**
     * The display refresh is posted to the UI thread, while the balance decision reads the adapter
     * totals directly. The result therefore does not depend on the refresh having run.
     */
    private boolean checkTotal() {

        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadTotal();
                }
            });

            double totalCredit = bondsAdapter.getTotalCredit();
            double totalDebit = bondsAdapter.getTotalDebit();

            return ((ArbDbFormat.price(totalCredit).equals(ArbDbFormat.price(totalDebit))));

        } catch (Exception e) {
            Global.addError("Acc536", e);
            return false;
        }
    }

    /**
     * Saves pending changes if needed and then prints, all on a background thread behind a wait
     * dialog. The save runs inside a transaction that is rolled back on failure. Printing,
     * clearing or reloading, and the button refresh happen only when the save succeeded or nothing
     * needed saving. The dialog is closed in every case.
     */
    public void clickPrintBond(final View view, final boolean isLatinName, final boolean isPrintPreview) {

        // Runs on the calling thread before the worker starts, so a typed line is already staged
        // when addOrModified reads the grid.
        addRowItems(false);

        try {

            showDialogWait(view, R.string.print_please_wait);

            Thread thread = new Thread() {
                @Override
                public void run() {

                    String guidCurrent = currentGuid;
                    boolean isAddOrModified = false;
                    {
                        try {

                            ArbDbGlobal.isCheckConnect(BondsGeneral.this);

                            ArbDbGlobal.con().transactionBegin();

                            // When isModifiedHold is set, the record is saved through
                            // addOrModified(false, false) before printing. Otherwise the current
                            // record is printed as it is.
                            if (isModifiedHold) {
                                isAddOrModified = addOrModified(false, false);
                                guidCurrent = currentGuid;
                            } else {
                                isAddOrModified = true;
                                guidCurrent = currentGuid;
                            }

                            ArbDbGlobal.con().transactionSuccess();
                        } catch (Exception ex) {
                            Global.addError("Acc021", ex);
                            ArbDbGlobal.con().transactionRollback();
                            ArbDbGlobal.isCheckConnect(BondsGeneral.this);
                        } finally {

                            // This runs in finally after the commit or rollback, so printing uses
                            // the committed record. After a failed save, nothing is printed.
                            if (isAddOrModified) {

                                printBond(isLatinName, Global.userGUID, isPrintPreview);

                                if (Setting.isNewAfterPrint) {
                                    clearRowOnThread();

                                } else {
                                    getRecord(guidCurrent);
                                }

                                startChangeCard();
                                stateButton();
                            }

                            closeDialogWait(view);
                        }
                    }
                }
            };
            thread.start();

        } catch (Exception ex) {
            Global.addError("Acc898", ex);
        }

    }

    /**
     * Latin printing uses the configured preview setting. The two preview overrides below always
     * preview.
     */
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

    public void clickPrint(View view) {

        clickPrintBond(view, false, Setting.isPrintPreview);
    }

    /**
     * Returns the header rate, with 0 or a read error giving 1 so that amounts are never
     * multiplied by zero.
     */
    public double getCurrencyVal() {

        double tie = 1;
        try {

            tie = editTie.getDouble();
            if (tie == 0) {
                tie = 1;
            }

        } catch (Exception e) {
            Global.addError("Acc463", e);
        }

        return tie;
    }

    /**
     * Falls back to the database's default currency GUID if the spinner cannot report one.
     */
    public String getCurrencyGUID() {
        try {
            return spinnerCurrency.getGUID();

        } catch (Exception e) {
            Global.addError("Acc463", e);
            return Global.infoDB.CurrencyDefGUID;
        }
    }

    /**
     * With isDeleteFinal, the detail rows are removed before the base deletes the header.
     */
    @Override
    public void deleteRow() throws Exception {

        if (bondsPatterns.isDeleteFinal) {
            bondsAdapter.deleteDetails(currentGuid);
        }

        super.deleteRow();
    }

    public class save_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            BondsGeneral.this.clickSave(v);
        }
    }

    public class print_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            BondsGeneral.this.clickPrint(v);
        }
    }

    /**
     * A long press on print opens the printer menu instead of printing directly.
     */
    private class print_latin_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {

            new AppMenuPrinterBond().execute(BondsGeneral.this, v);
            return true;
        }
    }

    public class origin_clicker implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            clickOrigin(v);
        }
    }

    /**
     * Does nothing in this class. butOrigin clicks end here unless a subclass overrides this
     * method.
     */
    public void clickOrigin(View view) {
    }

    public class add_items_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickAddItems(v);
        }
    }
}
