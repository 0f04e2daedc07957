/*
 * Loads the bond pattern named by the PatternsGUID extra, takes its default account as the fund
 * account and builds the screen around it. A MovementFundAdapter is rebuilt for the chosen fund
 * and date on every reload, receiving the rows entered here, which sit in newRows until save.
 * Totals, printing and saving all read the latest adapter, so reload must run before any of them.
 * Changing the date or the fund account lists again from scratch, and saving commits the adapter's
 * details in one database transaction.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CostEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

import java.util.Arrays;

/**
 * Movement of a fund (bond pattern type 2): the day's movements of the fund account, one entry
 * per row against another account, after the previous balance. New rows are held here until
 * saved; MovementFundAdapter lists, edits and saves them.
 */
public class MovementFund extends ArbDbStyleActivity {
    /**
     * Replaced by each reload, so it must not be cached elsewhere; reloadTotal, the print button
     * and save all use the current instance.
     */
    private MovementFundAdapter adapter;
    private ListView listDetails;
    private CalendarEdit editDate;
    private AccountsEdit editAccounts, editAccountsItems;
    private CostEdit editCostItems;
    private ArbDBEditText editDebitItems, editCreditItems, editNotesItems;
    private ArbDBEditTotal editDebitTotal, editCreditTotal, editBalance;
    private String titleText = "";
    /**
     * isCostCenter needs both the pattern flag and Setting.isPartCost(), and when false the cost
     * input is hidden.
     */
    private boolean isCostCenter, isCostAccBoth;
    /**
     * Only the first newCount entries are valid; addItems doubles the array when it fills, and
     * save resets the count without clearing the slots, so stale entries beyond newCount are never
     * read here.
     */
    private ArbDbClass.TAdapterBonds[] newRows = new ArbDbClass.TAdapterBonds[1000];
    private int newCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movement_fund);
        try {
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);
            String patternsGUID = getIntent().getExtras().getString("PatternsGUID");
            String accountGUID = "00000000-0000-0000-0000-000000000000";
            ArbDbCursor c = null;
            try {
                // If no pattern matches, the activity closes and returns before any view is bound;
                // the finally block still closes the cursor on that path.
                c = Global.conSync().rawQuery(" select * from BondsPatterns where GUID = " + Conv.quotedGuid(patternsGUID));
                c.moveToFirst();
                if (c.isAfterLast()) {
                    errorSettingClose();
                    return;
                }
                titleText = c.getStr(Global.getFieldName());
                accountGUID = c.getGuid("DefAccGUID");
                isCostCenter = c.getBool("IsCostCenter") && Setting.isPartCost();
                isCostAccBoth = c.getBool("IsCostAccBoth");
            } finally {
                if (c != null) c.close();
            }
            ((TextView) findViewById(R.id.textTitle)).setText(titleText);
            findViewById(R.id.imageMenu).setOnClickListener(new ArbDbStyleActivity.close_click());
            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(this);
            editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
            editAccounts.textViewID = (TextView) findViewById(R.id.textAccounts);
            editAccounts.execute(this);
            // Set before the OnSetGuid listener is attached, so it does not trigger a reload; the
            // explicit reload at the end of onCreate produces the first listing.
            editAccounts.setGUID(accountGUID);
            editAccountsItems = (AccountsEdit) findViewById(R.id.editAccountsItems);
            editAccountsItems.execute(this);
            editCostItems = (CostEdit) findViewById(R.id.editCostItems);
            editCostItems.execute(this);
            // Rows still carry costGUID and costName from the hidden edit, so its cleared values
            // go into every row when cost centres are off.
            if (!isCostCenter)
                editCostItems.setVisibility(View.GONE);
            editDebitItems = (ArbDBEditText) findViewById(R.id.editDebitItems);
            editCreditItems = (ArbDBEditText) findViewById(R.id.editCreditItems);
            editNotesItems = (ArbDBEditText) findViewById(R.id.editNotesItems);
            editDebitTotal = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);
            editCreditTotal = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);
            editBalance = (ArbDBEditTotal) findViewById(R.id.editBalance);
            listDetails = (ListView) findViewById(R.id.listDetails);
            ((ArbDbButton) findViewById(R.id.buttonAddItems)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addItems();
                }
            });
            ((ArbDbButton) findViewById(R.id.butSave)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    save();
                }
            });
            ((ArbDbButton) findViewById(R.id.butPrint)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Global.printerGlobal.printFund(MovementFund.this, adapter, titleText + ";" + ArbDbFormat.date(editDate.getDate())
                            + ";" + editAccounts.getStr() + ";", Setting.isPrintLatinDefault, Global.userGUID, Setting.isPrintPreview);
                }
            });
            // A user who may neither add nor modify under this pattern loses the whole save area,
            // though rows can still be entered and printed.
            if (!User.isAdd(patternsGUID) && !User.isModified(patternsGUID))
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
            // A new day or fund lists its own movements.
            editDate.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    reload(true);
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            editAccounts.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                public void onSetGuid(String guid, String find) {
                    reload(true);
                }
            });
            // Needed because neither listener has fired yet; until this runs, adapter is null and
            // reloadTotal or print would fail.
            reload(true);
        } catch (Exception e) {
            Global.addError("Acc211", e);
            errorSettingClose();
        }
    }

    /**
     * Lists the fund's movements of the day with the held new rows after them; isStart also drops
     * the rows marked for deletion.
     */
    public void reload(boolean isStart) {
        try {
            // Each call passes the current held rows and count, so rows added since the last save
            // survive a change of date or fund.
            adapter = new MovementFundAdapter(this, listDetails, newRows, newCount, editAccounts.getGUID(),
                    editDate.getDate(), isStart, false, isCostCenter, isCostAccBoth);
            adapter.dateHold = editDate.getDate();
            listDetails.setAdapter(adapter);
            reloadTotal();
        } catch (Exception e) {
            Global.addError("Acc609", e);
        }
    }

    /**
     * The rows show the other side of each movement, so the fund's balance is credit less debit.
     */
    public void reloadTotal() {
        // The rows hold the other account's side, so with debit 150 and credit 400 the fund
        // balance shows 250.
        double debit = adapter.getTotalDebit();
        double credit = adapter.getTotalCredit();
        editDebitTotal.setPrice(debit);
        editCreditTotal.setPrice(credit);
        editBalance.setPrice(credit - debit);
    }

    private void addItems() {
        String accGUID = editAccountsItems.getGUID();
        double debit = editDebitItems.getDouble();
        double credit = editCreditItems.getDouble();
        // A row must name an account, and it cannot be the fund account itself, since each row is
        // the counter-entry of a movement of that fund.
        if (accGUID.equals("00000000-0000-0000-0000-000000000000") || accGUID.equals(editAccounts.getGUID())) {
            Global.showMes(R.string.meg_check_account);
            return;
        }
        // Only the all-zero case is refused; a row with both a debit and a credit amount is
        // accepted as entered.
        if (debit == 0 && credit == 0) {
            Global.showMes(R.string.meg_check_amount);
            return;
        }
        ArbDbClass.TAdapterBonds row = new ArbDbClass.TAdapterBonds();
        row.itemGUID = Global.newGuid();
        row.accGUID = accGUID;
        row.accName = editAccountsItems.getStr();
        row.debit = debit;
        row.credit = credit;
        row.notes = editNotesItems.getStr();
        row.costGUID = editCostItems.getGUID();
        row.costName = editCostItems.getStr();
        row.isModified = true;
        // With 1000 held rows the next add copies them into an array of 2000 before storing.
        if (newCount == newRows.length)
            newRows = Arrays.copyOf(newRows, newRows.length * 2);
        newRows[newCount++] = row;
        // Inputs are cleared only after the row is stored, and reload(false) is used so rows
        // marked for deletion stay marked.
        editAccountsItems.clear();
        editDebitItems.setText("");
        editCreditItems.setText("");
        editNotesItems.setText("");
        editCostItems.clear();
        reload(false);
    }

    private void save() {
        try {
            if (editAccounts.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_account);
                return;
            }
            // saveDetails runs inside the transaction; any exception rolls everything back and
            // newCount stays unchanged, so the held rows remain for another try.
            Global.con().transactionBegin();
            adapter.saveDetails();
            Global.con().transactionSuccess();
            // Reset before reloading so the next adapter no longer receives the just-saved rows as
            // held rows.
            newCount = 0;
            reload(true);
            Global.showMes(R.string.meg_save_successfully);
        } catch (Exception e) {
            Global.con().transactionRollback();
            Global.addError("Acc1040", e);
        }
    }
}
