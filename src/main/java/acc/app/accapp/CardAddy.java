/*
 * Provides a card for the Addy table, shown with the regions title, where each row has a parent
 * region and a branch. It is a flat card with names hidden and branch use on. The parent and
 * branch GUIDs are loaded from the cursor and bound back in the order defineFields lists them, and
 * a save is refused when a record is set as its own parent.
 */
package acc.app.accapp;

import acc.app.acclib.AddyEdit;
import acc.app.acclib.BranchsEdit;
import acc.db.arbdatabase.BaseCardActivity;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardAddy extends BaseCardActivity {
    public AddyEdit parentEdit;
    public BranchsEdit branchEdit;

    @Override
    public final void clearCard(boolean addNew) {
        super.clearCard(true);
        try {
            parentEdit.clear();
            branchEdit.clear();
        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    @Override
    public final int bindFields(ArbDbStatement bindStatement, int paramIndex) throws SQLException {
        // Each GUID goes into the slot after the last one the base class used; the last index used
        // is returned.
        bindStatement.bindGuid(++paramIndex, parentEdit.getGUID());
        bindStatement.bindGuid(++paramIndex, branchEdit.getGUID());
        return paramIndex;
    }

    @Override
    public final void loadFields(ArbDbCursor cursor) throws Exception {//این تابع دیتابیس به برنامه
        parentEdit.setGUID(cursor.getGuid("ParentGUID"));
        branchEdit.setGUID(cursor.getGuid("BranchGUID"));
    }

    @Override
    public final void initLayout() {
        setContentView(R.layout.card_addy);
        startSetting();
    }

    @Override
    public final boolean canSave() {
        try {
            // Only a saved record has a real GUID, so the self-parent check is skipped for new
            // records.
            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000"))
                if (parentEdit.getGUID().equals(currentGuid)) {//الحقل المدخل يحوي الحقل المحدد
                    showMes(R.string.meg_check_group);//مجموعة تحتوي على الحقل المحدد
                    return false;
                }
            return super.canSave();
        } catch (Exception e) {
            ArbGlobal.addError("Acc847", e);
            // Any exception during the check blocks the save rather than letting it through.
            return false;
        }
    }

    @Override
    public final void defineFields() {
        addField("ParentGUID");
        addField("BranchGUID");
    }

    @Override
    public final void startSetting() {
        try {
            TextView title = (TextView) findViewById(R.id.textTitle);
            title.setText(getLang(R.string.card_regions));
            tableName = "Addy";
            initCard("card_address", false, false);
            isTreeCard = false;
            showNames = false;
            useBranch = true;
            parentEdit = (AddyEdit) findViewById(R.id.editParent);
            parentEdit.init(this);
            branchEdit = (BranchsEdit) findViewById(R.id.editBranchDef);
            branchEdit.labelView = (TextView) findViewById(R.id.textBranchDef);
            branchEdit.init(this);
            // setupDone is reached only if every step above succeeded, yet the base setup below
            // still runs after an error.
            setupDone = true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1061", e);
        }
        super.startSetting();
    }
}
