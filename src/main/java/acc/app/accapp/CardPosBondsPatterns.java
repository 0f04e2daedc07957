/*
 * Edits one row of the PosBondsPatterns table: default, face and VAT accounts, a linked pattern
 * chosen from BondsPatterns, a default currency, print info, a set of boolean options and a type.
 * startSetting, run from initLayout after the layout is set, looks up every widget. It must run
 * before the other overrides, which all read those widgets. addFields declares the columns and
 * bindFields fills them in that same order, while loadFields copies a cursor row back into the
 * widgets. loadRecord locks the currency once bonds use the pattern, and validateRecord checks the
 * required links before deferring to the base check.
 */
package acc.app.accapp;

import common.BindHelper;
import common.SpinnerKeys;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.BondPosTypeSpinner;
import acc.app.acclib.BondsPatternsEdit;
import acc.app.acclib.CurrencySpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BaseCardActivity;
import acc.db.arbdatabase.SqlFormat;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardPosBondsPatterns extends BaseCardActivity {

    /**
     * Account pickers for the default, face and VAT accounts; the VAT picker becomes required in
     * validateRecord once any VAT option is ticked.
     */
    public AccountsEdit defAccountEdit,defFaceAccountEdit,defVatAccountEdit;
    /**
     * Option boxes saved as the IsField columns, in the order addFields lists them.
     */
    public CheckBox  checkFieldAccount, checkFieldDebit, checkFieldCredit ,checkFieldVatValue, checkFieldVatRate, checkFieldNotes;
    /**
     * checkDeleteFinal is disabled in startSetting for users who are not admins.
     */
    public CheckBox checkCalVat,  checkShowNumberRegister, checkReadOnlyVat, checkDeleteFinal;
    public ArbDBEditText printInfoEdit;
    public BondPosTypeSpinner bondTypeSpinner;
    public CurrencySpinner currencySpinner;
    /**
     * Picks the BondsPatterns row stored as MergePatternsGUID; validateRecord refuses a record
     * while it is empty.
     */
    public BondsPatternsEdit bondsPatternsEdit;


    /**
     * Binds the seventeen columns in exactly the order addFields lists them, so adding or moving a
     * column means changing both. Starting from i = 0: DefAccGUID goes to 1, the next two accounts
     * to 2 and 3, MergePatternsGUID to 4, currency to 5 and PrintInfo to 6. The nine check boxes
     * take 7 through 15, IsDeleteFinal 16 and Type 17, and 17 is returned: the index last bound,
     * not the next free one.
     */
    @Override
    public final int bindFields(ArbDbStatement ps,int i) throws SQLException {
        // The type index is read up front and bound last, as the Type column.
        int t=  bondTypeSpinner.getIndex();
        // each helper binds at the given index and returns the next free one
        i=BindHelper.bindAccount(defAccountEdit,ps,++i,i,1);
        i=BindHelper.bindAccount(defFaceAccountEdit,ps,i,i,1);
        i=BindHelper.bindAccount(defVatAccountEdit,ps,i,i,1);
        // No increment here, because the previous helper already returned the next free index.
        ps.bindGuid(i, bondsPatternsEdit.getGUID());
        ps.bindGuid(++i, currencySpinner.getGUID());
        i=BindHelper.bindText(printInfoEdit,ps,++i,i,1);
        i=BindHelper.bindCheck(checkFieldAccount,ps,i,i,1);
        i=BindHelper.bindCheck(checkFieldDebit,ps,i,i,1);
        i=BindHelper.bindCheck(checkFieldCredit,ps,i,i,1);
        i=BindHelper.bindCheck(checkFieldVatValue,ps,i,i,1);
        i=BindHelper.bindCheck(checkFieldVatRate,ps,i,i,1);
        i=BindHelper.bindCheck(checkFieldNotes,ps,i,i,1);
        i=BindHelper.bindCheck(checkCalVat,ps,i,i,1);
        i=BindHelper.bindCheck(checkShowNumberRegister,ps,i,i,1);
        i=BindHelper.bindCheck(checkReadOnlyVat,ps,i,i,1);
        // IsDeleteFinal and Type are bound directly rather than through a helper, so i ends on the
        // last index used.
        ps.bindBool(i, checkDeleteFinal.isChecked());
        ps.bindInt(++i, t);
        return i;
    }

/**
 * Must run after setContentView, since every field here comes from findViewById, and every other
 * override reads these widgets.
 */
@Override
    public final void startSetting() {
        String title=AppContext.getLang(com.taldavik.account.R.string.bonds_patterns);
        ((TextView) findViewById(com.taldavik.account.R.id.textTitle)).setText(title);
        tableName = "PosBondsPatterns";
        // Registers PosBonds.BondsPatternsGUID as a linked table and column; loadRecord queries
        // the same pair to decide whether the currency may change.
        addLinkedTable("PosBonds" ,"BondsPatternsGUID");
        findViewById(com.taldavik.account.R.id.layoutDefFace).setVisibility(View.VISIBLE);
        setCardName("bills_patterns",  false,  false);
        isPatternCard =(true);
    defAccountEdit=(AccountsEdit) findViewById(com.taldavik.account.R.id.editDefAcc);
        defAccountEdit.labelView=(TextView) findViewById(com.taldavik.account.R.id.textDefAcc);
        defAccountEdit.setup(this);
    defFaceAccountEdit=(AccountsEdit) findViewById(com.taldavik.account.R.id.editDefFace);
        defFaceAccountEdit.labelView=(TextView) findViewById(com.taldavik.account.R.id.textDefFace);
        defFaceAccountEdit.setupFace(this);

        bondTypeSpinner = (BondPosTypeSpinner) findViewById(com.taldavik.account.R.id.spinnerBondType);
        BondPosTypeSpinner ts=(BondPosTypeSpinner)bondTypeSpinner;
        // A failure to fill the type spinner is logged under its own code and setup carries on.
        try {
            ts.setup(this,null, SpinnerKeys.bondPosTypes);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }

        defVatAccountEdit=(AccountsEdit) findViewById(com.taldavik.account.R.id.editDefVatAcc);
        defVatAccountEdit.labelView=(TextView) findViewById(com.taldavik.account.R.id.textDefVatAcc);
        defVatAccountEdit.setup(this);
        currencySpinner=(CurrencySpinner) findViewById(com.taldavik.account.R.id.spinnerCurrency);
        currencySpinner.setup(this, false,false);
        bondsPatternsEdit=(BondsPatternsEdit) findViewById(com.taldavik.account.R.id.editBondsPatterns);
        // The pattern picker lists only BondsPatterns rows with IsView = 1 and cannot create new
        // ones.
        bondsPatternsEdit.tableName = "BondsPatterns";
        bondsPatternsEdit.nameField = AppContext.getNameField();
        bondsPatternsEdit.codeField = AppContext.getCodeField();
        bondsPatternsEdit.allowAddNew = false;
        bondsPatternsEdit.whereFilter = "(IsView = 1)";
        bondsPatternsEdit.setFilterEnabled(true);
        bondsPatternsEdit.setup(this,AppContext.getDb());

        printInfoEdit=(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrintInfo);
        checkFieldAccount=(CheckBox) findViewById(com.taldavik.account.R.id.checkFieldAccount);
        checkFieldDebit=(CheckBox) findViewById(com.taldavik.account.R.id.checkFieldDebit);
        checkFieldCredit=(CheckBox) findViewById(com.taldavik.account.R.id.checkFieldCredit);
        checkFieldVatValue=(CheckBox) findViewById(com.taldavik.account.R.id.checkFieldVATValue);
        checkFieldVatRate=(CheckBox) findViewById(com.taldavik.account.R.id.checkFieldVATRate);
        checkFieldNotes=(CheckBox) findViewById(com.taldavik.account.R.id.checkFieldNotes);
        checkCalVat=(CheckBox) findViewById(com.taldavik.account.R.id.checkCalVAT);
        checkReadOnlyVat=(CheckBox) findViewById(com.taldavik.account.R.id.checkReadOnlyVAT);
        checkDeleteFinal=(CheckBox) findViewById(com.taldavik.account.R.id.checkDeleteFinal);
        checkShowNumberRegister=(CheckBox) findViewById(com.taldavik.account.R.id.checkShowNumberRegester);

    // Card-field sections with no matching column in addFields are hidden.
    hasCardFields =(true);
        findViewById(com.taldavik.account.R.id.layoutCostCenter).setVisibility(View.GONE);
        findViewById(com.taldavik.account.R.id.layoutCostAccBoth).setVisibility(View.GONE);
        findViewById(com.taldavik.account.R.id.layoutFieldCurrency).setVisibility(View.GONE);
        findViewById(com.taldavik.account.R.id.layoutFieldTie).setVisibility(View.GONE);
        findViewById(com.taldavik.account.R.id.layoutFieldEquivalent).setVisibility(View.GONE);
        findViewById(com.taldavik.account.R.id.layoutColor).setVisibility(View.GONE);
        findViewById(com.taldavik.account.R.id.layoutEntryEachItem).setVisibility(View.GONE);
        findViewById(com.taldavik.account.R.id.layoutMandatoryNumberRegester).setVisibility(View.GONE);

        // Non-admins still see the saved IsDeleteFinal value but cannot change it.
        if (!AppSettings2.isAdmin()) {
            checkDeleteFinal.setEnabled(false);
        }
        super.startSetting();
        ((TextView) findViewById(com.taldavik.account.R.id.textTableFields)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(com.taldavik.account.R.id.textBondProperties)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(com.taldavik.account.R.id.textValidityOptions)).setGravity(Gravity.CENTER);
    }

 /**
  * Passes true to the base whatever withValues is, then empties the print info. A failure there is
  * logged and not rethrown.
  */
 @Override
    public final void clearFields(boolean withValues) {
        super.clearFields(true);
        try {
            printInfoEdit.clearValue();
        } catch (Exception e) {
            ArbGlobal.addError("Acc172", e);
        }
    }

    /**
     * Column order here is the positional bind order in bindFields: MergePatternsGUID must stay
     * fourth and Type last.
     */
    @Override
    public final void addFields() {
        addField("DefAccGUID");
        addField("DefAccFaceGUID");
        addField("DefVatAccGUID");
        addField("MergePatternsGUID");
        addField("DefCurrencyGUID");
        addField("PrintInfo");
        addField("IsFieldAccount");
        addField("IsFieldDebit");
        addField("IsFieldCredit");
        addField("IsFieldVATValue");
        addField("IsFieldVATRate");
        addField("IsFieldNotes");
        addField("IsCalVAT");
        addField("IsShowNumberRegester");
        addField("IsReadOnlyVAT");
        addField("IsDeleteFinal");
        addField("Type");
    }

    @Override
    public final void loadFields(ArbDbCursor cr) throws Exception {
        defAccountEdit.setGUID(cr.getGuid("DefAccGUID"));
        defFaceAccountEdit.setGUID(cr.getGuid("DefAccFaceGUID"));
        defVatAccountEdit.setGUID(cr.getGuid("DefVatAccGUID"));
        bondsPatternsEdit.setGUID(cr.getGuid("MergePatternsGUID"));
        bondsPatternsEdit.setGUID(cr.getGuid("MergePatternsGUID"));
        // A currency equal to the all-zero GUID is replaced by the app default currency before
        // selection.
        String cur=cr.getGuid("DefCurrencyGUID");
        if (cur.equals("00000000-0000-0000-0000-000000000000")) {
            cur =AppContext.defaultCurrency.guid;
        }
        currencySpinner.selectGuid(cur);
        printInfoEdit.setStr(cr.getStr("PrintInfo"));
        checkFieldAccount.setChecked(cr.getBool("IsFieldAccount"));
        checkFieldDebit.setChecked(cr.getBool("IsFieldDebit"));
        checkFieldCredit.setChecked(cr.getBool("IsFieldCredit"));
        checkFieldVatValue.setChecked(cr.getBool("IsFieldVATValue"));
        checkFieldVatRate.setChecked(cr.getBool("IsFieldVATRate"));
        checkFieldNotes.setChecked(cr.getBool("IsFieldNotes"));
        checkCalVat.setChecked(cr.getBool("IsCalVAT"));
        checkShowNumberRegister.setChecked(cr.getBool("IsShowNumberRegester"));
        checkReadOnlyVat.setChecked(cr.getBool("IsReadOnlyVAT"));
        checkDeleteFinal.setChecked(cr.getBool("IsDeleteFinal"));
        // Type is stored from the spinner's index and restored as its selection position.
        int t=   cr.getInt("Type");
        bondTypeSpinner.setSelection(t);
    }

    /**
     * Sets the layout first so startSetting can find its views.
     */
    @Override
    public final void initLayout() {
        setContentView(com.taldavik.account.R.layout.card_bondspospatterns);
        startSetting();
    }

    /**
     * Runs the bond count on the calling thread and touches the spinner only through
     * runOnUiThread.
     */
    @Override
    public final void loadRecord(final String GUID, int absoluteId) {
        super.loadRecord(GUID, absoluteId);
        try {
            // the currency can only be changed while no bond uses this pattern
            boolean cu = GUID.equals("00000000-0000-0000-0000-000000000000");
            if (!cu){
                // Example: three PosBonds rows with this BondsPatternsGUID give c = 3, so the
                // spinner is disabled; zero rows enable it.
                long c = AppContext.getDb().getCount("PosBonds", "BondsPatternsGUID = " + SqlFormat.quote(GUID));
                cu = (c == 0);
            }
            final boolean finalCu = cu;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        currencySpinner.setEnabled(finalCu);
                    } catch (Exception er) {
                        ArbGlobal.addError("DB189", er);
                    }
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * Returns false, which blocks the save, on a missing pattern, on a VAT option without a VAT
     * account, or on any exception; otherwise defers to the base check.
     */
    @Override
    public final boolean validateRecord() {
        try {
            if (bondsPatternsEdit.isEmpty()) {
                showMes(com.taldavik.account.R.string.meg_check_bond);
                return false;
            }
            // Debit and credit are exclusive: when both are ticked, credit is cleared without a
            // message and validation continues.
            if(checkFieldDebit.isChecked()&&checkFieldCredit.isChecked()){
                checkFieldCredit.setChecked(false);
            }
            // Any of the three VAT options needs a VAT account.
            if ((checkCalVat.isChecked()
                    ||checkFieldVatRate.isChecked()
                    ||checkFieldVatValue.isChecked())
                    && defVatAccountEdit.isEmpty()){
                showMes(com.taldavik.account.R.string.meg_please_sure_tax_account);
                return false;
            }
            return super.validateRecord();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1113", e);
            return false;
        }
    }

}
