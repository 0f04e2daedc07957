/*
 * Edits a row of the Groups table: a parent group, three visibility flags, and a button that
 * writes the card's colour onto the group's materials. startSetting decides which rows are visible
 * from the POS setting, waiter support and AppState.appType, then hands over to the base card.
 * declareFields, loadFields and bindFields handle the same four columns in the same order, and
 * validate rejects a group chosen as its own parent.
 */
package acc.app.accapp;

import shared.AppState;
import shared.BindHelper;

import acc.app.acclib.GroupsEdit;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BaseCardActivity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardGroups extends BaseCardActivity {

    public GroupsEdit parentEdit;
    public CheckBox isWebCheck, isViewPosCheck, isViewWaitersCheck;

    @Override
    public final void startSetting() {
        // set title application
        ((TextView) findViewById(R.id.textTitle)).setText(AppContext.getResString(R.string.card_groups));

        tableName = "Groups";

        initCard("card_groups", false, false);
        hasCode = true;
        hasName = true;
        hasLatinName = true;

        addUsageTable("Materials");

        addUsageColumn("Groups", "ParentGUID");

        parentEdit = (GroupsEdit) findViewById(R.id.editParent);
        parentEdit.setup(this, false);

        isWebCheck = findViewById(R.id.checkIsWeb);
        isViewPosCheck = findViewById(R.id.checkIsViewPos);
        isViewWaitersCheck = findViewById(R.id.checkIsViewWaiters);


        findViewById(R.id.layoutChangeColor).setVisibility(View.VISIBLE);
        Button buttontChangeColor = findViewById(R.id.buttontChangeColor);

        buttontChangeColor.setOnClickListener(new ChangeColorClickListener());

         // The IsWeb row is always hidden, yet isWebCheck is still loaded and bound, so a cleared
         // card saves it as true.
         findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);

        // isNote is true only when POS is enabled and appType is 1, 7 or 11; otherwise the POS and
        // waiter rows are hidden. The waiter row is also hidden without waiter support, so it
        // shows only when both conditions hold. For example, with POS on, appType 7 and no
        // waiters, the POS row is visible and the waiter row is hidden.
        boolean isNote = false;
        if (AppSettings2.isPosEnabled)
            if (AppState.appType == 1 || AppState.appType == 11 || AppState.appType == 7)
                isNote = true;
        if (!isNote){
            findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
            findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
        }
        if (!AppSettings2.hasWaiters())
            findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);

        // appType 14 hides the parent selector row.
        if (AppState.appType == 14)
            findViewById(R.id.layoutParent).setVisibility(View.GONE);

        hasLinks = true;
        super.startSetting();
    }

    /**
     * Logs colorValue with addMes, then writes it into the Color column of every Materials row
     * whose GroupGUID equals this card's recordGuid. It updates the materials directly, not the
     * group row, and errors are logged under Acc643.
     */
    public final class ChangeColorClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            try {
                ArbGlobal.addMes(Integer.toString(colorValue));
                String codSql = " update Materials set  Color = " + Integer.toString(colorValue)
                        + " where GroupGUID = '" + recordGuid + "' ";
                AppContext.getDatabase().execSQL(codSql);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc643", ex);
            }
        }
    }

    @Override
    public final void clearFields(boolean isGo) {
        // The base reset always receives true, and all three checkboxes default to checked,
        // including any whose rows are hidden.
        super.clearFields(true);

        try {
            parentEdit.clear();

            isWebCheck.setChecked(true);
            isViewPosCheck.setChecked(true);
            isViewWaitersCheck.setChecked(true);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final void loadFields(ArbDbCursor cu) throws Exception {
        // Only the four columns named in declareFields are read here.
        parentEdit.setGUID(cu.getGuid("ParentGUID"));

        isWebCheck.setChecked(cu.getBool("IsWeb"));
        isViewPosCheck.setChecked(cu.getBool("IsViewPos"));
        isViewWaitersCheck.setChecked(cu.getBool("IsViewWaiters"));
    }

    @Override
    public final void createCard() {
        setContentView(R.layout.card_groups);
        startSetting();
    }

    @Override
    public final void declareFields() {
        addField("ParentGUID");
        addField("IsWeb");
        addField("IsViewPos");
        addField("IsViewWaiters");
    }

    @Override
    public final int bindFields(arb.mhm.arbsqlserver.ArbDbStatement WrCu, int WrSkCu) throws SQLException {

        // ParentGUID is bound at WrSkCu + 1, IsWeb and IsViewPos through the helper, and
        // IsViewWaiters at the index the helper returned; that last index is returned. For
        // example, WrSkCu = 0 binds 1, 2, 3 and 4 and returns 4.
        int cntSk = WrSkCu + 1;

        WrCu.bindGuid(cntSk, parentEdit.getGUID());
        cntSk += 1;

        // each helper binds one value and returns the next parameter index
        cntSk = BindHelper.bindCheck(isWebCheck, WrCu, cntSk, cntSk, 1);
        cntSk = BindHelper.bindCheck(isViewPosCheck, WrCu, cntSk, cntSk, 1);

        WrCu.bindBool(cntSk, isViewWaitersCheck.isChecked());

        return cntSk;
    }

    @Override
    public final boolean validate() {
        try {
            // When recordGuid is not the all-zero string, a parent equal to the record itself is
            // rejected with a message; an exception is logged under Acc853 and counts as invalid.
            if (!recordGuid.equals("00000000-0000-0000-0000-000000000000")) {
                if (parentEdit.getGUID().equals(recordGuid)) {
                    AppContext.showMessage(R.string.meg_please_check_main_record);
                    return false;
                }
            }

            return super.validate();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc853", ex);
            return false;
        }
    }
}
