/*
 * Edits a Stores record whose parent store is kept in a StoresEdit and saved as the single
 * ParentGUID column. It follows the same bind, load and self-parent check path as CardShowrooms. A
 * store may not name itself as its parent, and three related tables are registered for deletion.
 */
package com.taldavik.accapp;

import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardStores extends ArbDbCardGeneral {

    public StoresEdit parentEdit;

    @Override
    public void clearRow(boolean isP) {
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
            // Exactly one value is bound, so a caller passing n gets n + 1 back; failures are
            // logged under Acc575.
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
        setContentView(R.layout.card_stores);
        startSetting();
    }

    @Override
    public void setStartFields() {
        addField("ParentGUID", TTypeField.Guid);
    }

    @Override
    public boolean isCheckBeforeAddModified() {
        try {
            // An existing record whose parent editor holds its own GUID is rejected with
            // meg_please_check_main_record; when currentGuid is the all-zero GUID, control goes
            // straight to the base check.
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
        titleText = Global.getLang(R.string.card_stores);
        tableName = "Stores";
        // The array size must cover indices 0 to 2 used below. Only the BillsPatterns entry names
        // a column, DefStoreGUID.
        deleteTable = new ArbDbSearchActivity.DeleteTables[3];
        addDeleteTable(0, "Bills");
        addDeleteTable(1, "BillItems");
        addDeleteTable(2, "BillsPatterns", "DefStoreGUID");
        setAllowUser("card_stores");
        // The edit is looked up and initialised before super.startSetting() runs; keep that order.
        parentEdit = (StoresEdit) findViewById(R.id.editStores);
        parentEdit.execute(this);

        isEnableRefreshData = true;
        super.startSetting();
    }
}
