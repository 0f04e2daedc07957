/*
 * Edits rows of the Tables table through four columns on top of the base card fields. loadCreate
 * sets the layout and then calls startSetting, which looks up every view and starts the host and
 * showroom pickers. The other overrides use those fields, so they need startSetting to have run
 * first. getRecordFiled copies a cursor row into the views, and addAndModifiedRowFiled binds the
 * same views back into a statement. Each override catches its own exceptions and logs them under a
 * fixed code through Global.addError.
 */
package com.taldavik.accapp;

import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.ShowroomsEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Card for the Tables table: host, showroom, person count and a material-open flag, bound in the
 * same order they are named in setStartFields.
 */
public class CardTables extends ArbDbCardGeneral {

    /**
     * Shows and stores IsMaterialOpen; it stays null until startSetting finds it.
     */
    public CheckBox materialOpenCheck;

    public ArbDBEditText personsEdit;
    public WaitersEdit hostsEdit;
    public ShowroomsEdit showroomsEdit;

    @Override
    public void clearRow(boolean isP) {
        // The base fields are cleared first, always with true whatever isP is.
        super.clearRow(true);
        try {
            hostsEdit.clear();
            showroomsEdit.clear();
            // Persons is cleared to empty text rather than to a number.
            personsEdit.setText("");
        } catch (Exception ex) {
            Global.addError("Acc183", ex);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement s, int n) {
        // Four parameters follow n in the order HostGUID, ShowroomGUID, Persons, IsMaterialOpen;
        // n=3 on entry returns 7.
        try {
            s.bindGuid(++n, hostsEdit.getGUID());
            s.bindGuid(++n, showroomsEdit.getGUID());
            s.bindInt(++n, personsEdit.getInt());
            s.bindBool(++n, materialOpenCheck.isChecked());
        } catch (Exception ex) {
            Global.addError("Acc575", ex);
        }
        // If a bind throws, n has already been advanced for that column, and the columns after it
        // stay unbound.
        return n;
    }

    @Override
    public void getRecordFiled(ArbDbCursor result) {
        try {
            // These column names must match those added in setStartFields.
            hostsEdit.setGUID(result.getGuid("HostGUID"));
            showroomsEdit.setGUID(result.getGuid("ShowroomGUID"));
            personsEdit.setInt(result.getInt("Persons"));
            materialOpenCheck.setChecked(result.getBool("IsMaterialOpen"));
        } catch (Exception ex) {
            Global.addError("Acc1054", ex);
        }
    }

    @Override
    public void loadCreate() {
        // The layout comes first because startSetting finds views that exist only once it is set.
        setContentView(R.layout.card_tables);
        startSetting();
    }

    @Override
    public void setStartFields() {
        addField("HostGUID", TTypeField.Guid);
        addField("ShowroomGUID", TTypeField.Guid);
        addField("Persons", TTypeField.Int);
        addField("IsMaterialOpen", TTypeField.Boolean);
    }

    @Override
    public void startSetting() {
        ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_tables));
        tableName = "Tables";
        setAllowUser("card_tables");
        // The array length must equal the number of addDeleteTable calls, since index 1 would be
        // out of range here.
        deleteTable = new ArbDbSearchActivity.DeleteTables[1];
        addDeleteTable(0, "Pos");
        hostsEdit = (WaitersEdit) findViewById(R.id.editHosts);
        // Each textViewID is assigned before execute(this) is called on its edit.
        hostsEdit.textViewID = (TextView) findViewById(R.id.textHosts);
        hostsEdit.execute(this);

        showroomsEdit = (ShowroomsEdit) findViewById(R.id.editShowrooms);
        showroomsEdit.textViewID = (TextView) findViewById(R.id.textShowrooms);
        showroomsEdit.execute(this);

        personsEdit = (ArbDBEditText) findViewById(R.id.editPersons);
        materialOpenCheck = (CheckBox) findViewById(R.id.checkIsMaterialOpen);
        // All view lookups come before super.startSetting(), so the fields are set by the time the
        // base setup runs.
        isEnableRefreshData = true;
        super.startSetting();
    }
}
