/*
 * Configures a generic database card screen for the HrParts table, setting its localized title and
 * permission key.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;

public class CardHrParts extends ArbDbCardGeneral {

    @Override
    public void startSetting() {
        // set title application
        ((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.employees_departments));

        tableName = "HrParts";
        setAllowUser("card_parts_hr");

        // Called last, after tableName and the permission key are set.
        super.startSetting();
    }
}
