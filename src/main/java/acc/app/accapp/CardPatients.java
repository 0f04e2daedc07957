/*
 * Edits a row of the Patients table: phone, mobile, address, blood code, birthday and a gender
 * chosen with two radio buttons. startSetting turns on the base card's extras, color, details and
 * order options and then wires the views. readFields, bindFields and clearCard move these values
 * between the views and the row, with gender stored as an integer.
 */
package acc.app.accapp;

import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseCardActivity;

import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardPatients extends BaseCardActivity {
    public ArbDBEditText phone;
    public ArbDBEditText mobile;
    public ArbDBEditText address;
    public ArbDBEditText bloodCode;
    public CalendarEdit birthday;
    public RadioButton male;
    public RadioButton female;

    @Override
    public final void readFields(ArbDbCursor c) throws Exception {

        this.phone.setText(c.getStr("Phone"));
        this.mobile.setText(c.getStr("Mobile"));
        this.address.setText(c.getStr("Address"));
        this.bloodCode.setText(c.getStr("BloodCode"));
        // Birthday is kept as a string: it is read with getStr and bound from getDate.
        this.birthday.setDate(c.getStr("Birthday"));
        // A Gender value other than 0 or 1 leaves both radios unchecked. Saving such a card then
        // writes 1, because bindFields tests only the male button.
        this.male.setChecked(c.getInt("Gender") == 0);
        this.female.setChecked(c.getInt("Gender") == 1);
    }

    @Override
    public final void startSetting() {
        ((TextView) findViewById(R.id.textTitle)).setText(AppContext.getLangText(R.string.card_patients));
        this.tableName = "Patients";
        this.initCard("card_patients", false, false);

        this.extrasEnabled = true;
        this.colorEnabled = true;
        this.detailsEnabled = true;
        this.orderEnabled = true;

        this.phone = findViewById(R.id.editPhone);
        this.mobile = findViewById(R.id.editMobile);
        this.address = findViewById(R.id.editAddress);
        this.bloodCode = findViewById(R.id.editBloodCode);
        this.birthday = findViewById(R.id.editBirthday);
        this.birthday.attach(this);
        this.male = findViewById(R.id.radioMale);
        this.female = findViewById(R.id.radioFemale);
        super.startSetting();
    }

    @Override
    public final void addFields() {

        this.addField("Phone");
        this.addField("Mobile");
        this.addField("Address");
        this.addField("Birthday");
        this.addField("Gender");
        this.addField("BloodCode");
    }

    @Override
    public final void loadLayout() {
        this.setContentView(R.layout.card_patients);
        this.startSetting();
    }

    @Override
    public final void clearCard(boolean cleared) {
        // A cleared card has empty text fields, a reset birthday and male selected. Errors are
        // logged as Acc183.
        super.clearCard(true);
        try {
            this.phone.setText("");
            this.mobile.setText("");
            this.address.setText("");
            this.bloodCode.setText("");
            this.birthday.reset();
            this.male.setChecked(true);
            this.female.setChecked(false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final int bindFields(ArbDbStatement stmtUpdate, int pos) throws SQLException {

        // The bind order is Phone, Mobile, Address, Birthday, Gender, BloodCode. This follows
        // addFields, not readFields, so keep it in step with addFields when adding a column.
        stmtUpdate.bindStr(++pos, this.phone.getStr());
        stmtUpdate.bindStr(++pos, this.mobile.getStr());
        stmtUpdate.bindStr(++pos, this.address.getStr());
        stmtUpdate.bindStr(++pos, this.birthday.getDate());
        // gender: 0 = male, 1 = female
        if (this.male.isChecked()) stmtUpdate.bindInt(++pos, 0);
        else stmtUpdate.bindInt(++pos, 1);
        stmtUpdate.bindStr(++pos, this.bloodCode.getStr());

        // Returns the last filled position, six past the incoming pos.
        return pos;
    }
}
