/*
 * Edits a row of the Permanences table, which records an employee with a date and a time. Unlike
 * the other cards, it builds its own insert and update SQL. Fixed columns come first, then the
 * optional order, color and extra-field columns, and last the columns from insertColumns or
 * updateColumns, whose values bindFields supplies at the matching positions. clearCard resets the
 * base state itself instead of calling the base method, and isValid checks only that an employee
 * is chosen.
 */
package acc.app.accapp;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.EmployeesEdit;
import acc.app.acclib.TimeEdit;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseCardActivity;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardPermanences extends BaseCardActivity {
    public EmployeesEdit employees;
    public CalendarEdit date;
    public TimeEdit time;

    @Override
    public final void readFields(ArbDbCursor c) throws Exception {

        this.employees.setGUID(c.getGuid("EmployeeGUID"));
        this.date.setDate(c.getDate("Date"));
        // The time editor is loaded from the combined DateTime column, while the Date column holds
        // the day alone.
        this.time.setDate(c.getDateTime("DateTime"));
    }

    @Override
    public final void startSetting() {
        ((TextView) findViewById(R.id.textTitle)).setText(this.getLang(R.string.card_permanences));
        this.tableName = "Permanences";
        this.initCard("card_permanences", false, false);

        this.employees = findViewById(R.id.editEmployees);
        this.employees.attach(this);
        this.date = findViewById(R.id.editDate);
        this.date.attach(this);
        this.time = findViewById(R.id.editTime);
        this.time.attach(this);
        super.startSetting();
        // initialView is cleared after the base setup, so any value it was given there is dropped.
        this.initialView = null;
    }

    @Override
    public final void addFields() {

        this.addField("EmployeeGUID");
        this.addField("Date");
        this.addField("DateTime");
    }

    @Override
    public final void loadLayout() {
        this.setContentView(R.layout.card_permanences);
        this.startSetting();
    }

    @Override
    public final void clearCard(boolean cleared) {
        // Field resets and the mode change sit in separate try blocks, so a failure while clearing
        // still lets setMode(5) and refreshButtons run.
        try {
            this.employees.clear();
            this.date.reset();
            this.time.reset();
            if (this.notesText != null)
                this.notesText.setText("");
            if (this.orderText != null)
                this.orderText.setText("");
            if (this.extraFieldText != null)
                this.extraFieldText.setText("");
            if (this.activeCheck != null)
                this.activeCheck.setChecked(true);
            // The index and the key are reset together. updateRecord binds currentGuid in its
            // where clause, so a stale key left here would make a later update hit the row shown
            // before.
            this.recordIndex = -1;
            this.currentGuid = "00000000-0000-0000-0000-000000000000";
            if (this.extrasEnabled)
                this.loadExtras("00000000-0000-0000-0000-000000000000");
        } catch (Exception ex) {
            ArbGlobal.addError("Acc852", ex);
        }
        try {
            this.setMode(5);
            this.refreshButtons();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc852", ex);
        }
    }

    @Override
    public final boolean isValid() {
        // Validity rests only on the employee selector: an all-zero employee GUID shows the
        // check-employee message. An exception is logged as Acc852 and counts as invalid.
        try {
            if (this.employees.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.meg_check_employee);
                return false;
            }
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc852", ex);
        }
        return false;
    }

    @Override
    public final boolean insertRecord(boolean byRing, boolean alert) throws Exception {
        // Number is one more than the maximum getMaxNumber reports for this table within
        // numberScope; for example, 41 gives 42.
        int number = AppContext.getMaxNumber(this.tableName, this.numberScope) + 1;
        // A new GUID goes to prepareSave before the statement is built. The same savedGuid is
        // bound as the key and later passed to saveExtras.
        this.savedGuid = ArbSQLGlobal.newGuid();
        this.prepareSave(this.savedGuid);
        String notes = this.notesText.getText().toString();
        boolean active = this.activeCheck.isChecked();
        // Placeholders and binds must follow the same sequence: six fixed columns, then Ord, Color
        // and the extra field only when each is enabled, then the subclass columns.
        String sql = " insert into " + this.tableName + "  (Number, GUID, Notes, IsActive, ModifiedDate, UserGUID ";
        if (this.orderEnabled)
            sql += ", Ord ";
        if (this.colorEnabled)
            sql += ", Color ";
        if (this.extraFieldName.equals("") == false)
            sql += ", " + this.extraFieldName;
        sql += this.insertColumns() + " )values( ";
        sql += " ?, ?, ?, ?, ?, ? ";
        if (this.orderEnabled)
            sql += ", ? ";
        if (this.colorEnabled)
            sql += ", ? ";
        if (this.extraFieldName.equals("") == false)
            sql += ", ? ";
        sql += this.insertValues() + " ) ";

        final ArbDbStatement stmtInsert = AppContext.getDatabase().compileStatement(sql);
        // For example, with order and color enabled and no extra field, the binds below fill
        // positions 1 to 8, and bindFields receives 8 and fills 9 to 11.
        int pos = 1;
        stmtInsert.bindInt(pos, number);
        stmtInsert.bindGuid(++pos, this.savedGuid);
        stmtInsert.bindStr(++pos, notes);
        stmtInsert.bindBool(++pos, active);
        stmtInsert.bindDateTime(++pos, AppContext.getDateTimeNow());
        stmtInsert.bindGuid(++pos, AppContext.userGuid);
        if (this.orderEnabled)
            stmtInsert.bindInt(++pos, this.orderText.getInt());
        if (this.colorEnabled)
            stmtInsert.bindInt(++pos, this.color);
        if (this.extraFieldName.equals("") == false)
            stmtInsert.bindStr(++pos, this.extraFieldText.getText().toString());
        pos = this.bindFields(stmtInsert, pos);
        // Extras are saved only after the insert succeeds. An exception from executeInsert reaches
        // the caller and skips both saveExtras and the success message.
        stmtInsert.executeInsert();

        if (this.extrasEnabled)
            this.saveExtras(this.savedGuid);

        AppContext.showMessage(R.string.meg_added_successfully);
        return true;
    }

    @Override
    public final boolean updateRecord(boolean byRing, boolean alert) throws Exception {
        String notes = this.notesText.getText().toString();
        boolean active = this.activeCheck.isChecked();
        this.savedGuid = this.currentGuid;
        String sql = " update " + this.tableName + " set  Notes = ?, IsActive = ?, ModifiedDate = ?, UserGUID = ? ";
        if (this.orderEnabled)
            sql += " , Ord = ? ";
        if (this.colorEnabled)
            sql += " , Color = ? ";
        if (this.extraFieldName.equals("") == false)
            sql += " , " + this.extraFieldName + " = ? ";
        // The where clause comes last, so currentGuid is bound after bindFields. For example, with
        // order and color enabled, positions 1 to 6 are set values, 7 to 9 come from bindFields
        // and 10 is the GUID.
        sql += this.updateColumns() + " where GUID = ?";

        String oldGuid = this.currentGuid;
        this.prepareSave(oldGuid);
        final ArbDbStatement stmtUpdate = AppContext.getDatabase().compileStatement(sql);
        int pos = 1;
        stmtUpdate.bindStr(pos, notes);
        stmtUpdate.bindBool(++pos, active);
        stmtUpdate.bindDateTime(++pos, AppContext.getDateTimeNow());
        stmtUpdate.bindGuid(++pos, AppContext.userGuid);
        if (this.orderEnabled)
            stmtUpdate.bindInt(++pos, ArbConvert.StrToInt(this.orderText.getText().toString()));
        if (this.colorEnabled)
            stmtUpdate.bindColor(++pos, this.color);
        if (this.extraFieldName.equals("") == false)
            stmtUpdate.bindStr(++pos, this.extraFieldText.getText().toString());
        pos = this.bindFields(stmtUpdate, pos);
        stmtUpdate.bindGuid(++pos, this.currentGuid);
        stmtUpdate.executeUpdate();

        if (this.extrasEnabled)
            this.saveExtras(this.currentGuid);

        AppContext.showMessage(R.string.meg_update_successfully);
        return true;
    }

    @Override
    public final int bindFields(ArbDbStatement stmtUpdate, int pos) throws SQLException {

        // Three values follow pos: the employee GUID, the date as a string, then the time joined
        // to that date as one date-time. These match the Date and DateTime columns in addFields.
        stmtUpdate.bindGuid(++pos, this.employees.getGUID());
        stmtUpdate.bindStr(++pos, this.date.getDate());
        stmtUpdate.bindDateTime(++pos, this.time.toDateTime(this.date.getDate()));
        return pos;
    }
}
