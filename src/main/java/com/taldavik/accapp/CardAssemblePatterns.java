/*
 * Edits one AssemblePatterns row through two bill-pattern pickers, one for the assembled bill and
 * one for the consumed bill. startSetting wires the pickers and the table settings, then always
 * runs the base setup. setStartFields declares the two GUID columns, getRecordFiled copies them
 * from a cursor into the pickers, and addAndModifiedRowFiled binds them back in the same order.
 * isCheckBeforeAddModified refuses a save while either picker is empty.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.BillsPatternsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Card for one AssemblePatterns row: the bill pattern of the assembled (in) bill and of the
 * consumed (out) bill that AssembleOperation creates.
 */
public class CardAssemblePatterns extends ArbDbCardGeneral {

    /**
     * Both pickers are created in startSetting; clearRow, getRecordFiled and the save methods use
     * them and assume it has already run.
     */
    private BillsPatternsEdit editPatternsIn, editPatternsOut;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_patternsassemble);
        // startSetting comes after setContentView because it looks up the pickers and title by
        // view id.
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.assembly_and_Disassembly));
            tableName = "AssemblePatterns";
            // One slot for dependent rows: AssembleOperation rows that point at this pattern
            // through AssemblePatternsGUID, placed at index 0 by the next call.
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "AssembleOperation", "AssemblePatternsGUID");
            setAllowUser("bills_patterns");
            isOrderCard = true;
            editPatternsIn = (BillsPatternsEdit) findViewById(R.id.editPatternsIn);
            // Each picker gets its caption view before execute binds it to this card.
            editPatternsIn.textViewID = (TextView) findViewById(R.id.textPatternsIn);
            editPatternsIn.execute(this);
            editPatternsOut = (BillsPatternsEdit) findViewById(R.id.editPatternsOut);
            editPatternsOut.textViewID = (TextView) findViewById(R.id.textPatternsOut);
            editPatternsOut.execute(this);
            isEnableRefreshData = true;
        } catch (Exception e) {
            Global.addError("Acc591", e);
        }
        // The base setup runs even when the wiring above threw, after the error is logged.
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        // The order of these two fields must match the order of the binds in
        // addAndModifiedRowFiled.
        addField("PatternsInGUID", TTypeField.Guid);
        addField("PatternsOutGUID", TTypeField.Guid);
    }

    @Override
    public void clearRow(boolean isAddNew) {
        // Base clearing runs first, then the pickers; a failure on the pickers is only logged.
        super.clearRow(isAddNew);
        try {
            editPatternsIn.clear();
            editPatternsOut.clear();
        } catch (Exception e) {
            Global.addError("Acc172", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor cr) {
        try {
            editPatternsIn.setGUID(cr.getGuid("PatternsInGUID"));
            editPatternsOut.setGUID(cr.getGuid("PatternsOutGUID"));
        } catch (Exception e) {
            Global.addError("Acc171", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement stat, int i) {
        try {
            // The index is pre-incremented, so each bind takes the next placeholder after those
            // the base bound, and the last used index is returned: with i = 3 on entry the pickers
            // take 4 and 5, and 5 is returned.
            stat.bindGuid(++i, editPatternsIn.getGUID());
            stat.bindGuid(++i, editPatternsOut.getGUID());
        } catch (Exception e) {
            Global.addError("Acc174", e);
        }
        return i;
    }

    @Override
    public boolean isCheckBeforeAddModified() {
        // The base checks run first; when they fail, the pattern check and its message are
        // skipped.
        if (!super.isCheckBeforeAddModified())
            return false;
        // AssembleOperation joins both patterns to BillsPatterns, so neither may be left empty.
        if (editPatternsIn.isClear() || editPatternsOut.isClear()) {
            Global.showMes(R.string.meg_check_bill);
            return false;
        }
        return true;
    }
}
