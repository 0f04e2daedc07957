/*
 * Edits one TransferPatterns record that pairs a source and a destination bill pattern. Each side
 * has its own default bill, cash, bank, discount, extra and tax accounts and a default store, and
 * the record also holds a default price index and six option flags. initLayout sets the layout and
 * calls startSetting, which looks up and initialises every editor before handing over to the base
 * card setup. addFieldNames lists 23 columns, bindFields writes the editor values in that same
 * order, and loadFields reads them back by column name. canSave blocks saving until both patterns
 * are set and, for automatic entries, the source bill and cash accounts.
 */
package acc.app.accapp;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.BillsPatternsEdit;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseCardActivity;

import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

/**
 * Every widget field stays null until startSetting assigns it, so bindFields, loadFields and
 * clearCard would throw if called earlier, and canSave would catch the error and refuse.
 */
public class CardTransferPatterns extends BaseCardActivity {

    /**
     * The account editors come in From/To pairs, and each one maps to its own column, such as
     * DefBillAccFromGUID and DefBillAccToGUID.
     */
    public AccountsEdit defBillAccFromEdit;
    public AccountsEdit defBillAccToEdit;
    public AccountsEdit defCashAccFromEdit;
    public AccountsEdit defCashAccToEdit;
    public AccountsEdit defBankAccFromEdit;
    public AccountsEdit defBankAccToEdit;
    public AccountsEdit defDiscAccFromEdit;
    public AccountsEdit defDiscAccToEdit;
    public AccountsEdit defExtraAccFromEdit;
    public AccountsEdit defExtraAccToEdit;
    public AccountsEdit defTaxAccFromEdit;
    public AccountsEdit defTaxAccToEdit;
    public StoresEdit defStoreFromEdit;
    public StoresEdit defStoreToEdit;
    public BillsPatternsEdit patternsFromEdit;
    public BillsPatternsEdit patternsToEdit;
    /**
     * The six boxes are stored as the boolean columns IsAutoEntry, IsUnity, IsPrice, IsVAT,
     * IsCustomer and IsNotes; autoEntryCheck also turns on the extra account checks in canSave.
     */
    public CheckBox autoEntryCheck;
    public CheckBox unityCheck;
    public CheckBox priceCheck;
    public CheckBox vatCheck;
    public CheckBox customerCheck;
    public CheckBox notesCheck;

    /**
     * The selected position is saved as the integer DefPrice through getIndex and put back with
     * setSelection in loadFields.
     */
    public PriceSpinner priceSpinner;

    @Override
    public final int bindFields(ArbDbStatement s, int n) throws SQLException {
        // Pre-incrementing puts the first value at position n+1, so entering with n = 0 binds
        // positions 1 to 23 and returns 23. The order here (eight From GUIDs, eight To GUIDs, the
        // price index, then six flags) mirrors the column list in addFieldNames.
        s.bindGuid(++n, defBillAccFromEdit.getGUID());
        s.bindGuid(++n, defCashAccFromEdit.getGUID());
        s.bindGuid(++n, defBankAccFromEdit.getGUID());
        s.bindGuid(++n, defDiscAccFromEdit.getGUID());
        s.bindGuid(++n, defExtraAccFromEdit.getGUID());
        s.bindGuid(++n, defTaxAccFromEdit.getGUID());
        s.bindGuid(++n, defStoreFromEdit.getGUID());
        s.bindGuid(++n, patternsFromEdit.getGUID());

        s.bindGuid(++n, defBillAccToEdit.getGUID());
        s.bindGuid(++n, defCashAccToEdit.getGUID());
        s.bindGuid(++n, defBankAccToEdit.getGUID());
        s.bindGuid(++n, defDiscAccToEdit.getGUID());
        s.bindGuid(++n, defExtraAccToEdit.getGUID());
        s.bindGuid(++n, defTaxAccToEdit.getGUID());
        s.bindGuid(++n, defStoreToEdit.getGUID());
        s.bindGuid(++n, patternsToEdit.getGUID());

        s.bindInt(++n, priceSpinner.getIndex());

        s.bindBool(++n, autoEntryCheck.isChecked());
        s.bindBool(++n, unityCheck.isChecked());
        s.bindBool(++n, priceCheck.isChecked());
        s.bindBool(++n, vatCheck.isChecked());
        s.bindBool(++n, customerCheck.isChecked());
        s.bindBool(++n, notesCheck.isChecked());

        return n;
    }

    @Override
    public final void clearCard(boolean isP) {
        // The base clear always gets true, whatever isP holds; this override then resets only the
        // two pattern editors and customerCheck.
        super.clearCard(true);

        try {
            patternsFromEdit.clear();
            patternsToEdit.clear();
            customerCheck.setChecked(false);
        } catch (Exception ex) {
            // Failures in these resets are logged under Acc172 and not rethrown.
            ArbGlobal.addError("Acc172", ex);
        }
    }

    @Override
    public final void loadFields(ArbDbCursor result) throws Exception {
        // Columns are read by name, so the order of these calls does not matter here, unlike the
        // positional binding in bindFields.
        defBillAccFromEdit.setGUID(result.getGuid("DefBillAccFromGUID"));
        defCashAccFromEdit.setGUID(result.getGuid("DefCashAccFromGUID"));
        defBankAccFromEdit.setGUID(result.getGuid("DefBankAccFromGUID"));
        defDiscAccFromEdit.setGUID(result.getGuid("DefDiscAccFromGUID"));
        defExtraAccFromEdit.setGUID(result.getGuid("DefExtraAccFromGUID"));
        defTaxAccFromEdit.setGUID(result.getGuid("DefTaxAccFromGUID"));
        defStoreFromEdit.setGUID(result.getGuid("DefStoreFromGUID"));
        patternsFromEdit.setGUID(result.getGuid("PatternsFromGUID"));

        defBillAccToEdit.setGUID(result.getGuid("DefBillAccToGUID"));
        defCashAccToEdit.setGUID(result.getGuid("DefCashAccToGUID"));
        defBankAccToEdit.setGUID(result.getGuid("DefBankAccToGUID"));
        defDiscAccToEdit.setGUID(result.getGuid("DefDiscAccToGUID"));
        defExtraAccToEdit.setGUID(result.getGuid("DefExtraAccToGUID"));
        defTaxAccToEdit.setGUID(result.getGuid("DefTaxAccToGUID"));
        defStoreToEdit.setGUID(result.getGuid("DefStoreToGUID"));
        patternsToEdit.setGUID(result.getGuid("PatternsToGUID"));

        // DefPrice holds the spinner position that bindFields wrote through getIndex.
        priceSpinner.setSelection(result.getInt("DefPrice"));

        autoEntryCheck.setChecked(result.getBool("IsAutoEntry"));
        unityCheck.setChecked(result.getBool("IsUnity"));
        priceCheck.setChecked(result.getBool("IsPrice"));
        vatCheck.setChecked(result.getBool("IsVAT"));
        customerCheck.setChecked(result.getBool("IsCustomer"));
        notesCheck.setChecked(result.getBool("IsNotes"));
    }

    @Override
    public final void initLayout() {
        // The layout must be set before startSetting, because that method finds every editor with
        // findViewById, which returns null for ids that are not in the current content view.
        setContentView(R.layout.card_patternstransfers);
        startSetting();
    }

    @Override
    public final void addFieldNames() {
        addFieldName("DefBillAccFromGUID");
        addFieldName("DefCashAccFromGUID");
        addFieldName("DefBankAccFromGUID");
        addFieldName("DefDiscAccFromGUID");
        addFieldName("DefExtraAccFromGUID");
        addFieldName("DefTaxAccFromGUID");
        addFieldName("DefStoreFromGUID");
        addFieldName("PatternsFromGUID");

        addFieldName("DefBillAccToGUID");
        addFieldName("DefCashAccToGUID");
        addFieldName("DefBankAccToGUID");
        addFieldName("DefDiscAccToGUID");
        addFieldName("DefExtraAccToGUID");
        addFieldName("DefTaxAccToGUID");
        addFieldName("DefStoreToGUID");
        addFieldName("PatternsToGUID");

        addFieldName("DefPrice");

        addFieldName("IsAutoEntry");
        addFieldName("IsUnity");
        addFieldName("IsPrice");
        addFieldName("IsVAT");
        addFieldName("IsCustomer");
        addFieldName("IsNotes");
    }

    @Override
    public final boolean canSave() {
        try {
            // The checks run in order and stop at the first failure: source pattern, destination
            // pattern, then, for automatic entries, the source bill and cash accounts, and only
            // then the base check. Example: both patterns set, autoEntryCheck ticked, bill account
            // set and cash account equal to the all-zero GUID gives meg_check_cash_account and
            // false.
            if (patternsFromEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                // Both pattern checks show the same meg_check_bill message, so the user is not
                // told which side is missing.
                AppContext.showMessage(R.string.meg_check_bill);
                return false;
            } else if (patternsToEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.meg_check_bill);
                return false;
            }

            // automatic entries need the materials and cash accounts
            if (autoEntryCheck.isChecked()) {
                // Only the From-side bill and cash accounts are tested; the To side and the bank,
                // discount, extra and tax accounts are never checked here.
                if (defBillAccFromEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                    AppContext.showMessage(R.string.meg_check_materials_account);
                    return false;
                } else if (defCashAccFromEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                    AppContext.showMessage(R.string.meg_check_cash_account);
                    return false;
                }
            }
            return super.canSave();
        } catch (Exception ex) {
            // Any exception, including a null editor, is logged as Acc1114 and treated as not
            // savable.
            ArbGlobal.addError("Acc1114", ex);
            return false;
        }
    }

    @Override
    public final void startSetting() {

        String s = AppContext.getLangText(R.string.transfers_type);
        ((TextView) findViewById(R.id.textTitle)).setText(s);

        // The table name, the TransferOperation link on its TransferPatternsGUID column and the
        // card name are set before any editor lookup and before super.startSetting() runs at the
        // end.
        tableName = "TransferPatterns";
        addUsedTableField("TransferOperation", "TransferPatternsGUID");
        setCardName("bills_patterns", false, false);
        showNotes = true;

        // Only the From editors get a labelView; each To editor is initialised without one.
        defBillAccFromEdit = (AccountsEdit) findViewById(R.id.editDefBillAccFrom);
        defBillAccFromEdit.labelView = (TextView) findViewById(R.id.textDefBillAcc);
        defBillAccFromEdit.init(this);

        defBillAccToEdit = (AccountsEdit) findViewById(R.id.editDefBillAccTo);
        defBillAccToEdit.init(this);

        defCashAccFromEdit = (AccountsEdit) findViewById(R.id.editDefCashAccFrom);
        defCashAccFromEdit.labelView = (TextView) findViewById(R.id.textDefCashAcc);
        defCashAccFromEdit.init(this);

        defCashAccToEdit = (AccountsEdit) findViewById(R.id.editDefCashAccTo);
        defCashAccToEdit.init(this);

        defBankAccFromEdit = (AccountsEdit) findViewById(R.id.editDefBankAccFrom);
        defBankAccFromEdit.labelView = (TextView) findViewById(R.id.textDefBankAcc);
        defBankAccFromEdit.init(this);
        defBankAccToEdit = (AccountsEdit) findViewById(R.id.editDefBankAccTo);
        defBankAccToEdit.init(this);

        defDiscAccFromEdit = (AccountsEdit) findViewById(R.id.editDefDiscAccFrom);
        defDiscAccFromEdit.labelView = (TextView) findViewById(R.id.textDefDiscAcc);
        defDiscAccFromEdit.init(this);
        defDiscAccToEdit = (AccountsEdit) findViewById(R.id.editDefDiscAccTo);
        defDiscAccToEdit.init(this);

        defExtraAccFromEdit = (AccountsEdit) findViewById(R.id.editDefExtraAccFrom);
        defExtraAccFromEdit.labelView = (TextView) findViewById(R.id.textDefExtraAcc);
        defExtraAccFromEdit.init(this);
        defExtraAccToEdit = (AccountsEdit) findViewById(R.id.editDefExtraAccTo);
        defExtraAccToEdit.init(this);

        defTaxAccFromEdit = (AccountsEdit) findViewById(R.id.editDefTaxAccFrom);
        defTaxAccFromEdit.labelView = (TextView) findViewById(R.id.textDefTaxAcc);
        defTaxAccFromEdit.init(this);
        defTaxAccToEdit = (AccountsEdit) findViewById(R.id.editDefTaxAccTo);
        defTaxAccToEdit.init(this);

        defStoreFromEdit = (StoresEdit) findViewById(R.id.editDefStoreFrom);
        defStoreFromEdit.labelView = (TextView) findViewById(R.id.textDefStore);
        defStoreFromEdit.init(this);
        defStoreToEdit = (StoresEdit) findViewById(R.id.editDefStoreTo);
        defStoreToEdit.init(this);

        patternsFromEdit = (BillsPatternsEdit) findViewById(R.id.editBillsPatternsFrom);
        patternsFromEdit.init(this);
        patternsToEdit = (BillsPatternsEdit) findViewById(R.id.editBillsPatternsTo);
        patternsToEdit.init(this);

        priceSpinner = (PriceSpinner) findViewById(R.id.spinnerDefPrice);
        priceSpinner.init(this, false);

        autoEntryCheck = (CheckBox) findViewById(R.id.checkAutoEntry);
        unityCheck = (CheckBox) findViewById(R.id.checkUnity);
        priceCheck = (CheckBox) findViewById(R.id.checkPrice);
        vatCheck = (CheckBox) findViewById(R.id.checkVAT);
        customerCheck = (CheckBox) findViewById(R.id.checkCustomer);
        notesCheck = (CheckBox) findViewById(R.id.checkNotes);

        // fieldsReady is set only after every editor and check box is assigned, just before the
        // base setup runs.
        fieldsReady = true;
        super.startSetting();

        // These two headings are centred after the base setup has run, so this alignment is the
        // last step.
        TextView outTextView = (TextView) findViewById(R.id.textOut);
        TextView inTextView = (TextView) findViewById(R.id.textIn);

        outTextView.setGravity(Gravity.CENTER);
        inTextView.setGravity(Gravity.CENTER);
    }
}
