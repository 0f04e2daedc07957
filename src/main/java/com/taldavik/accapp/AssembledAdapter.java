/*
 * Lists the component materials stored in AssembleMaterial under one parent GUID, and lets the
 * user add, edit and delete them through dialogs. reloadSQL fills the rows array from a joined
 * query, converting stored quantities into the row's chosen unit, and getView paints those rows. A
 * first tap on a row selects it, and a second tap on the same row opens showDetails, whose OK
 * button writes through row_clicker. After any insert, update or delete, reloadSQL runs again and
 * refresh redraws the list. The selected row index, the unit spinner position and the loading flag
 * are shared between the list and the dialog callbacks.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class AssembledAdapter extends BaseAdapter {
    /**
     * Holds one entry per query row, in Number order; it is rebuilt by each reloadSQL call and
     * indexed by list position.
     */
    private ArbDbClass.MaterialItems[] rows;
    private int rowColor1 = android.graphics.Color.WHITE;
    private int rowColor2 = android.graphics.Color.WHITE;
    /**
     * Index of the highlighted row, or -1 when nothing is selected; editing through
     * showDetails(false) reads rows[selectRow], so it must point at a loaded row.
     */
    private int selectRow = -1;
    private int selectColor = android.graphics.Color.WHITE;
    private int rowCount = 0;
    /**
     * Set once in the constructor: true when the main connection type is MSSQL or
     * Global.isConOffline1 is set. It blocks editing, adding and removing.
     */
    private boolean isReadOnly;
    private CardMaterials act;
    private ArbDbDialog dialogDetails;
    private MaterialsEdit editMaterials;
    private ArbDBEditText editQty;
    private Spinner spinnerUnity;
    private String parentGUID = "00000000-0000-0000-0000-000000000000";
    private boolean isFieldUnity;
    /**
     * Stays true while showDetails builds and fills the dialog, so the programmatic spinner and
     * material changes made then are ignored by their listeners.
     */
    private boolean isLoadStartRow = true;
    /**
     * Spinner position of the unit picked for the current dialog, or -1 when none is picked;
     * row_clicker then saves unit id 0 and factor 1.
     */
    private int posUnity = -1;
    private UnitsAdapter unitsAdapter;
    /**
     * Last material GUID handled by changeMaterial, so a repeated callback for the same material
     * does not reset the quantity and unit again.
     */
    private String guidHoldMaterial = "00000000-0000-0000-0000-000000000000";

    //--------------------------------------------------------------------------------------------
    public AssembledAdapter(CardMaterials act, ListView l, String parentGUIDArg) {
        this.act = act;
        this.rowColor1 = Global.getRowDefaultColor();
        this.selectColor = Global.getRowSelectColor();
        selectRow = -1;
        parentGUID = parentGUIDArg;
        // The unit spinner is used only when Setting.showUnityCount() is above 1; otherwise its
        // layout is hidden and quantities are saved with factor 1.
        isFieldUnity = Setting.showUnityCount() > 1;
        isReadOnly = Global.getTypeMain() == ArbSQLClass.TypeSQL.MSSQL || Global.isConOffline1;
        // Loads the rows before the listener is attached, so getCount is correct on the first
        // draw.
        reloadSQL();
        l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                try {
                    // A tap on a new row only moves the highlight; only a second tap on the
                    // already selected row opens the edit dialog.
                    if (selectRow != position) {
                        selectRow = position;
                        refresh();
                    } else {
                        if (isReadOnly) {
                            return;
                        }
                        showDetails(false);
                    }
                } catch (Exception e) {
                    Global.addError("Acc041", e);
                }
            }
        });
    }

    //--------------------------------------------------------------------------------------------
    private void reloadSQL() {
        // When the parent GUID is the all-zero value, no query runs and the list reports zero
        // rows.
        if (parentGUID.equals("00000000-0000-0000-0000-000000000000")) {
            rowCount = 0;
            return;
        }
        try {

            String SQL = " select it.GUID, it.Unity as UnityID, it.IsFlexible, it.IsRequired, it.Qty, it.Number as Number, it.MaterialGUID as MaterialGUID, Materials.Code as MaterialCode, Materials." + Global.getFieldName() + " as MaterialName, Materials." + Global.getFieldLatinName() + " as MaterialLatinName ";
            // Picks the conversion factor for the row's unit: 1 uses Unit2Fact, and so on up to 4,
            // which uses Unit5Fact. Any other value, including 0, gives 1.
            SQL += " ,case it.Unity "
                    + "   When 1 then Materials.Unit2Fact "
                    + "   When 2 then Materials.Unit3Fact "
                    + "   When 3 then Materials.Unit4Fact "
                    + "   When 4 then Materials.Unit5Fact "
                    + "   else 1 "
                    + " end as Fact ";
            // Picks the unit name in the same way, falling back to Materials.Unity for unit values
            // outside 1 to 4.
            SQL += " ,case it.Unity "
                    + "   When 1 then Materials.Unit2 "
                    + "   When 2 then Materials.Unit3 "
                    + "   When 3 then Materials.Unit4 "
                    + "   When 4 then Materials.Unit5 "
                    + "   else Materials.Unity "
                    + " end as UnityName ";
            SQL += " from AssembleMaterial as it "
                    + " inner join Materials on Materials.GUID = MaterialGUID ";
            SQL += " where it.ParentGUID = '" + parentGUID + "' "
                    + " order by it.Number ";
            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(SQL);
                // The array is sized from the cursor's row count before iteration, so r never
                // passes rowCount - 1 while the cursor yields that many rows.
                rowCount = c.getCountRow();
                rows = new ArbDbClass.MaterialItems[rowCount];
                int r = -1;
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    r++;
                    rows[r] = new ArbDbClass.MaterialItems();
                    // The displayed number is the 1-based position in the result, not the stored
                    // Number column, so gaps left by deletions do not show.
                    rows[r].number = r + 1;
                    rows[r].guid = c.getGuid("GUID");
                    rows[r].matGUID = c.getGuid("MaterialGUID");
                    rows[r].matName = c.getStr("MaterialName");
                    rows[r].unityName = c.getStr("UnityName");
                    double Fact = c.getDouble("Fact");
                    // A zero factor would divide by zero below, so it is treated as 1.
                    if (Fact == 0) {
                        Fact = 1;
                    }
                    // Qty is stored in the base unit and shown in the row's unit: a stored 24 with
                    // factor 12 is shown as 2.
                    rows[r].qty = c.getDouble("Qty") / Fact;
                    rows[r].fact = Fact;
                    c.moveToNext();
                }
            } finally {
                // The cursor is closed even when reading fails. The outer catch then logs the
                // error, leaving rowCount as set before the failure.
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception e) {
            Global.addError("Acc264", e);
        }
    }

    //--------------------------------------------------------------------------------------------
    public int getCount() {
        return rowCount;
    }

    //--------------------------------------------------------------------------------------------
    public Object getItem(int i) {
        // Returns the position itself rather than a row object; callers use rows[position]
        // directly.
        return i;
    }

    //--------------------------------------------------------------------------------------------
    public long getItemId(int i) {
        return i;
    }

    //--------------------------------------------------------------------------------------------
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            LayoutView holder;
            LayoutInflater v = act.getLayoutInflater();
            // Uses the view-holder pattern: child views are looked up once per inflated row and
            // kept in the tag for recycled views.
            if (convertView == null) {
                holder = new LayoutView();
                convertView = v.inflate(R.layout.box_assembled, null);
                holder.textNumber = (TextView) convertView.findViewById(R.id.textNumberAdapter);
                Global.setSizeTextView(holder.textNumber);
                holder.textName = (TextView) convertView.findViewById(R.id.textMaterialAdapter);
                Global.setSizeTextView(holder.textName);
                holder.textQty = (TextView) convertView.findViewById(R.id.textQtyAdapter);
                Global.setSizeTextView(holder.textQty);
                holder.textUnity = (TextView) convertView.findViewById(R.id.textUnityAdapter);
                Global.setSizeTextView(holder.textUnity);
                holder.imageRemove = (ImageView) convertView.findViewById(R.id.imageRemoveAdapter);
                holder.linearRemove = (LinearLayout) convertView.findViewById(R.id.linearRemoveAdapter);
                holder.imageRemove.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (LayoutView) convertView.getTag();
            }
            // Listeners are reattached on every bind because a recycled view may now show a
            // different position; the tag carries that position to remove_click.
            if (this.rows[position] != null) {
                holder.textNumber.setText(Integer.toString(this.rows[position].number));
                holder.textName.setText(this.rows[position].matName);
                holder.textQty.setText(ArbDbFormat.qtyNone(this.rows[position].qty));
                holder.textUnity.setText(this.rows[position].unityName);
                holder.linearRemove.setTag(position);
                holder.linearRemove.setOnClickListener(new remove_click());
                holder.imageRemove.setTag(position);
                holder.imageRemove.setOnClickListener(new remove_click());
                holder.setTextColor(Color.BLACK);
            } else {
                holder.textNumber.setText("");
                holder.textName.setText("");
                holder.textQty.setText("");
                holder.linearRemove.setTag(position);
                holder.linearRemove.setOnClickListener(new remove_click());
                holder.imageRemove.setTag(position);
                holder.imageRemove.setOnClickListener(new remove_click());
            }
            // The selected row overrides the alternating colors: even positions use rowColor2 and
            // odd positions use rowColor1.
            if (selectRow == position) {
                holder.setBackgroundColor(selectColor);
            } else {
                if (position % 2 == 0) {
                    holder.setBackgroundColor(rowColor2);
                } else {
                    holder.setBackgroundColor(rowColor1);
                }
            }
        } catch (Exception e) {
            Global.addError("Acc036", e);
        }
        return convertView;
    }

    //--------------------------------------------------------------------------------------------
    public void clickDeleteRow(final String guid) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setMessage(act.getLang(com.dalvevex.arbdatabase.R.string.mes_sure_delete_selected_record));
            // Not cancelable, so the back key or an outside touch cannot dismiss it; the user has
            // to choose OK or Cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(act.getLang(com.dalvevex.arbdatabase.R.string.acc_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Global.con().execute("delete from AssembleMaterial where GUID = '" + guid + "'");
                    // The reload has to come before refresh so that the adapter counts and draws
                    // the reduced row set.
                    reloadSQL();
                    refresh();
                }
            });
            builder.setNegativeButton(act.getLang(com.dalvevex.arbdatabase.R.string.acc_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB029", e);
        }
    }

    //--------------------------------------------------------------------------------------------
    public void refresh() {
        try {
            act.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        Global.addError("Acc345", e);
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("Acc218", e);
        }
    }

    //--------------------------------------------------------------------------------------------
    private class remove_click implements View.OnClickListener {
        public void onClick(View arg0) {
            try {
                if (isReadOnly) {
                    return;
                }
                int i;
                // The tag was set to the row position in getView; a null or non-Integer tag throws
                // here and is logged by the catch.
                i = (Integer) arg0.getTag();
                if (i >= 0) {
                    if (rows[i] != null) {
                        // Rows whose GUID is empty or all-zero produce no delete prompt.
                        if (!rows[i].guid.equals("") && !rows[i].guid.equals("00000000-0000-0000-0000-000000000000")) {
                            clickDeleteRow(rows[i].guid);
                        }
                    }
                }
            } catch (Exception err) {
                Global.addError("Acc217", err);
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    public void showDetails(boolean AddNew) {
        if (isReadOnly) {
            return;
        }
        try {
            isLoadStartRow = true;
            // Prevents a second dialog from opening while one is already visible, for example
            // after a fast double tap.
            if (dialogDetails != null) {
                if (dialogDetails.isShowing()) {
                    return;
                }
            }
            // Clears the previous dialog's material and unit memory, so the first material chosen
            // here is always handled by changeMaterial.
            guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
            posUnity = -1;
            dialogDetails = new ArbDbDialog(act, R.layout.edit_details_assembled, R.string.details);
            dialogDetails.gravityTextView(R.id.layoutTexts);
            editMaterials = (MaterialsEdit) dialogDetails.findViewById(R.id.editMaterials);
            editMaterials.textViewID = (TextView) dialogDetails.findViewById(R.id.textMaterial);
            editMaterials.execute(act);
            editQty = (ArbDBEditText) dialogDetails.findViewById(R.id.editQty);
            // The quantity field's tag holds the current unit factor, starting at 1 for the base
            // unit.
            editQty.setTag(1);
            spinnerUnity = (Spinner) dialogDetails.findViewById(R.id.spinnerUnity);
            if (isFieldUnity) {
                spinnerUnity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Ignores selections made while the dialog is being filled, including the
                        // setSelection calls below.
                        if (isLoadStartRow) {
                            return;
                        }
                        changeUnity(pos);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {    }
                });
            } else {
                dialogDetails.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
            }
            editMaterials.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(final String guid, final String find) {
                    if (isLoadStartRow) {
                        return;
                    }
                    Global.addMes("changeMaterial: " + guid);
                    changeMaterial(guid, find);
                }
            });
            Button b = (Button) dialogDetails.findViewById(R.id.buttonOK);
            // The button tag tells row_clicker what to do: 1 inserts a new line, 2 updates the
            // selected one, and 0 (Cancel) only closes the dialog.
            if (AddNew) {
                b.setTag(1);
            } else {
                b.setTag(2);
            }
            b.setOnClickListener(new row_clicker());
            b = (Button) dialogDetails.findViewById(R.id.buttonCancel);
            b.setTag(0);
            b.setOnClickListener(new row_clicker());
            if (!AddNew) {
                // Edit mode pre-fills the dialog with the selected row's material and its
                // quantity, already converted to its unit.
                editMaterials.setGUID(rows[selectRow].matGUID);
                editQty.setText(ArbDbFormat.qtyNone(rows[selectRow].qty));
                if (isFieldUnity) {
                    reloadUnits(rows[selectRow].matGUID);
                    // Finds the spinner entry whose name matches the row's unit name. The loop has
                    // no break, so with duplicate names the last match is kept. Setting posUnity
                    // also makes changeUnity ignore a later callback for the same position.
                    for (int r = 0; r < unitsAdapter.rowCount; r++) {
                        if (unitsAdapter.rows[r].name.equals(rows[selectRow].unityName)) {
                            posUnity = r;
                            spinnerUnity.setSelection(r);
                        }
                    }
                }
            }
            dialogDetails.setCanceledOnTouchOutside(false);
            dialogDetails.show();
            // Cleared only after show, so user changes from now on reach changeMaterial and
            // changeUnity.
            isLoadStartRow = false;
        } catch (Exception e) {
            Global.addError("Acc701", e);
        }
    }

    //--------------------------------------------------------------------------------------------
    private void reloadUnits(String materialGUID) {
        if (!isFieldUnity) {
            return;
        }
        try {
            unitsAdapter = new UnitsAdapter(act, materialGUID, "PriceNull", "00000000-0000-0000-0000-000000000000");
            spinnerUnity.setAdapter(unitsAdapter);
            if (unitsAdapter.rowDef != 0) {
                spinnerUnity.setSelection(unitsAdapter.rowDef);
            }
        } catch (Exception e) {
            Global.addError("Acc510", e);
        }
    }

    //--------------------------------------------------------------------------------------------
    private void changeMaterial(final String guid, String find) {
        // A repeated notification for the same material is ignored, so the quantity the user typed
        // is kept.
        if (guidHoldMaterial.equals(guid)) {
            return;
        }
        guidHoldMaterial = guid;
        posUnity = -1;
        try {
            // A newly chosen material starts at quantity 1 in the base unit, and posUnity is
            // cleared until a unit is picked.
            editQty.setText(ArbDbFormat.qtyNone(1.0));
            editQty.setTag(1);
            reloadUnits(guid);
            if (isFieldUnity && unitsAdapter != null) {
                for (int r = 0; r < unitsAdapter.rowCount; r++) {
                    // If the search text equals a unit's barcode, that unit is preselected; the
                    // first match wins.
                    if (unitsAdapter.rows[r].barcode.equals(find)) {
                        spinnerUnity.setSelection(r);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Global.addError("Acc491", e);
        }
    }

    //--------------------------------------------------------------------------------------------
    private void changeUnity(int pos) {
        if (posUnity == pos) {
            return;
        }
        if (unitsAdapter != null) {
            posUnity = pos;
            // With unitsAdapter still null, nothing is recorded and posUnity keeps its old value.
            double mult = unitsAdapter.rows[pos].fact;
            editQty.setTag(mult);
        }
    }

    //--------------------------------------------------------------------------------------------
    private class row_clicker implements View.OnClickListener {
        public void onClick(View arg) {
            try {
                int tag = (Integer) arg.getTag();
                if (tag == 1 || tag == 2) {
                    String guidMaterial = editMaterials.getGUID();
                    double qty = editQty.getDouble();
                    int unityID = 0;
                    double fact = 1;
                    // Without a picked unit, the line is saved as unit 0 with factor 1, matching
                    // the "else" branches of the read query.
                    if (posUnity != -1){
                        unityID = unitsAdapter.rows[posUnity].id;
                        fact = unitsAdapter.rows[posUnity].fact;
                    }
                    Global.addMes("unityID: " + unityID);
                    Global.addMes("fact: " + fact);
                    // An all-zero material GUID or a zero quantity stops the save with a message
                    // and leaves the dialog open.
                    if (guidMaterial.equals("00000000-0000-0000-0000-000000000000")) {
                        Global.showMes(R.string.meg_check_material);
                        return;
                    }
                    if (qty == 0) {
                        Global.showMes(R.string.meg_check_qty);
                        return;
                    }
                    if (tag == 1) {
                        // The new line is numbered one past the highest Number under the same
                        // parent, so it sorts last in reloadSQL.
                        int num = Global.getMaxNumber("AssembleMaterial", "ParentGUID = '" + parentGUID + "'") + 1;
                        ArbDbStatement stat;
                        stat = Global.con().compileStatement(" insert into AssembleMaterial "
                                + " (Number, GUID, MaterialGUID, Qty, Unity, ModifiedDate, UserGUID, ParentGUID) "
                                + " values "
                                + " (?, ?, ?, ?, ?, ?, ?, ?)");
                        stat.bindInt(1, num);
                        stat.bindGuid(2, Global.newGuid());
                        stat.bindGuid(3, guidMaterial);
                        // Converts back to the base unit, the reverse of reloadSQL: 3 of a unit
                        // with factor 6 is stored as 18.
                        stat.bindDouble(4, qty * fact);
                        stat.bindInt(5, unityID);
                        stat.bindDateTime(6, Global.getDateTimeNow());
                        stat.bindGuid(7, Global.userGUID);
                        stat.bindGuid(8, parentGUID);
                        stat.executeInsert();
                    } else {
                        ArbDbStatement stat;
                        stat = Global.con().compileStatement(" update AssembleMaterial set "
                                + " MaterialGUID = ?, "
                                + " Qty = ?, "
                                + " Unity = ?, "
                                + " ModifiedDate = ?, "
                                + " UserGUID = ? "
                                + " where GUID = ? ");
                        stat.bindGuid(1, guidMaterial);
                        stat.bindDouble(2, qty * fact);
                        stat.bindInt(3, unityID);
                        stat.bindDateTime(4, Global.getDateTimeNow());
                        stat.bindGuid(5, Global.userGUID);
                        // The update targets the row selected when the dialog opened, found
                        // through selectRow.
                        stat.bindGuid(6, rows[selectRow].guid);
                        stat.executeUpdate();
                    }
                    // The list is reloaded before the dialog closes, so the new or changed line
                    // appears at once.
                    reloadSQL();
                    refresh();
                    refresh();
                    dialogDetails.dismiss();
                } else {
                    dialogDetails.dismiss();
                }
                // Runs after both save and cancel, so the keyboard opened for the quantity field
                // is hidden either way.
                if (act != null){
                    act.hideKeyboard();
                }
            } catch (Exception err) {
                Global.addError("Acc765", err);
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    private class LayoutView {
        LinearLayout linearRemove;
        TextView textNumber;
        TextView textName;
        TextView textUnity;
        TextView textQty;
        ImageView imageRemove;

        //----------------------------------------------------------------------------------------
        public void setBackgroundColor(int color) {
            linearRemove.setBackgroundColor(color);
            textNumber.setBackgroundColor(color);
            textName.setBackgroundColor(color);
            textQty.setBackgroundColor(color);
            textUnity.setBackgroundColor(color);
        }

        //----------------------------------------------------------------------------------------
        public void setTextColor(int color) {
            textNumber.setTextColor(color);
            textName.setTextColor(color);
            textQty.setTextColor(color);
            textUnity.setTextColor(color);
        }

    }

    //--------------------------------------------------------------------------------------------

}
