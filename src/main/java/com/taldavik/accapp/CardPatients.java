/*
 * Edits Patients rows with phone, mobile, address, birthday, gender and blood code next to the
 * base card columns, with image, colour and order support switched on. The birthday is a date
 * picker tied to this card, gender is a pair of radio buttons, and the other four are text boxes.
 * The overrides reset, read and bind these six columns, binding them in the order setStartFields
 * declares them.
 */
package com.taldavik.accapp;

import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardPatients extends ArbDbCardGeneral {

    private ArbDBEditText editPhone;
    private ArbDBEditText editMobile;
    private ArbDBEditText editAddress;

    private CalendarEdit editBirthday;
    private RadioButton radioMale;
    private RadioButton radioFemale;
    private ArbDBEditText editBloodCode;


    @Override
    public void loadCreate() {
        setContentView(R.layout.card_patients);
        startSetting();
    }

    @Override
    public void  startSetting() {
        try {
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(Global.getLang(R.string.card_patients));

            tableName = "Patients";
            setAllowUser("card_patients");
                isImageCard = true;
                isColorCard = true;
                isNullLatinName = true;
                isOrderCard = true;

                editPhone = (ArbDBEditText) findViewById(R.id.editPhone);
                editMobile = (ArbDBEditText) findViewById(R.id.editMobile);
                editAddress = (ArbDBEditText) findViewById(R.id.editAddress);
                editBloodCode = (ArbDBEditText) findViewById(R.id.editBloodCode);
                editBirthday = (CalendarEdit) findViewById(R.id.editBirthday);
                editBirthday.execute(this);
                radioMale = (RadioButton) findViewById(R.id.radioMale);
                radioFemale = (RadioButton) findViewById(R.id.radioFemale);

            } catch (Exception ex) {
                Global.addError("Acc010", ex);
            }

            // Runs even when a view lookup above failed, because the catch only logs it.
            super.startSetting();
    }

    @Override
    public void clearRow(boolean isFull) {
        super.clearRow(isFull);

        try {
            editPhone.setText("");
            editMobile.setText("");
            editAddress.setText("");
            editBloodCode.setText("");
            // A cleared card gets a birthday from dateNow and the male option selected, rather
            // than an empty date or no gender.
            editBirthday.dateNow();
            radioMale.setChecked(true);
            radioFemale.setChecked(false);
        } catch (Exception e) {
            Global.addError("Acc183", e);
        }
    }

    @Override
    public void setStartFields() {
        addField("Phone", TTypeField.String);
        addField("Mobile", TTypeField.String);
        addField("Address", TTypeField.String);
        addField("Birthday", TTypeField.String);
        addField("Gender", TTypeField.String);
        addField("BloodCode", TTypeField.String);
    }

    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            editPhone.setText(c.getStr("Phone"));
            editMobile.setText(c.getStr("Mobile"));
            editAddress.setText(c.getStr("Address"));
            editBloodCode.setText(c.getStr("BloodCode"));
            editBirthday.setDate(c.getStr("Birthday"));
            // Each button is set by its own comparison. A stored gender other than 0 or 1, such as
            // 2, leaves both buttons unchecked.
            radioMale.setChecked(c.getInt("Gender") == 0);
            radioFemale.setChecked(c.getInt("Gender") == 1);
        } catch (Exception ex) {
            Global.addError("Acc1047", ex);
        }

    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int Index) {
        // Binds six values right after Index and returns the last position, which is Index + 6
        // when nothing throws. For example, Index 4 puts the phone at 5 and the blood code at 10,
        // and returns 10.
        int i = Index;
        try {
            i++;
            insert.bindStr(i, editPhone.getStr());
            i++;
            insert.bindStr(i, editMobile.getStr());
            i++;
            insert.bindStr(i, editAddress.getStr());
            i++;
            insert.bindStr(i, editBirthday.getDate());
            i++;
            // Gender: 0 = male, 1 = female
            if (radioMale.isChecked()) {
                insert.bindInt(i, 0);
            } else {
                insert.bindInt(i, 1);
            }

            i++;
            insert.bindStr(i, editBloodCode.getStr());

        } catch (Exception ex) {
            Global.addError("Acc581", ex);
        }
        return i;

    }
}
