package acc.app.accapp;

import acc.app.acclib.ShowroomsEdit;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseCardActivity;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardShowrooms extends BaseCardActivity {
    public ShowroomsEdit parentEdit;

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
        // ParentGUID is the one column added after the base ones; n is the last index used, so n=5
        // binds index 6 and returns 6.
        s.bindGuid(++n, parentEdit.getGUID());
        return n;
    }

    @Override
    public final void loadFields(ArbDbCursor result) throws Exception {
        parentEdit.setGUID(result.getGuid("ParentGUID"));
    }

    @Override
    public final void initLayout() {
        // The layout must be set before startSetting, because findViewById returns null until the
        // content view exists.
        setContentView(R.layout.card_showrooms);
        startSetting();
    }

    @Override
    public final void addFieldNames() {
        addFieldName("ParentGUID");
    }

    @Override
    public final boolean canSave() {
        // Any exception while checking is logged and the save is refused rather than allowed.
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
        cardTitle = getLang(R.string.card_showrooms);
        tableName = "Showrooms";
        addUsedTable("Tables");
        setCardName("card_showrooms", false, false);
        showNotes = true;
        showLatinName = true;
        // parentEdit is found and initialised before fieldsReady is set and the base setup runs;
        // keep that order.
        parentEdit = (ShowroomsEdit) findViewById(R.id.editParent);
        parentEdit.init(this);

        fieldsReady = true;
        super.startSetting();
    }

}
