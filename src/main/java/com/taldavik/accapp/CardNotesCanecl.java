/*
 * Edits rows of the NotesCancel table, which hold one material GUID and one group GUID next to the
 * base card columns. startSetting wires both pickers to their label views and to this card before
 * the base setup runs. The four overrides below declare, reset, read and bind those two columns,
 * always material first and group second.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardNotesCanecl  extends ArbDbCardGeneral {
    public MaterialsEdit editMaterials;

    public GroupsEdit editGroups;


    @Override
    public void loadCreate() {
        setContentView(R.layout.card_notes_cancel);
        startSetting();
    }

    @Override
    public void startSetting() {
        // A failure while finding views is only logged, and the base setup below still runs.
        try {

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(Global.getLang(R.string.card_notes_orders));

            tableName = "NotesCancel";
            setAllowUser("card_notes_cancel");
            isColorCard = true;
            isOrderCard = true;
            isImageCard = true;

            editMaterials = (MaterialsEdit) findViewById(R.id.editMaterials);
            editMaterials.textViewID = (TextView) findViewById(R.id.textMaterials);
            editMaterials.execute(this);

            editGroups = (GroupsEdit) findViewById(R.id.editGroups);
            editGroups.textViewID = (TextView) findViewById(R.id.textGroups);
            editGroups.execute(this);

            isEnableRefreshData = true;
        } catch (Exception ex) {
            Global.addError("Acc188", ex);
        }
        super.startSetting();
        // Assigned after super.startSetting, so any value the base setup gives this flag does not
        // replace it.
        isAllowNamesRepeat = true;
    }

    @Override
    public void setStartFields() {
        try {
            addField("MaterialGUID", TTypeField.Guid);
            addField("GroupGUID", TTypeField.Guid);

        } catch (Exception ex) {
            Global.addError("Acc540", ex);
        }
    }

    @Override
    public void clearRow(boolean isFull) {
        // The base columns are reset first, then the two pickers; a failure in the pickers is only
        // logged.
        super.clearRow(isFull);

        try {
            editMaterials.clear();
            editGroups.clear();
        } catch (Exception e) {
            Global.addError("Acc183", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            editMaterials.setGUID(c.getGuid("MaterialGUID"));
            editGroups.setGUID(c.getStr("GroupGUID"));
        } catch (Exception ex) {
            Global.addError("Acc1045", ex);
        }

    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int Index) {
        int i = Index;
        try {
            i++;
            insert.bindGuid(i, editMaterials.getGUID());
            i++;
            insert.bindStr(i, editGroups.getGUID());
        } catch (Exception ex) {
            Global.addError("Acc575", ex);
        }
        return i;

    }

}
