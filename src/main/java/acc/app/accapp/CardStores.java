package acc.app.accapp;

import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseCardActivity;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardStores extends BaseCardActivity {

    public StoresEdit parentEdit;

    @Override
    public final void clearCard(boolean isP) {
        super.clearCard(true);
        try {
            parentEdit.clear();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final int bindFields(ArbDbStatement s, int n) throws SQLException {
        // ParentGUID is the only extra column; entering with n=5 puts it at index 6, which is
        // returned.
        s.bindGuid(++n, parentEdit.getGUID());
        return n;
    }

    @Override
    public final void loadFields(ArbDbCursor result) throws Exception {
        parentEdit.setGUID(result.getGuid("ParentGUID"));
    }

    @Override
    public final void initLayout() {
        // setContentView comes first because startSetting looks up views that exist only once the
        // layout is set.
        setContentView(R.layout.card_stores);
        startSetting();
    }

    @Override
    public final void addFieldNames() {
        addFieldName("ParentGUID");
    }

    @Override
    public final boolean canSave() {
        // A failure during these checks is logged under Acc853 and blocks the save.
        try {
            if (recordGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // a new record cannot be its own parent
            } else if (parentEdit.getGUID().equals(recordGUID)) {
                AppContext.showMessage(R.string.meg_please_check_main_record);
                return false;
            }
            return super.canSave();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc853", ex);
            return false;
        }
    }

    @Override
    public final void startSetting() {
        cardTitle = AppContext.getLangText(R.string.card_stores);
        tableName = "Stores";
        addUsedTable("Bills");
        addUsedTable("BillItems");
        addUsedTableField("BillsPatterns", "DefStoreGUID");
        setCardName("card_stores", false, false);
        showNotes = true;
        // The edit is looked up and initialised before fieldsReady is set and super.startSetting()
        // runs; keep that order.
        parentEdit = (StoresEdit) findViewById(R.id.editStores);
        parentEdit.init(this);

        fieldsReady = true;
        super.startSetting();
    }
}
