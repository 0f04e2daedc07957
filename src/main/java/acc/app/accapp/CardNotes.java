/*
 * Edits a row of the Notes table holding a price, a material and a group. startSetting wires the
 * price input and the two lookup selectors, hands over to the base card, and only then sets
 * isSetupDone. declareFields, loadFields and bindFields handle Price, MaterialGUID and GroupGUID
 * in that order.
 */
package acc.app.accapp;

import shared.AppState;
import shared.BindHelper;

import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BaseCardActivity;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardNotes extends BaseCardActivity {

    public ArbDBEditText priceEdit;
    public MaterialsEdit materialsEdit;
    public GroupsEdit groupsEdit;

    @Override
    public final void startSetting() {
        // set title application
        ((TextView) findViewById(R.id.textTitle)).setText(AppContext.getResString(R.string.card_notes));

        tableName = "Notes";
        initCard("card_notes", false, false);
        hasName = true;
        hasLatinName = true;
        hasCode = true;

        priceEdit = (ArbDBEditText) findViewById(R.id.editPrice);

        materialsEdit = (MaterialsEdit) findViewById(R.id.editMaterials);
        materialsEdit.labelView = (TextView) findViewById(R.id.textMaterials);
        materialsEdit.setup(this, false);

        groupsEdit = (GroupsEdit) findViewById(R.id.editGroups);
        groupsEdit.labelView = (TextView) findViewById(R.id.textGroups);
        groupsEdit.setup(this, false);

        hasLinks = true;
        super.startSetting();
        // isSetupDone becomes true only after super.startSetting has returned.
        isSetupDone = true;
    }

    @Override
    public final void clearFields(boolean isGo) {
        super.clearFields(true);

        try {
            priceEdit.setText("");
            materialsEdit.clear();
            groupsEdit.clear();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final void loadFields(ArbDbCursor cu) throws Exception {
        // The price is shown through AppState.formatNumber and written back through bindNumber.
        priceEdit.setText(AppState.formatNumber(cu.getDouble("Price"), false));

        materialsEdit.setGUID(cu.getGuid("MaterialGUID"));
        // GroupGUID is read with getStr and written with bindStr, while MaterialGUID uses getGuid
        // and bindGuid.
        groupsEdit.setGUID(cu.getStr("GroupGUID"));
    }

    @Override
    public final void createCard() {
        setContentView(R.layout.card_notes);
        startSetting();
    }

    @Override
    public final void declareFields() {
        addField("Price");

        addField("MaterialGUID");
        addField("GroupGUID");
    }

    @Override
    public final int bindFields(arb.mhm.arbsqlserver.ArbDbStatement WrCu, int WrSkCu) throws SQLException {

        // With WrSkCu = 0, Price is bound at 1, MaterialGUID at 2 and GroupGUID at 3, and 3 is
        // returned as the last index bound.
        int cntSk = WrSkCu + 1;

        // binds the price and returns the next parameter index
        cntSk = BindHelper.bindNumber(priceEdit, WrCu, cntSk, cntSk, 1);

        WrCu.bindGuid(cntSk, materialsEdit.getGUID());
        cntSk += 1;
        WrCu.bindStr(cntSk, groupsEdit.getGUID());

        return cntSk;
    }
}
