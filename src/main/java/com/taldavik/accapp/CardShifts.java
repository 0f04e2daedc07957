/*
 * Sets the work-shift card's title, binds it to the Shifts table and its permission key, then runs
 * the base setup.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;

public class CardShifts extends ArbDbCardGeneral {

    @Override
    public void startSetting() {
        ((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.work_shift_card));
        tableName = "Shifts";
        setAllowUser("card_work_shift");
        super.startSetting();
    }
}
