package acc.app.accapp;

import acc.app.acclib.ShowroomsEdit;
import acc.app.acclib.WaitersEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BaseCardActivity;

import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

/**
 * Card for the Tables table: host, showroom, person count and a material-open flag, bound in the
 * same order they are named in addFieldNames.
 */
public class CardTables extends BaseCardActivity {

    public CheckBox materialOpenCheck;

    public ArbDBEditText personsEdit;
    public WaitersEdit hostsEdit;
    public ShowroomsEdit showroomsEdit;

    @Override
    public final void clearCard(boolean isP) {
        super.clearCard(true);
        try {
            hostsEdit.clear();
            showroomsEdit.clear();
            // Persons is cleared to empty text rather than to a number.
            personsEdit.setText("");
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final int bindFields(ArbDbStatement s, int n) throws SQLException {
        // Four parameters follow n in the order HostGUID, ShowroomGUID, Persons, IsMaterialOpen;
        // n=3 on entry returns 7.
        s.bindGuid(++n, hostsEdit.getGUID());
        s.bindGuid(++n, showroomsEdit.getGUID());
        s.bindInt(++n, personsEdit.getInt());
        s.bindBool(++n, materialOpenCheck.isChecked());

        return n;
    }

    @Override
    public final void loadFields(ArbDbCursor result) throws Exception {
        hostsEdit.setGUID(result.getGuid("HostGUID"));
        showroomsEdit.setGUID(result.getGuid("ShowroomGUID"));
        personsEdit.setInt(result.getInt("Persons"));
        materialOpenCheck.setChecked(result.getBool("IsMaterialOpen"));


    }

    @Override
    public final void initLayout() {
        setContentView(R.layout.card_tables);
        startSetting();
    }

    @Override
    public final void addFieldNames() {
        addFieldName("HostGUID");
        addFieldName("ShowroomGUID");
        addFieldName("Persons");
        addFieldName("IsMaterialOpen");
    }

    @Override
    public final void startSetting() {
        ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_tables));
        tableName = "Tables";
        setCardName("card_tables", false, false);
        showNotes = true;
        addUsedTable("Pos");
        hostsEdit = (WaitersEdit) findViewById(R.id.editHosts);
        // Each labelView is assigned before init(this) is called on its edit.
        hostsEdit.labelView = (TextView) findViewById(R.id.textHosts);
        hostsEdit.init(this);

        showroomsEdit = (ShowroomsEdit) findViewById(R.id.editShowrooms);
        showroomsEdit.labelView = (TextView) findViewById(R.id.textShowrooms);
        showroomsEdit.init(this);

        personsEdit = (ArbDBEditText) findViewById(R.id.editPersons);
        materialOpenCheck = (CheckBox) findViewById(R.id.checkIsMaterialOpen);
        // fieldsReady is set only after all four widgets have been found.
        fieldsReady = true;
        super.startSetting();
    }
}
