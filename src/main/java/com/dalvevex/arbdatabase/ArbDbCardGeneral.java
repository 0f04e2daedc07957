/*
 * Provides a generic record card that loads, inserts and updates one table row keyed by GUID.
 * Every statement uses the fixed columns Number, GUID, Code, Name, LatinName, Notes, IsView,
 * SecurityID, ModifiedDate and UserGUID, plus optional Ord, Color, one general column and the
 * extra fields list. onCreate runs setStartFields and then loadCreate, so subclasses can register
 * fields with addField before the layout is prepared. getRecord reads a row and fills the controls
 * on the UI thread. addRow and modifiedRow check the inputs, then build SQL whose column and
 * placeholder lists must line up with the bind order, passing the last bound index through
 * overridable hooks.
 */
package com.dalvevex.arbdatabase;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbCardGeneral extends ArbDbCardActivity {

    /**
     * Extra columns appended, in array order, to every SELECT, INSERT and UPDATE this class
     * builds; null means no extra columns.
     */
    public TField[] fields;

    /**
     * When true, the Ord column joins every statement and the order layout stays visible.
     */
    public boolean isOrderCard = false;
    /**
     * When false, an empty LatinName is replaced by the trimmed Name on add and modify.
     */
    public boolean isNullLatinName = false;
    /**
     * On add, when the entered code already exists, asks getCode for a fresh code instead of
     * rejecting the row at once.
     */
    public boolean isChangeCodeAdd = false;
    /**
     * Name of one extra column, also used as the language key for its label; the empty string
     * leaves it out of the SQL and hides layoutField.
     */
    public String fieldGeneral = "";

    /**
     * Name and LatinName as last loaded by getRecord; modifiedRow compares them with the edited
     * values to decide whether LatinName should follow a renamed Name.
     */
    private String nameHold = "";
    private String latinNameHold = "";

    /**
     * Taken from the global setting when the card is built; when false, add and modify reject a
     * name that checkName reports as taken.
     */
    public boolean isAllowNamesRepeat = ArbDbSetting.isAllowNamesRepeat;

    /**
     * Type tag stored beside each extra field; this class only records it.
     */
    public enum TTypeField {
        None, String, Int, Qty, Price, Boolean, Guid, Time, Date, DateTime
    }

    /**
     * The name is placed into SQL text as a column name exactly as given.
     */
    public class TField {
        public String name = "";
        public TTypeField type = TTypeField.None;
    }

    @Override
    public void startSetting() {
        super.startSetting();
    }

    /**
     * Needs the flags and fieldGeneral already set, because it hides the order, image and
     * general-field layouts based on them right after startSetting.
     */
    public void loadCreate() {
        try {
            setContentView(R.layout.arb_db_card_general);
            startSetting();
            if (!isOrderCard)
                findViewById(R.id.layoutOrder).setVisibility(View.GONE);

            if (!isImageCard)
                findViewById(R.id.layoutImage).setVisibility(View.GONE);

            if (fieldGeneral.equals(""))
                findViewById(R.id.layoutField).setVisibility(View.GONE);
            else
                ((TextView) findViewById(R.id.textField)).setText(ArbDbGlobal.getLang(fieldGeneral));
        } catch (Exception e) {
            ArbDbGlobal.addError("DB121", e);
        }
    }

    /**
     * setStartFields must run before loadCreate so the fields list and flags exist when the layout
     * is configured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setStartFields();
            loadCreate();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB122", e);
        }
    }

    /**
     * After the base class clears the controls, startChangeCard is called again.
     */
    @Override
    public void clearRow(boolean isClear) {
        super.clearRow(isClear);
        startChangeCard();
    }

    /**
     * Builds the extra column list with a leading comma for each field, e.g. fields A and B give
     * ", A, B", so it can follow the fixed list directly; null fields give "".
     */
    public String getRecordSql() {
        try {
            if (fields != null) {
                String ret = "";
                for (int i1 = 0; i1 < fields.length; i1++) {
                    ret += ", " + fields[i1].name;
                }
                return ret;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB123", e);
        }
        return "";
    }

    /**
     * Reads the general column by its name and returns "" if the read throws.
     */
    public String getFieldGeneral(final ArbDbCursor c) {
        try {
            return c.getStr(fieldGeneral);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB048", e);
        }
        return "";
    }

    /**
     * Runs the query on the calling thread, then hands the open cursor to a UI-thread runnable,
     * which fills the controls and closes it.
     */
    @Override
    public void getRecord(final String guid) {
        try {
            currentGuid = guid;
            // Doubling single quotes keeps the GUID a valid SQL string literal.
            String whereStr = " where GUID = '" + guid.replace("'", "''") + "'";
            String sql = " SELECT Number, GUID, Code, Name, LatinName, Notes, IsView, SecurityID, ModifiedDate, UserGUID ";
            if (isOrderCard)
                sql += " , Ord ";
            if (isColorCard)
                sql += " , Color ";
            if (!fieldGeneral.equals("")) {
                sql += " , " + fieldGeneral;
            }
            sql += getRecordSql();
            sql += " from " + tableName;
            sql += whereStr;
            final ArbDbCursor c = ArbDbGlobal.con().rawQuery(sql);
            c.moveToFirst();
            // getRecordSecurity runs before the runnable is posted, and the fields are then shown
            // through setTextSecurity with isConfidentialityHigh.
            if (!c.isAfterLast())
                getRecordSecurity(c);
            else {
                // No matching row: the number becomes -1, the cursor is closed here and the card
                // is reset without filling any control.
                currentNumber = -1;
                c.close();
                startChangeCard();
                return;
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        currentNumber = c.getInt("Number");
                        setEditNumber(currentNumber, false);
                        if (editCode != null)
                            editCode.setText(c.getStr("Code"));
                        editName.setTextSecurity(c.getStr("Name"), isConfidentialityHigh);
                        editLatinName.setTextSecurity(c.getStr("LatinName"), isConfidentialityHigh);
                        editNotes.setTextSecurity(c.getStr("Notes"), isConfidentialityHigh);

                        // The raw column values are kept, not the text shown by setTextSecurity,
                        // so later comparisons use stored data.
                        nameHold = c.getStr("Name");
                        latinNameHold = c.getStr("LatinName");

                        checkIsView.setChecked(c.getBool("IsView"));
                        if (isOrderCard)
                            editOrder.setInt(c.getInt("Ord"));
                        if (isColorCard)
                            setColor(c.getColor("Color"));
                        if (!fieldGeneral.equals(""))
                            editField.setText(getFieldGeneral(c));
                        // Subclass hook, called before the image is loaded and the cursor closed,
                        // so it can still read its own columns.
                        getRecordFiled(c);
                        if (isImageCard)
                            loadImage(guid);

                        startChangeCard();

                        if (c != null)
                            c.close();
                    } catch (Exception e2) {
                        ArbDbGlobal.addError("DB189", e2);
                    }
                }
            });

        } catch (Exception e) {
            ArbDbGlobal.addError("DB049", e);
        }
    }

    /**
     * Hook for subclasses to copy extra field values from the cursor into their controls.
     */
    public void getRecordFiled(final ArbDbCursor c) {
    }

    /**
     * Column names for the INSERT; must yield as many entries as addRowSqlAfter yields
     * placeholders.
     */
    public String addRowSqlBefore() {
        try {
            if (fields != null) {
                String ret = "";
                for (int i1 = 0; i1 < fields.length; i1++) {
                    ret += ", " + fields[i1].name;
                }
                return ret;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB124", e);
        }
        return "";
    }

    /**
     * One placeholder per extra field, e.g. two fields give ", ? , ? ".
     */
    public String addRowSqlAfter() {
        try {
            if (fields != null) {
                String ret = "";
                for (int i1 = 0; i1 < fields.length; i1++) {
                    ret += ", ? ";
                }
                return ret;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB125", e);
        }
        return "";
    }

    /**
     * Supplies the value bound to the general column on add and modify.
     */
    public String setfieldGeneral() {
        return editField.getText().toString();
    }

    /**
     * Shared add and modify hook: receives the index of the last bound parameter and must return
     * the index after its own binds.
     */
    public int addAndModifiedRowFiled(final ArbDbStatement insert, int i) {
        return i;
    }

    /**
     * Add-only hook that binds after addAndModifiedRowFiled; its count is not returned, so nothing
     * may be bound after it.
     */
    public void addRowFiled(final ArbDbStatement insert, int i) {
    }

    @Override
    public boolean addRow(final boolean isClear, final boolean isRefresh) throws Exception {
        if (!super.addRow(isClear, isRefresh))
            return false;
        int number = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
        lastSaveGuid = ArbDbGlobal.newGuid();
        addHistoryGUID(lastSaveGuid);

        String code = "";
        if (editCode != null)
            code = editCode.getText().toString().trim();
        String name = editName.getText().toString().trim();
        String latinName = editLatinName.getText().toString().trim();
        if (!isNullLatinName && latinName.equals(""))
            latinName = name;

        String notes = editNotes.getText().toString();
        boolean isView = checkIsView.isChecked();
        if (editCode != null && code.equals("")) {
            ArbDbGlobal.showMes(R.string.meg_check_code);
            return false;
        }
        if (name.equals("")) {
            ArbDbGlobal.showMes(R.string.meg_check_name);
            return false;
        }
        // A duplicate code is rejected unless isChangeCodeAdd allows a generated code, which must
        // itself pass checkCode.
        if (editCode != null && !ArbDbGlobal.checkCode(tableName, code, whereField)) {
            if (isChangeCodeAdd) {
                code = ArbDbGlobal.getCode(tableName, codeField, whereField);
                if (!ArbDbGlobal.checkCode(tableName, code, whereField)) {
                    ArbDbGlobal.showMes(R.string.repeater_code);
                    return false;
                }
            } else {
                ArbDbGlobal.showMes(R.string.repeater_code);
                return false;
            }
        }
        if (!isAllowNamesRepeat) {
            if (!ArbDbGlobal.checkName(tableName, name, whereField)) {
                ArbDbGlobal.showMes(R.string.repeater_name);
                return false;
            }
        }

        // The column order here, the placeholder order below and the bind sequence must stay
        // identical, including which optional parts are present.
        String sql = " insert into " + tableName + "  (Number, GUID, Code, Name, LatinName, Notes, IsView, SecurityID, ModifiedDate, UserGUID ";
        if (isOrderCard)
            sql += ", Ord ";
        if (isColorCard)
            sql += ", Color ";
        if (!fieldGeneral.equals(""))
            sql += ", " + fieldGeneral;
        sql += addRowSqlBefore();
        sql += " )values( ";
        sql += " ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ";
        if (isOrderCard)
            sql += ", ? ";
        if (isColorCard)
            sql += ", ? ";
        if (!fieldGeneral.equals(""))
            sql += ", ? ";
        sql += addRowSqlAfter();
        sql += " ) ";

        ArbDbStatement insert = ArbDbGlobal.con().compileStatement(sql);

        // i holds the index of the last bound parameter
        int i = 0;

        // The ten fixed columns occupy parameters 1 to 10, so optional parameters start at 11.
        insert.bindInt(++i, number);
        insert.bindGuid(++i, lastSaveGuid);
        insert.bindStr(++i, code);
        insert.bindStr(++i, name);
        insert.bindStr(++i, latinName);
        insert.bindStr(++i, notes);
        insert.bindBool(++i, isView);
        insert.bindInt(++i, f_SecurityID);
        insert.bindDateTime(++i, ArbDbGlobal.getDateTimeNow());
        insert.bindGuid(++i, ArbDbGlobal.userGUID);

        if (isOrderCard)
            insert.bindInt(++i, ArbConvert.StrToInt(editOrder.getText().toString()));
        if (isColorCard)
            insert.bindInt(++i, colorCard);
        if (!fieldGeneral.equals(""))
            insert.bindStr(++i, setfieldGeneral());

        // Extra fields bind after the optional columns, matching where addRowSqlBefore appends
        // them.
        i = addAndModifiedRowFiled(insert, i);
        addRowFiled(insert, i);

        insert.executeInsert();

        // The image and details are saved under the new GUID only after the insert has run.
        if (isImageCard)
            saveImage(lastSaveGuid);

        saveDetails(lastSaveGuid);

        ArbDbGlobal.showMes(R.string.meg_added_successfully);
        return true;
    }

    @Override
    public void afterAdd(final boolean isClear, final boolean isRefresh) {
        super.afterAdd(isClear, isRefresh);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (isClear && ArbDbSetting.isNewAfterAdd) {
                        clearRow();
                        startChangeCard();
                    } else if (isRefresh && !ArbDbSetting.isNewAfterAdd) {
                        getRecord(lastSaveGuid);
                        stateButton();
                        startChangeCard();
                    }
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB126", e);
                }
            }
        });
    }

    /**
     * SET fragment for the extra fields, e.g. fields A and B give ", A = ? , B = ? ".
     */
    public String modifiedRowSql() {
        try {
            if (fields != null) {
                String ret = "";
                for (int i1 = 0; i1 < fields.length; i1++) {
                    ret += ", " + fields[i1].name + " = ? ";
                }
                return ret;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB126", e);
        }
        return "";
    }

    /**
     * Hook called with the row GUID after the main insert or update, for saving dependent data.
     */
    public void saveDetails(final String guid) {
    }

    /**
     * Modify-only hook; it must return the last index used so the GUID in the WHERE clause binds
     * to the next slot.
     */
    public int modifiedRowFiled(final ArbDbStatement update, int i) {
        return i;
    }

    @Override
    public boolean modifiedRow(final boolean isClear, final boolean isRefresh) throws Exception {
        if (!super.modifiedRow(isClear, isRefresh))
            return false;

        String code = "";
        if (editCode != null)
            code = editCode.getText().toString().trim();
        String name = editName.getText().toString().trim();
        String latinName = editLatinName.getText().toString().trim();
        if (!isNullLatinName && latinName.equals(""))
            latinName = name;

        // When LatinName is hidden, the loaded name equalled the loaded LatinName, the name
        // changed and LatinName did not, LatinName follows the new name: loaded "Tea"/"Tea"
        // renamed to "Green Tea" saves LatinName "Green Tea".
        if (!ArbDbSetting.isShowLatinName && nameHold.equals(latinNameHold) && !nameHold.equals(name))
            if (latinNameHold.equals(latinName))
                latinName = name;

        String notes = editNotes.getText().toString();
        boolean isView = checkIsView.isChecked();
        if (editCode != null && code.equals("")) {
            ArbDbGlobal.showMes(R.string.meg_check_code);
            return false;
        }
        if (name.equals("")) {
            ArbDbGlobal.showMes(R.string.meg_check_name);
            return false;
        }
        if (editCode != null && !ArbDbGlobal.checkCode(tableName, code, currentGuid, whereField)) {
            ArbDbGlobal.showMes(R.string.repeater_code);
            return false;
        }
        if (!isAllowNamesRepeat) {
            if (!ArbDbGlobal.checkName(tableName, name, currentGuid, whereField)) {
                ArbDbGlobal.showMes(R.string.repeater_name);
                return false;
            }
        }

        lastSaveGuid = currentGuid;
        String sql = " update " + tableName + " set  Code = ?, Name = ?, LatinName = ?, Notes = ?, IsView = ?, SecurityID = ?, ModifiedDate = ?, UserGUID = ? ";
        if (isOrderCard)
            sql += " , Ord = ? ";
        if (isColorCard)
            sql += " , Color = ? ";
        if (!fieldGeneral.equals(""))
            sql += " , " + fieldGeneral + " = ? ";
        sql += modifiedRowSql();
        sql += " where GUID = ?";

        // The GUID is recorded in history before the update statement is compiled and run.
        addHistoryGUID(currentGuid);

        ArbDbStatement update = ArbDbGlobal.con().compileStatement(sql);

        // i holds the index of the last bound parameter
        int i = 0;

        update.bindStr(++i, code);
        update.bindStr(++i, name);
        update.bindStr(++i, latinName);
        update.bindStr(++i, notes);
        update.bindBool(++i, isView);
        update.bindInt(++i, f_SecurityID);
        update.bindDateTime(++i, ArbDbGlobal.getDateTimeNow());
        update.bindGuid(++i, ArbDbGlobal.userGUID);

        if (isOrderCard)
            update.bindInt(++i, ArbConvert.StrToInt(editOrder.getText().toString()));
        if (isColorCard)
            update.bindColor(++i, colorCard);
        if (!fieldGeneral.equals(""))
            update.bindStr(++i, setfieldGeneral());

        i = addAndModifiedRowFiled(update, i);
        i = modifiedRowFiled(update, i);

        // The last parameter is the WHERE GUID, so every SET binding must come before it.
        update.bindGuid(++i, currentGuid);
        update.executeUpdate();

        if (isImageCard)
            saveImage(currentGuid);

        saveDetails(currentGuid);

        ArbDbGlobal.showMes(R.string.meg_update_successfully);
        return true;
    }

    @Override
    public void afterModified(final boolean isClear, final boolean isRefresh) {
        super.afterModified(isClear, isRefresh);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (isClear && ArbDbSetting.isNewAfterModified) {
                        clearRow();
                        startChangeCard();
                    } else
                        startChangeCard();
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB126", e);
                }
            }
        });
    }

    /**
     * Grows the array by one: existing entries are copied into a temporary array, then into a new
     * array one longer, and the new field goes in the last slot; names are not checked for
     * duplicates.
     */
    public void addField(final String name, final TTypeField type) {
        try {
            if (fields == null) {
                fields = new TField[1];
            }
            else {
                TField[] f = new TField[fields.length];
                for (int i1 = 0; i1 < f.length; i1++) {
                    f[i1] = new TField();
                    f[i1].name = fields[i1].name;
                    f[i1].type = fields[i1].type;
                }
                fields = new TField[f.length+1];
                for (int i1 = 0; i1 < f.length; i1++) {
                    fields[i1] = new TField();
                    fields[i1].name = f[i1].name;
                    fields[i1].type = f[i1].type;
                }
            }
            fields[fields.length-1] = new TField();
            fields[fields.length-1].name = name;
            fields[fields.length-1].type = type;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB157", e);
        }
    }

    /**
     * Hook run first in onCreate, before the layout is set up, where subclasses register their
     * extra fields and flags.
     */
    public void setStartFields() {
    }

}
