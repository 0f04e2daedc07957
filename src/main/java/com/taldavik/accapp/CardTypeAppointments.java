package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;

/**
 * Has no columns of its own: only the title and table name are set before the base setup.
 */
public class CardTypeAppointments extends ArbDbCardGeneral {
    @Override
    public void startSetting() {
        String myCardTitle = getLang(R.string.types_appointments);
        ((TextView) findViewById(R.id.textTitle)).setText(myCardTitle);
        tableName = "TypeApp";
        setAllowUser("card_type_appointments");

        super.startSetting();
    }
}
