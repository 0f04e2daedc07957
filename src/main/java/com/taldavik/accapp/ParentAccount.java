/*
 * Card form whose record is tied to an account in one of two modes chosen by checkIsParent: when
 * checked, a new account is made under the parent picked in editParent; when unchecked, an
 * existing account picked in editAccount is used and renamed. startSetting binds the views and
 * listeners, clearRow and getRecordFiled set the mode from the record, and changeParent enables
 * only the editor that matches the mode. When the record is saved, getAccountGuid resolves the
 * account from the current mode and the card's name fields. isCheckBeforeAddModified stops a save
 * when neither editor holds a selection, unless the Accounts table is still empty.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbAccountNew;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ParentAccount extends ArbDbCardGeneral {

    private TextView textParent;
    private TextView textAccount;

    public AccountsEdit editParent;
    public AccountsEdit editAccount;

    private CheckBox checkIsParent;


    public void startSetting() {
        try {
            checkIsParent = (CheckBox) findViewById(R.id.checkIsParent);
            textParent = (TextView) findViewById(R.id.textParent);
            textAccount = (TextView) findViewById(R.id.textAccount);

            editParent = (AccountsEdit) findViewById(R.id.editParent);
            editParent.textViewID = (TextView) findViewById(R.id.textParent);
            // The parent picker gets the filter "(IsView = 1)"; the account picker below gets
            // none.
            editParent.execute(this, "(IsView = 1)");


            editAccount = (AccountsEdit) findViewById(R.id.editAccount);
            editAccount.textViewID = (TextView) findViewById(R.id.textAccount);
            editAccount.execute(this);

            super.startSetting();

            checkIsParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeParent();
                }
            });

            // Selecting a parent passes its GUID to setParentDef, which has an empty body in this
            // class.
            editParent.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(String guid, String code) {
                    setParentDef(guid);
                }
            });
        } catch (Exception ex) {
            Global.addError("Acc175", ex);
        }
    }

    /**
     * Clearing always returns the form to parent mode, with the parent set to getParentDef and no
     * account chosen.
     */
    public void clearRow(boolean isFull) {
        super.clearRow(isFull);
        try {
            editParent.setGUID(getParentDef());
            editAccount.setGUID("00000000-0000-0000-0000-000000000000");

            checkIsParent.setChecked(true);
            changeParent();

        } catch (Exception ex) {
            Global.addError("Acc176", ex);
        }

    }

    /**
     * A stored AccountGUID equal to the zero GUID puts the form in parent mode with the default
     * parent; any other value puts it in account mode showing that account and blanks the parent
     * editor.
     */
    public void getRecordFiled(ArbDbCursor cur) {
        try {
            String accGuid = cur.getGuid("AccountGUID");
            editAccount.setGUID(accGuid);

            if (accGuid.equals("00000000-0000-0000-0000-000000000000")) {
                editParent.setGUID(getParentDef());
                checkIsParent.setChecked(true);
            } else {
                editParent.setText("");
                checkIsParent.setChecked(false);
            }

            changeParent();
        } catch (Exception ex) {
            Global.addError("Acc177", ex);
        }

    }

    /**
     * Exactly one of the two editors and one of the two labels is enabled at a time, following the
     * checkbox.
     */
    public void changeParent() {
        editParent.setEnabled(checkIsParent.isChecked());
        editAccount.setEnabled(!checkIsParent.isChecked());

        textParent.setEnabled(checkIsParent.isChecked());
        textAccount.setEnabled(!checkIsParent.isChecked());
    }

    /**
     * In parent mode ArbDbAccountNew.getAccountNew is called with the selected parent, the trimmed
     * name and latin name, typeBalance and the show-all flag, and its GUID is the result. In
     * account mode the picked account is returned after being renamed. Exceptions from the
     * parent-mode path reach the caller.
     */
    public String getAccountGuid(int typeBalance) throws Exception {
        String result;

        if (checkIsParent.isChecked()) {
            ArbDbAccountNew accountNew = new ArbDbAccountNew();
            result = accountNew.getAccountNew(editParent.getGUID(), editName.getStr().trim(), editLatinName.getStr().trim(),
                    typeBalance, Global.isShowAllAccount());

            // getCostGUID here returns the zero GUID, so this update runs only when an override
            // returns another value and the new account GUID is also not zero.
            if (Setting.isForceCostCustAuto) {
                String costGuid = getCostGUID();

                if (!result.equals("00000000-0000-0000-0000-000000000000")
                        && !costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    String sql = "update Accounts set  IsForceCostCenter = " + Conv.quotedBool(true);
                    sql += " , CostGUID = " + Conv.quotedGuid(costGuid);
                    sql += " where GUID = " + Conv.quotedGuid(result);
                    Global.con().execSQL(sql);
                }
            }

        } else {
            result = editAccount.getGUID();
            setAccountUpdate(result, editName.getStr().trim(), editLatinName.getStr().trim(), typeBalance);
        }

        return result;
    }

    /**
     * Example: name "Shop's" with an empty latinName writes Name = 'Shop''s' and LatinName =
     * 'Shop''s', since LatinName falls back to name. Errors are logged and not rethrown, so
     * getAccountGuid still returns the GUID.
     */
    public void setAccountUpdate(String accountGuid, String name, String latinName, int typeBalance) {
        try {
            String sql = " update Accounts set  Name = '" + escapeQuote(name) + "', LatinName = '" +
                    escapeQuote((latinName.equals("")) ? name : latinName) +
                    "', TypeBalance = " + Integer.toString(typeBalance) +
                    " where GUID = '" + escapeQuote(accountGuid) + "'";
            Global.con().execute(sql);
        } catch (Exception ex) {
            Global.addError("Acc349", ex);
        }

    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeQuote(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs the base checks first, then applies only when both editors return the zero GUID.
     */
    public boolean isCheckBeforeAddModified() {
        if (!super.isCheckBeforeAddModified())
            return false;

        if (editParent.getGUID().equals("00000000-0000-0000-0000-000000000000")
                && editAccount.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
            try {
                // An empty where clause counts every row in Accounts.
                int getCount = Global.con().getCount("Accounts", "");

                // With no accounts yet, setAccountCustomer is run and the form is switched to
                // parent mode with the default parent, and the save goes on. Otherwise a message
                // is shown and the save is refused.
                if (getCount == 0) {
                    ArbDbAccountNew accountNew = new ArbDbAccountNew();
                    accountNew.setAccountCustomer();
                    checkIsParent.setChecked(true);
                    changeParent();
                    editParent.setGUID(getParentDef());
                } else {
                    Global.showMes(R.string.meg_check_branch_account);
                    return false;
                }
            } catch (Exception ex) {
                Global.addError("Acc206", ex);
                // A failure while counting or creating accounts also refuses the save.
                return false;
            }
        }

        return true;
    }

    /**
     * Default cost center for the forced cost center update in getAccountGuid.
     */
    public String getCostGUID() {
        return "00000000-0000-0000-0000-000000000000";
    }

    /**
     * Default parent used by clearRow, getRecordFiled and isCheckBeforeAddModified.
     */
    public String getParentDef() {
        return "00000000-0000-0000-0000-000000000000";
    }

    public void setParentDef(String parentDef) {
    }

}
