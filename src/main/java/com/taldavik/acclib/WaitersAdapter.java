/*
 * Box adapter for the waiters list. It keeps the base adapter's loading as it is and only puts the
 * waiter drawable into imageID once the base execute has run.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class WaitersAdapter extends ArbDbBoxAdapter {
    //**************************************************************************************************************
    @Override
    public void execute(ArbDbStyleActivity a, Dialog d, ArbDbSQL con, String sql, boolean isShowCode, String defPath, String nameField, int boxID, boolean isShowImage) {
        super.execute(a, d, con, sql, isShowCode, defPath, nameField, boxID, isShowImage);
        // This runs after the base call returns, so the waiter drawable is what imageID holds
        // afterwards, whatever the base setup stored.
        imageID = R.drawable.waiter;
    }
//**************************************************************************************************************

}
