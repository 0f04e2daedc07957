/*
 * Configures a generic database card screen for the Jobs table, with its own title and permission
 * key.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;

public class CardJobs extends ArbDbCardGeneral {

    @Override
    public void startSetting() {
        // set title application
        ((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.jobs_card));

        tableName = "Jobs";
        setAllowUser("card_jobs");

        // Base setup runs after both values are assigned.
        super.startSetting();
    }
}
