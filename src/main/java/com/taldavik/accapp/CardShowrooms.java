/*
 * Edits a Showrooms record whose only extra column, ParentGUID, is held in a ShowroomsEdit.
 * setStartFields registers that column, addAndModifiedRowFiled binds it and getRecordFiled fills
 * it. isCheckBeforeAddModified refuses a record chosen as its own parent. Each method logs its own
 * error code instead of throwing.
 */
package com.taldavik.accapp;

import com.taldavik.acclib.ShowroomsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardShowrooms extends ArbDbCardGeneral {
    public ShowroomsEdit parentEdit;

    @Override
    public void clearRow(boolean isP) {
        // true is passed to the base clear whatever isP holds, and then the parent editor is
        // emptied.
        super.clearRow(true);
        try {
            parentEdit.clear();
        } catch (Exception ex) {
            Global.addError("Acc183", ex);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement s, int n) {
        try {
            // n is incremented before getGUID runs, so the returned count moves by one even when
            // binding fails and the error is only logged.
            s.bindGuid(++n, parentEdit.getGUID());
        } catch (Exception ex) {
            Global.addError("Acc575", ex);
        }
        return n;
    }

    @Override
    public void getRecordFiled(ArbDbCursor result) {
        try {
            parentEdit.setGUID(result.getGuid("ParentGUID"));
        } catch (Exception ex) {
            Global.addError("Acc1054", ex);
        }
    }

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_showrooms);
        startSetting();
    }

    @Override
    public void setStartFields() {
        addField("ParentGUID", TTypeField.Guid);
    }

    @Override
    public boolean isCheckBeforeAddModified() {
        try {
            // When currentGuid is the all-zero GUID, the self-parent test is skipped; otherwise a
            // parent equal to currentGuid shows a message and blocks saving before the base check.
            if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // a new record cannot be its own parent
            } else if (parentEdit.getGUID().equals(currentGuid)) {
                Global.showMes(R.string.meg_please_check_main_record);
                return false;
            }
            return super.isCheckBeforeAddModified();
        } catch (Exception ex) {
            Global.addError("Acc853", ex);
            return false;
        }
    }

    @Override
    public void startSetting() {
        titleText = getLang(R.string.card_showrooms);
        tableName = "Showrooms";
        // The array is sized for exactly the one entry added at index 0.
        deleteTable = new ArbDbSearchActivity.DeleteTables[1];
        addDeleteTable(0, "Tables");
        setAllowUser("card_showrooms");
        // parentEdit is found and initialised before the base setup runs; keep that order.
        parentEdit = (ShowroomsEdit) findViewById(R.id.editParent);
        parentEdit.execute(this);

        isEnableRefreshData = true;
        super.startSetting();
    }

}
