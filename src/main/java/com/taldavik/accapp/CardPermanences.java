/*
 * Edits Permanences rows, each linking an employee to a date and a time, using its own copies of
 * record loading, insert, update and reset. startSetting wires the employee, date and time pickers
 * to this card, then drops the code box after the base setup. getRecord selects the base columns,
 * then the optional Ord, Color and general field, then the extra columns, and fills the controls
 * on the UI thread. addRow and modifiedRow build their SQL in that same optional order and bind by
 * position, with addAndModifiedRowFiled adding this table's three columns.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.EmployeesEdit;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Card for the Permanences table: one employee, a date and a time per row. It replaces the generic
 * getRecord, addRow, modifiedRow and clearRow with its own versions; addRow and modifiedRow run the base checks first.
 */
public class CardPermanences extends ArbDbCardGeneral {
    private TimeEdit editTime;
    private EmployeesEdit editEmployees;
    private CalendarEdit editDate;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_permanences);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {

            ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_permanences));
            tableName = "Permanences";
            setAllowUser("card_permanences");
            editEmployees = (EmployeesEdit) findViewById(R.id.editEmployees);
            editEmployees.execute(this);
            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(this);
            editTime = (TimeEdit) findViewById(R.id.editTime);
            editTime.execute(this);
        } catch (Exception ex) {
            Global.addError("Acc189", ex);
        }
        super.startSetting();
        // Cleared only after super.startSetting, so whatever the base setup stores here is dropped
        // for this card.
        editCode = null;
    }

    @Override
    public void setStartFields() {
        addField("EmployeeGUID", TTypeField.Guid);
        addField("Date", TTypeField.Date);
        addField("DateTime", TTypeField.DateTime);
    }

    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            editEmployees.setGUID(c.getGuid("EmployeeGUID"));
            editDate.setDate(c.getDate("Date"));
            editTime.setDate(c.getDateTime(("DateTime")));

        } catch (Exception ex) {
            Global.addError("Acc1055", ex);
        }

    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int Index) {
        int i = Index;
        try {
            i++;
            insert.bindGuid(i, editEmployees.getGUID());
            i++;
            insert.bindStr(i, editDate.getDate());
            i++;
            // The time goes through getDateTimeEnd with the chosen date string as argument, so the
            // stored DateTime depends on both pickers.
            insert.bindDateTime(i, editTime.getDateTimeEnd(editDate.getDate()));
        } catch (Exception ex) {
            Global.addError("Acc587", ex);
        }
        return i;

    }

    @Override
    public boolean isCheckBeforeAddModified() {
        try {
            // The employee GUID is compared as text with the all-zero GUID. On a match, the
            // employee message is shown and the save stops before the base checks. If the check
            // throws, it is logged and the base checks alone decide.
            if (editEmployees.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_employee);
                return false;
            }
        } catch (Exception ex) {
            Global.addError("Acc852", ex);
        }
        return super.isCheckBeforeAddModified();
    }

    @Override
    public void getRecord(final String Guid) {
        try {

            currentGuid = Guid;
            String whereSql = " where GUID = '" + Guid + "'";
            // Columns are appended in a fixed order: the four base columns, Ord, Color, the
            // general field, then getRecordSql. With order and colour on and no general field, the
            // select reads Number, GUID, Notes, IsActive, Ord and Color, then the extra columns.
            String sqlRecord = " SELECT Number, GUID, Notes, IsActive ";
            if (isOrderCard) {
                sqlRecord = sqlRecord + " , Ord ";
            }
            if (isColorCard) {
                sqlRecord = sqlRecord + " , Color ";
            }

            // An empty fieldGeneral means there is no general column, both here and when the
            // runnable reads the row back.
            if (!fieldGeneral.equals("")) {
                sqlRecord = sqlRecord + " , " + fieldGeneral;
            }

            sqlRecord = sqlRecord + getRecordSql();

            sqlRecord = sqlRecord + " from " + tableName;
            sqlRecord = sqlRecord + whereSql;
            final ArbDbCursor c = Global.con().rawQuery(sqlRecord);

            c.moveToFirst();
            if (!c.isAfterLast()) {

                // fill the card controls on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            currentNumber = c.getInt("Number");

                            setEditNumber(currentNumber,false);
                            editNotes.setText(c.getStr("Notes"));
                            checkIsView.setChecked(c.getBool("IsActive"));
                            if (isColorCard) {
                                setColor(c.getColor("Color"));
                            }
                            if (!fieldGeneral.equals("")) {
                                editField.setText(getFieldGeneral(c));
                            }
                            // Lets the override above fill the employee, date and time from the
                            // same cursor row.
                            getRecordFiled(c);

                            if (isImageCard) {
                                loadImage(Guid);
                            }
                            startChangeCard();

                        } catch (Exception ex) {
                            Global.addError("Acc852", ex);
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }

                    }
                });


            } else {
                // When no row matches, currentNumber becomes -1 and the cursor is closed at once,
                // since no runnable will read it.
                currentNumber = -1;
                startChangeCard();
                c.close();
            }
        } catch (Exception ex) {
            Global.addError("Acc852", ex);
        }
    }

    @Override
    public boolean addRow(final boolean isClear, final boolean isRefresh) throws Exception {
        if (!isCheckBeforeAdd())
            return false;

        // Numbers continue from the current maximum filtered by whereField; a maximum of 41 gives
        // 42.
        int newNumber = Global.getMaxNumber(tableName, whereField) + 1;

        lastSaveGuid = Global.newGuid();

        addHistoryGUID(lastSaveGuid);

        String InsertSql = " insert into " + tableName + "  (Number, GUID, Notes, IsActive, ModifiedDate, UserGUID ";
        String InsertSql1 = " )values( ";
        // Six placeholders match the six fixed columns. Each optional column below adds one name
        // and one placeholder together, so the two counts stay equal.
        String InsertSql2 = " ?, ?, ?, ?, ?, ? ";

        if (isOrderCard) {
            InsertSql = InsertSql + ", Ord ";
            InsertSql2 = InsertSql2 + ", ? ";
        }

        if (isColorCard) {
            InsertSql = InsertSql + ", Color ";
            InsertSql2 = InsertSql2 + ", ? ";
        }

        if (!fieldGeneral.equals("")) {
            InsertSql = InsertSql + ", " + fieldGeneral;
            InsertSql2 = InsertSql2 + ", ? ";
        }

        InsertSql = InsertSql + addRowSqlBefore();
        InsertSql2 = InsertSql2 + addRowSqlAfter();
        String sql = InsertSql + InsertSql1 + InsertSql2 + " ) ";

        ArbDbStatement insert = Global.con().compileStatement(sql);

        // Positions start at 1, so i is 6 after the fixed binds. With Ord and Color on it reaches
        // 8, and addAndModifiedRowFiled puts the employee at 9, the date at 10 and the DateTime at
        // 11.
        int i = 0;
        i++;
        insert.bindInt(i, newNumber);
        i++;
        insert.bindGuid(i, lastSaveGuid);
        i++;
        insert.bindStr(i, editNotes.getText().toString());
        i++;
        insert.bindBool(i, checkIsView.isChecked());
        i++;
        insert.bindDateTime(i, Global.getDateTimeNow());
        i++;

        insert.bindGuid(i, Global.userGUID);

        if (isOrderCard) {
            i++;
            insert.bindInt(i, ArbConvert.StrToInt(editOrder.getText().toString()));
        }

        if (isColorCard) {
            i++;
            insert.bindInt(i, colorCard);
        }

        if (!fieldGeneral.equals("")) {
            i++;
            insert.bindStr(i, setfieldGeneral());
        }
        addAndModifiedRowFiled(insert, i);
        addRowFiled(insert, i);

        insert.executeInsert();

        // Image and details are saved under the new GUID only after the insert. An exception from
        // a bind or the insert propagates to the caller, so nothing is saved then.
        if (isImageCard) {
            saveImage(lastSaveGuid);
        }
        saveDetails(lastSaveGuid);
        Global.showMes(R.string.meg_added_successfully);
        return true;

    }

    @Override
    public boolean modifiedRow(final boolean isClear, final boolean isRefresh) throws Exception {
        if (!isCheckBeforeModified())
            return false;

        // The SET list follows the insert's optional order. The WHERE placeholder is appended
        // last, so it takes the final position.
        String Sql = " update " + tableName + " set  Notes = ?, IsActive = ?, ModifiedDate = ?, UserGUID = ? ";

        if (isOrderCard) {
            Sql = Sql + " , Ord = ? ";
        }

        if (isColorCard) {
            Sql = Sql + " , Color = ? ";
        }

        if (!fieldGeneral.equals("")) {
            Sql = Sql + " , " + fieldGeneral + " = ? ";
        }

        Sql = Sql + modifiedRowSql();

        Sql = Sql + " where GUID = ?";

        // The edited GUID becomes the last saved one and goes into history before the update runs.
        lastSaveGuid = currentGuid;

        addHistoryGUID(currentGuid);

        ArbDbStatement update = Global.con().compileStatement(Sql);

        int i = 0;
        i++;
        update.bindStr(i, editNotes.getText().toString());
        i++;
        update.bindBool(i, checkIsView.isChecked());
        i++;
        update.bindDateTime(i, Global.getDateTimeNow());
        i++;
        update.bindGuid(i, Global.userGUID);

        if (isOrderCard) {
            i++;
            update.bindInt(i, ArbConvert.StrToInt(editOrder.getText().toString()));
        }

        if (isColorCard) {
            i++;
            update.bindColor(i, colorCard);
        }

        if (!fieldGeneral.equals("")) {
            i++;
            update.bindStr(i, setfieldGeneral());
        }

        // Here the returned positions are kept, so WHERE GUID lands right after the last field.
        // With Ord and Color on, i is 6 before this line and 9 after it. If modifiedRowFiled binds
        // nothing and returns 9, the GUID goes to 10.
        i = addAndModifiedRowFiled(update, i);
        i = modifiedRowFiled(update, i);
        i++;
        update.bindGuid(i, currentGuid);

        update.executeUpdate();

        if (isImageCard) {
            saveImage(currentGuid);
        }
        saveDetails(currentGuid);
        Global.showMes(R.string.meg_update_successfully);
        return true;

    }

    @Override
    public void clearRow(boolean isFull) {
        // Does not call super.clearRow. It resets the base controls itself, skipping any that are
        // null, and sets the date and time pickers through dateNow and timeNow.
        try {
            editEmployees.clear();
            editDate.dateNow();
            editTime.timeNow();
            if (editNotes != null) editNotes.setText("");
            if (editOrder != null) editOrder.setText("");
            if (editField != null) {
                editField.setText("");
            }
            if (checkIsView != null) checkIsView.setChecked(true);
            // -1 is the same value getRecord sets when no row is found. setEditNumber then shows
            // the number from getNewNumber.
            currentNumber = -1;
            currentGuid = "00000000-0000-0000-0000-000000000000";
            setEditNumber(getNewNumber(), true);
            if (isImageCard) loadImage("00000000-0000-0000-0000-000000000000");


        } catch (Exception ex) {
            Global.addError("Acc852", ex);
        }
        // A separate try, so stateButton and startChangeCard still run when resetting a control
        // above failed.
        try {
            stateButton();
            startChangeCard();
        } catch (Exception ex) {
            Global.addError("Acc852", ex);
        }
    }
}
