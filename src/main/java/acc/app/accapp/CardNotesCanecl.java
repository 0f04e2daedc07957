/*
 * Edits one row of the NotesCancel table in a card screen built on BaseCardActivity, adding a
 * material selector and a group selector to the fields the base card manages. loadLayout inflates
 * the layout and then runs startSetting, which wires both selectors before the base setup runs.
 * readFields fills the selectors from a cursor, bindFields writes them into a statement, and
 * clearCard empties them.
 */
package acc.app.accapp;

import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseCardActivity;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardNotesCanecl extends BaseCardActivity {
    public MaterialsEdit materials;
    public GroupsEdit groups;

    @Override
    public final void readFields(ArbDbCursor c) throws Exception {

        this.materials.setGUID(c.getGuid("MaterialGUID"));
        // GroupGUID is read and bound as a plain string, while MaterialGUID goes through the GUID
        // accessors on both paths.
        this.groups.setGUID(c.getStr("GroupGUID"));
    }

    @Override
    public final void startSetting() {
        ((TextView) findViewById(R.id.textTitle)).setText(AppContext.getLangText(R.string.card_notes_orders));
        this.tableName = "NotesCancel";
        this.initCard("card_notes_cancel", false, false);

        this.colorEnabled = true;
        this.orderEnabled = true;
        this.extrasEnabled = true;

        this.materials = findViewById(R.id.editMaterials);
        this.materials.labelText = findViewById(R.id.textMaterials);
        this.materials.attach(this, false);
        this.groups = findViewById(R.id.editGroups);
        this.groups.labelText = findViewById(R.id.textGroups);
        this.groups.attach(this, false);
        this.customFieldsEnabled = true;
        super.startSetting();
        // settingDone is set only after the base setup has finished.
        this.settingDone = true;
    }

    @Override
    public final void addFields() {

        this.addField("MaterialGUID");
        this.addField("GroupGUID");
    }

    @Override
    public final void loadLayout() {
        this.setContentView(R.layout.card_notes_cancel);
        this.startSetting();
    }

    @Override
    public final void clearCard(boolean cleared) {
        super.clearCard(true);
        try {
            this.materials.clear();
            this.groups.clear();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final int bindFields(ArbDbStatement stmtUpdate, int pos) throws SQLException {

        // pos is the last position already bound. Each pre-increment takes the next slot, and the
        // returned value lets the caller keep binding after these two.
        stmtUpdate.bindGuid(++pos, this.materials.getGUID());
        stmtUpdate.bindStr(++pos, this.groups.getGUID());
        return pos;
    }
}
