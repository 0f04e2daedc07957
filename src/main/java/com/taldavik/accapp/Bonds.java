/*
 * Opens a bond-entry screen for one bond pattern whose GUID arrives in the intent extra
 * "PatternsGUID". onCreate reads that pattern's row, copies its flags into bondsPatterns, then
 * narrows them by global settings, demo mode, per-pattern user rights and the fiscal-year lock,
 * and only then runs the inherited startSetting and startChangeCard. getRecord is extended so that
 * each loaded bond also looks up its linked EntryBonds row and shows or hides the origin button.
 * getStateSource writes entryGUID and clickOrigin reads it to open that entry.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class Bonds extends BondsGeneral {
    /**
     * GUID of the linked entry found by the last getStateSource lookup; it starts as the zero
     * GUID, and clickOrigin does nothing while it still holds that value.
     */
    private String entryGUID = "00000000-0000-0000-0000-000000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout is picked by screen orientation, and it must be set before any
            // findViewById call further down.
            if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
                setContentView(R.layout.bonds_landscape);
            } else {
                setContentView(R.layout.bonds_portrait);
            }
            patternsGUID = getIntent().getExtras().getString("PatternsGUID");
            // quoteValue doubles single quotes, so a GUID containing a quote cannot end the SQL
            // literal early.
            String sql = " select * from BondsPatterns where GUID = '" + quoteValue(patternsGUID) + "' ";
            ArbDbCursor cursor = null;
            try {
                cursor = Global.conSync().rawQuery(sql);
                cursor.moveToFirst();
                // An unknown pattern GUID closes the screen at once; the finally block still
                // closes the cursor on this return.
                if (cursor.isAfterLast()) {
                    errorSettingClose();
                    return;
                }
                // The name column is chosen by Global.getFieldName, so the title follows whichever
                // name field that call selects.
                bondsPatterns.bondName = cursor.getStr(Global.getFieldName());
                bondsPatterns.isFieldDebit = cursor.getBool("IsFieldDebit");
                bondsPatterns.isFieldCredit = cursor.getBool("IsFieldCredit");
                bondsPatterns.isFieldNotes = cursor.getBool("IsFieldNotes");
                bondsPatterns.isCostCenter = cursor.getBool("IsCostCenter");
                bondsPatterns.isCostAccBoth = cursor.getBool("IsCostAccBoth");
                bondsPatterns.isFieldVATValue = cursor.getBool("IsFieldVATValue");
                bondsPatterns.isFieldVATRate = cursor.getBool("IsFieldVATRate");
                bondsPatterns.isCalVAT = cursor.getBool("IsCalVAT");
                bondsPatterns.isReadOnlyVAT = cursor.getBool("IsReadOnlyVAT");
                bondsPatterns.defVatAccGUID = cursor.getGuid("DefVatAccGUID");
                bondsPatterns.isShowNumberRegester = cursor.getBool("IsShowNumberRegester");
                bondsPatterns.isFieldCurrency = cursor.getBool("IsFieldCurrency");
                bondsPatterns.isFieldTie = cursor.getBool("IsFieldTie");
                bondsPatterns.isFieldEquivalent = cursor.getBool("IsFieldEquivalent");
                bondsPatterns.isEntryEachItem = cursor.getBool("IsEntryEachItem");
                bondsPatterns.isMandatoryNumberRegester = cursor.getBool("IsMandatoryNumberRegester");
                bondsPatterns.isDeleteFinal = cursor.getBool("IsDeleteFinal");
                bondsPatterns.accountDef = cursor.getGuid("DefAccGUID");
                bondsPatterns.accFaceGUID = cursor.getGuid("DefAccFaceGUID");
                bondsPatterns.typeBond = cursor.getInt("Type");
                bondsPatterns.color1 = Global.getColorHex(cursor.getColor("Color1"));
                bondsPatterns.color2 = Global.getColorHex(cursor.getColor("Color2"));
            } finally {
                if (cursor != null) cursor.close();
            }
            // Final delete needs both the pattern flag and the global setting; with either one
            // off, deletes go to the recycle bin.
            if (!Setting.isDeleteFinalEntry)
                bondsPatterns.isDeleteFinal = false;
            if (ArbDbSecurity.isDemo())
                bondsPatterns.isShowNumberRegester = false;
            // isParentAcc becomes true only when the default face account has at least one child
            // row in Accounts.
            if (!bondsPatterns.accFaceGUID.equals("00000000-0000-0000-0000-000000000000")) {
                int count = Global.conSync().getCount("Accounts", "ParentGuid = '" + bondsPatterns.accFaceGUID + "'");
                if (count > 0)
                    isParentAcc = true;
            }
            // Without a default VAT account, the VAT value, rate and calculation fields are all
            // switched off together.
            if (bondsPatterns.defVatAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
                bondsPatterns.isFieldVATValue = false;
                bondsPatterns.isFieldVATRate = false;
                bondsPatterns.isCalVAT = false;
            }
            // Add, modify and delete rights are checked per pattern, so the same user can have
            // different rights on different bond types.
            isAdd = User.isAdd(patternsGUID);
            isModified = User.isModified(patternsGUID);
            isDelete = User.isDelete(patternsGUID);
            isDeleteFinal = bondsPatterns.isDeleteFinal;
            // A locked fiscal year removes all three rights but leaves isDeleteFinal as the
            // pattern set it.
            if (ArbDbSetting.isLockFiscalYear) {
                isAdd = false;
                isModified = false;
                isDelete = false;
            }
            // Currency, tie and equivalent fields depend on the currency module and are hidden as
            // a group when it is off.
            if (!Setting.isPartCurrency()) {
                bondsPatterns.isFieldCurrency = false;
                bondsPatterns.isFieldTie = false;
                bondsPatterns.isFieldEquivalent = false;
            }
            if (!Setting.isPartCost())
                bondsPatterns.isCostCenter = false;
            titleText = bondsPatterns.bondName;
            // These calls come after every flag and permission above is settled, so they see the
            // final values.
            startSetting();
            startChangeCard();
            gravityLayoutView(R.id.layoutTitleMain);
            gravityLayoutView(R.id.layoutTitleItems);
            // With neither add nor modify rights there is nothing to save, so the save bar is
            // removed from the layout.
            if (!isAdd && !isModified)
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
        } catch (Exception mess) {
            Global.addError("Acc211", mess);
            errorSettingClose();
        }
    }

    /**
     * whereNumberField limits rows to this pattern and keeps recycled bonds, while whereField also
     * drops rows with IsRecycleBin set. Both are assigned before super.startSetting runs.
     * isEntryBonds false makes the base class search NumberRegester and take the bond path on
     * non-final delete.
     */
    @Override
    public void startSetting() {
        tableName = "Bonds";
        whereNumberField = " (BondsPatternsGUID = '" + quoteValue(patternsGUID) + "') ";
        whereField = " (BondsPatternsGUID = '" + quoteValue(patternsGUID) + "') and (IsRecycleBin = 0) ";
        isEntryBonds = false;
        super.startSetting();
    }

    /**
     * Doubles every single quote for use inside a quoted SQL literal, for example a'b becomes
     * a''b; null is returned unchanged.
     */
    private static String quoteValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void clearRow() {
        // After the base clears the form, the origin button is hidden and changeBalance is given
        // the zero GUID, which hides the balance line when balance printing is enabled.
        super.clearRow();
        findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
        changeBalance("00000000-0000-0000-0000-000000000000");
    }

    @Override
    public void getRecord(String newGuid) {
        super.getRecord(newGuid);
        getStateSource(newGuid);
    }

    /**
     * View changes are posted through runOnUiThread, so this method can be called off the UI
     * thread. It queries through Global.con(), where onCreate used conSync(). For a bond whose
     * entry has Number 15, the button reads the entry_bonds label followed by ": 15".
     */
    private void getStateSource(String newGuid) {
        if (newGuid.equals("00000000-0000-0000-0000-000000000000")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
                    } catch (Exception e) {
                        Global.addError("Acc568", e);
                    }
                }
            });
            return;
        }
        try {
            boolean isFound = false;
            ArbDbCursor cursor = null;
            try {
                String sql = " select Bonds.EntryGUID, EntryBonds.Number from Bonds ";
                sql += " inner join EntryBonds on EntryBonds.Guid = Bonds.EntryGUID ";
                sql += " where Bonds.GUID = '" + newGuid + "' ";
                cursor = Global.con().rawQuery(sql);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    isFound = true;
                    entryGUID = cursor.getGuid("EntryGUID");
                    // Copied into a final local so the UI-thread Runnable can use it after the
                    // cursor is closed.
                    final String num = cursor.getStr("Number");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
                                butOrigin.setText(getLang(R.string.entry_bonds) + ": " + num);
                            } catch (Exception e) {
                                Global.addError("Acc568", e);
                            }
                        }
                    });
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // no source entry: hide the origin layout
            if (!isFound) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
                        } catch (Exception e) {
                            Global.addError("Acc568", e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Global.addError("Acc568", e);
        }
    }

    @Override
    public void clickOrigin(View view) {
        try {
            if (!entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Intent intent = new Intent(this, EntryBonds.class);
                intent.putExtra("GUID", entryGUID);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        } catch (Exception mess) {
            Global.addError("Acc529", mess);
        }
    }
}
