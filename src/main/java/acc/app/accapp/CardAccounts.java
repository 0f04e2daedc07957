/*
 * Provides an Android card screen for adding and editing rows of the tree-shaped Accounts table.
 * startSetting wires up the parent, final, cost, tax, type and balance-type editors and registers
 * the tables and columns related to an account. loadFields copies a cursor row into those widgets,
 * and bindFields writes them back as statement parameters in the same order defineFields lists the
 * columns. The currency GUID and rate have no widget and are kept in fields. The updatesEnabled
 * flag makes onParentChanged do nothing while a record is being opened or loaded, so a stored code
 * is not replaced by a generated one.
 */
package acc.app.accapp;

import common.BindHelper;
import common.SpinnerKeys;

import acc.app.acclib.AccountTypeSpinner;
import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.TaxesEdit;
import acc.db.arbdatabase.AccountsBase;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppLog;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BaseCardActivity;
import acc.db.arbdatabase.GuidEvent;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardAccounts extends BaseCardActivity {
    /**
     * The all-zero GUID means no currency is chosen; bindFields then swaps in the default currency
     * with rate 1 before saving.
     */
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    public double currencyRate = 1;
    /**
     * Cleared around loadFields and openRecord so that parent changes made by loading do not
     * regenerate the code or the final account.
     */
    public boolean updatesEnabled = true;
    public CostEdit costEdit;
    public TaxesEdit taxesEdit;
    public AccountsEdit parentEdit;
    public AccountsEdit finalEdit;
    public ArbDBEditText taxNumberEdit;
    public RadioButton debitCreditRadio;
    public RadioButton debitRadio;
    public RadioButton creditRadio;
    public AccountTypeSpinner typeSpinner;

    /**
     * Opens the reconciliation balance screen for the current account, passing its GUID as the
     * "AccountGUID" extra.
     */
    public final class ReconciliationClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                // An unsaved card still has the all-zero GUID and has nothing to reconcile, so the
                // click is ignored.
                if (currentGuid.equals("00000000-0000-0000-0000-000000000000"))
                    return;
                Intent cardInvoice = new Intent(CardAccounts.this, ReconciliationBalance.class);
                cardInvoice.putExtra("AccountGUID", currentGuid);
                CardAccounts.this.startActivity(cardInvoice);
            } catch (Exception e) {
                ArbGlobal.addError("Acc643", e);
            }
        }
    }
    @Override
    public final void startSetting() {
        autoTitle = false;
        cardTitle = AppContext.getLangText(R.string.card_accounts);
        tableName = "Accounts";
        isTreeCard = true;
        initCard("card_accounts", true, false);
        // Registers tables, and table/column pairs, with the base card as related to this account.
        addRelatedTable("Customers");
        addRelatedTable("EntryBondsItems");
        addRelatedTable("Bonds");
        addRelatedField("Bills", "CustAccGUID");
        addRelatedField("Accounts", "ParentGUID");
        addRelatedField("Accounts", "FinalGUID");

        addRelatedField("BillsPatterns", "DefBillAccGUID");
        addRelatedField("BillsPatterns", "DefCashAccGUID");
        addRelatedField("BillsPatterns", "DefDiscAccGUID");//خصم
        addRelatedField("BillsPatterns", "DefExtraAccGUID");//خصم اضافي
        addRelatedField("BillsPatterns", "DefTaxAccGUID");
        addRelatedField("BillsPatterns", "DefVatAccGUID");
        addRelatedField("BondsPatterns", "DefAccGUID");
        addRelatedField("BondsPatterns", "DefAccFaceGUID");
        addRelatedField("BillsPatterns", "DefBankAccGUID");//البنك
        addRelatedField("BillsPatterns", "DefPaypalAccGUID");//بيبال
        addRelatedField("BillsPatterns", "DefGiftAccGUID");// البطاقة الهدية
        addRelatedField("BillsPatterns", "DefCardAccGUID");


        parentEdit = (AccountsEdit) findViewById(R.id.editParent);
        parentEdit.finalField = "FinalGUID";
        // An empty filter lets any account be picked as the parent, while the final editor below
        // only lists accounts whose Type column is 2.
        parentEdit.initWithFilter(this, "");
        parentEdit.setOnSetGuid(new AccountsBase.OnSetGuidListener() {
            @Override
            public void onSetGuid(GuidEvent guidEvent, String codeVal) {
                // Picking a parent can fill the final account and always proposes a new code.
                onParentChanged(guidEvent);
            }
        });


        finalEdit = (AccountsEdit) findViewById(R.id.editFinal);
        finalEdit.initWithFilter(this, "Type = 2");

        typeSpinner = (AccountTypeSpinner) findViewById(R.id.spinnerType);
        try {
            typeSpinner.init(this, null, SpinnerKeys.accountTypes);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }


        costEdit = (CostEdit) findViewById(R.id.editCost);
        costEdit.labelView = (TextView)findViewById(R.id.textCost);
        costEdit.init(this);

        taxesEdit = (TaxesEdit) findViewById(R.id.editTaxes);
        taxesEdit.labelView = (TextView)findViewById(R.id.textTax);
        taxesEdit.init(this);

        taxNumberEdit = (ArbDBEditText) findViewById(R.id.editTaxNumber);

        debitCreditRadio = (RadioButton) findViewById(R.id.radioDebitCredit);
        debitRadio = (RadioButton) findViewById(R.id.radioDebit);
        creditRadio = (RadioButton) findViewById(R.id.radioCredit);

        Button buttonReconciliation = (Button) findViewById(R.id.buttontReconciliation);
        buttonReconciliation.setOnClickListener(new ReconciliationClickListener());

        if (AppSettings2.isCostCenterEnabled())
            findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);

        // setupDone is set before the base setup runs, which comes last because it relies on the
        // editors assigned above.
        setupDone = true;
        super.startSetting();
    }

    // when change Parent to set code
    public final void onParentChanged(GuidEvent guidEvent) {// حدث تغيير الحساب الاب
        // Returns early while a record is loading, so the code and final account read from the
        // database are kept.
        if (!updatesEnabled)
            return;
        try {
            String parent = guidEvent.guid;
            String codeString = ArbConvert.StrToGUID(guidEvent.finalGuid);
            // The parent's final account is copied only if it is set and the user has not already
            // chosen one.
            if (!codeString.equals("00000000-0000-0000-0000-000000000000"))
                if (finalEdit.isEmpty())
                    finalEdit.setGUID(codeString);
            if (parent.equals("00000000-0000-0000-0000-000000000000")) {
                codeEdit.setText(AppLog.getFirstCode(tableName, codeCondition));
            } else {
                codeString = AppLog.getNextCode(tableName, parent, "", true);
                // When the next code comes back as "1", the code is built from the parent's own
                // code instead, e.g. a parent with code "12" gives "1201".
                if (codeString.equals("1")) {
                    String parentCode = AppContext.getDb().getValueStr(tableName, codeField," GUID = '"+parent+"'","");
                    codeString = parentCode + "01";
                }
                codeEdit.setText(codeString);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc170", e);
        }
    }

    @Override
    public final boolean canSave() {
        // Only the first two type entries can be saved; any later type shows a message and blocks
        // the save.
        if (typeSpinner.getIndex() > 1){
            showMes(R.string.mes_there_features_supported_android_version);
            return false;
        }
        return super.canSave();
    }

    @Override
    public final boolean canDelete() throws Exception {
        String accounteGuid= currentGuid;
        // An account that appears in any EntryBondsItems row cannot be deleted, whatever the base
        // class would allow.
        if (AppContext.getDb().getCount("EntryBondsItems", "AccountGUID = '" + accounteGuid + "'") > 0) {
            showMesDialog(R.string.mes_main_account_used_restrictions);
            return false;
        }
        return super.canDelete();
    }

    @Override
    public final void initLayout() {
        setContentView(R.layout.card_accounts);
        startSetting();
    }

    @Override
    public final void defineFields() {
        addField("ParentGUID");
        addField("FinalGUID");
        addField("CostGUID");
        addField("TaxGUID");
        addField("CurrencyGUID");
        addField("CurrencyVal");
        addField("IsForceCostCenter");
        addField("Type");
        addField("TypeBalance");
        addField("TaxNumber");
    }

    @Override
    public final void clearCard(boolean addNew) {
        super.clearCard(true);
        try {
            currencyGuid = "00000000-0000-0000-0000-000000000000";
            currencyRate = 1;
            // A new record may pick any type; loadFields disables the spinner again for stored
            // records.
            typeSpinner.setEnabled(true);
            // Feeds the current parent selection back through onParentChanged so the blank card
            // gets a proposed code.
            onParentChanged(parentEdit.getDBRow());
            setBalanceType(0);
            taxNumberEdit.setText("");
        } catch (Exception e) {
            ArbGlobal.addError("Acc172", e);
        }
    }

    @Override
    public final void loadFields(ArbDbCursor cursor) throws Exception {//این تابع دیتابیس به برنامه
        // Setting the parent here must not trigger code generation, so the guard is off until
        // every field is loaded.
        updatesEnabled = false;
        parentEdit.setGUID(cursor.getStr("ParentGUID"));
        finalEdit.setGUID(cursor.getStr("FinalGUID"));
        costEdit.setGUID(cursor.getGuid("CostGUID"));
        taxesEdit.setGUID(cursor.getGuid("TaxGUID"));
        currencyGuid = cursor.getGuid("CurrencyGUID");
        currencyRate = cursor.getDouble("CurrencyVal");
        // Type is stored one-based while the spinner is zero-based: stored 1 selects the first
        // entry.
        typeSpinner.setIndex(cursor.getInt("Type") - 1);
        setBalanceType(cursor.getInt("TypeBalance"));
        taxNumberEdit.setText(cursor.getStr("TaxNumber"));
        // The type of an existing account is locked; clearCard unlocks it for new records.
        typeSpinner.setEnabled(false);
        updatesEnabled = true;
    }

    @Override
    public final int bindFields(ArbDbStatement arbDbStatement, int paramIndex) throws SQLException {//این تابع برنامه به دیتابیس
        // A record saved without a currency gets the default currency at rate 1.
        if (currencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
            currencyGuid = AppContext.defaultCurrency.guid;
            currencyRate = 1;
        }
        // paramIndex arrives as the last slot used by the base class; this step moves it to the
        // first free slot.
        ++paramIndex;
        paramIndex = BindHelper.bindEdit(parentEdit, arbDbStatement, paramIndex, paramIndex, 1);
        paramIndex = BindHelper.bindEdit(finalEdit, arbDbStatement, paramIndex, paramIndex, 1);
        // From here each value is bound at paramIndex and the index is moved on afterwards.
        arbDbStatement.bindGuid(paramIndex, costEdit.getGUID());
        ++paramIndex;
        arbDbStatement.bindGuid(paramIndex, taxesEdit.getGUID());
        ++paramIndex;
        arbDbStatement.bindGuid(paramIndex, currencyGuid);
        ++paramIndex;
        arbDbStatement.bindDouble(paramIndex, currencyRate);
        // IsForceCostCenter is true exactly when a cost center GUID is set; this line switches to
        // pre-increment binding.
        arbDbStatement.bindBool(++paramIndex, !costEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"));
        ++paramIndex;
        arbDbStatement.bindInt(paramIndex, typeSpinner.getIndex() + 1);
        ++paramIndex;
        // Balance type is 1 for debit, 2 for credit and 0 for debit-and-credit, the same mapping
        // setBalanceType reads back.
        arbDbStatement.bindInt(paramIndex, debitRadio.isChecked() ?  1 :  creditRadio.isChecked() ?  2 :  0);
        arbDbStatement.bindStr(++paramIndex, taxNumberEdit.getStr());
        // Returns the last slot bound, the same meaning the index had on entry.
        return paramIndex;
    }

    /**
     * Checks exactly one radio button for 0, 1 or 2; any other value leaves all three unchecked.
     */
    public final void setBalanceType(int balanceType) {
        debitCreditRadio.setChecked(balanceType == 0);
        debitRadio.setChecked(balanceType == 1);
        creditRadio.setChecked(balanceType == 2);
    }

    @Override
    public final void openRecord(String s, int t) {
        // Turns off parent-change handling while the base class opens the record, then turns it
        // back on.
        updatesEnabled = false;
        super.openRecord(s, t);
        updatesEnabled = true;
    }
}
